/**
 * Holds stars and best scores for 15 levels, plus the current level. They are saved in storage
 * record 1 as a version-5 block of 4 + 15 × 5 + 4 = 83 bytes. load first resets everything to
 * defaults, then reads record 2 (PlayerData) and record 1, each only when its size matches
 * exactly. A star value of -1 marks a locked level. recordScore raises stars and scores, unlocks
 * the next level and saves.
 */
public final class LevelProgress {

    private static byte[] stars = new byte[15];
    private static int[] scores = new int[15];
    public static int currentLevel;

    public static void load() {
        int t = 0;
        byte[] he = stars;
        int i = he.length;
        while (--i >= 0) {
            he[i] = -1;
        }
        ArrayUtil.fillArray(scores, 0);
        PlayerData.unlockMask = 0;
        // Only level 0 starts unlocked, with zero stars.
        stars[t] = 0;
        currentLevel = t;
        PlayerData.musicOn = true;
        PlayerData.unlockMask = 0;
        DataBuffer buf = new DataBuffer();
        if (Storage.read(2, buf) && buf.remaining() == 6) {
            PlayerData.musicOn = buf.readBoolean();
            PlayerData.unlockMask = buf.readInt();
            PlayerData.introSeen = buf.readBoolean();
        }
        DataBuffer buf2 = new DataBuffer();
        if (Storage.read(1, buf2) && buf2.remaining() == 83) {
            int ver = buf2.readInt();
            // A block with any other version is ignored, and the defaults stay.
            if (ver == 5) {
                for (int j = 0; j < 15; j++) {
                    stars[j] = buf2.readByte();
                    scores[j] = buf2.readInt();
                }
                currentLevel = buf2.readInt();
            }
        }
    }

    public static void save() {
        DataBuffer w = new DataBuffer();
        w.writeInt(5);
        for (int i = 0; i < 15; i++) {
            w.writeByte(stars[i]);
            w.writeInt(scores[i]);
        }
        w.writeInt(currentLevel);
        w.flip();
        Storage.write(1, w);
    }

    public static boolean isUnlocked(int idx) {
        // Locked levels hold -1; any value of 0 or more counts as unlocked.
        if (0 <= idx && idx < 15 && stars[idx] >= 0) {
            return true;
        }
        return false;
    }

    public static int starsOf(int idx) {
        if (0 <= idx && idx < 15) {
            return stars[idx];
        }
        return 0;
    }

    public static int scoreOf(int idx) {
        if (0 <= idx && idx < 15) {
            return scores[idx];
        }
        return 0;
    }

    /**
     * Returns true if either the score or the stars improved. Equal values change nothing and do
     * not save. For example, recordScore(2, 900, 3) against a stored 1000 and 1 star keeps the
     * score, sets 3 stars, unlocks level 3 and saves.
     */
    public static boolean recordScore(int idx, int score, int s) {
        boolean updated = false;
        if (0 <= idx && idx < 15) {
            if (score > scores[idx]) {
                scores[idx] = score;
                updated = true;
            }
            if (s > stars[idx]) {
                stars[idx] = (byte) s;
                // unlock the following level
                int next = idx + 1;
                if (next < 15 && stars[next] < 0) {
                    stars[next] = 0;
                }
                updated = true;
            }
            if (updated) {
                save();
            }
        }
        return updated;
    }

    public static String levelName(int idx) {
        Motion.isInRange(idx);
        // The label is "1-" followed by the 1-based position after firstIndexOf(0). If that index
        // is 0, index 4 gives "1-5".
        int i = idx - Motion.firstIndexOf(0);
        return new StringBuffer().append("").append(1).append("-").append(i + 1).toString();
    }

    public static int getCurrentLevel() {
        return currentLevel;
    }

    /**
     * Also passes the level on to LevelSelect. This does not save; callers call save themselves.
     */
    public static void setCurrentLevel(int v) {
        currentLevel = v;
        LevelSelect.setLevel(v);
    }
}
