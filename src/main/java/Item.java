/**
 * One flying creature: current counts milliseconds toward target, and the flight is active while
 * the two differ.
 */
public final class Item {

    int current;
    int target;
    int posX;
    int posY;
    float curve;
    int offsetX;
    int frameId;

    public final boolean isMoving() {
        if (this.current != this.target) {
            return true;
        }
        return false;
    }
}
