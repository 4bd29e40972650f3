/**
 * Keeps immediate-mode 2D drawing state over Engine.renderer. That state is a current affine
 * matrix and ARGB color, saved together on parallel 96-entry stacks, plus clip flags forwarded to
 * the renderer and a six-float vertex buffer that turns transformed vertices into triangles or
 * lines. resetTransform must run before any drawing, because currentMatrix stays null until then.
 * Matrix values map x' = v0*x + v1*y + v2 and y' = v3*x + v4*y + v5. translate, rotate and scale
 * multiply on the right, so each applies in the current local space, and images are drawn by
 * passing the current matrix and color to renderFragment.
 */
public final class Graphics2 {

	private static int matrixDepth;
	private static Matrix[] matrixStack;
	private static Matrix currentMatrix;
	private static int colorDepth;
	private static int[] colorStack;
	private static int currentColor;
	private static int[] clipState;
	private static int renderMode;
	private static float[] vertexBuffer;
	private static int vertexCount;
	private static Vector2 tempPoint;
	private static Fragment tempImage;

	static {
		matrixDepth = 0;
		// Push depth must stay below 96. Slots are allocated on first push and reused afterwards.
		matrixStack = new Matrix[96];
		colorDepth = 0;
		colorStack = new int[96];
		clipState = new int[2];
		vertexBuffer = new float[6];
		tempPoint = new Vector2();
		tempImage = new Fragment();
	}

	public static void init() {
	}

	public static void resetTransform() {
		matrixDepth = 0;
		colorDepth = 0;

		if (matrixStack[0] == null) {
			matrixStack[0] = new Matrix();
		}
		// Resets slot 0 to the identity instead of allocating, which also discards every pushed
		// level.
		currentMatrix = matrixStack[0];
		Matrix m = currentMatrix;
		m.values[0] = 1.0f;
		m.values[1] = 0.0f;
		m.values[2] = 0.0f;
		m.values[3] = 0.0f;
		m.values[4] = 1.0f;
		m.values[5] = 0.0f;
		m.flags = 0;

		currentColor = 0xFFFFFFFF;
		ArrayUtil.fillArray(clipState, 0);
		Engine.renderer.setFlags(clipState);
	}

	public static void pushMatrix() {
		colorStack[colorDepth++] = currentColor;

		if (matrixStack[++matrixDepth] == null) {
			matrixStack[matrixDepth] = new Matrix();
		}
		Matrix target = matrixStack[matrixDepth];
		System.arraycopy(currentMatrix.values, 0, target.values, 0, 6);
		currentMatrix = matrixStack[matrixDepth];
	}

	public static void popMatrix() {
		// Must pair with an earlier pushMatrix. Clip entries are not stacked, so the flags re-sent
		// here are the latest ones set, not those in force at push time.
		currentMatrix = matrixStack[--matrixDepth];
		currentColor = colorStack[--colorDepth];
		Engine.renderer.setFlags(clipState);
	}

	public static void setClipEntry(int index, int value) {
		clipState[index] = value;
		Engine.renderer.setFlags(clipState);
	}

	public static void setColor(int color) {
		currentColor = color;
	}

	public static void setColorRgb(int rgb) {
		// Keeps the alpha byte: 0x80FFFFFF with rgb 0x123456 becomes 0x80123456.
		currentColor = (currentColor & 0xFF000000) | (rgb & 0x00FFFFFF);
	}

	public static void setOpaque() {
		currentColor = (currentColor & 0x00FFFFFF) | 0xFF000000;
	}

	public static void translate(float dx, float dy) {
		Matrix m = currentMatrix;
		// The offset is taken in local space: after scale(2) from the identity, translate(3, 0)
		// moves values[2] by 6.
		m.values[2] += dx * m.values[0] + dy * m.values[1];
		m.values[5] += dx * m.values[3] + dy * m.values[4];
	}

