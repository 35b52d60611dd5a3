/*
 * Reads a packed image stream and unpacks it to one byte per pixel for use as alpha data. The
 * header holds four ints: width, height, bits per pixel and a count of shorts. That many shorts
 * follow, and the constructor decodes them at once, then drops the packed form. darken can then
 * lower every non-zero pixel by a fixed amount.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

final class PackedImageData
{
    int width;
    int height;
    private int bitsPerPixel;
    private short packedData[];
    byte pixels[];

    public PackedImageData(InputStream inputstream)
        throws IOException
    {
        DataInputStream datainputstream = new DataInputStream(inputstream);
        width = datainputstream.readInt();
        height = datainputstream.readInt();
        bitsPerPixel = datainputstream.readInt();
        int i = datainputstream.readInt();
        packedData = new short[i];
        for(int j = 0; j < i; j++)
            packedData[j] = datainputstream.readShort();

        datainputstream.close();
        // Runs only after the header and every short have been read, because decoding depends on
        // all of them.
        decodePixels();
    }

  private void decodePixels()
    {
        pixels = new byte[width * height];
        int i = 0;
        int j = 0;
        for(int k = 0; k < pixels.length;)
            switch(bitsPerPixel)
            {
            case 2:
            case 3:
            case 6:
            case 7:
            default:
                break;

            // 1 bit per pixel: 16 pixels per short, most significant bit first. A set bit becomes
            // 0xFF and a clear bit becomes 0.
            case 1:
                short s2 = packedData[j++];
                for(int k3 = 15; k3 >= 0; k3--)
                    pixels[k++] = (byte)((s2 >> k3 & 1) * 255);

                break;

            // 4 bits per pixel: each nibble, from the high one down, is moved into the top of a
            // byte. For 0xABCD this gives 0xA0, 0xB0, 0xC0, 0xD0.
            case 4:
                short s1 = packedData[j++];
                pixels[k++] = (byte)((s1 >> 12) << 4);
                pixels[k++] = (byte)((s1 >> 8) << 4);
                pixels[k++] = (byte)((s1 >> 4) << 4);
                pixels[k++] = (byte)(s1 << 4);
                break;

            // 5 bits per pixel: three fields from bits 14-10, 9-5 and 4-0, each shifted up by 3,
            // so 0x1F becomes 0xF8. For 10 pixels, the fourth short writes pixel 9, and the store
            // to pixel 10 throws after k has become 11. The catch swallows this, and the loop
            // ends.
            case 5:
                try
                {
            		short s = packedData[j++];
                    pixels[k++] = (byte)((s >> 10) << 3);
                    pixels[k++] = (byte)((s >> 5) << 3);
                    pixels[k++] = (byte)(s << 3);
                }
                catch(ArrayIndexOutOfBoundsException e){}
                break;

            // 8 bits per pixel: two pixels per short, high byte first.
            case 8:
                short s = packedData[j++];
                pixels[k++] = (byte)(s >> 8);
                pixels[k++] = (byte)s;
                break;
            }

        packedData = null;
        System.gc();
    }

   /**
    * Subtracts i from each non-zero pixel using byte arithmetic, so it wraps: 16 minus 32 gives
    * -16, which is 240 unsigned. Zero pixels stay zero.
    */
   public final void darken(int i)
    {
        if(i == 0)
            return;
        for(int j = 0; j < pixels.length; j++)
        {
            if(pixels[j] != 0)
                pixels[j] -= i;
        }

    }
}
