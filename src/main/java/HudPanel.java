/**
 * Reports a fixed 278x179 size and paints from sprites, ignoring the width and height passed to
 * draw. It paints a header strip of two caps around a 256-px color fill. Then, 44 px lower, it
 * paints a frame of 19-px side columns, eight 30-px top and bottom tiles and a 240x81 background.
 */
public final class HudPanel implements Bounded
{
	public final int getWidth()
	{
		return 278;
	}
	
	public final int getHeight()
	{
		return 179;
	}
	
	public final void draw(int left, int top, int width, int height)
	{
		// draw top
		Engine.drawSprite(36, left, top);
		Engine.drawSprite(37, left + 11, top);
		Engine.drawSprite(38, left + 11 + 256, top);
		Engine.setColor(16760113);
		Engine.fillRect(left + 11, top + 14, 256, 30);
		// draw side borders
		top += 44;
		int rowTop = top;
		final int distance = left + 278 - 19;
		Engine.drawSprite(28, left, top);
		Engine.drawSprite(30, distance, top);
		rowTop += 27;
		for (int i = 0; i < 3; ++i)
		{
			Engine.drawSprite(31, left, rowTop);
			Engine.drawSprite(32, distance, rowTop);
			rowTop += 27;
		}
		Engine.drawSprite(33, left, rowTop);
		Engine.drawSprite(35, distance, rowTop);
		// draw top and bottom borders
		int column = left + 19;
		// The bottom row sits 27 + 81 below the frame top, directly under the 81-high fill, which
		// starts 27 px down.
		int bottomTop = top + 27 + 81;
		for (int i = 0; i < 8; ++i)
		{
			Engine.drawSprite(29, column, top);
			Engine.drawSprite(34, column, bottomTop);
			column += 30;
		}
		// draw background
		Engine.setColor(6607288);
		Engine.fillRect(left + 19, top + 27, 240, 81);
	}
}
