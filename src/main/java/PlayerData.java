/**
 * Global settings that save writes to storage record 2 as boolean, int, boolean;
 * LevelProgress.load reads them back in that order.
 */
public final class PlayerData {

    public static boolean musicOn;
    public static int unlockMask;
    public static boolean introSeen;

    public static void save() {
        DataBuffer w = new DataBuffer();
        w.writeBoolean(musicOn);
        w.writeInt(unlockMask);
        w.writeBoolean(introSeen);
        w.flip();
        Storage.write(2, w);
    }
}
