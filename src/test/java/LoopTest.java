import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The MIDlet start chain and the game loop, driven for real: startApp() starts the game thread on the headless phone,
 * the test plays the display by calling GameMidlet.paint once (the first paint the thread waits for), and the loop
 * then runs on its own clock. The tests share that one MIDlet and run in name order: start, stack, pause, pointer,
 * quit. The rules the loop rests on (event queue, scene table) are tested on their own at the end.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoopTest {
	static GameMidlet midlet;
	/**
	 * A Vector, because the game thread appends while the test thread reads.
	 */
	static final Vector<String> log = new Vector<String>();

	/** A scene that records what the loop hands it. */
	static class Probe extends Scene {
		/**
		 * Written by the game thread, read by the test thread.
		 */
		volatile int ticks;
		Probe(int id) { super(id); }
		public void onEnter(int prev) { log.addElement("enter " + value + " after " + prev); }
		public void onPause() { log.addElement("pause " + value); }
		public void handleAction(int action, int x, int y) { log.addElement(action + " " + x + " " + y); }
		public void tick() { ticks++; }
		public void draw() { }
	}

	@BeforeClass
	public static void startMidlet() throws Exception {
		Phone.start();
		try { // a first run: no saves, the intro not seen yet
			RecordStore.deleteRecordStore("save");
		} catch (RecordStoreException none) {
		}
		PlayerData.introSeen = false;
		midlet = new GameMidlet();
		midlet.startApp();
		midlet.paint(Image.createImage(240, 400).getGraphics());
	}

	@AfterClass
	public static void endMidlet() throws Exception {
		// Ends the loop and waits until it has emptied the stack. Quitting is cleared again
		// afterwards.
		RandomUtil.exitApp();
		waitUntilStackIs(0);
		App.quitting = false;
	}

	static int top() {
		// Read under the midlet lock, like every other access to the table in these tests.
		synchronized (midlet) {
			return Engine.table.indexPool.getCurrentCount();
		}
	}

	/** Waits (at most 10 s) until the loop has applied every command and loaded, with the given scene on top. */
	static void waitUntilStackIs(int id) throws InterruptedException {
		// At most 500 waits of 20 ms. On timeout it returns silently and the caller's assertion
		// fails.
		for (int i = 0; i < 500; i++) {
			synchronized (midlet) {
				KeyedEntryTable t = Engine.table;
				// Settled means no pending commands, a table that is not dirty, and the wanted id
				// on top.
				if (t.indexPool != null && !t.indexPool.hasChanges() && !t.dirty && t.indexPool.getCurrentCount() == id) {
					return;
				}
			}
			Thread.sleep(20);
		}
	}

	static void waitForLog(int size) throws InterruptedException {
		for (int i = 0; i < 250 && log.size() < size; i++) {
			Thread.sleep(20);
		}
	}

	static Probe probe(int id) {
		synchronized (midlet) {
			Probe p = new Probe(id);
			Engine.table.insert(p);
			return p;
		}
	}

	@Test
	public void t1_startShowsIntroThenMainMenuWithoutInput() throws Exception {
		waitUntilStackIs(1);
		assertEquals(1, top());
		waitUntilStackIs(2);
		assertEquals(2, top());
		// The intro was replaced, not stacked, so one scene remains.
		assertEquals(1, Engine.table.indexPool.current.size);
	}

	@Test
	public void t2_pushReplaceAndPopReachOnEnterOfTheNewTop() throws Exception {
		probe(50);
		probe(51);
		probe(52);
		log.clear();
		synchronized (midlet) {
			GameContext c = GameApp.canvas;
			// These run in order: stack 2 becomes 2 50, then 2 50 51, then back to 2 50, and
			// finally 52 replaces 50.
			c.pushSprite(50);
			c.pushSprite(51);
			c.pushClear();
			c.pushImage(52);
		}
		waitUntilStackIs(52);
		assertEquals("[enter 50 after 2, enter 51 after 50, enter 50 after 51, enter 52 after 50]", log.toString());
		synchronized (midlet) {
			GameApp.canvas.pushClear();
		}
		waitUntilStackIs(2);
		assertEquals(2, top());
	}

	@Test
	public void t3_pauseDeliversEvent19ThenWaitsUntilResume() throws Exception {
		Probe p = probe(53);
		synchronized (midlet) {
			GameApp.canvas.pushSprite(53);
		}
		waitUntilStackIs(53);
		log.clear();
		midlet.pauseApp();
		waitForLog(1);
		assertEquals("[pause 53]", log.toString());
		// The first sleep lets a step already under way finish. During the second, no step may
		// happen.
		Thread.sleep(100);
		int ticks = p.ticks;
		Thread.sleep(200);
		assertEquals("no steps while paused", ticks, p.ticks);
		midlet.startApp();
		for (int i = 0; i < 250 && p.ticks == ticks; i++) {
			Thread.sleep(20);
		}
		assertTrue("steps again after resume", p.ticks > ticks);
		synchronized (midlet) {
			GameApp.canvas.pushClear();
		}
		waitUntilStackIs(2);
	}

	@Test
	public void t4_pointerIsTurnedToTheLandscapeViewAndEdgesEndADrag() throws Exception {
		probe(54);
		synchronized (midlet) {
			GameApp.canvas.pushSprite(54);
		}
		waitUntilStackIs(54);
		log.clear();
		MainCanvas canvas = (MainCanvas) GameDisplay.instance;
		int w = Engine.viewWidth;
		canvas.pointerPressed(100, 60);
		canvas.pointerDragged(w - 2, 60); // into the 5-px edge zone: the drag ends there with a release
		canvas.pointerDragged(w - 1, 60); // still in the zone: nothing
		canvas.pointerDragged(100, 70);   // back out: a new press
		canvas.pointerReleased(100, 70);
		waitForLog(4);
		Thread.sleep(100);
		// A portrait point (px, py) arrives turned as (py, w - px). The press at (100, 60) becomes
		// 60, w - 100, and the edge release reports 60, 2.
		String expected = "[64 60 " + (w - 100) + ", 65 60 2, 64 70 " + (w - 100) + ", 65 70 " + (w - 100) + "]";
		assertEquals(expected, log.toString());
		synchronized (midlet) {
			GameApp.canvas.pushClear();
		}
		waitUntilStackIs(2);
	}

	@Test
	public void t5_quitButtonOfTheMainMenuEndsTheMidlet() throws Exception {
		assertEquals(2, top());
		MainCanvas canvas = (MainCanvas) GameDisplay.instance;
		// the 40x40 quit button (sprite 204) sits at the top right of the landscape view
		int x = Engine.viewWidth - 20;
		// By the turn in t4, portrait x w - 20 becomes landscape y 20, and portrait y screenW - 20
		// becomes landscape x screenW - 20, which is the button's centre.
		int y = GameContext.screenW - 20;
		canvas.pointerPressed(x, y);
		canvas.pointerReleased(x, y);
		waitUntilStackIs(0);
		assertTrue(App.quitting);
		assertEquals("the loop ended and emptied the stack", 0, Engine.table.indexPool.current.size);
	}

	@Test
	public void u_eventsComeOutInOrderAndThePauseIsFoundBehindOthers() {
		synchronized (midlet) { // the loop polls only while holding the midlet
			while (EventState.pollEvent() != 0) { }
			for (int i = 0; i < 40; i++) { // more than the 32 slots: the queue grows
				EventState.postPointerEvent(67, i, 0);
			}
			EventState.postEvent(19);
			// The pause is reported although 40 pointer events are queued ahead of it.
			assertEquals(19, EventState.peekEventOfType());
			for (int i = 0; i < 40; i++) {
				assertEquals(67, EventState.pollEvent());
				assertEquals(i, EventState.getKeyX());
			}
			assertEquals(19, EventState.pollEvent());
			// 0 means the queue is empty.
			assertEquals(0, EventState.pollEvent());
			assertEquals(0, EventState.peekEventOfType());
		}
	}

	@Test
	public void u_ringBufferKeepsOrderWhenItWrapsAndGrows() {
		RingBuffer queue = new RingBuffer();
		queue.head = 30; // as if 30 records had been taken from the front
		queue.tail = 30;
		int[] record = new int[4];
		for (int i = 0; i < 40; i++) { // wraps after 2 records, grows at 31
			record[0] = i;
			queue.push(record);
			if (i == 9) {
				assertEquals(10, queue.size());
				// Reads by position counted from the head, not from slot 0.
				queue.read(record, 9);
				assertEquals(9, record[0]);
			}
		}
		assertEquals(40, queue.size());
		for (int i = 0; i < 40; i++) {
			queue.read(record, i);
			assertEquals(i, record[0]);
		}
	}

	@Test
	public void u_sceneTableFindsEntriesInsertedOutOfOrder() {
		KeyedEntryTable table = new KeyedEntryTable() {
			// process is left empty so the table only stores and finds entries.
			public void process() { }
		};
		Step five = new Step(5);
		Step two = new Step(2);
		Step nine = new Step(9);
		table.insert(five);
		table.insert(nine);
		table.insert(two);
		assertSame(two, table.getEntry(2));
		assertSame(five, table.getEntry(5));
		assertSame(nine, table.getEntry(9));
		assertNull(table.getEntry(0));
		assertNull(table.getEntry(7));
		assertNull(table.getEntry(10));
		Step again = new Step(5);
		// A second entry with the same key replaces the first and leaves the others in place.
		table.insert(again);
		assertSame(again, table.getEntry(5));
		assertSame(nine, table.getEntry(9));
	}
}
