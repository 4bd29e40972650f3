/**
 * Holds current, previous and change lists; the current count is the last value of the current
 * list, or 0 when that list is empty.
 */
public final class InputState {
	
	public IntList current = new IntList();
	public IntList previous = new IntList();
	public IntList changes = new IntList();
	public int param;
	public int nextEntry;
	

	public final int getCurrentCount() {
		if (current.size > 0) return current.peekLast();
		
		return 0;
	}
	
	public final boolean hasChanges() {
		return previous.size > 0;
	}
	
}
