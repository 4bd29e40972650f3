import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Saving: the progress and settings records, winning a level, and the result screen's next/finish choice. */
public class SaveTest {
	private LevelScreen game;
	private ResultScreen result;

	@BeforeClass
	public static void phone() throws Exception {
		Phone.start();
		Engine.init();
		GameContext.screenW = 400;
		GameContext.screenH = 240;
	}

	/** An empty record store and the parts of the scene table these jobs use: the level (8) and its result (11), with their images. */
	@Before
	public void freshStart() throws Exception {
		try {
			// Every test starts with no "save" store. A missing store throws the not-found
			// exception, which is ignored here.
			RecordStore.deleteRecordStore("save");
		} catch (RecordStoreNotFoundException e) {
			// nothing saved yet
		}
		// Loading from an empty store resets LevelProgress to its defaults.
		LevelProgress.load();
		GameApp table = Phone.sceneTable();
		game = new LevelScreen();
		result = new ResultScreen();
		table.insert(game);
		table.insert(result);
		// the images the result screen and its buttons need, loaded as the game loop does on entering it
		result.attach(game);
		// load and then update are run until each returns a negative value, which loads the images
		// just as the game loop does.
		while (table.timer.load() >= 0) {
		}
		while (table.timer.update() >= 0) {
		}
		LevelScreen.session = new GameScreen();
		// With 1000 for two stars and 2000 for three, a score of 1200 or 1500 earns 2 stars and
		// 2500 earns 3.
		LevelScreen.session.twoStarScore = 1000;
		LevelScreen.session.threeStarScore = 2000;
	}

	/** Finishes level idx with this score the way the game does: the level scene's win records it. */
	private boolean win(int idx, int score) {
		game.selectLevel(idx);
		LevelScreen.session.score = score;
		return game.tryAdvance();
	}

	private static byte[] record(int id) {
		DataBuffer buf = new DataBuffer();
		assertTrue(Storage.read(id, buf));
		// Copies only the unread bytes, from position to the end of the buffer.
		byte[] bytes = new byte[buf.remaining()];
		System.arraycopy(buf.data, buf.position, bytes, 0, bytes.length);
		return bytes;
	}

