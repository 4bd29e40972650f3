/*
 * Serves engine images from atlases in the resources. load copies a fragment's nine-int record,
 * from the table read at construction, into a new Fragment and loads the fragment's atlas on
 * demand; unload reverses this. Atlases are reference-counted by the fragments that use them and
 * are dropped, together with the renderer's cached copy, when the count reaches zero. Images added
 * at runtime get indices from 299 upward and are drawn whole. Fragment indices below 299 are drawn
 * as cropped atlas regions shifted by their drawing offsets.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Image2D;

/**
 * Image store backed by texture atlases from the resources.
 * <p>
 * A loaded fragment and its atlas stay in memory until the fragment
 * is unloaded with unload(int).
 */
public final class TextureStore extends ImageStore {
    /**
     * Slots 0 to 27 hold resource atlases and slot 28 the first runtime image; fragment indices
     * run from 0 to 298, matching the sizes of the BitArray and the fragments array.
     */
    public TextureStore()
     {            
      /* ------------------------------
           Allocate image atlases
          ------------------------------
        */
      this.atlases         = new SourceImage[29]; // Offset by one extra.
      this.atlasRefCounts = new int[28];
      this.indexPool    = new BitArray(299);

      /* ------------------------------
           Load fragment index table
          ------------------------------
        */
      this.fragmentData = Resources.readInts(2);

      /* ------------------------------
           Create fragments
          ------------------------------
        */
      this.fragments = new Fragment[299];

     }
   /**
    * Atlas images from the resources, followed by images added at runtime.
    */
   private SourceImage[] atlases;

    /**
    * Number of loaded fragments using each atlas.
     */
    private int[] atlasRefCounts;
    /**
     * One bit per fragment index marks it as loaded; load and unload check it first, so reference
     * counts change once per load and once per unload.
     */
    private BitArray indexPool;
    /**
     * Fragment record table, 9 items per fragment:
     * atlas index, size, position in atlas, size offset and drawing offset.
     */
    private int[] fragmentData;
/**
   * Loaded fragments by image index.
	 */
        private Fragment fragments[];

        public final Fragment getFragment(int index) {

            return fragments[index];
        }


	/**
	 * Loads the fragment with the given index and its atlas,
	 * unless already loaded.
	 * @param index Image index.
	 **/
	public final void load( int index ) {
            boolean isAtlas;
            Fragment frag0;
            int atlas;
            SourceImage img0 = null;
            Object image0;
            int width;
            int height;
            boolean transparent;

            // Returning early keeps a second load of the same index from counting its atlas twice.
            if ( indexPool.isSet(index) ) {
              return;
            }
            indexPool.set(index);
            frag0 = new Fragment();
            fragments[index] = frag0;
            frag0.index = index;
            // The record starts at index*9, so fragment 3 copies table entries 27 through 35.
            System.arraycopy( fragmentData, index*9,
                           frag0.coords, 0,
                           9 );

          /* Atlas index of the fragment */
          atlas = frag0.coords[ 0 ];
          // The count rises before the atlas is looked up, so the first fragment of an atlas
          // leaves the count at 1 and later fragments push it above 1.
          atlasRefCounts[atlas]++;
          if ( atlases[atlas] != null ) {
            // Atlas already loaded
            if ( atlasRefCounts[atlas] <= 1 ) {
                             new StringBuffer().append("Atlas load ref count mismatch: ").append(atlasRefCounts[atlas]).toString();
            }

            img0 = atlases[atlas];
          } else {

              // On an IOException the stack trace is printed and img0 stays null.
              InputStream is = Resources.openStream(6, atlas);
              try {
                  img0 = new SourceImage(Image.createImage(is));
                  is.close();
              } catch (IOException ex) {ex.printStackTrace();                
              }
              
              // Bit 0 of the requesting fragment's resource flags decides whether the atlas is
              // also wrapped as an Image2D for SpriteRenderer, with alpha only when the image has
              // transparent pixels. The choice is made once, by whichever fragment loads the atlas
              // first.
              isAtlas = ((ResourceFlags.flags[index] & 1) != 0);
              if ( isAtlas ) {
                  new StringBuffer().append("Create Image2D atlas: ").append(atlas).append(" (from ").append(index).append(")").toString();
                  int iformat = (img0.isTransparent()) ? Image2D.RGBA : Image2D.RGB;
                  img0.image = new Image2D(iformat, img0.image);
              }

              atlases[atlas] = img0; 
          }
          if ( img0==null ) {
              new StringBuffer().append("No atlas ").append(atlas).toString();
          }

          // The fragment takes the whole atlas's image, size and transparency; the fragment's own
          // rectangle stays in coords.
          image0 = img0.getImage();
          width  = img0.getWidth();
          height = img0.getHeight();
          
          transparent = img0.isTransparent();

               /* Fill data
                */
                frag0.image = image0;
                frag0.width = width;
                frag0.height = height;
                frag0.transparent = transparent;         

	}

