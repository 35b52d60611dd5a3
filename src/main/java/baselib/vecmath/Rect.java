package baselib.vecmath;

/**
 * Plain integer holder; the constructor stores its four values unchanged.
 */
public class Rect {
	public int x;
	public int y;
	public int width;
	public int height;
	
	
	/**
	 * Constructor
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	public  Rect(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
