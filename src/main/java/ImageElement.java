/**
 * Scene element that shows one sprite by id. layout sizes the element to the sprite's dimensions
 * from Engine, and draw hands the offset bounds to TileLayer.paintTiles. An id of zero or less,
 * which is the default, means no image: layout keeps the current size and draw paints nothing.
 */
public final class ImageElement extends ViewElement {
    private int[] boundsBuffer;
    private int imageId;

    public ImageElement() {
        super();
        this.boundsBuffer = new int[4];
    }

    public ImageElement(int imageId) {
        super();
        this.boundsBuffer = new int[4];
        this.imageId = imageId;
    }

    private int getImageSize(int index) {
        if (this.imageId <= 0) {
            return 0;
        }

        // Only 0 and 1 are passed here: 0 gives the sprite width and 1 the height.
        if (index << 2 == 0) {
            return Engine.spriteWidth(this.imageId);
        }

        return Engine.spriteHeight(this.imageId);
    }

    public final void layout() {
        if (this.imageId > 0) {
            this.bounds[2] = this.getImageSize(0);
            this.bounds[3] = this.getImageSize(1);
        }
    }

    public final void draw(int x, int y) {
        if (!this.isEnabled()) {
            return;
        }

        if (this.imageId > 0) {
            this.getBounds(this.boundsBuffer, x, y);
            this.releaseResource();
            TileLayer.paintTiles(this.imageId, this.boundsBuffer);
        }
    }
}
