/**
 * Builds a fixed table of 62 track pieces in the static bodies array, which initialize must fill
 * before anything reads it. Each piece gets either a polygon outline or a circle with a radius and
 * one center point. Polygons are mostly rectangles from the two rectangle helpers, plus a few
 * triangles and two quads placed by hand. Once every shape is set, initialize derives a bounding
 * radius for each polygon. It then calls centerShapes, which turns each shape's offset into posX
 * and posY, scaled by 8, and leaves polygon vertices around the origin.
 */
public final class TrackBuilder {
	public static TrackPiece bodies[];
	
	/**
	 * Initialize the bodies array from hard coded points.
	 */
	public static void initialize() {
		// Each slot starts with its kind unset. Every index from 0 to 61 is given a kind and a
		// shape below.
		bodies = new TrackPiece[62];
		for (int i = 0; i < bodies.length; ++i) {
			bodies[i] = new TrackPiece();
		}
		
		// Pieces 23 and 24 use absolute coordinates, in the same corner order the rectangle
		// helpers produce. centerShapes skips both, so their position stays zero.
		bodies[23].vertices = new Vector2[4];
		bodies[23].vertices[3] = new Vector2(-125f, 0);
		bodies[23].vertices[2] = new Vector2(-125f, 50);
		bodies[23].vertices[1] = new Vector2(375f, 50);
		bodies[23].vertices[0] = new Vector2(375f, 0);
		bodies[23].kind = 0;
		
		bodies[24].vertices = new Vector2[4];
		bodies[24].vertices[3] = new Vector2(-0.5f, 3.5f);
		bodies[24].vertices[2] = new Vector2(-0.5f, 8.5f);
		bodies[24].vertices[1] = new Vector2(0.5f, 8.5f);
		bodies[24].vertices[0] = new Vector2(0.5f, 3.5f);
		bodies[24].kind = 0;
		
		for (int i = 0; i <= 16; ++i) {
			bodies[i].kind = 0;
		}
		for (int i = 19; i <= 22; ++i) {
			bodies[i].kind = 0;
		}
		for (int i = 17; i <= 18; ++i) {
			bodies[i].kind = TrackPiece.KIND_CIRCLE;
		}
		
		// rectangle trims 8% off each side length, so a 1 by 1 piece ends with corners at plus or
		// minus 0.46.
		bodies[0].vertices = TrackBuilder.rectangle(1f, 1f);
		bodies[1].vertices = TrackBuilder.rectangle(2.05f, 1f);
		bodies[2].vertices = TrackBuilder.rectangle(2.05f, 2.05f);
		bodies[3].vertices = TrackBuilder.rectangle(4.15f, 1f);
		bodies[4].vertices = TrackBuilder.rectangle(4.15f, 2.05f);
		bodies[6].vertices = TrackBuilder.rectangle(6.05f, 2.05f);
		bodies[5].vertices = TrackBuilder.rectangle(4.1f, 4.1f);
		bodies[7].vertices = TrackBuilder.rectangle(8.4f, 1f);
		bodies[8].vertices = TrackBuilder.rectangle(10.25f, 1f);
		
		// With zero insets the corners sit at the full half size, so 4.85 by 1.6 gives plus or
		// minus 2.425 and 0.8.
		bodies[9].vertices = TrackBuilder.insetRectangle(1f, 1f, 0, 0);
		bodies[10].vertices = TrackBuilder.insetRectangle(4.85f, 1.6f, 0, 0);
		bodies[11].vertices = TrackBuilder.insetRectangle(4.85f, 4.85f, 0, 0);
		bodies[12].vertices = TrackBuilder.insetRectangle(9.7f, 1.65f, 0, 0);
		bodies[13].vertices = TrackBuilder.insetRectangle(9.7f, 9.8f, 0, 0);
		bodies[14].vertices = TrackBuilder.insetRectangle(32.1f, 1.65f, 0, 0);
		bodies[15].vertices = TrackBuilder.insetRectangle(32.1f, 0.9f, 0, 0);
		bodies[16].vertices = TrackBuilder.insetRectangle(11.0f, 2.25f, 0, 0);

		// A circle stores its center as its single vertex. centerShapes later turns that vertex
		// into the position and drops the array.
		bodies[17].radius = 1.0f;
		bodies[17].vertices = new Vector2[1];
		bodies[17].vertices[0] = new Vector2(0, 0);
		bodies[18].radius = 1.8f;
		bodies[18].vertices = new Vector2[1];
		bodies[18].vertices[0] = new Vector2(0, 0);
		
		// Each of these triangles has a bounding box centered on the origin, so centering leaves
		// its points where they are.
		bodies[21].vertices = new Vector2[3];
		bodies[21].vertices[2] = new Vector2(-1.9f, -1.9f);
		bodies[21].vertices[1] = new Vector2(-1.9f, 1.9f);
		bodies[21].vertices[0] = new Vector2(1.9f, 1.9f);
		bodies[20].vertices = new Vector2[3];
		bodies[20].vertices[2] = new Vector2(1.9f, -1.9f);
		bodies[20].vertices[1] = new Vector2(-1.9f, 1.9f);
		bodies[20].vertices[0] = new Vector2(1.9f, 1.9f);
		bodies[19].vertices = new Vector2[3];
		bodies[19].vertices[2] = new Vector2(0.95f, -0.95f);
		bodies[19].vertices[1] = new Vector2(-0.95f, 0.95f);
		bodies[19].vertices[0] = new Vector2(0.95f, 0.95f);
		bodies[22].vertices = new Vector2[3];
		bodies[22].vertices[2] = new Vector2(0, -2.0f);
		bodies[22].vertices[1] = new Vector2(-2.0f, 2.0f);
		bodies[22].vertices[0] = new Vector2(2.0f, 2.0f);

		
		for (int i = 56; i <= 60; ++i) {
			bodies[i].kind = 0;
		}
		bodies[56].vertices = TrackBuilder.insetRectangle(7.35f, 2.1f, 0, 0);
		bodies[58].vertices = TrackBuilder.insetRectangle(11.15f, 3.15f, 0, 0);
		bodies[57].vertices = TrackBuilder.insetRectangle(8.85f, 2.7f, 0, 0);
		bodies[59].vertices = TrackBuilder.insetRectangle(0.85f, 1.35f, 0, 0);
		bodies[60].vertices = TrackBuilder.insetRectangle(2.25f, 2f, 0, 0);
		
		
		for (int i = 25; i <= 30; ++i) {
			bodies[i].kind = TrackPiece.KIND_CIRCLE;
		}
		bodies[25].radius = 1.075f;
		bodies[25].vertices = new Vector2[1];
		bodies[25].vertices[0] = new Vector2(0, 0);
		bodies[26].radius = 1.85f;
		bodies[26].vertices = new Vector2[1];
		bodies[26].vertices[0] = new Vector2(0, 0);
		bodies[27].radius = 2.325f;
		bodies[27].vertices = new Vector2[1];
		bodies[27].vertices[0] = new Vector2(0, 0);
		bodies[28].radius = 1.95f;
		bodies[28].vertices = new Vector2[1];
		bodies[28].vertices[0] = new Vector2(0, 0);
		bodies[29].radius = 2.825f;
		bodies[29].vertices = new Vector2[1];
		bodies[29].vertices[0] = new Vector2(0, 0.8f);
		bodies[30].radius = 2.2f;
		bodies[30].vertices = new Vector2[1];
		bodies[30].vertices[0] = new Vector2(0, 0);
		
		for (int i = 31; i <= 35; ++i) {
			bodies[i].kind = TrackPiece.KIND_CIRCLE;
		}
		bodies[31].radius = 0.85f;
		bodies[31].vertices = new Vector2[1];
		bodies[31].vertices[0] = new Vector2(0.25f, 0.35f);
		bodies[32].radius = 0.8f;
		bodies[32].vertices = new Vector2[1];
		bodies[32].vertices[0] = new Vector2(0.35f, 0.4f);
		bodies[33].radius = 0.6f;
		bodies[33].vertices = new Vector2[1];
		bodies[33].vertices[0] = new Vector2(0.1f, 0.15f);
		bodies[35].radius = 1.0f;
		bodies[35].vertices = new Vector2[1];
		bodies[35].vertices[0] = new Vector2(0.15f, 0.75f);
		bodies[34].radius = 1.3f;
		bodies[34].vertices = new Vector2[1];
		bodies[34].vertices[0] = new Vector2(0.45f, 0.8f);
		
		
		
		
		// initUpperBodies and initLowerBodies write only their own indices, but both must run
		// before the radius loop below reads polygon vertices.
		TrackBuilder.initUpperBodies();
		
		for (int i = 43; i <= 43; ++i) {
			bodies[i].kind = 0;
		}
		bodies[43].vertices = TrackBuilder.rectangle(2.65f, 3.75f);
		bodies[45].kind = 0;
		bodies[45].vertices = TrackBuilder.rectangle(7.5f, 1.5f);
		bodies[44].kind = TrackPiece.KIND_CIRCLE;
		bodies[44].radius = 1.65f;
		bodies[44].vertices = new Vector2[1];
		bodies[44].vertices[0] = new Vector2(0, 0.25f);
		
		
		TrackBuilder.initLowerBodies();
		
		
		
		bodies[61].vertices = TrackBuilder.rectangle(0.6f, 6.65f);
		bodies[61].kind = 0;
		
		
		
		// Polygons get a bounding radius 10% larger than their farthest vertex
		for (int i = 0; i < bodies.length; ++i) {
			TrackPiece body = bodies[i];
			if (body.kind == 0) {
				float maxDist = 0;
				// Squared lengths are compared and the root is taken once. For piece 0, corners at
				// plus or minus 0.46 give 0.4232, a root of about 0.6505 and a radius of about
				// 0.716. The radius is measured from the origin before centerShapes moves any
				// vertex.
				for (int iV = body.vertices.length; iV-- > 0;) {
					maxDist = Math.max(body.vertices[iV].lengthSquared(), maxDist);
				}
				body.radius = 1.1f * (float)Math.sqrt(maxDist);
			}
		}
		
		
		// This must run after every shape is assigned, since it reads each circle's center vertex
		// and each polygon's vertices, and it sets circle vertices to null.
		TrackBuilder.centerShapes();
	}
	
