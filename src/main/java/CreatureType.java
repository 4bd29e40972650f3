/*
 * Holds the definition shared by every Creature of one id: stats row, collision outline, cost and
 * a base health that Creature may fill in on first construction. It also turns the outline into a
 * jbox2d shape and classifies ids by range.
 */
import org.jbox2d.collision.shapes.CircleShape;
import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.collision.shapes.Shape;
import org.jbox2d.common.Vec2;

public final class CreatureType {
    public short typeId;
    public ParticleType stats;
    public TrackPiece shape;
    public int cost;
    /**
     * -1 means unset. Creature replaces any value of 0 or below with a computed one and stores it
     * back here.
     */
    public float baseHealth = -1.0f;

    public CreatureType() {
        this.typeId = -1;
    }

    /**
     * Both table indices must be in range, because they are dereferenced without checks.
     */
    public final void configure(short id, short statsIdx, short shapeIdx, int cost) {
        this.typeId = id;
        this.stats = ParticleTypeTable.types[statsIdx];
        this.shape = TrackBuilder.bodies[shapeIdx];
        this.cost = cost;
    }

    /**
     * Kind 0 becomes a polygon built from copied vertices and the circle kind takes only the
     * radius. Any other kind yields null.
     */
    public final Shape createShape() {
        if (this.shape.kind == 0) {
            PolygonShape poly = new PolygonShape();
            Vec2[] verts = new Vec2[this.shape.vertices.length];
            for (int i = 0; i < verts.length; ++i)
                verts[i] = new Vec2(this.shape.vertices[i].coordX, this.shape.vertices[i].coordY);
            poly.set(verts, verts.length);
            return poly;
        }
        if (this.shape.kind == TrackPiece.KIND_CIRCLE) {
            CircleShape circle = new CircleShape();
            circle.m_radius = this.shape.radius;
            return circle;
        }
        return null;
    }

    public final boolean isProjectile() {
        return this.typeId >= 55 && this.typeId <= 59;
    }

    public final boolean isSlingshot() {
        return this.typeId == 1;
    }

    public final boolean isBlock() {
        return this.typeId >= 13 && this.typeId <= 48;
    }
}
