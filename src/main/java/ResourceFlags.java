/** Flags per image id from res/images.txt; bit 0: the image's atlas is an M3G texture. */
public final class ResourceFlags {

	public static int[] flags;
}