	/**
	 * Move each piece's offset into its position (scaled by 8) and center
	 * polygon vertices around the origin. Circles drop their vertices.
	 */
	private static void centerShapes() {
		// Translate all shapes by their center
		for (int i = 0; i < bodies.length; ++i) {
			if (i == 23 || i == 24 || bodies[i].posX != 0 || bodies[i].posY != 0) {
				// pieces 23 and 24 and pieces that already have a position are skipped
				continue;
			}
			if (bodies[i].kind == TrackPiece.KIND_CIRCLE) {
				// The center vertex is scaled by 8 into the position, so piece 29's (0, 0.8)
				// becomes posX 0 and posY 6.4. After this a circle keeps only its radius and
				// position.
				bodies[i].posX = 8f * bodies[i].vertices[0].coordX;
				bodies[i].posY = 8f * bodies[i].vertices[0].coordY;
				bodies[i].vertices = null;
				continue;
			} else if (bodies[i].kind == 0) {
				// The sentinels of plus or minus 99999 assume every coordinate lies inside that
				// range.
				float minX =  99999;
				float maxX = -99999;
				float minY =  99999;
				float maxY = -99999;
				for (int j = 0; j < bodies[i].vertices.length; ++j) {
					minX = Math.min(minX, bodies[i].vertices[j].coordX);
					maxX = Math.max(maxX, bodies[i].vertices[j].coordX);
					minY = Math.min(minY, bodies[i].vertices[j].coordY);
					maxY = Math.max(maxY, bodies[i].vertices[j].coordY);
				}
				// The midpoint of the bounding box is used, not the vertex average. For piece 50,
				// the y range from -0.8 to 1 gives cy 0.1, so its vertices shift down by 0.1 and
				// posY becomes 0.8. Rectangles from the helpers are already centered and get cx
				// and cy of 0.
				float cx = (minX + maxX) / 2;
				float cy = (minY + maxY) / 2;
				for (int j = 0; j < bodies[i].vertices.length; ++j) {
					bodies[i].vertices[j].coordX -= cx;
					bodies[i].vertices[j].coordY -= cy;
				}
				bodies[i].posX = 8 * cx;
				bodies[i].posY = 8 * cy;
			}
		}

	}
	
