/*
 * Builds an M3G transform that places a view at one point looking toward another. It forms an
 * orthonormal right, up and forward basis from the two points, inverts that rotation and combines
 * it with a translation. Both points are negated before the basis is formed.
 */
package unnamed;

import javax.microedition.m3g.Transform;

public final class ViewTransforms
{
	public static Transform buildViewTransform(Vec3 from, Vec3 to)
	{
		return buildTransform(-from.x, -from.y, -from.z, -to.x, -to.y, -to.z);
	}

	private static Transform buildTransform(float ex, float ey, float ez, float tx, float ty, float tz)
	{
		Plane3 forward = new Plane3(tx - ex, ty - ey, tz - ez);
		forward.normalize();
		Plane3 up = new Plane3();

		// When forward is straight up or down, the world Y axis would be parallel to it and the
		// cross product would vanish, so the X axis is used as the up hint instead.
		if (forward.x == 0.0F && forward.z == 0.0F)
		{
			up.setXYZ(-forward.y, 0.0F, 0.0F);
		}
		else {
			up.setXYZ(0.0F, 1.0F, 0.0F);
		}

		up.normalize();
		Plane3 right = new Plane3();
		right.setCross(up, forward);
		right.normalize();
		// Up is rebuilt from right and forward so the three axes are mutually perpendicular. It is
		// then negated to fix its sign.
		up.setCross(right, forward);
		up.normalize();
		up.scale(-1.0F);
		float[] matrix = Matrix4.identity();
		matrix[0] = right.x;
		matrix[1] = right.y;
		matrix[2] = right.z;
		matrix[4] = up.x;
		matrix[5] = up.y;
		matrix[6] = up.z;
		matrix[8] = forward.x;
		matrix[9] = forward.y;
		matrix[10] = forward.z;
		Transform rotation = new Transform();
		rotation.set(matrix);
		rotation.invert();
		Transform view = new Transform();
		view.setIdentity();
		// ex is already -from.x, so this translates by from itself, and the inverted rotation is
		// applied after it.
		view.postTranslate(-ex, -ey, -ez);
		view.postMultiply(rotation);
		return view;
	}
}
