/*
 * Draws textured sprites with the M3G immediate-mode API. The constructor builds one shared
 * Appearance and CompositingMode, a unit-square mesh and a parallel camera. Each renderFragment
 * call then draws one atlas fragment by installing a new texture, tint and blend mode and
 * stretching the square to the fragment. Atlas images and per-fragment texture transforms are
 * cached in package-visible arrays, which TextureStore clears when a fragment or atlas unloads.
 */
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

public final class SpriteRenderer {
    private Transform spriteTransform;
    private Mesh quadMesh;
    private float[] matrix;
    private VertexBuffer spriteVertices;
    private TriangleStripArray stripArray;
    private Appearance appearance;
    public Background background = new Background();
    private CompositingMode compositing;
    private boolean alphaTest;
    public Graphics3D graphics3D;
    private boolean linearFilter;
    public final short[] indices;
    public VertexBuffer triVertices;
    public VertexArray triPositions;
    public Mesh triMesh;
    private VertexBuffer stripVertices;
    private VertexArray stripPositions;

    /**
     * Image2D for each atlas index, filled on first use by renderFragment and cleared by
     * TextureStore.unload when the atlas is dropped.
     */
    Image2D[] atlases;
    /**
     * Texture transforms cached by fragment index when the caller asks for it; TextureStore.unload
     * clears an entry when its fragment unloads.
     */
    Transform[] atlasTransforms;

    public final void resetCamera() {
        int viewportWidth, viewportHeight;
        Transform cameraTransform;
        Camera camera;

        graphics3D = Graphics3D.getInstance();
        graphics3D.resetLights();

        // a parallel camera in screen coordinates, with the y axis pointing down:
        viewportWidth = Engine.screenWidth();
        viewportHeight = Engine.screenHeight();
        camera = new Camera();
        // The parallel view height equals the viewport height and the aspect is width over height,
        // so one world unit covers one pixel.
        camera.setParallel(viewportHeight,
                (float) viewportWidth / viewportHeight,
                -1.0f, 1.0f);
        cameraTransform = new Transform();
        // Centring the camera on the viewport, for example at 120, 160 for a 240x320 screen, and
        // flipping y puts world point 0, 0 at the top-left corner of the screen.
        cameraTransform.postTranslate(viewportWidth / 2,
                viewportHeight / 2,
                0.0f);
        cameraTransform.postScale(1.0f, -1.0f, 1.0f);
        graphics3D.setCamera(camera, cameraTransform);
        graphics3D.setViewport(0, 0, viewportWidth, viewportHeight);
        graphics3D.clear(null);
    }

    public final void setFlags(int[] flags) {
        // Only the value 1 turns each option on; any other value turns it off.
        alphaTest = flags[0] == 1 ? true : false;
        linearFilter = flags[1] == 1 ? true : false;
    }

    public final void renderFragment(int argb, Fragment fragment, float[] affineMatrix, boolean usesAtlasBuffer) {
        Image2D image;
        int atlasIndex;
        boolean transparent;
        Transform textureTransform;        

        transparent = fragment.transparent;
        atlasIndex = fragment.coords[0];
        int index = fragment.getIndex();
        
        // Atlas images are cached per atlas index on first use. The fragment's image must then be
        // an Image2D, which TextureStore creates only for atlases whose resource flag bit 0 is
        // set; any other image makes the cast fail.
        image = atlases[atlasIndex];
        if (image == null) {
            if (!(fragment.image instanceof Image2D)) {
                new StringBuffer().append("Invalid atlas image format in ").append(fragment).toString();
            }
            atlases[atlasIndex] = image = (Image2D) fragment.image;
        }

        textureTransform = null;
        // With usesAtlasBuffer the transform is looked up and stored by fragment index, so later
        // calls reuse it until TextureStore.unload clears it; otherwise a new transform is built
        // on every call.
        if (usesAtlasBuffer) {
            textureTransform = atlasTransforms[index];
        }

        if (textureTransform == null) {
            textureTransform = new Transform();

            // Dividing by the atlas size maps the unit quad's 0..1 texture coordinates onto the
            // fragment's rectangle: in a 256-wide atlas, a fragment at x 64 that is 32 wide covers
            // u from 64/256 = 0.25 to 0.25 + 32/256 = 0.375.
            float dw = fragment.width;
            float dh = fragment.height;
                        
            // position and size of the fragment within its atlas, in texture space:
            textureTransform.postTranslate((float)fragment.coords[3] / dw, (float)fragment.coords[4] / dh, 1.0f);

            textureTransform.postScale((float)fragment.getWidth()  / dw,
                    (float)fragment.getHeight() / dh,
                    1.0f);

            if (usesAtlasBuffer) {
                atlasTransforms[index] = textureTransform;
            }
        }

        // A Texture2D is created on every call and set into the shared Appearance, replacing the
        // previous sprite's texture.
        Texture2D attr;
        
        (attr = new Texture2D(atlases[atlasIndex])).setTransform(textureTransform);
        
        attr.setWrapping(240, 240);
        attr.setFiltering(208, this.linearFilter ? 210 : 209);

        appearance.setTexture(0, attr);
        

        // The quad has no per-vertex colours, so this ARGB value colours the whole sprite for this
        // draw.
        spriteVertices.setDefaultColor(argb);

        if (transparent) {
            if (this.alphaTest) {
                // transparency without blending (replace), render with an alpha threshold:
                compositing.setBlending(68);
                compositing.setAlphaThreshold(0.5f);
            } else {
                // transparency with alpha blending and without alpha threshold
                compositing.setBlending(64);
                compositing.setAlphaThreshold(0.0f);
            }
        } else {
            // an opaque texture replaces what is behind it:
            compositing.setBlending(68);
        }

        // affineMatrix is a 2x3 row-major affine (a, b, tx, c, d, ty). Its entries fill the first
        // two rows of the row-major 4x4 matrix, with the translations in the last column at
        // indices 3 and 7.
        matrix[0] = affineMatrix[0];
        matrix[1] = affineMatrix[1];

        matrix[3] = affineMatrix[2];
        matrix[4] = affineMatrix[3];

        matrix[5] = affineMatrix[4];
        matrix[7] = affineMatrix[5];

        spriteTransform.set(matrix);

        // Both calls post-multiply, so the quad is first scaled to the fragment size, then shifted
        // by its drawing offset, then mapped by the affine: for a 16x8 fragment with offset 2, 3,
        // the far corner 1, 1 becomes 16, 8 and then 18, 11 before the affine applies.
        spriteTransform.postTranslate(fragment.coords[7],
                fragment.coords[8], 0.0f);
        spriteTransform.postScale((float)fragment.getWidth(),
                (float)fragment.getHeight(), 1.0f);

        graphics3D.render(quadMesh, spriteTransform);
    }

