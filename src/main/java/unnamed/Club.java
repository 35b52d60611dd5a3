/*
 * Holds one club's name, distance, spread, type and icon, and picks a shot distance: either the
 * fixed distance, or for club type 5 a stepped value taken from the distance to the hole.
 */
package unnamed;

import javax.microedition.lcdui.Image;

// Description:
// A golf club with its display name, distance, spread, club type and icon.
public final class Club {

    public String name;
    public float distance;
    public float spread;
    public int clubType;
    public Image icon;

    public Club(String name, float distance, float spread, int clubType, Image icon) {
        this.name = name;
        this.distance = distance;
        this.spread = spread;
        this.clubType = clubType;
        this.icon = icon;
    }

    /**
     * For type 5 the result comes from the first band whose bound exceeds the distance, so 12 m
     * gives 25. At 30 m or more, or NaN, it gives 50.
     */
    public final float distanceFor(float distanceToHole) {
        if (clubType != 5) {
            return this.distance;
        }
        //<editor-fold defaultstate="collapsed">
        float d = distanceToHole;
        if (d < 3.0f) {
            return 5.0f;
        }
        if (d < 5.0f) {
            return 10.0f;
        }
        if (d < 10.0f) {
            return 15.0f;
        }
        if (d < 20.0f) {
            return 25.0f;
        }
        if (d < 25.0f) {
            return 30.0f;
        }
        if (d < 30.0f) {
            return 40.0f;
        }
        return 50.0f;
        //</editor-fold>
    }
}
