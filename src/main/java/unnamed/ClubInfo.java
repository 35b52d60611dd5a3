/*
 * Holds the name, distance, margin, category and icon of one club, with the category choosing the
 * icon and how the selector treats the club.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A basic info item for a selectable club.
 */
public final class ClubInfo {

    public String name;
    public float distance;
    public float margin;
    public int category;
    public Image icon;

    public ClubInfo(String name, float distance, float margin, int category, Image icon) {
        this.name = name;
        this.distance = distance;
        this.margin = margin;
        this.category = category;
        this.icon = icon;
    }

}
