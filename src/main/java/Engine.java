import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Graphics3D;

/**
 * The static 2D facade: the lcdui Graphics of the current draw target, the
 * image store, the fonts, the repaint flag and the game's entry table.
 * Draw target 0 is the canvas; any other id is a runtime image of the
 * store (the landscape back buffer, id 299).
 */
public final class Engine {

	/** The one entry table of the game: its scenes and loading screen. */
	public static KeyedEntryTable table = new GameApp();

	public static ImageStore images;

	public static SpriteRenderer renderer;

	/** Graphics of the current draw target. */
	public static Graphics graphics;

	/** Canvas size and origin; pointer positions are clamped to them. */
	public static int viewWidth, viewHeight, offsetX, offsetY;

	private static Graphics canvasGraphics;
	private static int target;
	private static int backBuffer;
	private static boolean repaintNeeded;

	/** Current colour, ARGB. */
	private static int color = 0xFF000000;

	/** One row of the current colour for translucent fills. */
	private static int[] blendRow = new int[0];

	/** Fonts by id 1..5: debug, labels and digits, titles, popups, body text. */
	private static Font[] fonts;

	/** One-time set-up after the first paint. */
	public static void init() {
		// Slot 0 is null so font ids run 1..5; font 0 throws a NullPointerException in the width
		// and draw helpers.
		fonts = new Font[] { null,
				Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
				Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
				Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE),
				Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
				Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM) };
		images = new TextureStore();
		renderer = new SpriteRenderer();
		// 0 means no back buffer yet, since id 0 already stands for the canvas.
		backBuffer = 0;
	}

	/** Takes the canvas Graphics and size of this paint and makes the canvas the target. */
	public static void setGraphics(Graphics g, int w, int h) {
		canvasGraphics = g;
		viewWidth = w;
		viewHeight = h;
		offsetX = 0;
		offsetY = 0;
		// Each paint starts on the canvas, whatever image the last frame drew into.
		setTarget(0);
	}

	/** Creates the w x h back buffer once and returns its image id. */
	public static int createBackBuffer(int w, int h) {
		// Later calls return the first image, whatever size they ask for.
		if (backBuffer == 0) {
			backBuffer = images.addImage(Image.createImage(w, h));
		}
		return backBuffer;
	}

	/** Draws from now on into image id, or into the canvas when id is 0. */
	public static void setTarget(int id) {
		target = id;
		// Image.getGraphics gives a Graphics with default attributes, so the current colour is set
		// again.
		graphics = id == 0 ? canvasGraphics : ((Image) images.getImage(id)).getGraphics();
		// lcdui colours are RGB only; the alpha stays in color for fillRect.
		graphics.setColor(color & 0xFFFFFF);
	}

	public static int currentTarget() {
		return target;
	}

	/** Width of the current draw target. */
	public static int screenWidth() {
		return target == 0 ? viewWidth : images.getWidth(target);
	}

	/** Height of the current draw target. */
	public static int screenHeight() {
		return target == 0 ? viewHeight : images.getHeight(target);
	}

	/** 2: M3G draws into the current target (fresh camera and matrix); 1: back to lcdui only. */
	public static void setMode(int m) {
		Graphics3D g3d = Graphics3D.getInstance();
		if (m == 2) {
			// lcdui drawing on the bound Graphics is undefined until releaseTarget, so setMode(1)
			// must close every 3D pass.
			g3d.bindTarget(graphics);
			renderer.resetCamera();
			Graphics2.resetTransform();
		} else {
			g3d.releaseTarget();
		}
	}

	public static void requestRedraw() {
		repaintNeeded = true;
	}

	public static boolean isRepaintNeeded() {
		return repaintNeeded;
	}

	public static void repaintDone() {
		repaintNeeded = false;
	}

	public static int spriteWidth(int id) {
		return images.getWidth(id);
	}

	public static int spriteHeight(int id) {
		return images.getHeight(id);
	}

	public static void drawSprite(int id, int x, int y) {
		images.draw(id, x, y);
	}

	/** Draws the w x h region at sx,sy of image id at dx,dy with a Sprite transform. */
	public static void drawFrame(int id, int sx, int sy, int w, int h, int trans, int dx, int dy) {
		images.drawRegion(id, dx, dy, trans, sx, sy, w, h);
	}

	public static int stringWidth(int font, String s) {
		return fonts[font].stringWidth(s);
	}

	public static int substringWidth(int font, String s, int off, int len) {
		return fonts[font].substringWidth(s, off, len);
	}

	public static int fontHeight(int font) {
		return fonts[font].getHeight();
	}

	/** Draws s with its top-left corner at x,y. */
	public static void drawString(int font, String s, int x, int y) {
		drawSubstring(font, s, 0, s.length(), x, y);
	}

	/**
	 * Draws len chars of s from off with their top-left corner at x,y, white
	 * with a black outline whatever the current colour, as the game's own
	 * bitmap fonts were: so text reads on any panel it is drawn over.
	 */
	public static void drawSubstring(int font, String s, int off, int len, int x, int y) {
		graphics.setFont(fonts[font]);
		graphics.setColor(0x000000);
		// Four copies offset one pixel diagonally: i 0..3 gives (-1,-1), (+1,-1), (-1,+1),
		// (+1,+1).
		for (int i = 0; i < 4; i++) {
			graphics.drawSubstring(s, off, len, x + (i & 1) * 2 - 1, y + (i & 2) - 1, Graphics.TOP | Graphics.LEFT);
		}
		graphics.setColor(0xFFFFFF);
		graphics.drawSubstring(s, off, len, x, y, Graphics.TOP | Graphics.LEFT);
		// Restores the caller's colour, which the outline and fill overwrote.
		graphics.setColor(color & 0xFFFFFF);
	}

	/** Opaque colour 0xRRGGBB. */
	public static void setColor(int rgb) {
		setArgbColor(0xFF000000 | rgb);
	}

	/** Colour with alpha; fills with alpha below 0xFF are blended. */
	public static void setArgbColor(int argb) {
		color = argb;
		graphics.setColor(argb & 0xFFFFFF);
	}

	public static int getColor() {
		return color;
	}

	public static void fillRect(int x, int y, int w, int h) {
		// Opaque colours fill directly; only translucent ones take the image path below.
		if ((color >>> 24) == 0xFF) {
			graphics.fillRect(x, y, w, h);
			return;
		}
		// createRGBImage rejects a zero or negative width or height.
		if (w <= 0 || h <= 0) {
			return;
		}
		// The row only grows and is reused across fills.
		if (blendRow.length < w) {
			blendRow = new int[w];
		}
		for (int i = 0; i < w; i++) {
			blendRow[i] = color;
		}
		// drawRGB does not blend on every phone; an image with alpha does
		Image row = Image.createRGBImage(blendRow, w, 1, true);
		// Drawn h times, so only one row of pixels is ever allocated.
		for (int j = 0; j < h; j++) {
			graphics.drawImage(row, x, y + j, Graphics.TOP | Graphics.LEFT);
		}
	}

	/** Fills the whole target with the opaque colour rgb. */
	public static void fillScreen(int rgb) {
		// The colour stays set as opaque rgb for the caller's later draws.
		setColor(rgb);
		fillRect(0, 0, screenWidth(), screenHeight());
	}

	public static void setClip(int x, int y, int w, int h) {
		graphics.setClip(x, y, w, h);
	}

	public static int getClipX() {
		return graphics.getClipX();
	}

	public static int getClipY() {
		return graphics.getClipY();
	}

	public static int getClipWidth() {
		return graphics.getClipWidth();
	}

	public static int getClipHeight() {
		return graphics.getClipHeight();
	}
}
