/*
 * Holds no state or behaviour; GameScreen.init creates one instance.
 */
package baselib.pixelfilters;

public class PixelFilter
{
	public PixelFilter()
	{
	}

}
