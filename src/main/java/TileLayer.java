/**
 * Component that fills its area by repeating one image.
 */
public final class TileLayer implements Bounded {

    /** Scales {@code value - offset} by {@code scale/65536}, 16.16 fixed-point. */
    public static int scaledDelta(int value, int offset, int scale) {
        // The product must fit in an int; e.g. width 100, image 40, scale 32768 (one half) gives
        // 30, centering the image.
        return (value - offset) * scale >> 16;
    }

    /** Draws an image centered in the rectangle {x, y, w, h}. */
    public static void paintTiles(int image, int[] src) {
        paintTilesAt(image, src, 32768, 32768);
    }

    /** Draws an image in the rectangle {x, y, w, h}, horizontally placed by {@code dir}. */
    public static void paintTilesScaled(int image, int[] src, int dir) {
        // 65536 places the image against the bottom edge; dir sets the horizontal placement on the
        // same scale.
        paintTilesAt(image, src, dir, 65536);
    }

    /** Draws an image inside a rectangle at the given 16.16 horizontal and vertical alignment. */
    private static void paintTilesAt(int image, int[] src, int factor, int base) {
        Engine.drawSprite(image,
                src[0] + scaledDelta(src[2], Engine.spriteWidth(image), factor),
                src[1] + scaledDelta(src[3], Engine.spriteHeight(image), base));
    }

    /** Image that is repeated. */
    private int tileWidth;
    /** Reported width. */
    private int tileHeight;
    /** Reported height. */
    private int tileCount;

    public TileLayer() {}

    public TileLayer(int mode) {
        tileHeight = -1;
        tileCount = -1;
        tileWidth = 14;
        tileHeight = 11;
        // Image id 14 and width 11 are fixed; only the height comes from mode.
        tileCount = mode;
    }

    public final int getWidth() {
        return tileHeight > 0 ? tileHeight : 0;
    }

    public final int getHeight() {
        return tileCount > 0 ? tileCount : 0;
    }

    /** Repeats the image over the given rectangle, clipped to it. */
    public final void draw(int x, int y, int width, int height) {
        TextUtil.pushClip();
        // Replaces the clip instead of intersecting it with the current one; the saved clip is
        // restored at the end.
        Engine.setClip(x, y, width, height);

        int stepX = Engine.spriteWidth(tileWidth);
        int stepY = Engine.spriteHeight(tileWidth);

        // Tiles start at the top-left corner; the last row and column are cut off by the clip.
        for (int row = 0; row < height; row += stepY) {
            for (int col = 0; col < width; col += stepX) {
                Engine.drawSprite(tileWidth, x + col, y + row);
            }
        }

        TextUtil.popClip();
    }
}
