/*
 * Builds an M3G Transform that places a camera at eye, facing target. makeLookAt forms an
 * orthonormal basis from the viewing direction, writes it as the rows of a rotation, inverts that
 * rotation, and combines it with a translation to the eye. The constructors hold no state.
 */
package unnamed;

import javax.microedition.m3g.Transform;

/**
 * Static helper for constructing camera view matrices.
 */
public final class ViewMatrix {

  public ViewMatrix(byte marker) {
  }

  public ViewMatrix() {
  }

  /**
   * Build a look-at transform from eye to target.
   *
   * @param eye camera position
   * @param target look-at target
   * @return transform with the view matrix
   */
  public static Transform makeLookAt(Vector3 eye, Vector3 target) {
    float eyeX = -eye.x;
    float eyeY = -eye.y;
    float eyeZ = -eye.z;
    float targetX = -target.x;
    float targetY = -target.y;
    float targetZ = -target.z;

    // Forward axis (from target towards eye)
    UnitVector forward = new UnitVector(
        targetX - eyeX, targetY - eyeY, targetZ - eyeZ);
    forward.normalize();

    // Compute an up vector that isn't parallel to forward
    UnitVector up = new UnitVector();
    // When looking straight up or down, world up would be parallel to forward, so a horizontal
    // fallback is used. For forward (0, -1, 0), up becomes (1, 0, 0).
    if (forward.x == 0.0F && forward.z == 0.0F) {
      up.set(-forward.y, 0.0F, 0.0F);
    } else {
      up.set(0.0F, 1.0F, 0.0F);
    }
    up.normalize();

    // Right vector: cross(up, forward)
    UnitVector right = new UnitVector();
    right.setCross(up, forward);
    right.normalize();

    // Recompute up: cross(right, forward)
    up.setCross(right, forward);
    up.normalize();
    // cross(right, forward) points opposite the original up, so scaling by -1 restores its
    // direction.
    up.scale(-1.0F);

    // Build the rotation matrix from right, up, forward
    float[] matrix = Matrix4.identity();
    matrix[0] = right.x;   // row 0
    matrix[1] = right.y;
    matrix[2] = right.z;
    matrix[4] = up.x;      // row 1
    matrix[5] = up.y;
    matrix[6] = up.z;
    matrix[8] = forward.x; // row 2
    matrix[9] = forward.y;
    matrix[10] = forward.z;

    // Invert to convert world-to-view transform
    Transform rotation = new Transform();
    rotation.set(matrix);
    // The rows form a world-to-view rotation; inverting it gives the camera's orientation in world
    // space.
    rotation.invert();

    // Translate by the eye position, then apply rotation
    Transform translation = new Transform();
    translation.setIdentity();
    // -eyeX equals eye.x, so this moves to the eye. postMultiply then applies the rotation after
    // the translation.
    translation.postTranslate(-eyeX, -eyeY, -eyeZ);
    translation.postMultiply(rotation);

    return translation;
  }
}
