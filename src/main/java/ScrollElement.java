/**
 * Element that wraps a TextLayout. layout takes the element's size from the text, setSize reflows
 * the text to a new width, and draw paints the text at the element's position plus the given
 * offset.
 */
public final class ScrollElement extends ViewElement {
    private TextLayout scroller;

    public ScrollElement() {
        super();
    }

    public ScrollElement(TextLayout scroller) {
        super();
        this.scroller = scroller;
    }

    public final void layout() {
        if (this.scroller != null) {
            this.bounds[2] = this.scroller.getUsedWidth();
            // The text is reflowed at the used width before the used height is read, so the height
            // matches the width just stored; setSize reflows but leaves the stored height
            // unchanged.
            this.scroller.layout(this.bounds[2], false);
            this.bounds[3] = this.scroller.getUsedHeight();
        }
    }

    public final void setSize(int width, int height) {
        super.setSize(width, height);

        if (this.scroller != null) {
            this.scroller.layout(width, false);
        }
    }

    public final void draw(int x, int y) {
        int textX, textY;

        if (!this.isEnabled()) {
            return;
        }

        textX = x + this.bounds[0];
        textY = y + this.bounds[1];

        this.scroller.draw(textX, textY);
    }
}
