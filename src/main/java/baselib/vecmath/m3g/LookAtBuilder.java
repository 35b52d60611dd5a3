/*
 * Builds an M3G Transform for a camera at one point facing another. lookAt negates both points
 * before buildLookAt, which derives an orthonormal side, up and forward basis, inverts it, and
 * puts a translation by the negated eye in front of it.
 */
package baselib.vecmath.m3g;

import baselib.vecmath.Tuple3;
import baselib.vecmath.Vector3;
import unnamed.Matrix4;

import javax.microedition.m3g.Transform;

public class LookAtBuilder {
	
	/** 
	 * Builds a lookAt transform 
	 * @param pos
	 * @param target
	 * @return
	 */
	public static Transform lookAt(Tuple3 pos, Tuple3 target) {
		return buildLookAt(-pos.x, -pos.y, -pos.z, -target.x, -target.y, -target.z, true);
	}
	
	static Transform buildLookAt(float eyeX, float eyeY, float eyeZ, float dstX, float dstY, float dstZ, boolean flipY) {
		Vector3 dir = new Vector3(dstX-eyeX, dstY-eyeY, dstZ-eyeZ);
		dir.normalize();
		Vector3 up = new Vector3();
		
		// Check for gimbal lock
		if(dir.x == 0 && dir.z == 0) { // view matrix with gimbal lock, compensate
			  // Facing straight up or down, (0,1,0) is parallel to dir and the cross product would
			  // vanish, so the X axis signed by -dir.y is used instead.
			  up.set(-dir.y,0,0);
		} else {
		  up.set(0,1,0);
		}
		
		up.normalize();
		
		
		Vector3 side = new Vector3();
		side.cross(up, dir);
		side.normalize();
		
		up.cross(side, dir);
		up.normalize();
		
		up.scale(-1f);
		
		float m[] = Matrix4.identity();
		m[0] = side.x; m[1] = side.y; m[2] = side.z;
		m[4] = up.x; m[5] = up.y; m[6] = up.z;
		m[8] = dir.x; m[9] = dir.y; m[10] = dir.z;
		
		Transform t = new Transform();
		t.set(m);
		t.invert();
		
		// Do translate
		Transform rc = new Transform();
		rc.setIdentity();
		rc.postTranslate(-eyeX, -eyeY, -eyeZ);
		rc.postMultiply(t);
		return rc;
	}
}