	public final void unload( int index ) {
            Fragment frag0;
            int atlas;

           if ( !indexPool.isSet(index) )   {
            return;
            }
                new StringBuffer().append("TextureImage unload image ").
                    append(index).toString();
      // Drops the renderer's cached texture transform for this index, so a later load rebuilds it
      // from the new record.
      if ( Engine.renderer!=null ) {
            Engine.renderer.atlasTransforms[index] = null;
      }



            indexPool.clear(index);

            frag0 = fragments[index];


            atlas = frag0.coords[0];
            fragments[index] = null;
            
            // Two fragments on the same atlas bring its count to 2. Unloading one leaves 1 and
            // returns below. Unloading the other reaches 0 and frees the atlas from both this
            // store and the renderer's cache.
            atlasRefCounts[atlas]--;

            if ( atlasRefCounts[atlas] > 0 ) return;
            if ( atlasRefCounts[atlas] != 0 ) {
                new StringBuffer().append("Atlas load ref count mismatch: ").append(atlasRefCounts[atlas]).toString();
            }
            new StringBuffer().append("TextureImage unload atlas ").append(atlas).toString();
            atlases[atlas] = null;
            if ( Engine.renderer!=null ) Engine.renderer.atlases[atlas] = null;
	}

	public final boolean isLoaded( int index ) {
            return indexPool.isSet(index);
	}

        public final Object getImage( int index ) {
            return getAtlas(index).getImage();
        }

        /**
         * Indices from 299 upward are runtime images, and index - 271 maps 299 to slot 28. A lower
         * index must already be loaded, since its atlas is found through the fragment's record.
         */
        private SourceImage getAtlas(int index) {
                if (index >= 299) {
                    return atlases[index - 271];
                } else {

                    Fragment frag = fragments[index];
                    int atlas = frag.coords[0];

                    return atlases[atlas];
                }
        }
        public final int addImage(Object image) {
                SourceImage result = new SourceImage((Image)image);
                
                // Runtime images go into the first free slot from 28, after the resource atlases.
                // The returned index is the slot plus 271, so slot 28 yields 299.
                int j = 28;
                
                while (atlases[j] != null) {
                    j++;
                }
                
                atlases[j] = result;
                
                return j + 271;
        }

        public final int getWidth(int index) {

            // For fragments this is the stored size in coords[1], without the size offset that
            // Fragment.getWidth adds.
            return (index >= 299 ? atlases[index - 271].getWidth() : fragments[index].coords[1]);
        }
        
	public final int getHeight(int index) {
            return (index >= 299 ? atlases[index - 271].getHeight() : fragments[index].coords[2]);
        }

	public final void draw( int index, int x, int y
                                   ) {

            // Runtime images are drawn whole at x, y. Fragments copy their atlas rectangle, found
            // at coords 3 and 4 and sized with the size offset included, to x, y shifted by the
            // drawing offset.
            boolean s60v3 = index >= 299;
            SourceImage source = getAtlas(index);
		final Image image = (Image)source.image;
            if (s60v3) {
                Engine.graphics.drawImage(image, x, y, 0);
            } else {
                Fragment frag =  fragments[index];
                /* Frag xy + offset xy */
                x += frag.coords[7];
                y += frag.coords[8];
                Engine.graphics.drawRegion(image,
                    frag.coords[3], frag.coords[4],
                    frag.getWidth(), frag.getHeight(),
                    0, x, y,
                    0);
            }
	}

        public final void drawRegion(int index, int x_dest, int y_dest, int transform, int x_src, int y_src, int width, int height)
        {
            boolean s60v3 = index >= 299;
            SourceImage source = getAtlas(index);
                final Image image = (Image)source.image;
            if (s60v3) {
                Engine.graphics.drawRegion(image, x_src, y_src, width, height, transform,
                        x_dest, y_dest, 0);
            } else {
                Fragment frag =  fragments[index];
                /* Frag xy + offset xy */
                int top_dst, left_dst, x_int, y_int;
                int width_dst, height_dst;
                top_dst  = frag.coords[7];
                left_dst = frag.coords[8];
                width_dst = frag.getWidth();
                height_dst = frag.getHeight();
                // The request is given in the fragment's drawn space, where content starts at the
                // drawing offset; x_int and y_int are first cut at the content's far edge.
                x_int = MathUtil.min(
                            width, top_dst+width_dst-x_src);
                y_int = MathUtil.min(
                            height, left_dst+height_dst-y_src);
                // Intersection of the dest rectangle adn the crop(src) rectangle.
                if (top_dst - x_src > 0) {
                    // Example: with offset 4, drawn width 10, x_src 0 and width 8, x_int is min(8,
                    // 14) = 8. The 4-pixel gap then moves x_dest right by 4, trims x_int to 4, and
                    // reads from content column 0.
                    x_dest +=  (top_dst - x_src);
                    x_int  -= (top_dst - x_src);
                    x_src = 0;
                } else {
                    // When the request starts inside the content, x_src simply becomes relative to
                    // it: offset 4 with x_src 6 reads from content column 2.
                    x_src -= top_dst;
                }                 
                if (left_dst - y_src > 0) {
                    y_dest +=  (left_dst - y_src);
                    y_int  -= (left_dst - y_src);
                    y_src = 0;
                } else {
                    y_src -= left_dst;
                }
                // Nothing is drawn when the request lies entirely outside the content.
                if (x_int <= 0 || y_int <= 0) return;
                // Content coordinates become atlas coordinates by adding the fragment's position
                // in the atlas.
                x_src += frag.coords[3];
                y_src += frag.coords[4];
                Engine.graphics.drawRegion(image, x_src, y_src,
                x_int, y_int, transform, x_dest, y_dest, 0);
            }
        }


}
