public final class LevelSelect
{
	// selected level
	private static int level;
	
	// per-level sprites and colors, one column per level
	public static final int[][] levelSprites = {{234, 236, 238}, {235, 237, 239}, {660537, 4139549, 1645839}, {9555938, 8965872, 4281135}, {240, 242, 244}, {26737, 21817, 8867840}};
	
	public static final void setLevel(int level)
	{
		LevelSelect.level = level;
	}

	public static final int getLevel()
	{
		return level;
	}
	
	public static final void showLevelIntro()
	{
		// draw level sprite strip
		Motion.animateSprite(levelSprites[0][level], 1.0F);
	}
	
	public static final void drawBackdrop()
	{
		// draw level animation sprites
		Motion.animateSprite(levelSprites[1][level], 0.0F);
		
		// The ground under the backdrop is offset by the backdrop sprite's height; the front
		// version uses 0.
		drawGround(Engine.spriteHeight(levelSprites[1][level]));
	}
	
	public static final void drawBackdropFront()
	{
		// the ground in front of the units: tile strip on the ground line, overlay right below it
		drawGround(0.0F);
	}
	
	private static void drawGround(float overlayTop)
	{
		// draw the two-part tile strip
		int sprite = levelSprites[4][level];
		float deltaX = Graphics2.inverseTransformX(0.0F), maxX = Graphics2.inverseTransformX(GameContext.screenW);
		float tileWidth = 0.0F;
		for (int i = 0; i < 2; ++i)
			tileWidth += Engine.spriteWidth(sprite);
		// Snaps the start to a period boundary so the tiles stay fixed in world space while the
		// view scrolls. For example, deltaX 130 with a period of 64 gives 128.
		deltaX -= MathUtil.floatMod(deltaX, tileWidth);
		Graphics2.translate(deltaX, 0.0F);
		while (deltaX < maxX)
			for (int i = 0; i < 2; ++i)
			{
				int currentSprite = sprite + i;
				Graphics2.drawImageAt(currentSprite, 0.0F, -Engine.spriteHeight(currentSprite));
				int width = Engine.spriteWidth(currentSprite);
				deltaX += width;
				Graphics2.translate(width, 0.0F);
			}
		// Undoes the horizontal translation built up by the loop.
		Graphics2.translate(-deltaX, 0.0F);
		Graphics2.translate(0.0F, overlayTop);
		
		// draw overlay
		Graphics2.setOpaque();
		Graphics2.setColorRgb(levelSprites[2][level]);
		Graphics2.beginTriangles();
		// The quad reaches 10000 units left, right and downward, so it covers the view below the
		// ground line.
		final float far = 10000.0F;
		Graphics2.addVertex(-far, 0.0F);
		Graphics2.addVertex(far, 0.0F);
		Graphics2.addVertex(-far, far);
		Graphics2.addVertex(far, far);
		Graphics2.endPrimitive();
	}
	
	public static final void loadResources(GameContext context)
	{
		int id;
		switch (level)
		{
			case 0: id = 12; break;
			
			case 1: id = 13; break;
			
			case 2: id = 14; break;
			
			// fall back to the first level
			default: level = 0; id = 12;
		}
		context.notifyHud(id);
	}
}
