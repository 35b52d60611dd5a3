package quareza.game.full.scene;

import javax.microedition.m3g.Transform;

// A shared transform that is reset to identity on every request.

class IdentityTransforms
{
    private static Transform identity = new Transform();

    /**
     * Every call resets and returns the same instance. Don't hold it across calls.
     */
    public static Transform getIdentity()
    {
      identity.setIdentity();
      return identity;
    }
}
