/**
 * Adds to SceneNode the state that interactive elements share. The enabled flag starts true, and
 * the checked flag and handle replace the base-class hooks. The resource id is what
 * releaseResource passes to Engine.setTarget.
 */
public abstract class ViewElement extends SceneNode {
    public static final int[] scratchBounds = new int[4];
    public boolean enabled;
    public int resourceId;
    public boolean checked;
    public int handle;

    public ViewElement() {
        super();
        this.enabled = true;
        this.resourceId = -1;              
    }

    public boolean isEnabled() {
        return this.enabled;
    }
        protected final void releaseResource() {
                // The default id of -1 makes this a no-op until a non-negative id is assigned.
                if (resourceId >= 0) {
                    Engine.setTarget(resourceId);
                }
        }
        
        public final boolean isChecked() { return this.checked; }
        
        public void setChecked(boolean checked) { this.checked = checked; }
        
        public int getHandle() { return handle; }
}
