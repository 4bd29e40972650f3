/**
 * Growable byte buffer with a read/write cursor. Write methods call ensureCapacity before storing,
 * so data grows by doubling and limit moves past whatever is written. Read methods take bytes at
 * position with no check against limit. Multi-byte values are big-endian. After writing, flip sets
 * limit to the number of bytes written and rewinds position so the data can be read back.
 */
public final class DataBuffer
{
    public int position;    
    public int limit;
    public byte[] data;

    public DataBuffer()
     {
        this.data     = new byte[1];
        this.limit    = data.length;
     }

    public DataBuffer(byte[] buf)
     {
      this.data  = buf;
      this.limit = data.length;
     }

    public final int remaining() { return limit-position; }
  /**
  * Resets the limit to the current position,
  * and then resets the current position to zero.   
  */
    public final void flip() {limit = position; position = 0;}


    public final void writeInt(int i) {
        // Bytes go most significant first, so 0x01020304 is stored as 01 02 03 04.
        ensureCapacity(position+4);
        data[position++] = (byte)(0xff & (i >> 24));
        data[position++] = (byte)(0xff & (i >> 16));
        data[position++] = (byte)(0xff & (i >> 8));
        data[position++] = (byte)(0xff & i);
    }

    public final int readInt() {
        // Reassembles the four big-endian bytes that writeInt stores; each byte is masked with
        // 0xff so a negative byte's sign extension does not spill into the higher bits.
        return ((data[position++] & 0xff) << 24) |
                   ((data[position++] & 0xff) << 16) |
                   ((data[position++] & 0xff) << 8) |
                   (data[position++] & 0xff);
    }
    
    public final char readChar() {
        return (char)(((data[position++] & 0xff) << 8) |
                   (data[position++] & 0xff));
    }

    public final byte readByte() { return data[position++]; }
    public final void writeByte(int b) {
    ensureCapacity(position+1);
    data[position++] = (byte)b;
    }

    public final boolean readBoolean() { 
        // Any nonzero byte reads as true, not only the 1 that writeBoolean stores.
        return (readByte()!=0)?true:false;
    }

    public final void writeBoolean(boolean bool) { 
        writeByte(bool?1:0);
    }
    
    public final String toString() { return super.toString(); }

    public final void ensureCapacity(int newSize)
     {

       // Extend the limit to the new size.
        if (limit < newSize)
          limit = newSize;

       int oldSize = data.length;
       if (oldSize < newSize)
        {
         // Growth doubles from the current length, or from 1 for an empty array, until it reaches
         // newSize: length 1 with newSize 5 goes 1, 2, 4, 8.
         int value = oldSize > 0 ? oldSize : 1;
         // double size
         while (value < newSize) value = value << 1;
         byte[] tmp = new byte[value];
 
         System.arraycopy( data, 0, tmp, 0, data.length);
        
         data = tmp;
        }
     }
    

    
}
