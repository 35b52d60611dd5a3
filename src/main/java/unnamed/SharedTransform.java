package unnamed;

import javax.microedition.m3g.Transform;

/**
 * @class   SharedTransform
 * @brief   A single shared 3D transform (Java M3G {@link Transform} object)
 *          that is reset to identity on each access.
 */
public final class SharedTransform {

   /**
     * The shared transform instance.
     */
    private static Transform identityTransform = new Transform();

    /**
     * Resets the shared transform to identity and returns it.
    * 
    * @return the shared transform instance, not a copy
     */
    public static Transform getIdentityTransform() {
        // Every call resets the same instance, so a result kept from an earlier call is wiped.
        identityTransform.setIdentity();
        return identityTransform;
    }
}
