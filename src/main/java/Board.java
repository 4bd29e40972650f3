/**
 * Shows the level statistics of the first group.
 */
public final class Board extends TapDetector
{
	// stats
	private int totalStars, totalScore, solvedCount;

	// dialog tile sprite ids
	private static final int[][] TILES = {{257, 258, 259, 255, 256, 252, 253, 254, 260}, {266, 267, 268, 264, 265, 261, 262, 263, 269}, {275, 276, 277, 273, 274, 270, 271, 272, 278}};
	// fill colors
	private static final int[] COLORS = {10415086, 7916129, 9877998};

	/**
	 * Counts over the first group's level indices; firstIndexOf(0) returns 0, so the loop runs
	 * from 0 to levelCounts[0]-1 and only unlocked levels are counted, so solvedCount is the
	 * unlocked total.
	 */
	public Board()
	{
		// count cleared levels & total stats
		int first;
		for (int i = first = Motion.firstIndexOf(0); i < first + LevelData.levelCounts[0]; ++i)
			// stat unlocked levels
			if (LevelProgress.isUnlocked(i))
			{
				++solvedCount;
				// count level stars
				totalStars += LevelProgress.starsOf(i);
				// count level perfect scores
				totalScore += LevelProgress.scoreOf(i);
			}

		super.result = 200;
		// The width is both corner widths plus 12 top tiles, and the height is the two corner
		// heights plus 9 side tiles, matching the 12- and 9-tile loops in draw.
		setSize(Engine.spriteWidth(TILES[0][0]) + Engine.spriteWidth(TILES[0][2]) + Engine.spriteWidth(TILES[0][1]) * 12, Engine.spriteHeight(TILES[0][0]) + Engine.spriteHeight(TILES[0][5]) + Engine.spriteHeight(TILES[0][3]) * 9);
	}

	public final void layout()
	{
	}

	public final void draw(int xOffset, int yOffset)
	{
		int left = xOffset + bounds[0], top = yOffset + bounds[1];
		// The interior is the full size minus both corners, exactly 12 top tiles wide and 9 side
		// tiles high; the bottom and right border tiles are placed at its far edges.
		int borderWidth = getSizeAt(0) - Engine.spriteWidth(TILES[0][0]) - Engine.spriteWidth(TILES[0][2]), borderHeight = getSizeAt(1) - Engine.spriteHeight(TILES[0][0]) - Engine.spriteHeight(TILES[0][5]);
		int borderLeft = left + Engine.spriteWidth(TILES[0][0]), borderTop = top + Engine.spriteHeight(TILES[0][0]);
		// fill in border
		int columnSize = getSizeAt(0) - 28;
		// columnSize leaves 14 px on each side; the counters are centered at a quarter, three
		// quarters and half of it.
		Engine.setColor(COLORS[0]);
		Engine.fillRect(borderLeft, borderTop, borderWidth, borderHeight);
		// draw top tiles
		Engine.setColor(0xFFFFFF);
		int xPos = left + Engine.spriteWidth(TILES[0][0]);
		for (int i = 0; i < 12; ++i)
		{
			Engine.drawSprite(TILES[0][1], xPos, top);
			Engine.drawSprite(TILES[0][6], xPos, borderTop + borderHeight);
			xPos += Engine.spriteWidth(TILES[0][1]);
		}
		// draw side tiles
		int yPos = borderTop;
		for (int i = 0; i < 9; ++i)
		{
			Engine.drawSprite(TILES[0][3], left, yPos);
			Engine.drawSprite(TILES[0][4], borderLeft + borderWidth, yPos);
			yPos += Engine.spriteHeight(TILES[0][3]);
		}
		// draw corner tiles
		Engine.drawSprite(TILES[0][0], left, top);
		Engine.drawSprite(TILES[0][2], left + getSizeAt(0) - Engine.spriteWidth(TILES[0][2]), top);
		Engine.drawSprite(TILES[0][5], left, top + getSizeAt(1) - Engine.spriteHeight(TILES[0][5]));
		Engine.drawSprite(TILES[0][7], left + getSizeAt(0) - Engine.spriteWidth(TILES[0][2]), top + getSizeAt(1) - Engine.spriteHeight(TILES[0][7]));
		// The emblem tile is centered horizontally and sits on the line a quarter of the way down.
		Engine.drawSprite(TILES[0][8], left + (int) (getSizeAt(0) / 2.0F) - Engine.spriteWidth(TILES[0][8]) / 2, top + (int) (getSizeAt(1) / 4.0F) - Engine.spriteHeight(TILES[0][8]) / 2);
		// draw stats box
		// total stars
		String label = "" + totalStars + "/" + (LevelData.levelCounts[0] * 3);
		// The star icon's width is added so the icon and the text are centered as one group; the
		// text starts 17 px after the icon.
		int labelWidth = Engine.stringWidth(2, label) + Engine.spriteWidth(282);
		// Both top counters share one row just below the vertical middle, each half the column
		// wide; the xPos and yPos set here are reused below.
		drawCounter((xPos = left + 14 + (columnSize >> 2)), (yPos = top + (getSizeAt(1) >> 1) + (Engine.fontHeight(2) / 2) + 3), columnSize >> 1);
		Engine.drawSprite(282, xPos - (labelWidth >> 1), yPos - 8);
		Engine.drawString(2, label, xPos - (labelWidth >> 1) + 17, yPos - (Engine.fontHeight(2) / 2));
		// solved levels
		label = "" + solvedCount + "/" + LevelData.levelCounts[0];
		labelWidth = Engine.stringWidth(2, label);
		drawCounter((xPos = left + 14 + (columnSize >> 2) * 3), yPos, columnSize >> 1);
		Engine.drawString(2, label, xPos - (labelWidth >> 1), yPos - (Engine.fontHeight(2) / 2));
		// perfect scores
		label = "" + totalScore;
		labelWidth = (Engine.stringWidth(2, label));
		// The score counter spans the whole column; (height>>2)*2.8 puts it about 70% down, so a
		// 200-px height gives 50*2.8=140.
		drawCounter((xPos = left + 14 + (columnSize >> 1)), (yPos = top + (int) ((getSizeAt(1) >> 2) * 2.8F) + (Engine.fontHeight(2) / 2) + 3), columnSize);
		Engine.drawString(2, label, xPos - (labelWidth >> 1), yPos - (Engine.fontHeight(2) / 2));
	}

	/**
	 * Draws a 34-px-high bar centered on (x, y), with 12-px end caps and tile 279 repeated every
	 * 12 px between them. For width 100, bgSize is 76 and the tiles start at x-38; the seventh
	 * tile runs past 76 px and the clip cuts it off.
	 */
	private static void drawCounter(int x, int y, int width)
	{
		// m = max(max(a, b), c)
		int height = MathUtil.max(34, MathUtil.max(34, 34));
		int top = y - (height >> 1);
		int bgSize = width - 12 - 12;
		int bgLeft = x - (width >> 1) + 12;
		Engine.setClip(bgLeft, top, bgSize, height);
		// tile the middle
		for (int j = 0; j < bgSize; j += 12)
			Engine.drawSprite(279, bgLeft + j, top);
		// Restores the full-screen clip so the end caps and any later drawing are not cut.
		Engine.setClip(0, 0, GameContext.screenW, GameContext.screenH);
		// draw end caps
		Engine.drawSprite(280, x - (width >> 1), top);
		Engine.drawSprite(281, bgLeft + bgSize, top);
	}
}
