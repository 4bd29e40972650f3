/** Made before the texture store allocates its tables; holds nothing. */
public final class StoreInit {
}
