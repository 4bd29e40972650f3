/**
 * Image store for storing images/fragments from the resources file.
 */
public abstract class ImageStore
{
   


	/**
	 * Load / cache an image by given index.
	 * @param index Index of the image.
	 */
	public abstract void load(int index);
	
	/**
	 * Unload / cleanup the image at given index.
	 * @param index Index of the image.
	 */
	public abstract void unload(int index);
		
	/**
	 * Returns true if image is loaded. 
	 * @param index Index of the image.
	 * @return Is the image loaded.
	 */
	public abstract boolean isLoaded(int index);
		
	/**
	 * Add an image to the image store.
	 * @param image Image to be added.
	 * @return Index of the added image.
	 */
	public abstract int addImage(Object image);
	
	/**
	 * Returns the fragment record for the given image index.
	 */
	public abstract Fragment getFragment(int index);
		
	/**
	 * Returns the specfied image.
	 * @param index Index of the image.
	 * @return the specified image.
	 */
	public abstract Object getImage(int index);

	/**
	 * Returns width of the specified image.
	 * @param index Index of the image.
	 * @return Width of the specified image.
	 */
	public abstract int getWidth(int index);

	/**
	 * Returns height of the specified image.
	 * @param index Index of the image.
	 * @return Height of the specified image.
	 */
	public abstract int getHeight(int index);



	/**
	 * Draw the specified image.
	 * @param index Index of the image.
	 * @param x Drawing position of the image.
	 * @param y Drawing position of the image.
	 */
	public abstract void draw( int index, 
                             int x, int y );
	
	/**
	 * Does nothing here, so a store must override it for cropped or transformed drawing to show
	 * anything. x_src, y_src, width and height pick the part of the image; x_dest and y_dest say
	 * where it goes.
	 */
	public void drawRegion( int index, 
                          int x_dest, int y_dest,  
                          int transform, 
                          int x_src, int y_src, int width, int height ) 
        { 
        }




}
