/**
 * Scene element that hands its size and painting to a Bounded. layout copies the Bounded's width
 * and height. draw builds the offset rectangle in the shared scratchBounds and passes it to
 * Bounded.draw. isEnabled reads this class's own flag, which is set true here, instead of the
 * inherited enabled field.
 */
public final class BoundedElement extends ViewElement {
    private boolean enabled2;
    private Bounded bounded;

    public BoundedElement(Bounded bounded) {
        super();
        this.enabled2 = true;
        this.bounded = bounded;
    }

    public final void layout() {
        this.bounds[2] = this.bounded.getWidth();
        this.bounds[3] = this.bounded.getHeight();
    }

    public final void setSize(int width, int height) {
        super.setSize(width, height);
    }

    public final boolean isEnabled() {
        return this.enabled2;
    }

    public final void draw(int x, int y) {
        if (!this.enabled2) {
            return;
        }

        this.getBounds(scratchBounds, x, y);
        this.releaseResource();
        this.bounded.draw(scratchBounds[0], scratchBounds[1], scratchBounds[2], scratchBounds[3]);
    }
}
