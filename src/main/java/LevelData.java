/*
 * Builds level layout data from a JSON level file. parse fills a fresh instance from each record:
 * camera records set the castle and slingshot views, and a stars2 record sets both timeouts. Every
 * other record is looked up by name and stored as a point (ids 55–59) or an event. On success it
 * sorts the events by category, derives the view bounds and publishes the instance in the static
 * loaded field. Any failure returns false and leaves loaded as it was.
 */
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class LevelData {

	// number of levels per group
	public static final int[] levelCounts = {15, 45, 45};

	public float originX;
	public float originY;
	public float zoomScale;
	public float startZ;
	public float targetX;
	public float targetZ;
	public float firstX;
	public float firstY;
	public float minBound;
	public float maxBound;
	public float minLimit;
	public float maxLimit;
	public float pxPerUnit;
	public short[] pointIds;
	public float[] pointXs;
	public float[] pointYs;
	public int pointCount;
	public short[] eventIds;
	public float[] eventTimes;
	public float[] eventXs;
	public float[] eventYs;
	public int eventCount;

	/**
	 * Array sizes set in the static block; addPoint and addEvent drop entries beyond them without
	 * error.
	 */
	private static int pointCapacity;
	private static int eventCapacity;
	private static int extraCapacity;
	public static int totalCapacity;
	/**
	 * Zero or negative means unset; the getters then substitute defaults.
	 */
	public int firstTimeout;
	public int secondTimeout;
	public static LevelData loaded;

	public LevelData() {
		this.pointIds = new short[pointCapacity];
		this.pointXs = new float[pointCapacity];
		this.pointYs = new float[pointCapacity];
		this.pointCount = 0;
		this.eventIds = new short[eventCapacity];
		this.eventTimes = new float[eventCapacity];
		this.eventXs = new float[eventCapacity];
		this.eventYs = new float[eventCapacity];
		this.eventCount = 0;
	}
	
	/**
	 * Only the first accepted point sets firstX and firstY, with firstY as y minus 8.5.
	 */
	public final void addPoint(final short id, final float x,
			final float y) {
		if (this.pointCount >= pointCapacity) {
			return;
		}
		if (this.pointCount == 0) {
			this.firstX = x;
			this.firstY = y - 8.5f;
		}
		this.pointIds[this.pointCount] = id;
		this.pointXs[this.pointCount] = x;
		this.pointYs[this.pointCount] = y;
		++this.pointCount;
	}

	/**
	 * parse passes the record's x as time, its y as x and its angle as y, so the arrays hold those
	 * values.
	 */
	public final void addEvent(final short id, final float time, final float x,
			final float y) {
		if (this.eventCount >= eventCapacity) {
			return;
		}
		this.eventIds[this.eventCount] = id;
		this.eventTimes[this.eventCount] = time;
		this.eventXs[this.eventCount] = x;
		this.eventYs[this.eventCount] = y;
		++this.eventCount;
	}

	/**
	 * Stable insertion sort by category: each event goes before the first stored event of higher
	 * category, otherwise at the end. Categories 2,1,2 give the order 1,0,2. The rebuilt arrays
	 * keep full capacity, with only the first eventCount slots filled.
	 */
	public final void sortEvents() {

		IntList sortedorder = new IntList(this.eventCount);

		int cat, i, j;
		int k, offset;
		offset = 0;
		i = 0;
		k = 0;
		j = 0;
		boolean found = false;
		boolean atEnd = false;

		for (i = 0; i < this.eventCount; ++i) {

			cat = CreatureTypes.getCategory(this.eventIds[i]);
			found = false;
			offset = 0;
			while (found == false) {

				atEnd = false;
				// atEnd marks the last stored entry, after which an event of equal or higher
				// category is appended.
				if (offset >= (sortedorder.size - 1)) {
					atEnd = true;
				}

				if (sortedorder.size > 0) {
					k = CreatureTypes.getCategory(this.eventIds[sortedorder.data[offset]]);
				}

				if ((sortedorder.size <= 0) || (cat >= k)) {
					if (atEnd) {
						sortedorder.add(i);
						found = true;
					}
				} else {
					sortedorder.insert(offset, i);
					found = true;
				}
				offset++;
			}
		}
		short[] shorts1 = new short[this.eventIds.length];
		float[] shorts2 = new float[this.eventTimes.length];
		float[] shorts3 = new float[this.eventXs.length];
		float[] shorts4 = new float[this.eventYs.length];

		for (i = 0; i < sortedorder.size; ++i) {
			j = sortedorder.data[i];
			shorts1[i] = this.eventIds[j];
			shorts2[i] = this.eventTimes[j];
			shorts3[i] = this.eventXs[j];
			shorts4[i] = this.eventYs[j];
		}
		this.eventIds = shorts1;
		this.eventTimes = shorts2;
		this.eventXs = shorts3;
		this.eventYs = shorts4;
	}

	/**
	 * Bounds run from the slingshot x (startZ) minus half a screen at the slingshot zoom to the
	 * castle x plus half a screen at the castle zoom, each padded by 5. pxPerUnit fits that range
	 * to the screen, floored at 0.25: screenW 800 over 200 units gives 0.5.
	 */
	public final void computeBounds() {
		this.minBound = this.startZ - GameContext.screenW / 2 / (8.0f * this.targetZ) - 5.0f;
		this.maxBound = this.originX + GameContext.screenW / 2 / (8.0f * this.zoomScale) + 5.0f;
		this.pxPerUnit = GameContext.screenW / 8.0f / (this.maxBound - this.minBound);
		this.pxPerUnit = Math.max(0.25f, this.pxPerUnit);
		// Limits pad by 5 more, then widen to each event's first value (the record's x) plus or
		// minus 5.
		this.minLimit = this.minBound - 5.0f;
		this.maxLimit = this.maxBound + 5.0f;
		for (int i = 0; i < this.eventCount; ++i) {
			this.minLimit = Math.min(this.minLimit, this.eventTimes[i] - 5.0f);
			this.maxLimit = Math.max(this.maxLimit, this.eventTimes[i] + 5.0f);
		}
	}

	/**
	 * Substitutes 40000 when unset and stores it.
	 */
	public final int getFirstTimeout() {
		if (this.firstTimeout <= 0) {
			this.firstTimeout = 40000;
		}
		return this.firstTimeout;
	}

	public final int getSecondTimeout() {
		if (this.secondTimeout <= 0) {
			this.secondTimeout = 60000;
		}
		return this.secondTimeout;
	}

	// reads a level file: a JSON array of camera, star score, bird and object records
	public static boolean parse(final String text) {
		// A rejected file never reaches loaded, since a fresh instance is filled.
		LevelData level = new LevelData();
		boolean castle = false;
		boolean slingshot = false;
		try {
			JsonArray records = new JsonArray(new JSONTokener(text));
			for (int i = 0; i < records.size(); ++i) {
				JSONObject record = records.getValue(i);
				if (record == null) {
					return false;
				}
				if (record.has("camera")) {
					String camera = record.getString("camera");
					float x = (float)record.getDouble("x");
					float y = (float)record.getDouble("y");
					float zoom = (float)record.getDouble("zoom");
					// Zero or negative zoom rejects the file; computeBounds divides by both zooms.
					if (zoom <= 0.0f) {
						return false;
					}
					if (camera.equals("castle")) {
						level.originX = x;
						level.originY = y;
						level.zoomScale = zoom;
						castle = true;
					} else if (camera.equals("slingshot")) {
						level.startZ = x;
						level.targetX = y;
						level.targetZ = zoom;
						slingshot = true;
					} else {
						return false;
					}
				} else if (record.has("stars2")) {
					level.firstTimeout = record.getInt("stars2");
					level.secondTimeout = record.getInt("stars3");
				} else {
					short id = typeOf(record.getString("name"));
					if (id < 0) {
						return false;
					}
					float x = (float)record.getDouble("x");
					float y = (float)record.getDouble("y");
					if (id >= 55 && id <= 59) {
						level.addPoint(id, x, y);
					} else {
						level.addEvent(id, x, y, (float)record.optDouble("angle", 0.0));
					}
				}
			}
		} catch (JSONException e) {
			return false;
		}
		// Both camera records and at least one point are required.
		if (!castle || !slingshot || level.pointCount == 0) {
			return false;
		}
		level.sortEvents();
		level.computeBounds();
		loaded = level;
		return true;
	}

	// type id of an object name, -1 if unknown
	private static short typeOf(final String name) {
		// Returns the index of the first name that matches.
		for (short id = 0; id < CreatureTypes.names.length; ++id) {
			if (name.equals(CreatureTypes.names[id])) {
				return id;
			}
		}
		return -1;
	}

	static {
		// Runs before any instance is built, so each gets arrays for 10 points and 250 events;
		// totalCapacity comes to 300.
		pointCapacity = 10;
		eventCapacity = 250;
		extraCapacity = 40;
		LevelData.totalCapacity = LevelData.pointCapacity + LevelData.eventCapacity + LevelData.extraCapacity;
	}
}