	public static void rotate(float angle) {
		Matrix target = currentMatrix;
		float cos = (float) Math.cos(angle);
		float sin = (float) Math.sin(angle);
		// Right-multiplies the 2x2 part by [cos -sin; sin cos], with the angle in radians. The
		// translation column is untouched, so the rotation is about the current origin.
		float m0 = cos * target.values[0] + sin * target.values[1];
		float m1 = -sin * target.values[0] + cos * target.values[1];
		float m3 = cos * target.values[3] + sin * target.values[4];
		float m4 = -sin * target.values[3] + cos * target.values[4];

		target.values[0] = m0;
		target.values[1] = m1;
		target.values[3] = m3;
		target.values[4] = m4;

		// Rotation sets bit 32 and scale sets bit 16. Flags are zeroed only by resetTransform, and
		// only on slot 0.
		target.flags = target.flags | 32;
	}

	public static void scale(float factor) {
		Matrix target = currentMatrix;

		target.values[0] *= factor;
		target.values[1] *= factor;
		target.values[3] *= factor;
		target.values[4] *= factor;

		target.flags = target.flags | 16;
	}

	/**
	 * Maps (localX, 0) through the inverse of the current matrix by removing the translation and
	 * applying the inverted 2x2 part, then returns only x. With the identity and values[2] = 10,
	 * an input of 15 gives 5. A singular matrix makes det infinite, and the call overwrites
	 * tempPoint.
	 */
	public static float inverseTransformX(float localX) {
		tempPoint.set(localX, 0.0F);
		Matrix m = currentMatrix;
		Vector2 v = tempPoint;
		float a = m.values[0];
		float b = m.values[1];
		float c = m.values[3];
		float d = m.values[4];
		float det = 1.0F / (a * d - b * c);

		float tx = v.coordX - m.values[2];
		float ty = v.coordY - m.values[5];

		v.coordX = det * (tx * d - ty * b);
		v.coordY = det * (a * ty - c * tx);

		return tempPoint.coordX;
	}

	public static void clearFrame() {
		SpriteRenderer sr = Engine.renderer;
		int color = currentColor;
		sr.background.setColor(color);
		// The clear color is the current color, alpha included.
		sr.graphics3D.clear(sr.background);
	}

	public static void beginTriangles() {
		renderMode = 2;
		vertexCount = 0;
		Engine.graphics.setColor(currentColor);
	}

	public static void addVertex(float x, float y) {
		tempPoint.set(x, y);
		Matrix m = currentMatrix;
		Vector2 v = tempPoint;
		float px = v.coordX;
		float py = v.coordY;

		v.coordX = (m.values[0] * px + m.values[1] * py) + m.values[2];
		v.coordY = (m.values[3] * px + m.values[4] * py) + m.values[5];

		switch (renderMode) {
			// Mode 2 writes modulo 6, so after the first three vertices each new one overwrites
			// the oldest and flushes a triangle of the latest three. For example, v0 v1 v2 draws,
			// then v3 replaces v0 and draws v3 v1 v2.
			case 2:
				vertexBuffer[vertexCount++ % 6] = tempPoint.coordX;
				vertexBuffer[vertexCount++ % 6] = tempPoint.coordY;
				if (vertexCount >= 6) {
					flushTriangle(vertexBuffer);
				}
				break;
			// Mode 4 empties the buffer after each flush, so every three vertices form a separate
			// triangle.
			case 4:
				vertexBuffer[vertexCount++] = tempPoint.coordX;
				vertexBuffer[vertexCount++] = tempPoint.coordY;
				if (vertexCount >= 6) {
					flushTriangle(vertexBuffer);
					vertexCount = 0;
				}
				break;
			// Mode 1 keeps the last two vertices modulo 4 and draws a line between them from the
			// second vertex on. v0 v1 draws v0-v1, then v2 draws v2-v1, giving a polyline.
			case 1:
				vertexBuffer[vertexCount++ % 4] = tempPoint.coordX;
				vertexBuffer[vertexCount++ % 4] = tempPoint.coordY;
				if (vertexCount >= 4) {
					Engine.graphics.drawLine((int) vertexBuffer[0], (int) vertexBuffer[1], (int) vertexBuffer[2], (int) vertexBuffer[3]);
				}
				break;
		}
	}

