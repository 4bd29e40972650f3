public final class TrackPiece {
	public Vector2 vertices[];
	// 0 for polygons, KIND_CIRCLE for circles, KIND_NONE while unset
	public int kind;
	private static int KIND_NONE = -1;
	public static int KIND_CIRCLE = 1;
	public float radius;
	public float posX;
	public float posY;
	private float aspectRatio = -1;
	/**
	 * -1 marks a value as not yet computed. getArea caches only positive results, so a KIND_NONE
	 * piece keeps returning -1 and a zero area is recomputed on every call.
	 */
	private float cachedArea = -1;
	
	/**
	 * Create a new TrackPiece.
	 */
	public TrackPiece() {
		this.kind = KIND_NONE;
	}
	
	/**
	 * Get the area of the TrackPiece, cached after the first computation.
	 * Circles use their radius. Polygons use the size of the bounding box
	 * (which always contains the origin), halved for triangles and reduced
	 * to 80% for polygons with more than four vertices.
	 */
	public final float getArea() {
		if (this.cachedArea > 0) {
			return this.cachedArea;
		}
		if (this.kind == TrackPiece.KIND_CIRCLE) {
			this.cachedArea = (float)Math.PI * this.radius * this.radius;
		} else if (this.kind == 0) {
			// Bounds start at 0, so the box always spans the origin. This only matters for
			// vertices that do not surround it.
			float minX = 0f;
			float maxX = 0f;
			float minY = 0f;
			float maxY = 0f;
			for (int i = 0; i < this.vertices.length; ++i) {
				minX = Math.min(minX, this.vertices[i].coordX);
				maxX = Math.max(maxX, this.vertices[i].coordX);
				minY = Math.min(minY, this.vertices[i].coordY);
				maxY = Math.max(maxY, this.vertices[i].coordY);
			}
			this.cachedArea = (maxX - minX) * (maxY - minY);
			if (this.vertices.length == 3) {
				this.cachedArea *= 0.5;
			} else if (this.vertices.length > 4) {
				this.cachedArea *= 0.8;
			}
		}
		return this.cachedArea;
	}
	
	/**
	 * Return a value that describes how much the area of the piece
	 * has been affected by the aspect ratio. Differently put this
	 * is the percentage around 1 which tells by how much the area
	 * can deviate from an area that does not have an aspect ratio 
	 * and similar height and width.
	 */
	public final float getAspectFactor() {
		if (!(this.aspectRatio <= 0)) {
			// Ratios are clamped to 1..11, which gives factors 1 down to 0.5. For example, a ratio
			// of 3 gives 1 - 0.5 × 2 / 10 = 0.9.
			return 1 - 0.5f * Math.min(10, this.aspectRatio - 1) / 10f;
		}
		if (this.kind == TrackPiece.KIND_CIRCLE) {
			this.aspectRatio = 1;
		} else if (this.kind == 0) {
			float minX = 0f;
			float maxX = 0f;
			float minY = 0f;
			float maxY = 0f;
			for (int i = 0; i < this.vertices.length; ++i) {
				minX = Math.min(minX, this.vertices[i].coordX);
				maxX = Math.max(maxX, this.vertices[i].coordX);
				minY = Math.min(minY, this.vertices[i].coordY);
				maxY = Math.max(maxY, this.vertices[i].coordY);
			}
			this.aspectRatio = (maxX - minX) / (maxY - minY);
			// The ratio is inverted when below 1 so that tall and wide pieces score alike. For
			// example, 2 by 4 and 4 by 2 both give 2.
			if (this.aspectRatio < 1) this.aspectRatio = 1 / this.aspectRatio;
		}
		return 1 - 0.5f * Math.min(10, this.aspectRatio - 1) / 10f;
	}
	
}
