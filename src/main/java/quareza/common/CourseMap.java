/*
 * Loads a hole's cell layout from a byte resource and draws it. The file gives origin, size and
 * bounds, then a cell count and each cell's tile coordinates; each cell also gets a random image
 * index. collectVisible turns each cell into a world position and flags whether it is farther than
 * 25 units from the ball. paint draws every cell at scaled screen coordinates, choosing the sprite
 * set by that flag, or a plain marker when zoomed out. center comes from the bounds plus a
 * fraction of the map size.
 */
package quareza.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import unnamed.HoleScreen;
import unnamed.MathUtil;
import unnamed.Point2;
import unnamed.RandomUtil;
import unnamed.Screen;
import unnamed.Vec3;
import unnamed.Vec32;
import unnamed.Vector2;

public class CourseMap {
	private Point2 mapSize;
	private Point2 mapOrigin;
	private Point2 holeBounds;
	private Point2[] cells;
	private boolean[] cellVisible;
	private int[] cellImage;
	private Sprite[] sprites;
	private Sprite[] altSprites;
	private Sprite marker;
	private HoleScreen mapData;

	private Vector visibleCells;

	public Vector getVisibleCells() {
		return visibleCells;
	}

	public float getTileSize() {
		return 8;
	}

	public float getMargin() {
		return 20;
	}

	private Vec32 center;

	public Vec32 getCenter() {
		return center;
	}

	public CourseMap(String src, HoleScreen mapData, Sprite[] sprites, Sprite marker, Sprite[] altSprites) {
		this.mapSize = new Point2();
		this.mapOrigin = new Point2();
		this.holeBounds = new Point2();
		this.center = new Vec32();
		this.mapData = mapData;
		try {
			InputStream is = getClass().getResourceAsStream(src);
			// Each read returns one byte from 0 to 255, and the order of reads fixes the file
			// layout.
			this.mapOrigin.set(is.read(), is.read());
			this.mapSize.set(is.read(), is.read());
			this.holeBounds.set(is.read(), is.read() - 1);
			// The count is a single byte, so a map holds at most 255 cells.
			int nCells = is.read();
			cells = new Point2[nCells];
			cellVisible = new boolean[nCells];
			cellImage = new int[cells.length];
			for (int i = 0; i < cells.length; i++) {
				cells[i] = new Point2(is.read(), is.read());
				// The absolute value of a remainder mod 4 is 0 to 3, so sprites and altSprites
				// both need at least four entries.
				cellImage[i] = MathUtil.abs(RandomUtil.nextRandom() % 4);
			}
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// With no ball, every cell is flagged visible and listed.
		visibleCells = collectVisible(null);

		this.sprites = sprites;
		this.marker = marker;
		this.altSprites = altSprites;

		Point2 centerPoint = new Point2();
		centerPoint.copy(getHoleBounds());
		// Dividing by 1.5625 is scaling by 0.64: a size of 50 adds 32 to the bounds point before
		// it is converted to world space.
		centerPoint.x += MathUtil.round(getMapSize().x / 1.5625f);
		centerPoint.y += MathUtil.round(getMapSize().y / 1.5625f);

		center.copyFrom(HoleScreen.toVec3(HoleScreen.screenToWorld(centerPoint, 32, 64)));
	}

	public void paint(Point2 screenPos, int scaleX, int scaleY, Graphics g, Sprite ball) {
		// At scale 4 or less, each cell is drawn as the marker at its scaled point, with no
		// centering and no ball window.
		final boolean drawMarker = scaleX <= 4;
		final boolean ballExists = ball != null;

		int sX = 0;
		int sY = 0;
		if (ballExists) {
			sX = ball.getX();
			sY = ball.getY();
		}

		final int screenHeight = Screen.getClipSize().y + 32;

		for (int i = 0; i < cellImage.length; ++i) {
			int imageId = cellImage[i];
			int drawX = (cells[i].x * scaleX) - screenPos.x;
			int drawY = (cells[i].y * scaleY) - screenPos.y;

			if (drawMarker) {
				marker.setPosition(drawX, drawY);
				marker.paint(g);
			} else {
				Sprite sprite = cellVisible[i] ? sprites[imageId] : altSprites[imageId];

				// Shifting by half the sprite size centers it on the cell's point.
				int px = drawX - (sprite.getWidth() >> 1);
				int py = drawY - (sprite.getHeight() >> 1);
				if (ballExists) {
					// Only draw cells near the ball
					boolean leftRight = MathUtil.clamp(px, sX - 64, sX + 64) == px;
					boolean upDown = MathUtil.clamp(py, sY - screenHeight, sY + screenHeight) == py;
					if (leftRight && upDown) {
						sprite.setPosition(px, py);
						sprite.paint(g);
					}
				}

				else {
					sprite.setPosition(px, py);
					sprite.paint(g);
				}
			}
		}

	}

	public Point2 getMapSize() {
		return mapSize;
	}

	public Point2 getHoleBounds() {
		return holeBounds;
	}

	public Point2 getMapOrigin() {
		return mapOrigin;
	}

	public void refreshVisible(Vec32 ballPos) {
		visibleCells = collectVisible(ballPos);
	}

	private Vector collectVisible(Vec32 ballPos) {
		Vector returned = new Vector();

		final float visibleRadius = 25f;

		for (int i = 0; i < cells.length; i++) {
			final Point2 tilePos = cells[i];
			Vector2 cellPos = HoleScreen.screenToWorld(tilePos, 32, 64);
			Vec32 cellPos3d = new Vec32(cellPos.x, 0f, cellPos.y);

			if (ballPos == null) {
				cellVisible[i] = true;
				returned.addElement(cellPos3d);
				continue;
			}

			Vec3 tmp = new Vec3(cellPos3d);
			tmp.subtract(ballPos);
			// True means farther than 25 units; cells closer than that are flagged false and
			// painted from altSprites.
			boolean isVisible = tmp.length() > visibleRadius;

			if (isVisible) {
				returned.addElement(cellPos3d);
				cellVisible[i] = true;
			} else {
				cellVisible[i] = false;
			}
		}

		return returned;
	}

	public Vec32 getCornerPoint() {
		// Shifting by 4 multiplies by 16: a size of 10 gives 160 - 64 = 96 on that axis.
		Vec32 rc = new Vec32((mapSize.x << 4) - 64, 0, (mapSize.y << 4) - 64);
		return rc;
	}

}
