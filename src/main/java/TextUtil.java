/**
 * Clip rectangle stack and text helpers.
 */
public final class TextUtil {

    /** Maximum nesting depth of the clip stack. */
    private static final int MAX_NESTING = 8;
    /**
     * One slot more than the depth: intersectClip uses the slot above the last push as scratch, so
     * at most 8 clips can be saved.
     */
    private static int[][] clipStack = new int[MAX_NESTING + 1][4];
    private static int clipDepth;

    /** Writes a saved {x, y, w, h} clip back to the renderer. */
    private static void applyClip(int[] clip) {
        Engine.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    /** Pushes the current clip rectangle onto the stack. */
    public static int[] pushClip() {
        // The returned slot is reused by the next push after a pop; a push past the limit throws.
        int[] slot = clipStack[clipDepth++];
        slot[0] = Engine.getClipX();
        slot[1] = Engine.getClipY();
        slot[2] = Engine.getClipWidth();
        slot[3] = Engine.getClipHeight();
        return slot;
    }

    /** Pops the top saved clip rectangle and restores it. */
    public static void popClip() {
        // Every pop must match an earlier push or a successful intersectClip.
        applyClip(clipStack[--clipDepth]);
    }

    /**
     * Pushes the current clip, then clips to its intersection with the given
     * rectangle. Returns false, leaving the clip and stack unchanged, when the
     * intersection is empty; otherwise the caller must call {@link #popClip()}.
     */
    public static boolean intersectClip(int x, int y, int w, int h) {
        int[] saved = pushClip();

        int[] narrowed = clipStack[clipDepth];
        System.arraycopy(saved, 0, narrowed, 0, 4);

        for (int axis = 0; axis < 2; axis++) {
            int targetPos = (axis == 0) ? x : y;
            int targetLen = (axis == 0) ? w : h;
            int overlap;
            // The far edge is trimmed first, then the near edge; e.g. clip x 0 width 100 with
            // target x 20 width 50 gives x 20 width 50.
            if ((overlap = narrowed[axis] + narrowed[axis + 2] - (targetPos + targetLen)) > 0) {
                narrowed[axis + 2] -= overlap;
            }
            int lead;
            if ((lead = targetPos - narrowed[axis]) > 0) {
                narrowed[axis] += lead;
                narrowed[axis + 2] -= lead;
            }
            // A zero width counts as empty; the push is undone and the clip was never changed.
            if (narrowed[axis + 2] <= 0) {
                clipDepth--;
                return false;
            }
        }

        applyClip(narrowed);
        return true;
    }

    /** Fills the whole screen with the current color. */
    public static void fillScreen() {
        Engine.fillRect(0, 0, Engine.screenWidth(), Engine.screenHeight());
    }

    /**
     * Draws text aligned inside {@code box} ({x, y, w, h}), or inside the
     * screen when {@code box} is null. Alignment factors are 13-bit fixed point.
     */
    public static void drawText(int fontId, String text, int[] box, int x, int y, int anchorX, int anchorY) {
        int bboxW;
        int bboxH;
        if (box == null) {
            bboxW = Engine.screenWidth();
            bboxH = Engine.screenHeight();
        } else {
            x += box[0];
            y += box[1];
            bboxW = box[2];
            bboxH = box[3];
        }

        // Anchor 0 aligns left or top, 4096 centers, 8192 aligns right or bottom; e.g. box width
        // 100, text width 40, anchor 4096 offsets by 30.
        Engine.drawString(fontId, text,
                x + ((bboxW - Engine.stringWidth(fontId, text)) * anchorX >> 13),
                y + ((bboxH - Engine.fontHeight(fontId)) * anchorY >> 13));
    }

    /**
     * Finds the next line of {@code text} starting at {@code range[0]} that
     * fits in {@code maxWidth} pixels and stores its start and end in
     * {@code range[0]} and {@code range[1]}. Returns false when no line is left
     * or when a single word does not fit and {@code allowOverflow} is false.
     */
    public static boolean wrapText(int[] range, int fontId, String text, int maxWidth, boolean allowOverflow) {
        if (maxWidth <= 0) return false;

        int n = text.length();
        int i = range[0];

        // Skip leading whitespace.
        while (true) {
            // Newlines count as whitespace, so a newline ending the previous line is skipped here.
            if (i >= n) return false;
            if (!isSpace(text.charAt(i))) break;
            i++;
        }

        int mark = 0;
        int j = i;
        while (j < n) {
            char c0 = text.charAt(j++);
            char c1 = j < n ? text.charAt(j) : '\0';
            boolean lineBreak = c1 == '\n';
            // A line may end before a newline, at the end of the text, after a space or soft
            // hyphen, or before a break character.
            if (!(lineBreak | j == n | (isSpace(c0) | c0 == '\u00ad') | StringUtil.isBreakChar(c1))) {
                continue;
            }
            int lw;
            boolean overflow;
            if (overflow = (lw = Engine.substringWidth(fontId, text, i, j - i)) > maxWidth) {
                if (mark > 0) {
                    j = mark;
                    break;
                }
                if (!allowOverflow) {
                    return false;
                }
            }
            if (!(lineBreak | overflow)) {
                // Remembers the last break that still fits.
                mark = j;
                continue;
            }
            // A lone word that is too wide is cut one character at a time until it fits.
            for (; lw > maxWidth; lw = Engine.substringWidth(fontId, text, i, j - i)) {
                j--;
            }
            break;
        }

        // Trim trailing whitespace.
        while (isSpace(text.charAt(j - 1)))
            j--;
        range[0] = i;
        range[1] = j;
        return true;
    }

    public static boolean isSpace(char c) {
        return c == ' ' || c == '\n' || c == '\u200b';
    }

    /** Sets a {@code [x, y, w, h]} array to the full-screen rectangle. */
    public static void initClip(int[] clip) {
        clip[0] = 0;
        clip[1] = 0;
        clip[2] = Engine.screenWidth();
        clip[3] = Engine.screenHeight();
    }
}
