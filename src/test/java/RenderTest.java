import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Image2D;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The image store, the string table, the loader between scenes and the Engine's draw target, on the headless phone:
 * a 240x400 portrait canvas and the game context built on it as GameApp.init builds it.
 */
public class RenderTest {
	static Image canvas;

	@BeforeClass
	public static void phone() throws Exception {
		Phone.start();
		// Order matters: the device first, then App and the Engine, then a draw target for
		// Engine.setGraphics.
		App.init(new GameMidlet(), 0);
		Engine.init();
		canvas = Image.createImage(240, 400);
		Engine.setGraphics(canvas.getGraphics(), 240, 400);
		GameApp.canvas = new GameContext(new GameApp(), new InputState(), new Allocator());
	}

	static int pixel(Image img, int x, int y) {
		int[] px = new int[1];
		img.getRGB(px, 0, 1, x, y, 1, 1);
		// The mask drops the alpha byte, so results compare as 0xRRGGBB.
		return px[0] & 0xFFFFFF;
	}

	/** A scene that fills the top-left corner of its picture and notes the target size it draws into. */
	static class Corner extends Scene {
		int width, height;
		Corner() { super(99); }
		public void onEnter(int prev) { }
		public void tick() { }
		public void draw() {
			width = Engine.screenWidth();
			height = Engine.screenHeight();
			Engine.fillScreen(0x0000FF);
			Engine.setColor(0xFF0000);
			Engine.fillRect(0, 0, 10, 5);
		}
	}

	@Test
	public void sceneDrawsIntoTheLandscapeBufferThenTurnedOntoTheCanvas() {
		Corner scene = new Corner();
		scene.render();
		// While draw runs, the target is the 400x240 landscape buffer. After render, target 0 and
		// the 240x400 canvas size are back.
		assertEquals(400, scene.width);
		assertEquals(240, scene.height);
		assertEquals(0, Engine.currentTarget());
		assertEquals(240, Engine.screenWidth());
		assertEquals(400, Engine.screenHeight());
		// logical (x, y) shows at canvas (239 - y, x): the red corner is at the canvas's top right
		assertEquals(0xFF0000, pixel(canvas, 237, 8));
		// The red rectangle covers logical x 0..9, y 0..4, which is canvas x 235..239, y 0..9, so
		// (237, 8) is red. Canvas (2, 8) is logical (8, 237), which stays blue.
		assertEquals(0x0000FF, pixel(canvas, 2, 8));
	}

	@Test
	public void dimOverlayBlendsWithWhatIsBehind() {
		Engine.setColor(0xFF0000);
		Engine.fillRect(0, 0, 4, 4);
		Dimmer.dimScreen();
		int rgb = pixel(canvas, 1, 1);
		// A red channel strictly between 0x40 and 0xC0 means the pixel is neither plain red nor
		// fully covered by the overlay.
		assertTrue(Integer.toHexString(rgb), (rgb >> 16) > 0x40 && (rgb >> 16) < 0xC0 && (rgb & 0xFF) > 0);
	}

	@Test
	public void textReadsOverAPanelOfTheCurrentColour() {
		// HudPanel leaves its fill colour set; the score label drawn next must still show on it
		Engine.setColor(6607288);
		Engine.fillRect(0, 0, 60, 30);
		Engine.drawString(2, "8", 5, 5);
		boolean seen = false;
		for (int y = 0; y < 30; y++) {
			for (int x = 0; x < 60; x++) {
				// Any pixel in the panel that differs from the fill colour shows the glyph was
				// drawn in a different colour.
				seen |= pixel(canvas, x, y) != 6607288;
			}
		}
		assertTrue(seen);
	}

	@Test
	public void levelPanelIsFilledWithItsLevelsColour() {
		for (int id = 215; id <= 219; id++) {
			Engine.images.load(id);
		}
		LevelSelectScene.drawPanel(1.0F);
		assertEquals(LevelSelect.levelSprites[5][1], Engine.getColor() & 0xFFFFFF);
	}

	@Test
	public void storeLoadsAFragmentAsItsTableRecordSays() {
		TextureStore store = new TextureStore();
		assertFalse(store.isLoaded(3));
		store.load(3);
		assertTrue(store.isLoaded(3));
		// res/images.txt row 3: atlas 0, the 113x69 loading-screen logo
		assertEquals(0, store.getFragment(3).coords[0]);
		assertEquals(113, store.getWidth(3));
		assertEquals(69, store.getHeight(3));
		assertTrue(store.getImage(3) instanceof Image);
		// flag bit 0 makes the atlas an M3G image: the units drawn by Graphics2
		store.load(43);
		assertTrue(store.getImage(43) instanceof Image2D);
		store.unload(3);
		assertFalse(store.isLoaded(3));
	}

	@Test
	public void atlasStaysWhileAnyOfItsImagesIsLoaded() {
		TextureStore store = new TextureStore();
		store.load(204);
		store.load(205);
		// Both ids come from one atlas, so the store returns the same object for each.
		Object atlas = store.getImage(204);
		assertSame(atlas, store.getImage(205));
		store.unload(204);
		assertSame(atlas, store.getImage(205));
		store.unload(205);
		store.load(205);
		// Once the atlas is released, reloading it makes a new object.
		assertNotSame("the last unload released the atlas", atlas, store.getImage(205));
	}

	@Test
	public void stringTableHasTheAboutTextsWithTheVersionFilledIn() {
		Resources.loadStrings();
		assertEquals("{n}Credits{n}", Resources.getString(1));
		assertEquals("{n}Thank you for playing!{n}", Resources.getString(5));
		assertEquals("{n}Version 1.1.0{n}", TextFormatter.format("1.1.0"));
	}

	@Test
	public void loaderLoadsTheMarkedGroupsFrameByFrameThenReportsDone() {
		// A fresh Engine and context, so loads done by earlier tests do not count here.
		Engine.init();
		GameApp.canvas = new GameContext(new GameApp(), new InputState(), new Allocator());
		Allocator loader = GameApp.canvas.hud;
		// entering the episode screen marks groups 1 and 15 (every scene), 3 and 22
		new EpisodeScene().attach(null);
		assertTrue(loader.isActive());
		assertFalse(Engine.images.isLoaded(252));
		// the game loop: the loading screen's own images at once, then one image a frame
		while (loader.load() >= 0) {
		}
		// load runs until it returns a negative value. After that only the loading screen's own
		// images are in, and the marked groups are still waiting.
		assertTrue(Engine.images.isLoaded(3) && Engine.images.isLoaded(6));
		assertFalse(loader.isBusy());
		int frames = 0;
		while (loader.update() >= 0) {
			frames++;
		}
		// More than one update shows the marked images are spread over several frames.
		assertTrue(frames > 1);
		assertFalse(loader.isActive());
		assertTrue(Engine.images.isLoaded(12) && Engine.images.isLoaded(213) && Engine.images.isLoaded(252));
		assertFalse("group 2 was not marked", Engine.images.isLoaded(43));
	}
}
