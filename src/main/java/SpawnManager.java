/**
 * Holds four Item slots, all created up front, and the shared countdown that controls when a slot
 * may respawn.
 */
public final class SpawnManager {

    int spawnTimer;
    Item[] slots = new Item[4];

    public SpawnManager() {
        for (int i = 0; i < this.slots.length; i++) {
            this.slots[i] = new Item();
        }
    }
}