	/**
	 * Set up pieces 46 to 55.
	 */
	private static void initLowerBodies() {

		bodies[48].kind = 0;
		// An inset of 0.08 on both axes matches what rectangle produces.
		bodies[48].vertices = TrackBuilder.insetRectangle(4.45f, 9.85f, 0.08f, 0.08f);
		bodies[47].kind = 0;
		bodies[47].vertices = TrackBuilder.insetRectangle(3f, 4.5f, 0, 0);
		bodies[46].kind = 0;
		// Only the height is inset, by 2%. A height of 3 gives y at plus or minus 1.47, while x
		// stays at plus or minus 2.25.
		bodies[46].vertices = TrackBuilder.insetRectangle(4.5f, 3, 0, 0.02f);
	
		bodies[55].kind = 0;
		bodies[55].vertices = TrackBuilder.rectangle(3.5f, 3.45f);
		bodies[49].kind = 0;
		bodies[49].vertices = TrackBuilder.insetRectangle(2f, 4, 0, 0);
		bodies[50].kind = 0;
		// This triangle's bounding box is off center vertically, so centerShapes moves it.
		bodies[50].vertices = new Vector2[3];
		bodies[50].vertices[2] = new Vector2(-1.2f, -0.8f);
		bodies[50].vertices[1] = new Vector2(0f, 1f);
		bodies[50].vertices[0] = new Vector2(1.2f, -0.8f);
		
		bodies[54].kind = TrackPiece.KIND_CIRCLE;
		bodies[54].radius = 0.82799995f;
		bodies[54].vertices = new Vector2[1];
		bodies[54].vertices[0] = new Vector2(0, 0);
		bodies[51].kind = TrackPiece.KIND_CIRCLE;
		bodies[51].radius = 1.196f;
		bodies[51].vertices = new Vector2[1];
		bodies[51].vertices[0] = new Vector2(0, 0);
		bodies[52].kind = TrackPiece.KIND_CIRCLE;
		bodies[52].radius = 1.472f;
		bodies[52].vertices = new Vector2[1];
		bodies[52].vertices[0] = new Vector2(0, 0);
		bodies[53].kind = TrackPiece.KIND_CIRCLE;
		bodies[53].radius = 1.7479999f;
		bodies[53].vertices = new Vector2[1];
		bodies[53].vertices[0] = new Vector2(0, 0);
	}

