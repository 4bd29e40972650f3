import javax.microedition.lcdui.Image;

public final class SourceImage
 {
     /**
      * Temporary buffer for one row of pixel data, grown when needed.
      */
    private static int[] pixelRow = null;

    /*
     * The width of the image.
     */
    private int width;

    private int height;

    /*
     * Whether or not image contains transparent pixels.
     */
    private boolean transparent;

    /**
     * The instance of the image.
     */
    public Object image;
    
    public SourceImage()
     {
     }
    /**
     * Create a new object with given image.
     * @param image1 MIDP image.
     **/
    public SourceImage(Image image1)
     {
        image        = image1;                
        width        = image1.getWidth();
        height       = image1.getHeight();        
        // Scans the whole image here, one getRGB call per row.
        transparent  = hasTransparentPixels(image1);
       }

    public final int getWidth()     { return width;           }
    public final int getHeight()    { return height;          }
    public final boolean isTransparent() { return transparent;     }

    public final Object getImage()   { return image;             }
    
    /**
     * Checks whether the image has any pixel that is not fully opaque.
     * @param image MIDP image.
     **/
    private static boolean hasTransparentPixels(Image image)
     {
         // Alloc buffer if needed
         int w = image.getWidth();
         // pixelRow is shared by all instances and only grows, so it fits the widest image seen.
         if (pixelRow == null || pixelRow.length < w) {
             pixelRow = new int[w];
         }

        // For optimization
         int[] p = pixelRow;

        // Scan every row
        for (int h = image.getHeight(); h-->0; ) {
             // Load next line
            image.getRGB(pixelRow, 0, w, 0, h, w, 1);         

            // Check if there are any partially transparent pixels.
            for (int i = w; --i >= 0; ) {
                 // Any alpha below 0xff counts, e.g. 0x80FFFFFF. Rows are scanned bottom up, and
                 // the first such pixel ends the scan.
                 if ((p[i] & 0xff000000) != 0xff000000) {
                     return true;
                 }
            }
        }
        // Also reached for a zero-width or zero-height image.
        return false;
     }


}
