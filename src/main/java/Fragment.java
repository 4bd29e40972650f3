/**
 * Holds one image fragment that lives in a texture atlas. coords is the nine-int record copied
 * from the fragment table. image, width, height and transparent describe the whole atlas the
 * fragment sits in. TextureStore fills a Fragment on load, and both SpriteRenderer and
 * TextureStore read its coords to place and crop the atlas region.
 */
public final class Fragment
 {
       /**
     * Fragment record: atlas index, size, position in atlas,
     * size offset and drawing offset.
     */
    public int[] coords;
    
    protected int index;
    
    public Object image;
    
    /**
     * Width and height of the whole atlas image, not of the fragment; SpriteRenderer divides atlas
     * positions by them to get texture coordinates.
     */
    int width, height;
    
    boolean transparent;

       public Fragment() {
           coords = new int[9];
       }

       public final void copyFrom(Fragment f2)
       {
               // coords is copied into this fragment's own array, so f2's record must be no longer
               // than nine ints.
               index = f2.index;
               image = f2.image;
               width = f2.width;
               height = f2.height;
               transparent = f2.transparent;
               
               if (f2.coords != null) {
                 System.arraycopy(f2.coords, 0, 
                       coords, 0, f2.coords.length);
               }
       }

        public final int getIndex() { return index; }

        public final int getWidth() {
                // Drawn width is the stored size plus the size offset: size 30 with offset 2 gives
                // 32.
                return coords[1]
                                + coords[5];
        }
        
        public final int getHeight() {
                return coords[2]
                                + coords[6];
        }

        public final String toString()
        {
                final StringBuffer buff = new StringBuffer();
                buff.append("Fragment frag: [").append(index);                

                buff.append(", xy: ").append(coords[3]).append(',').append(coords[4]);
                buff.append(", fsize: ").append(getWidth()).append(',').append(getHeight());

                buff.append(", offset: ").append(coords[7]).append(',').append(coords[8]);
                buff.append(", size offset: ").append(coords[5]).append(',').append(coords[6]);
                
                buff.append(", size: ").append(coords[1]).append(',').append(coords[2]);
                
                buff.append(']'); 
                return buff.toString();
        }

 }
