/**
 * Draws the inline boxes of a {@link TextLayout2} (command 2, a box of fixed
 * width and height that counts as one character).
 */
public final class Output {

	public static final Output instance = new Output();

	/**
	 * A fixed-size box only reserves its space in the line, which the layout
	 * already did; it carries no content, so nothing is drawn.
	 */
	public final void drawInlineBox() {
	}
}
