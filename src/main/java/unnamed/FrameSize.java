/*
 * Holds a frame's width, height, margin and header height as public fields, which the constructor
 * sets to fixed values.
 */
package unnamed;

public final class FrameSize
{
	public int	margin;
	public int	headerHeight;
	public int	width;
	public int	height;

	public FrameSize(int p_width, int p_height, int p_margin, int p_headerHeight)
	{
		margin = 4;
		headerHeight = 20;
		width = 120;
		height = 120;
	}
}
