/*
 * Loads a set of sprite coordinates from a byte resource and draws them as scenery, either as a
 * single marker image at close zoom or as near or far images otherwise. The constructor reads
 * origin, view size, bounds and per-sprite coordinates, fixes each sprite's image index, and
 * derives a world position from the bounds. collectVisible sets the shared nearFlags array, which
 * paint later reads to choose between nearSprites and farSprites. Until updateVisibility is
 * called, every sprite counts as near.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public class SpriteField implements Renderable {
	private Point2 viewSize = new Point2();
	private Point2 origin = new Point2();
	private Point2 bounds = new Point2();
	private Point2[] positions;
	private boolean[] nearFlags;
	private int[] imageIndices;
	private Sprite[] nearSprites;
	private Sprite[] farSprites;
	private Sprite marker;
	private Vec3 position = new Vec3();
	private HoleScreen map;
	private Vector visible;

	public SpriteField(String path, HoleScreen map, Sprite[] nearSprites, Sprite marker, Sprite[] farSprites) {
		this.map = map;
		try {
			// Resource layout: origin, view size, bounds, sprite count, then one coordinate pair per sprite
			InputStream stream = getClass().getResourceAsStream(path);
			origin.set(stream.read(), stream.read());
			viewSize.set(stream.read(), stream.read());
			// The bounds y value is stored as one less than the byte read.
			bounds.set(stream.read(), stream.read() - 1);
			int count = stream.read();
			positions = new Point2[count];
			nearFlags = new boolean[count];
			imageIndices = new int[count];
			for (int i = 0; i < positions.length; i++) {
				positions[i] = new Point2(stream.read(), stream.read());
				// Each sprite's image index is chosen once here from a random value modulo 4 and
				// never changes afterwards.
				imageIndices[i] = MathUtil.toIndex(RandomSource.nextInt() % 4);
			}
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// This must run after positions and nearFlags are allocated, because collectVisible
		// indexes both arrays.
		visible = collectAll();
		this.nearSprites = nearSprites;
		this.marker = marker;
		this.farSprites = farSprites;
		Point2 screenPosition = new Point2();
		screenPosition.copy(getBounds());
		// The world position is taken from a screen point offset from the bounds by the view size
		// divided by 1.5625.
		screenPosition.x += MathUtil.toPixels(getViewSize().x / 1.5625F);
		screenPosition.y += MathUtil.toPixels(getViewSize().y / 1.5625F);
		position.copy(this.map.fromVec2(this.map.screenToWorld(screenPosition, 32, 64)));
	}

	@Override
	public void paint(Point2 viewPosition, final int zoomFactor, int mapZoomFactor, Graphics g, Sprite controlledUnit) {
		// At zoomFactor 4 or lower, every sprite is drawn as the marker and nearFlags is ignored.
		boolean paintMarkers = zoomFactor <= 4;
		boolean hasControlledUnit = controlledUnit != null;
		int controlledUnitX = 0;
		int controlledUnitY = 0;
		if (hasControlledUnit) {
			controlledUnitX = controlledUnit.getX();
			controlledUnitY = controlledUnit.getY();
		}
		// The vertical culling half-window around the controlled unit is the clip height plus 32.
		final int clipY = GameScreen2.getClipSize().y + 32;
		for (int i = 0; i < imageIndices.length; i++) {
			int imageIndex = imageIndices[i];
			// x is scaled by zoomFactor and y by mapZoomFactor, so the two axes can scale
			// differently.
			int x = positions[i].x * zoomFactor - viewPosition.x;
			int y = positions[i].y * mapZoomFactor - viewPosition.y;
			if (paintMarkers) {
				marker.setPosition(x, y);
				marker.paint(g);
			} else {
				Sprite image;
				if (nearFlags[i]) {
					image = nearSprites[imageIndex];
				} else {
					image = farSprites[imageIndex];
				}
				// This centres the image on the point. For example, a 20-pixel-wide image is
				// shifted left by 10.
				x -= image.getWidth() >> 1;
				y -= image.getHeight() >> 1;
				if (!hasControlledUnit) {
					image.setPosition(x, y);
					image.paint(g);
				} else {
					// When a unit is controlled, only sprites within 64 pixels horizontally and
					// clipY vertically of it are drawn.
					boolean inRangeX = MathUtil.inRange(x, controlledUnitX - 64, controlledUnitX + 64);
					boolean inRangeY = MathUtil.inRange(y, controlledUnitY - clipY, controlledUnitY + clipY);
					if (inRangeX && inRangeY) {
						image.setPosition(x, y);
						image.paint(g);
					}
				}
			}
		}
	}

	@Override
	public Point2 getViewSize() {
		return viewSize;
	}

	public Point2 getBounds() {
		return bounds;
	}

	@Override
	public Point2 getOrigin() {
		return origin;
	}

	@Override
	public int getLayer() {
		return 1;
	}

	@Override
	public Vector getVisibleItems(int depth) {
		return visible;
	}

	@Override
	public float getSpacing(int depth) {
		return 8.0F;
	}

	@Override
	public float getRadius(int depth) {
		return 20.0F;
	}

	@Override
	public Vec3 getPosition() {
		return position;
	}

	@Override
	public void updateVisibility(Vec3 seekerPosition) {
		visible = collectVisible(seekerPosition);
	}

	private Vector collectAll() {
		return collectVisible(null);
	}

	private Vector collectVisible(Vec3 seekerPosition) {
		Vector result = new Vector();
		float radius = 25.0F;
		for (int i = 0; i < positions.length; i++) {
			Point2 spriteCoordinate = positions[i];
			Cell spriteCell = map.screenToWorld(spriteCoordinate, 32, 64);
			Vec3 spritePosition = new Vec3(spriteCell.x, 0, spriteCell.y);
			// A null seeker marks every sprite near and returns all of them.
			if (seekerPosition == null) {
				nearFlags[i] = true;
				result.addElement(spritePosition);
			} else if (isInRange(spritePosition, seekerPosition, radius)) {
				result.addElement(spritePosition);
				nearFlags[i] = true;
			} else {
				nearFlags[i] = false;
			}
		}
		return result;
	}

	private boolean isInRange(Vec3 local, Vec3 remote, float range) {
		DistanceCheck distanceCheck = new DistanceCheck(local);
		distanceCheck.setOther(remote);
		return distanceCheck.distance() < range;
	}

	@Override
	public Vec3 getSpawnPosition() {
		// For example, a view size x of 10 gives 10 × 16 − 64 = 96.
		float x = viewSize.x * 16 - 64;
		float z = viewSize.y * 16 - 64;
		return new Vec3(x, 0, z);
	}
}
