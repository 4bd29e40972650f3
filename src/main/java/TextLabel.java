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
		return Engine.textWidth(fontSize, text);
	}

	public final int getHeight() {
		if (text == null) return 0;
		return Engine.textHeight(fontSize);
	}

	public final void setBounds(int x, int y, int w, int h) {
		if (text != null) {
			int dx = x + TileMap.scaledDelta(w, getWidth(), (1 << 15));
			int dy = y + TileMap.scaledDelta(h, getHeight(), (1 << 15));
			Engine.drawText(fontSize, text, dx, dy);
		}
	}
	
}
