/**
 * Loads the images a scene needs before the scene's reset() runs. On entry
 * a scene marks resource groups (res/groups.txt: a group id, then its image
 * ids) and single images; while any marked image is missing the game loop
 * first calls load() until it returns -1 (the loading screen's own images,
 * group 1), then update() once a frame, drawing the loading screen between
 * calls, until it returns -1. Loaded images stay loaded, so a scene drawn
 * behind another keeps its images.
 */
public final class Allocator {

	/** 0: the synchronous loading pass is still to run; 1: it has run. */
	public int phase;

	/** Image ids of each group, by group id; null for unused ids. */
	private static int[][] groups;

	/** Images asked for since the last reset(), by id. */
	private final boolean[] marked = new boolean[299];

	public Allocator() {
		if (groups == null) {
			String[] lines = Resources.readLines("/res/groups.txt");
			groups = new int[32][];
			for (int i = 0; i < lines.length; i++) {
				if (lines[i].startsWith("#")) {
					continue;
				}
				int[] row = Resources.parseInts(lines[i]);
				if (row.length > 0) {
					int[] ids = new int[row.length - 1];
					System.arraycopy(row, 1, ids, 0, ids.length);
					groups[row[0]] = ids;
				}
			}
		}
	}

	/** Forgets what was asked for. */
	public void reset() {
		for (int i = 0; i < marked.length; i++) {
			marked[i] = false;
		}
		phase = 0;
	}

	/** Asks for every image of a group. */
	public void markCells(int group) {
		int[] ids = groups[group];
		if (ids != null) {
			for (int i = 0; i < ids.length; i++) {
				marked[ids[i]] = true;
			}
		}
		phase = 0;
	}

	/** Asks for one image. */
	public void show(int imageId) {
		marked[imageId] = true;
		phase = 0;
	}

	/** True while an image asked for is not loaded. */
	public boolean isActive() {
		for (int i = 0; i < marked.length; i++) {
			if (marked[i] && !Engine.images.isLoaded(i)) {
				return true;
			}
		}
		return false;
	}

	/** Loads the next missing image of the loading screen (group 1) and returns its id; -1 (and phase 1) when none is left. */
	public int load() {
		int[] ids = groups[1];
		for (int i = 0; i < ids.length; i++) {
			if (!Engine.images.isLoaded(ids[i])) {
				Engine.images.load(ids[i]);
				return ids[i];
			}
		}
		phase = 1;
		return -1;
	}

	/** True until the synchronous pass has run. */
	public boolean isBusy() {
		return phase == 0;
	}

	/** Loads the next image asked for and returns its id, or -1 when all are loaded. */
	public int update() {
		for (int i = 0; i < marked.length; i++) {
			if (marked[i] && !Engine.images.isLoaded(i)) {
				Engine.images.load(i);
				return i;
			}
		}
		return -1;
	}
}
