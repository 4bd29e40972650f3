/**
 * Color interpolation helper.
 */
public final class ColorBlend {

    static {
        int[] masks = {16711680, 65280, 255, 16711680};
    }

    /** Blends from {@code a} (alpha 0) to {@code b} (alpha 1) per RGB channel. */
    public static int blend(int a, int b, float alpha) {
        // For alpha in 0..1 the weights sum to 256, so each channel product stays below 65536 and
        // red and blue never carry into each other.
        int ialpha = (int) (alpha * 256.0f);
        int ialpha1 = 0x100 - ialpha;

        // Red and blue are blended together, green separately.
        int rb = (a & 0x00FF00FF) * ialpha1 + (b & 0x00FF00FF) * ialpha;
        int g = (a & 0x0000FF00) * ialpha1 + (b & 0x0000FF00) * ialpha;
        rb &= 0xFF00FF00;
        g &= 0x00FF0000;

        return (rb | g) >>> 0x8;
    }
}
