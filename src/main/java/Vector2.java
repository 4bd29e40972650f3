/**
 * 2D Vector.
 */
public final class Vector2 {

    private static final ObjectQueue pool = new ObjectQueue();

    public static Vector2 obtain() {
        // A pooled vector comes back with whatever coordinates it last held. A newly made one is
        // added to the pool, so the pool can hand it out again.
        Vector2 v = (Vector2) pool.next();
        if (v == null) {
            v = new Vector2();
            pool.add(v);
        }
        return v;
    }

    public static void trimPool(int size) {
        pool.unread(size);
    }

    public float coordX;

    public float coordY;

    /**
     * Creates a zero vector.
     */
    public Vector2() {
    }

    /**
     * Creates a new vector.
     *
     * @param x X-component of the vector.
     * @param y Y-component of the vector.
     */
    public Vector2(float x, float y) {
        coordX = x;
        coordY = y;
    }

    public final void setZero() {
        coordX = 0.0f;
        coordY = 0.0f;
    }

    public final void set(float x, float y) {
        coordX = x;
        coordY = y;
    }

    /**
     * This method and the others that return this allow chained calls; their void forms do the
     * same work.
     */
    public final Vector2 setX(float x) {
        coordX = x;
        return this;
    }

    /**
     * Assigns the given vector to this vector.
     */
    public final void copyFrom(Vector2 rhs) {
        coordX = rhs.coordX;
        coordY = rhs.coordY;
    }

    public final Vector2 assign(Vector2 rhs) {
        coordX = rhs.coordX;
        coordY = rhs.coordY;
        return this;
    }

    public final void negate() {
        coordX = -coordX;
        coordY = -coordY;
    }

    public final Vector2 negateThis() {
        coordX = -coordX;
        coordY = -coordY;
        return this;
    }

    public final void add(Vector2 rhs) {
        coordX += rhs.coordX;
        coordY += rhs.coordY;
    }

    public final Vector2 addThis(Vector2 rhs) {
        coordX += rhs.coordX;
        coordY += rhs.coordY;
        return this;
    }

    /**
     * Each component is read before it is written, so lhs or rhs may be this vector.
     */
    public final void setSum(Vector2 lhs, Vector2 rhs) {
        coordX = lhs.coordX + rhs.coordX;
        coordY = lhs.coordY + rhs.coordY;
    }

    public final void subtract(Vector2 rhs) {
        coordX -= rhs.coordX;
        coordY -= rhs.coordY;
    }

    public final Vector2 subtractThis(Vector2 rhs) {
        coordX -= rhs.coordX;
        coordY -= rhs.coordY;
        return this;
    }

    public final void setDifference(Vector2 lhs, Vector2 rhs) {
        coordX = lhs.coordX - rhs.coordX;
        coordY = lhs.coordY - rhs.coordY;
    }

    public final void scale(float f) {
        coordX *= f;
        coordY *= f;
    }

    public final void setScaled(Vector2 value, float f) {
        coordX = value.coordX * f;
        coordY = value.coordY * f;
    }

    public final Vector2 scaleThis(float f) {
        coordX *= f;
        coordY *= f;
        return this;
    }

    public final void abs() {
        // The test is > 0, so -0.0 also comes out as 0.0.
        coordX = (coordX > 0.0f) ? coordX : -coordX;
        coordY = (coordY > 0.0f) ? coordY : -coordY;
    }

    public final void setRotatedCw(Vector2 value, float s) {
        // temp holds the new y, taken from the old x, before coordX changes, so value may be this
        // vector. The result is (s*y, -s*x): (1, 0) with s = 1 gives (0, -1).
        float temp = -s * value.coordX;
        coordX = s * value.coordY;
        coordY = temp;
    }

    public final void setRotatedCcw(float s, Vector2 value) {
        // The result is (-s*y, s*x): (1, 0) with s = 1 gives (0, 1). temp again allows value to be
        // this vector.
        float temp = s * value.coordX;
        coordX = -s * value.coordY;
        coordY = temp;
    }

    public final float normalize() {
        // Returns the length before dividing. A zero vector yields NaN components.
        float len = length();
        coordX /= len;
        coordY /= len;
        return len;
    }

    public final float lengthSquared() {
        return coordX * coordX + coordY * coordY;
    }

    public final float length() {
        return (float) Math.sqrt(coordX * coordX + coordY * coordY);
    }

    /**
     * Gives the z component of the 3D cross product: (1, 0) with (0, 1) gives 1, and swapping the
     * operands gives -1.
     */
    public final float cross(Vector2 rhs) {
        return coordX * rhs.coordY - coordY * rhs.coordX;
    }

    public final void setMin(Vector2 rhs, Vector2 lhs) {
        // Works per component, so the result can mix both inputs: (1, 5) and (3, 2) give (1, 2).
        coordX = Math.min(rhs.coordX, lhs.coordX);
        coordY = Math.min(rhs.coordY, lhs.coordY);
    }

    public final void setMax(Vector2 rhs, Vector2 lhs) {
        coordX = Math.max(rhs.coordX, lhs.coordX);
        coordY = Math.max(rhs.coordY, lhs.coordY);
    }

    public static float dot(Vector2 a, Vector2 b) {
        return a.coordX * b.coordX + a.coordY * b.coordY;
    }

    public static float crossOf(Vector2 lhs, Vector2 rhs) {
        return lhs.coordX * rhs.coordY - lhs.coordY * rhs.coordX;
    }

    public final String toString() {
        // Formats as [x, y] using StringBuffer's float text.
        StringBuffer b = new StringBuffer();
        b.append('[');
        b.append(coordX);
        b.append(", ");
        b.append(coordY);
        b.append(']');
        return b.toString();
    }
}
