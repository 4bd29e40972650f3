/**
 * Content with a width and height that draws into a given rectangle.
 */
public interface Bounded {
    public int getWidth();
    public int getHeight();
    public void draw(int x, int y, int width, int height);
}