	/** Version 5, 15 x (stars byte, best score int), current episode int: 83 bytes. */
	private static byte[] progress(int[] stars, int[] scores) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(5);
		for (int i = 0; i < 15; i++) {
			// A stars byte of -1 marks a level as locked, and 0 marks it unlocked with no stars. 4
			// + 15 * 5 + 4 = 83 bytes.
			out.writeByte(i < stars.length ? stars[i] : -1);
			out.writeInt(i < scores.length ? scores[i] : 0);
		}
		out.writeInt(0);
		return bytes.toByteArray();
	}

	@Test
	public void progressIsSavedAndLoadedInItsRecordLayout() throws Exception {
		assertTrue(win(0, 1500));
		// After winning level 0 with 1500: level 0 has 2 stars, level 1 is unlocked with 0, and
		// the rest stay locked.
		byte[] expected = progress(new int[] { 2, 0 }, new int[] { 1500 });
		assertEquals(83, expected.length);
		assertArrayEquals(expected, record(1));

		byte[] saved = progress(new int[] { 3, 1, 0 }, new int[] { 2100, 900 });
		Storage.write(1, new DataBuffer(saved));
		LevelProgress.load();
		assertEquals(3, LevelProgress.starsOf(0));
		assertEquals(900, LevelProgress.scoreOf(1));
		assertTrue(LevelProgress.isUnlocked(2));
		assertFalse(LevelProgress.isUnlocked(3));
		LevelProgress.save();
		assertArrayEquals(saved, record(1));
	}

	@Test
	public void progressRecordOfWrongLengthIsIgnored() throws Exception {
		byte[] saved = progress(new int[] { 3, 3, 3, 3 }, new int[] { 2100 });
		DataBuffer shortRecord = new DataBuffer(saved);
		// One byte short of the 83 the layout needs, so the whole record is dropped and the
		// defaults stay.
		shortRecord.limit = 82;
		Storage.write(1, shortRecord);
		LevelProgress.load();
		assertEquals(0, LevelProgress.starsOf(0));
		assertEquals(0, LevelProgress.scoreOf(0));
		assertFalse(LevelProgress.isUnlocked(1));
	}

	@Test
	public void winningUnlocksOnlyTheNextLevelAndKeepsTheBest() {
		assertFalse(LevelProgress.isUnlocked(1));
		assertTrue(win(0, 2500));
		assertTrue(LevelProgress.isUnlocked(1));
		assertFalse(LevelProgress.isUnlocked(2));
		assertEquals(3, LevelProgress.starsOf(0));

		// A worse replay returns false and leaves level 0's stars and best score as they were.
		assertFalse(win(0, 1200));
		assertEquals(3, LevelProgress.starsOf(0));
		assertEquals(2500, LevelProgress.scoreOf(0));
		assertTrue(win(1, 1200));
		assertEquals(2, LevelProgress.starsOf(1));
		assertTrue(LevelProgress.isUnlocked(2));
		assertFalse(LevelProgress.isUnlocked(3));
	}

	/** The sound switch saves record 2: sound on, birds met (int), first run over; load reads it back. */
	@Test
	public void soundSwitchSavesTheSettingsRecord() {
		PlayerData.unlockMask = 5;
		PlayerData.introSeen = true;
		assertTrue(PlayerData.musicOn);
		SoundToggle toggle = new SoundToggle();
		toggle.layout();
		toggle.hitTest(64, 1, 1);
		toggle.hitTest(65, 1, 1);
		assertFalse(PlayerData.musicOn);
		// One sound byte (0, now off), unlockMask 5 as a big-endian int, then introSeen as 1.
		assertArrayEquals(new byte[] { 0, 0, 0, 0, 5, 1 }, record(2));

		// Overwritten first, so the checks below can only pass if load restores the values from
		// record 2.
		PlayerData.musicOn = true;
		PlayerData.unlockMask = 0;
		PlayerData.introSeen = false;
		LevelProgress.load();
		assertFalse(PlayerData.musicOn);
		assertEquals(5, PlayerData.unlockMask);
		assertTrue(PlayerData.introSeen);
	}

	/** Taps the result panel's third button (next or finish) and returns the queued scene commands. */
	private int[] tapThirdButton(int idx, boolean won) {
		game.selectLevel(idx);
		// Fresh lists, so only the commands from this tap are read back.
		GameApp.canvas.renderer.previous = new IntList();
		GameApp.canvas.renderer.changes = new IntList();
		ResultScreen.showDetails = won;
		result.reset();
		// The 278x179 panel centred in 400x240 starts at (61, 30). 78% across is x 277, and its
		// bottom edge is y 209.
		int x = (400 - 278) / 2 + (int) (278 * 0.78f);
		int y = (240 - 179) / 2 + 179;
		result.handleAction(64, x, y);
		result.handleAction(65, x, y);
		IntList changes = GameApp.canvas.renderer.changes;
		int[] args = new int[changes.size];
		System.arraycopy(changes.data, 0, args, 0, changes.size);
		return args;
	}

	@Test
	public void lastLevelWonOffersTheEndingInsteadOfNext() {
		// Wins levels 1 to 14 (idx 0..13), so level 15 is unlocked but not yet won.
		for (int i = 0; i < 14; i++) {
			win(i, 1500);
		}
		// level 15 lost and never won: neither next nor finish
		assertArrayEquals(new int[0], tapThirdButton(14, false));
		// level 14 won: next closes result and level and starts level 15
		assertArrayEquals(new int[] { 0, 0, 8 }, tapThirdButton(13, true));
		// level 15 won: finish goes back past level select to the ending story
		assertArrayEquals(new int[] { 0, 0, 0, 5 }, tapThirdButton(14, true));
		// level 15 lost once won before: finish again
		assertArrayEquals(new int[] { 0, 0, 0, 5 }, tapThirdButton(14, false));
	}
}
