/*
 * Holds a mutable 2D float pair; the no-argument constructor gives the origin, and toString prints
 * "(x y)".
 */
package unnamed;

public final class Vector2
{
	public float	x;
	public float	y;

	public Vector2()
	{
		x = y = 0.0f;
	}

	public Vector2(float p_x, float p_y)
	{
		set(p_x, p_y);
	}

	public final void set(float p_x, float p_y)
	{
		x = p_x;
		y = p_y;
	}

	public final String toString()
	{
		return "(" + x + " " + y + ")";
	}
}
