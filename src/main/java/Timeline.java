/** Created by GameContext and kept there; it holds no state. */
public final class Timeline {
}
