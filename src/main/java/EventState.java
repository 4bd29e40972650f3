/**
 * Buffers input events in a shared RingBuffer. Each post method fills the single four-int scratch
 * array eventBuffer with a type code, up to two parameters and the milliseconds since
 * App.startTime, then hands it to eventQueue.push. peekEvent, peekEventOfType and pollEvent read
 * an entry back into that same array through readEvent, which records the type and caches
 * parameters for the 0x30 and 0x40 groups. The post and read methods synchronize on the class
 * because they all share eventBuffer; the getters are not synchronized and return whatever the
 * last read cached.
 */
public final class EventState {

    private static RingBuffer eventQueue;

    private static int[] eventBuffer;

    private static int[] pointerState;

    private static int lastEventType;

    private static int pointerX;

    private static int pointerY;

    private static int keyX;

    private static int keyY;

    public static synchronized void postEvent(int type) {
        long currentTime = System.currentTimeMillis();
        eventBuffer[0] = type;
        eventBuffer[3] = (int) (currentTime - App.startTime);
        eventQueue.push(eventBuffer);
    }

    public static synchronized void postEventWithArgs(int type, int param1, int param2) {
        long currentTime = System.currentTimeMillis();
        eventBuffer[0] = type;
        eventBuffer[1] = param1;
        eventBuffer[2] = param2;
        eventBuffer[3] = (int) (currentTime - App.startTime);
        eventQueue.push(eventBuffer);

        // 48 is 0x30, the group that readEvent caches as pointer coordinates. Its parameters are
        // also kept in pointerState slots 1 and 2.
        if (type == 48) {
            pointerState[1] = eventBuffer[1];
            pointerState[2] = eventBuffer[2];
            System.currentTimeMillis();
        }
    }

    public static synchronized void postPointerEvent(int type, int rawX, int rawY) {
        // Coordinates are made relative to Engine.offsetX and Engine.offsetY before they are
        // clamped against the view size.
        int clampedX = MathUtil.clampIndex(rawX - Engine.offsetX, Engine.viewWidth);
        int clampedY = MathUtil.clampIndex(rawY - Engine.offsetY, Engine.viewHeight);
        long currentTime = System.currentTimeMillis();
        eventBuffer[0] = type;
        eventBuffer[1] = clampedX;
        eventBuffer[2] = clampedY;
        eventBuffer[3] = (int) (currentTime - App.startTime);
        eventQueue.push(eventBuffer);
    }

    public static void reset() {
    }

    static {
        eventQueue = new RingBuffer();
        eventBuffer = new int[4];
        pointerState = new int[]{50, 0, 0, 0};
    }

    private static int readEvent(int index, boolean consume) {
        if (consume) {
            RingBuffer rb = eventQueue;
            int[] dest = eventBuffer;
            // index counts from head, and pos is the physical slot. Consuming closes the gap: with
            // capacity 8, head 2, tail 5 and index 1, pos is 3, which is below tail, so slots 4
            // and 5 slide down one and tail becomes 4. A pos at or past tail instead slides slots
            // head..pos-1 up one and advances head.
            int pos = (rb.head + index) % rb.capacity;
            System.arraycopy(rb.buffer, pos * rb.stride, dest, 0, rb.stride);

            if (pos < rb.tail) {
                System.arraycopy(rb.buffer, ((pos + 1) % rb.capacity) * rb.stride,
                               rb.buffer, pos * rb.stride, (rb.tail - pos) * rb.stride);
                rb.tail = (rb.tail - 1) % rb.capacity;
            } else {
                System.arraycopy(rb.buffer, rb.head * rb.stride,
                              rb.buffer, (rb.head + 1) * rb.stride, (pos - rb.head) * rb.stride);
                rb.head = (rb.head + 1) % rb.capacity;
            }
        } else {
            eventQueue.read(eventBuffer, index);
        }

        lastEventType = eventBuffer[0];
        // Only the high nibble selects the group. For 0x30, pointerX comes from the second
        // parameter and pointerY from the first.
        switch (lastEventType & 0xF0) {
            case 0x30:
                pointerX = eventBuffer[2];
                pointerY = eventBuffer[1];
                break;
            case 0x40:
                keyX = eventBuffer[1];
                keyY = eventBuffer[2];
                break;
        }

        return lastEventType;
    }

    public static synchronized int peekEvent() {
        // 0 is also the empty-queue result, and peeking leaves the entry queued.
        return eventQueue.size() > 0 ? readEvent(0, false) : 0;
    }

    public static synchronized int peekEventOfType() {
        int count = eventQueue.size();
        for (int i = 0; i < count; i++) {
            eventQueue.read(eventBuffer, i);
            // Each candidate is read into eventBuffer during the scan. When nothing matches, the
            // scratch array holds the last queued entry and no cache is updated.
            if ((eventBuffer[0] & 0xF0) == 0x10) {
                return readEvent(i, false);
            }
        }
        return 0;
    }

    public static synchronized int pollEvent() {
        return eventQueue.size() > 0 ? readEvent(0, true) : 0;
    }

    public static int getPointerX() {
        return pointerX;
    }

    public static int getPointerY() {
        return pointerY;
    }

    public static int getKeyX() {
        return keyX;
    }

    public static int getKeyY() {
        return keyY;
    }
}
