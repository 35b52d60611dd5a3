/*
 * Shares one Transform, reset to identity on every call; callers must not keep it across calls.
 */
package unnamed;

import javax.microedition.m3g.Transform;

final class IdentityTransform
{

    private static Transform identity = new Transform();

    public static Transform getIdentity()
    {
        identity.setIdentity();
        return identity;
    }

}
