/** Marks the engine-side image store (TextureStore); all its methods are those of ImageStore. */
public interface Engine2 {
}
