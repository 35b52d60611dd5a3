/*
 * Reads a texture stream made of width, height, a format code, a count and that many 16-bit
 * values, then immediately unpacks the values into one byte per output slot. Each format code
 * selects how many bytes one 16-bit value expands to: sixteen, three, two or four. The unpacked
 * pixels replace rawPixels, which is dropped after decoding. darken then lowers every non-zero
 * byte in place.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class TextureDecoder
{
    public int width;
    public int height;
    public int format;
    public short[] rawPixels;
    public byte[] pixels;
    
    public TextureDecoder(final InputStream in)
        throws IOException
    {
        final DataInputStream dataIn = new DataInputStream(in);
        width = dataIn.readInt();
        height = dataIn.readInt();
        format = dataIn.readInt();
        
        final int count = dataIn.readInt();
        // All four header fields and the count are 32-bit ints read in stream order; the values
        // that follow are signed 16-bit shorts.
        rawPixels = new short[count];
        
        for (int i = 0; i < count; i++)
            rawPixels[i] = dataIn.readShort();
        
        dataIn.close();
        decode();
    }
    
    private void decode()
    {
        // The output holds width times height bytes, no matter how many bytes each pixel slot
        // takes in a given format.
        pixels = new byte[width * height];
        
        int rawIndex = 0;
        int pixelIndex = 0;
        
        int b = 0;
        short rawValue;
        
        while (pixelIndex < pixels.length)
        {
            switch (format)
            {
            case 1:
                rawValue = rawPixels[rawIndex++];
                
                for (b = 15; b >= 0; b--)
                    pixels[pixelIndex++] = (byte)(((rawValue >> b) & 0x1) * 255);
                break;
            
            case 5:
                try
                {
                    rawValue = rawPixels[rawIndex++];
                    
                    // Three 5-bit fields taken from bits 10 to 14, 5 to 9 and 0 to 4, each shifted
                    // into the top of a byte. A value of 0x7FFF gives 248, 248, 248.
                    pixels[pixelIndex++] = (byte)(((rawValue >> 10) << 3) & 0xff);
                    pixels[pixelIndex++] = (byte)(((rawValue >> 5) << 3) & 0xff);
                    pixels[pixelIndex++] = (byte)(((rawValue >> 0) << 3) & 0xff);
                }
                catch (ArrayIndexOutOfBoundsException e)
                {
                    // an overrun at the end of the data is ignored
                }
                break;
                
            case 8:
                rawValue = rawPixels[rawIndex++];
                
                // Splits the value into its high byte and then its low byte.
                pixels[pixelIndex++] = (byte)((rawValue >> 8) & 0xff);
                pixels[pixelIndex++] = (byte)((rawValue >> 0) & 0xff);
                break;
                
            case 4:
                rawValue = rawPixels[rawIndex++];
                
                // Four 4-bit fields, highest first, each moved to the top of a byte: a field of
                // 0xF becomes 0xF0.
                pixels[pixelIndex++] = (byte)(((rawValue >> 12) << 4) & 0xff);
                pixels[pixelIndex++] = (byte)(((rawValue >> 8)  << 4) & 0xff);
                pixels[pixelIndex++] = (byte)(((rawValue >> 4)  << 4) & 0xff);
                pixels[pixelIndex++] = (byte)(((rawValue)       << 4) & 0xff);
                break;
            }
        }
        
        rawPixels = null;
        System.gc();
    }
    
    public final void darken(int amount)
    {
        if (amount == 0)
            return;
        
        for (int i = 0; i < pixels.length; i++)
        {
            // Zero bytes are skipped, so fully dark slots stay at 0.
            if (pixels[i] != 0)
                pixels[i] -= amount;
        }
    }
}
