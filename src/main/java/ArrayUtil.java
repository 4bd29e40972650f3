/**
 * Component that fills its area with one color; its size comes from an
 * optional {@link SceneNode}. Also holds some int array helpers.
 */
public final class ArrayUtil implements Bounded {

    /** Sets every element of {@code array} to {@code value}. */
    public static void fillArray(int[] array, int value) {
        int j = array.length;
        while (--j >= 0) {
            array[j] = value;
        }
    }

    /** Fills {@code array[start..start+length)} with {@code value}. */
    public static void fillRange(int[] array, int start, int length, int value) {
        // A length of 0 or less writes nothing.
        int end = start + length;
        while (start < end) {
            array[start++] = value;
        }
    }

    /** Sums {@code array[start..end)}. */
    public static int sumRange(int[] array, int start, int end) {
        int sum = 0;
        while (start < end) {
            sum += array[start++];
        }
        return sum;
    }

    /**
     * Binary search in the first {@code size} elements of a sorted int array.
     * Returns the index if found, or {@code -(insertionPoint+1)} if absent.
     */
    public static int searchSorted(int value, int[] sorted, int size) {
        // lo and hi start one outside the range and are never read; the loop keeps sorted[lo] <
        // value <= sorted[hi], so with duplicates the first match is returned.
        int lo = -1;
        int hi = size;
        while (hi - lo > 1) {
            int mid = (hi + lo) / 2;
            if (sorted[mid] < value) {
                lo = mid;
                continue;
            }
            hi = mid;
        }
        // Checked before reading sorted[hi], which would lie past the searched range. For {2, 4,
        // 4, 7}: value 4 gives 1, value 5 gives -4, and size 0 always gives -1.
        if (hi == size) {
            return -size - 1;
        }
        if (sorted[hi] == value) {
            return hi;
        }
        return -hi - 1;
    }

    /** Same as {@link #searchSorted} for a sorted array of Strings. */
    public static int searchStrings(String value, Object[] sorted, int size) {
        int lo = -1;
        int hi = size;
        while (hi - lo > 1) {
            int mid = (hi + lo) / 2;
            // Every element in the searched range must be a String, or the cast throws.
            if (((String) sorted[mid]).compareTo(value) < 0) {
                lo = mid;
                continue;
            }
            hi = mid;
        }
        if (hi == size) {
            return -size - 1;
        }
        if (((String) sorted[hi]).compareTo(value) == 0) {
            return hi;
        }
        return -hi - 1;
    }

    /** Fill color; RGB when the top byte is 0, ARGB otherwise. */
    private int colorKey;
    /** Size source; null when none is bound. */
    private SceneNode frameSource = null;

    public ArrayUtil() { }

    public ArrayUtil(int colorKey) {
        this.colorKey = colorKey;
    }

    public ArrayUtil(SceneNode frameSource) {
        colorKey = 3112813;
        this.frameSource = frameSource;
    }

    /** Returns the width of the size source, or 0 when none is bound. */
    public final int getWidth() {
        return frameSource != null ? frameSource.getSizeAt(0) : 0;
    }

    /** Returns the height of the size source, or 0 when none is bound. */
    public final int getHeight() {
        return frameSource != null ? frameSource.getSizeAt(1) : 0;
    }

    /** Fills the given rectangle with the color and restores the previous color. */
    public final void draw(int x, int y, int w, int h) {
        int prevKey = Engine.getColor();
        // A color whose top byte is 0 is taken as RGB, so an ARGB value with alpha 0 cannot be set
        // here.
        if ((colorKey & 0xFF000000) == 0) {
            Engine.setColor(colorKey);
        } else {
            Engine.setArgbColor(colorKey);
        }
        Engine.fillRect(x, y, w, h);
        Engine.setArgbColor(prevKey);
    }
}
