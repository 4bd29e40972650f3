/**
 * Measures a string with Engine for a font size and draws it centered in the box given to draw,
 * using 1 << 15, or 0.5, as the alignment; null text measures 0 and draws nothing.
 */
public final class TextLabel implements Bounded {
	
	private int fontSize;
	private String text;
	

	public TextLabel() {
		
	}

	public TextLabel(int i, String t) {
		fontSize = i;
		text = t;
	}

	public final int getWidth() {
		if (text == null) return 0;
		return Engine.stringWidth(fontSize, text);
	}

	public final int getHeight() {
		if (text == null) return 0;
		return Engine.fontHeight(fontSize);
	}

	public final void draw(int x, int y, int w, int h) {
		if (text != null) {
			int dx = x + TileLayer.scaledDelta(w, getWidth(), (1 << 15));
			int dy = y + TileLayer.scaledDelta(h, getHeight(), (1 << 15));
			Engine.drawString(fontSize, text, dx, dy);
		}
	}
	
}