	private static void flushTriangle(float[] vertices) {
		SpriteRenderer sr = Engine.renderer;
		int color = currentColor;

		float x0 = vertices[0];
		float y0 = vertices[1];
		float x1 = vertices[2];
		float y1 = vertices[3];
		float x2 = vertices[4];
		float y2 = vertices[5];

		sr.triVertices.setDefaultColor(color);
		// Coordinates are truncated to int and then to short, and written at stride 3 into
		// sr.indices. Slots 2, 5 and 8 keep their earlier values.
		sr.indices[0] = (short) (int) x0;
		sr.indices[1] = (short) (int) y0;
		sr.indices[3] = (short) (int) x1;
		sr.indices[4] = (short) (int) y1;
		sr.indices[6] = (short) (int) x2;
		sr.indices[7] = (short) (int) y2;
		sr.triPositions.set(0, 3, sr.indices);
		sr.graphics3D.render(sr.triMesh, null);
	}

	public static void endPrimitive() {
		renderMode = 0;
	}

	public static void drawImageAt(int imageId, float x, float y) {
		// The temporary translate is undone afterwards, so the matrix returns to its prior state
		// up to float rounding.
		translate(x, y);
		drawImage(imageId);
		translate(-x, -y);
	}

	public static void drawImage(int imageId) {
		Fragment frag = Engine.images.getFragment(imageId);
		if (frag.image == null) {
			new StringBuffer().append("Image not loaded: ").append(imageId).toString();
		}
		Fragment f = frag;
		int color = currentColor;
		SpriteRenderer sr = Engine.renderer;
		sr.renderFragment(color, f, currentMatrix.values, true);
	}

	public static void drawImageRegion(int imageId, float x, float y, int srcX, int srcY, int srcWidth, int srcHeight) {
		translate(x, y);
		Fragment source = Engine.images.getFragment(imageId);
		if (source.image == null) {
			new StringBuffer().append("Image not loaded: ").append(imageId).toString();
		}
		Fragment f = source;

		// Works on a copy in tempImage, so the cached fragment's coords stay unchanged.
		tempImage.copyFrom(f);
		Fragment clipped = tempImage;

		// The requested rectangle is made relative to the offsets in coords[7] and coords[8], then
		// clamped to the fragment size. Next, coords 3 and 4 shift by the clamped start, coords 1
		// and 2 take the requested size, and coords 5 and 6 take the clamped size minus the
		// requested size.
		int clipLeft = srcX - clipped.coords[7];
		int clipTop = srcY - clipped.coords[8];
		int clipRight = clipLeft + srcWidth;
		int clipBottom = clipTop + srcHeight;

		int clampedLeft = MathUtil.clampIndex(clipLeft, clipped.getWidth());
		int clampedRight = MathUtil.clampIndex(clipRight, clipped.getWidth());
		int clampedTop = MathUtil.clampIndex(clipTop, clipped.getHeight());
		int clampedBottom = MathUtil.clampIndex(clipBottom, clipped.getHeight());

		int regionWidth = clampedRight - clampedLeft;
		int regionHeight = clampedBottom - clampedTop;

		clipped.coords[7] = clipLeft < 0 ? -clipLeft : 0;
		clipped.coords[8] = clipTop < 0 ? -clipTop : 0;

		clipped.coords[3] += clampedLeft;
		clipped.coords[4] += clampedTop;
		clipped.coords[1] = srcWidth;
		clipped.coords[2] = srcHeight;
		clipped.coords[5] = regionWidth - srcWidth;
		clipped.coords[6] = regionHeight - srcHeight;

		int color = currentColor;
		SpriteRenderer sr = Engine.renderer;
		sr.renderFragment(color, tempImage, currentMatrix.values, false);
		// Drops the image reference that the shared copy holds once it has been rendered.
		tempImage.image = null;
		translate(-x, -y);
	}
}
