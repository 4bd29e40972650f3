/**
 * Set of four rectangles, each stored as {@code {x, y, w, h}}.
 */
public final class Bounds {

    /** True if (x, y) lies in {@code rect} grown by {@code danger} on every side. */
    public static boolean contains(int[] rect, int x, int y, int danger) {
        // Right and bottom edges are exclusive; a negative danger shrinks the rectangle.
        return x >= rect[0] - danger && y >= rect[1] - danger
                && x < rect[0] + rect[2] + danger && y < rect[1] + rect[3] + danger;
    }

    public int[][] rects = null;

    public Bounds() {}

    public Bounds(int[] clearRect, int[] playRect, int[] menuRect, int[] musicRect) {
        // The given arrays are stored as they are, in parameter order.
        this.rects = new int[4][];
        this.rects[0] = clearRect;
        this.rects[1] = playRect;
        this.rects[2] = menuRect;
        this.rects[3] = musicRect;
    }
}
