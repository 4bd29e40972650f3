import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.json.JSONTokener;
import org.junit.BeforeClass;
import org.junit.Test;

/** Text and widgets: the credits markup and layout, the About screen, buttons, the level-select pager and JsonArray. */
public class TextUiTest {

	/** The queued command that pops the top scene (GameContext.pushClear). */
	private static final int POP = 536870913;

	@BeforeClass
	public static void phone() throws Exception {
		Phone.start();
		Engine.init();
		Resources.loadStrings();
		GameContext.screenW = 400;
		GameContext.screenH = 240;
	}

	/** A fresh white w x h image made the draw target. */
	private static Image target(int w, int h) {
		Image img = Image.createImage(w, h);
		Engine.setGraphics(img.getGraphics(), w, h);
		return img;
	}

	private static int[] pixels(Image img) {
		int[] px = new int[img.getWidth() * img.getHeight()];
		img.getRGB(px, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
		return px;
	}

	/** The About screen as the game opens it: scene 3 over the main menu (2), their images loaded by the Allocator. */
	private static AboutScene about() {
		GameApp table = Phone.sceneTable();
		GameScene menu = new GameScene();
		AboutScene about = new AboutScene();
		table.insert(menu);
		table.insert(about);
		menu.attach(null);
		about.attach(menu);
		while (table.timer.update() >= 0) {
		}
		menu.reset();
		about.reset();
		return about;
	}

	private static int[] frame(AboutScene about) {
		Image img = target(400, 240);
		about.draw();
		return pixels(img);
	}

	/** How far the credits column (x < 155, left of the back button) of frame b lies above frame a, or -1 if b is no upward shift of a. */
	private static int upwardShift(int[] a, int[] b) {
		// Tries each shift d from 0 to 99. The first mismatch in column x < 155 jumps to the next
		// d.
		next: for (int d = 0; d < 100; d++) {
			for (int y = 0; y + d < 240; y++) {
				for (int x = 0; x < 155; x++) {
					if (b[y * 400 + x] != a[(y + d) * 400 + x]) {
						continue next;
					}
				}
			}
			return d;
		}
		return -1;
	}

	@Test
	public void markupIsLaidOutIntoCentredLinesWithFontsAndAnInlineImage() {
		String body = "Thank you for playing this game";
		// Between 175 and 300 px wide, so at a width of 175 the body wraps onto exactly two lines.
		assertTrue(Engine.stringWidth(5, body) > 175 && Engine.stringWidth(5, body) < 300);
		assertTrue(Engine.fontHeight(3) != Engine.fontHeight(5));
		TextLayout l = new TextLayout();
		l.pushSpacing(32768);
		l.resetStyle();
		new MarkupParser().parse(l, "{f3}Credits{n}{i224}{n}{f5}" + body);
		l.layout(175, false);
		// a title line in font 3, the 24 px image, and the body wrapped onto two lines of font 5
		assertEquals(Engine.fontHeight(3) + 24 + 2 * Engine.fontHeight(5), l.getUsedHeight());

		Image img = target(175, l.getUsedHeight());
		Engine.setColor(0);
		l.draw(0, 0);
		int[] px = pixels(img);
		int left = 175, right = -1;
		for (int y = 0; y < Engine.fontHeight(3); y++) {
			for (int x = 0; x < 175; x++) {
				if ((px[y * 175 + x] & 0xFFFFFF) != 0xFFFFFF) {
					left = Math.min(left, x);
					right = Math.max(right, x);
				}
			}
		}
		// The left margin (left) and the right margin (174 - right) differ by 2 px at most.
		assertTrue("title centred: " + left + ".." + right, right > left && Math.abs(left - (174 - right)) <= 2);
		// the 120 px wide image 224 centred on its own line: columns 27..146
		int row = (Engine.fontHeight(3) + 12) * 175;
		assertEquals(0xFFFFFF, px[row + 26] & 0xFFFFFF);
		assertTrue((px[row + 27] & 0xFFFFFF) != 0xFFFFFF);
		assertTrue((px[row + 146] & 0xFFFFFF) != 0xFFFFFF);
		assertEquals(0xFFFFFF, px[row + 147] & 0xFFFFFF);
	}

	@Test
	public void relayoutFollowsAStyleResetAndAGapTooWideForTheLineStartsTheNext() {
		TextLayout l = new TextLayout();
		l.appendText("ab", 0, 2);
		l.layout(175, false);
		// Before resetStyle the text uses font 1. After the reset and a new layout, it uses font
		// 5.
		assertEquals(Engine.fontHeight(1), l.getUsedHeight());
		l.resetStyle();
		l.layout(175, false);
		assertEquals(Engine.fontHeight(5), l.getUsedHeight());

		// A 170 px gap plus "cd" does not fit in 175 px, so "cd" goes to the next line, which is
		// checked below font 5's first line height.
		l.pushLeading(170);
		l.appendText("cd", 0, 2);
		l.layout(175, false);
		Image img = target(175, l.getUsedHeight());
		Engine.setColor(0);
		l.draw(0, 0);
		int[] px = pixels(img);
		boolean inked = false;
		for (int y = Engine.fontHeight(5); y < img.getHeight(); y++) {
			for (int x = 0; x < 20; x++) {
				inked |= (px[y * 175 + x] & 0xFFFFFF) != 0xFFFFFF;
			}
		}
		assertTrue("cd starts the line after the gap", inked);
	}

	@Test
	public void containerHasABufferForAChildIndexPastItsPool() {
		ArrayContainer c = new ArrayContainer() { };
		int[] third = c.getBuffer(2);
		// Index 2 is past the pool, yet it still gets an 8-int buffer that stays the same on later
		// calls and differs between indices.
		assertEquals(8, third.length);
		assertSame(third, c.getBuffer(2));
		assertNotSame(third, c.getBuffer(1));
	}

	@Test
	public void creditsScrollUpByThemselvesAndFollowADrag() {
		AboutScene about = about();
		int[] start = frame(about);
		for (int i = 0; i < 20; i++) {
			about.tick();
		}
		int[] later = frame(about);
		int auto = upwardShift(start, later);
		// 5 to 10 px in 20 ticks, about a quarter to half a pixel per tick.
		assertTrue("auto-scroll " + auto, auto >= 5 && auto <= 10);

		about.handleAction(64, 100, 150);
		about.handleAction(67, 100, 120);
		about.tick();
		// Press at y 150 and drag to y 120: exactly 30, so no auto-scroll is added in that tick
		// while the finger is down.
		assertEquals(30, upwardShift(later, frame(about)));
	}

	@Test
	public void backButtonFiresOnReleaseAndALongDragCancelsIt() {
		AboutScene about = about();
		IntList queued = GameApp.canvas.renderer.previous;
		// button 41 (80x36) is centred at (200, 215); a drag of 25 px stays on it but cancels the tap
		about.handleAction(64, 200, 215);
		// A 25 px drag cancels the tap. The 10 px drag below still fires on release.
		about.handleAction(67, 225, 215);
		about.handleAction(65, 225, 215);
		assertEquals(0, queued.size);

		about.handleAction(64, 200, 215);
		about.handleAction(67, 210, 215);
		assertEquals(0, queued.size);
		about.handleAction(65, 210, 215);
		assertEquals(1, queued.size);
		assertEquals(POP, queued.data[0]);
	}

	/** Drags the pager by dx in 10 px steps, one frame each, holds still, lets go and lets it settle. */
	private static void drag(ScrollingPanel pager, int dx) {
		int x = 300;
		pager.hitTest(64, x, 100);
		for (int moved = 0; moved < Math.abs(dx); moved += 10) {
			// x moves against dx, so a positive dx drags the track left, toward the later pages.
			x -= dx > 0 ? 10 : -10;
			pager.hitTest(67, x, 100);
			pager.update();
		}
		for (int i = 0; i < 30; i++) {
			pager.update();
		}
		pager.hitTest(65, x, 100);
		for (int i = 0; i < 200; i++) {
			pager.update();
		}
	}

	@Test
	public void pagerSnapsToTheNearestPage() {
		// three 400 px pages, as LevelSelectScene builds its track
		RelativeLayout pages = new RelativeLayout();
		pages.setSize(3 * 400, 240);
		ScrollingPanel pager = new ScrollingPanel(pages, 3);
		pager.setSize(400, 240);
		pager.setSnapMode();
		pager.scrollToIndex(0, true);

		drag(pager, 250);
		// bounds2 holds 16.16 fixed point, so 400 << 16 is page 1. 250 px is past half a page
		// (200), so it snaps forward. From page 1, 150 px falls short and it stays. 260 px reaches
		// page 2 at 800.
		assertEquals(400 << 16, pager.bounds2[0]);
		drag(pager, 150);
		assertEquals(400 << 16, pager.bounds2[0]);
		drag(pager, 260);
		assertEquals(800 << 16, pager.bounds2[0]);
	}

	@Test
	public void jsonArrayParsesObjectsWithAnEmptySlot() {
		// The empty slot between commas reads as null, and the ';' before ']' is taken as a
		// separator. toString writes the empty slot back as null.
		JsonArray records = new JsonArray(new JSONTokener("[{\"name\": \"BIRD_RED\"}, , {\"stars2\": 20000};]"));
		assertEquals(3, records.size());
		assertEquals("BIRD_RED", records.getValue(0).getString("name"));
		assertNull(records.getValue(1));
		assertEquals(20000, records.getValue(2).getInt("stars2"));
		assertEquals("[{\"name\":\"BIRD_RED\"},null,{\"stars2\":20000}]", records.toString());
	}
}