	/**
	 * Set up pieces 36 to 42.
	 */
	private static void initUpperBodies() {
		// Pieces 41 and 42 are switched to circles below, so only 40 ends up a polygon.
		for (int i = 40; i <= 42; ++i) {
			bodies[i].kind = 0;
		}
		for (int i = 36; i <= 39; ++i) {
			bodies[i].kind = TrackPiece.KIND_CIRCLE;
		}
		bodies[40].vertices = TrackBuilder.rectangle(2f, 2.2f);
		bodies[41].kind = TrackPiece.KIND_CIRCLE;
		bodies[41].radius = 1.61f;
		bodies[41].vertices = new Vector2[1];
		bodies[41].vertices[0] = new Vector2(0, -0.1f);
		bodies[42].kind = TrackPiece.KIND_CIRCLE;
		bodies[42].radius = 1.242f;
		bodies[42].vertices = new Vector2[1];
		bodies[42].vertices[0] = new Vector2(0, -0.1f);

		bodies[36].radius = 1.196f;
		bodies[36].vertices = new Vector2[1];
		bodies[36].vertices[0] = new Vector2(0, -0.1f);
		bodies[37].radius = 1.426f;
		bodies[37].vertices = new Vector2[1];
		bodies[37].vertices[0] = new Vector2(0, 0);
		bodies[39].radius = 1.633f;
		bodies[39].vertices = new Vector2[1];
		bodies[39].vertices[0] = new Vector2(0, 0);
		bodies[38].radius = 1.0350001f;
		bodies[38].vertices = new Vector2[1];
		bodies[38].vertices[0] = new Vector2(0, 0.2f);
	}

	/**
	 * Return the corners of a rectangle with its center at 0,0,
	 * width and height reduced by 8%.
	 */
	private static Vector2[] rectangle(float width, float height) {
		return insetRectangle(width, height, 0.08f, 0.08f);
	}

	/**
	 * Return the corners of a rectangle with its center at 0,0 and
	 * width and height reduced by the given fractions.
	 */
	private static Vector2[] insetRectangle(float width, float height, float factorW, float factorH) {
		// Corners go counter-clockwise with y up, starting at bottom-right in slot 0. Each side
		// shrinks by its factor, split evenly between both ends: a width of 4.15 at 0.08 gives x
		// at plus or minus 1.909.
		Vector2 vertices[] = new Vector2[4];
		vertices[3] = new Vector2(-width / 2 + width * factorW / 2, -height / 2 + height * factorH / 2);
		vertices[2] = new Vector2(-width / 2 + width * factorW / 2, height / 2 - height * factorH / 2);
		vertices[1] = new Vector2(width / 2 - width * factorW / 2, height / 2 - height * factorH / 2);
		vertices[0] = new Vector2(width / 2 - width * factorW / 2, -height / 2 + height * factorH / 2);
		return vertices;
	}
	
}