    /**
     * Builds the shared render state once. The atlas and transform caches are sized 28 and 299 to
     * match TextureStore's atlas count and fragment index range.
     */
    public SpriteRenderer() {
        VertexBuffer spriteVertices;
        VertexArray positions;
        VertexArray texCoords;
        int[] indices;
        Appearance appearance;

        atlases = new Image2D[28];
        atlasTransforms = new Transform[299];

        // all our sprites share an Appearance:
        appearance = this.appearance = new Appearance();

        // back-face culling:
        PolygonMode polygonMode;
        (polygonMode = new PolygonMode()).setCulling(162);
        appearance.setPolygonMode(polygonMode);

        // the composition state:
        compositing = new CompositingMode();
        appearance.setCompositingMode(this.compositing);

        // a simple square sprite:
        spriteVertices = this.spriteVertices = new VertexBuffer();

        // Unit square in byte coordinates with scale 1; renderFragment stretches it to pixel size
        // through its transform.
        positions = new VertexArray(4, 3, 1);
        positions.set(0, 4, new byte[] {
                    //  x  y  z
                    0, 0, 0,
                    1, 0, 0,
                    0, 1, 0,
                    1, 1, 0
                });
        spriteVertices.setPositions(positions, 1.0f, null);

        texCoords = new VertexArray(4, 2, 1);
        texCoords.set(0, 4, new byte[] {
                    //  u  v
                    0, 0,
                    1, 0,
                    0, 1,
                    1, 1
                });
        spriteVertices.setTexCoords(0, texCoords, 1.0f, null);

        indices = new int[] { 4 };

        // One strip of four implicit indices starting at 0 forms the square from two triangles.
        TriangleStripArray stripArray = this.stripArray = new TriangleStripArray(0, indices);
        Mesh quadMesh = this.quadMesh = new Mesh(spriteVertices, stripArray, appearance);

        float[] matrix =
                        this.matrix = new float[16];

        // Identity diagonal. renderFragment writes only indices 0, 1, 3, 4, 5 and 7, so entries 10
        // and 15 stay 1 and the rest stay 0.
        matrix[0] = 1.0f;
        matrix[5] = 1.0f;
        matrix[10] = 1.0f;
        matrix[15] = 1.0f;

        // transform used to place each sprite:
        this.spriteTransform = new Transform();

        Appearance triangleAppearance = new Appearance();

        triangleAppearance.setPolygonMode(polygonMode);

        VertexBuffer triVertices;

        // Three vertices with 16-bit components, created empty; the public triPositions and
        // triMesh let other code set and draw a single triangle.
        VertexArray triPositions = this.triPositions = new VertexArray(3, 3, 2);

        this.triVertices = triVertices = new VertexBuffer();

        triVertices.setPositions(triPositions, 1.0f, null);

        this.indices = new short[9];
        int[] stripLengths;

        int[] stripIndices = new int[] { 0, 1, 2, };

        stripLengths = new int[] { 3 };

        TriangleStripArray triStrip = new TriangleStripArray(stripIndices,
                        stripLengths);
        Mesh triMesh = this.triMesh = new Mesh(this.triVertices, triStrip, triangleAppearance);

        Appearance lineAppearance = new Appearance();

        lineAppearance.setPolygonMode(polygonMode);

        VertexBuffer lineVertices;

        this.stripPositions = new VertexArray(4, 3, 2);

        this.stripVertices = lineVertices = new VertexBuffer();

        lineVertices.setPositions(this.stripPositions, 1.0f, null);

        int[] lineIndices = new int[] {
                        0, 1, 2, 3
                    };

        int[] stripLengths2 = new int[] { 4 };

        TriangleStripArray lineStrip = new TriangleStripArray(lineIndices,
                        stripLengths2);
        Mesh lineMesh = new Mesh(this.stripVertices, lineStrip, lineAppearance);

        this.graphics3D = Graphics3D.getInstance();
        resetCamera();
    }
}
