/**
 * Base node of a tree of rectangles. Each node keeps its own x, y, width and height and an
 * optional list of children, and layout, update and draw recurse into the children in index order.
 * Positions are relative to the parent, because draw passes each child its parent's position plus
 * the offset it was given. Subclasses override the hooks that return 0 or false or do nothing
 * here.
 */
public class SceneNode {
    /**
     * Holds x, y, width and height in that order.
     */
    public final int[] bounds;
    public ObjectStack children;

    public SceneNode() {
        super();

        this.bounds = new int[4];
    }

    public final int childCount() {
        if (this.children == null) {
            return 0;
        }

        return this.children.size;
    }

    public final SceneNode getChild(int index) {
        if (this.children == null) {
            return null;
        }

        if (index < 0 || index >= this.children.size) {
            return null;
        }

        return (SceneNode)this.children.get(index);
    }

    public void addChild(SceneNode child) {
        if (this.children == null) {
            this.children = new ObjectStack();
        }

        ObjectStack stack = this.children;

        // grow the backing array when it is full
        if (stack.size == stack.items.length) {
            // Doubles capacity when full: a stack holding 4 items in a 4-slot array moves to an
            // 8-slot array before the new child is stored.
            Object[] grown = new Object[stack.size << 1];
            System.arraycopy(stack.items, 0, grown, 0, stack.size);
            stack.items = grown;
        }

        stack.items[stack.size++] = child;
    }

    public void clearChildren() {
        if (this.children != null) {
            this.children.clear();
        }
    }

    public final void applyLayout(int[] bounds) {
        // Computes x and y from the given rectangle's width and height and this node's own size;
        // only the position changes, and the size stays as it was.
        this.bounds[0] = TileLayer.scaledDelta(bounds[2], this.bounds[2], 0x8000);
        this.bounds[1] = TileLayer.scaledDelta(bounds[3], this.bounds[3], 0x8000);
    }

    public void layout() {
        SceneNode node;
        int index;

        index = 0;
        node = null;

        // Walks the children from index 0 until getChild returns null, which it does once the
        // index passes the last child.
        for (;;) {
            node = this.getChild(index);

            if (node == null) {
                break;
            }

            node.layout();
            index++;
        }
    }

    public void setSize(int width, int height) {
        this.bounds[2] = width;
        this.bounds[3] = height;
    }

    /**
     * Index 0 reads the width and 1 the height.
     */
    public final int getSizeAt(int index) {
        return this.bounds[index + 2];
    }

    public final void getBounds(int[] bounds, int offsetX, int offsetY) {
        bounds[0] = this.bounds[0] + offsetX;
        bounds[1] = this.bounds[1] + offsetY;
        bounds[2] = this.bounds[2];
        bounds[3] = this.bounds[3];
    }

    public int getHandle() {
        return 0;
    }

    public final boolean contains(int x, int y) {
        int relativeX;
        int relativeY;

        relativeX = x - this.bounds[0];
        relativeY = y - this.bounds[1];

        // Half-open test against the node's own x and y, ignoring parent offsets: with bounds 10,
        // 20, 5, 5 the point 14, 20 is inside and 15, 20 is not.
        return relativeX >= 0 && relativeY >= 0 && relativeX < this.bounds[2] && relativeY < this.bounds[3];
    }

    public int queryPoint(int x, int y) {
        return 0;
    }

    public int hitTest(int x, int y, int flags) {
        return 0;
    }

    public void update() {
        SceneNode node;
        int index;

        // A disabled node stops the update for its whole subtree; layout has no such check.
        if (!this.isEnabled()) {
            return;
        }

        index = 0;
        node = null;

        for (;;) {
            node = this.getChild(index);

            if (node == null) {
                break;
            }

            node.update();
            index++;
        }
    }

    public void draw(int x, int y) {
        SceneNode child;
        int i;

        if (!this.isEnabled()) {
            return;
        }

        Graphics2.resetTransform();
        i = 0;
        child = null;

        for (;;) {
            child = this.getChild(i);

            if (child == null) {
                break;
            }

            // Each child receives this node's position plus the incoming offset, so nested nodes
            // add up their ancestors' x and y; the node itself draws nothing here.
            child.draw(this.bounds[0] + x, this.bounds[1] + y);
            i++;
        }
    }

    public boolean isChecked() {
        return false;
    }

    public void setChecked(boolean checked) {
        // Intentionally blank.
    }

    public void setSnapMode() {} // hook: TapDetector sets its result, ScrollController snaps faster

    /**
     * Fills bounds with the node's rectangle at zero offset only when checked; otherwise bounds is
     * left untouched and false is returned.
     */
    public boolean getBoundsIfChecked(int[] bounds) {
        if (this.isChecked()) {
            this.getBounds(bounds, 0, 0);
            return true;
        }

        return false;
    }

    public boolean isEnabled() {
        return true;
    }
}
