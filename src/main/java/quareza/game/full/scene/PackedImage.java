/*
 * Reads a header of width, height and bit depth plus a count-prefixed run of big-endian shorts,
 * then expands those shorts into one byte per channel in pixels and drops the packed array.
 * Callers read the result through getPixels, optionally after darken has lowered it.
 */
package quareza.game.full.scene;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Packed bin file; decoded into byte-per-channel values.  This
 * byte array can be turned into an Image2D and then into a Texture2D.
 */

class PackedImage
{
	int width;
	int height;
	int bitDepth;
    short[] packedData;
	byte[] pixels;

	public PackedImage(InputStream inputStream) throws IOException
	{
		DataInputStream dis = new DataInputStream(inputStream);
		width = dis.readInt();
		height = dis.readInt();
		bitDepth = dis.readInt();
		
		int size = dis.readInt();
		packedData = new short[size];
		
		for(int i=0; i < size; i++)
		{
			packedData[i] = (short) dis.readShort();
		}
		
		dis.close();
		
		// Unpack the data
		decode();
	}

	private void decode()
	{
		// Decode the packed data into bytes
		int iInput = 0;
		int iOutput =0;
		int nActual = 0;
		
		// pixels is sized as width times height bytes, and the loop stops as soon as iOutput
		// reaches that length.
		pixels = new byte[width*height];
		
		while(iOutput < pixels.length)
		{	
			switch(bitDepth)
			{
				case 4:
				{	
					// Each 4-bit field moves to the high nibble of its own byte: 0x1234 gives r
					// 0x10, g 0x20, b 0x30, a 0x40.
					short value = packedData[iInput++];
	
					byte r = (byte) ((value>>12)<<4);
					byte g = (byte) ((value>>8)<<4);
					byte b = (byte) ((value>>4)<<4);
					byte a = (byte) ((value)<<4);
					
					pixels[iOutput++] = r;
					pixels[iOutput++] = g;
					pixels[iOutput++] = b;
					pixels[iOutput++] = a;
					break;
				}
	
				case 5:
				{
					try
					{
						short value = packedData[iInput++];
	
						// Three 5-bit fields become the top five bits of their bytes; bit 15 falls
						// outside the byte cast.
						byte r = (byte) ((value>>10)<<3);
						byte g = (byte) ((value>>5)<<3);
						byte b = (byte) ((value>>0)<<3);
	
						pixels[iOutput++] = r;
						pixels[iOutput++] = g;
						pixels[iOutput++] = b;
					}
					// Ignore reads or writes past the end of the buffers
					catch(ArrayIndexOutOfBoundsException e)
					{	
	
					}
					break;
				}
	
				case 8:
				{	
					short value = packedData[iInput++];
					byte l = (byte) (value>>8);
					byte a = (byte) (value>>0);
					
					pixels[iOutput++] = l;
					pixels[iOutput++] = a;
					break;
				}
	
				case 1:
				{	
					short value = packedData[iInput++];
					
					// Sixteen one-bit pixels per short, most significant bit first, each written
					// as 0 or 255.
					for(int i=15; i >=0; i--)
					{
						byte v = (byte) ((value>>i) & 1);
						pixels[iOutput++] = (byte) (v*255);
					}				
	
					break;
				}				
			}
		}		

		packedData = null;

		System.gc();
	}

	public byte[] getPixels()
	{	return pixels;
	}

	public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    /**
     * Lowers every nonzero byte by amount with byte arithmetic, so zero bytes stay zero; an amount
     * of zero returns at once.
     */
    public void darken(int amount)
    {
        if(amount==0) return;
        for(int i=0; i < pixels.length; i++)
        {
            if(pixels[i]!=0)
            {
                    pixels[i] -= amount;
            }
        }
    }
}
