/** Made before the sprite renderer sets up its M3G objects; holds nothing. */
public final class RenderInit {
}
