/*
 * Keeps a fixed list of fourteen clubs ordered from the longest to the shortest and a cursor into
 * it. Input moves the cursor one step per key press, and a distance-based pick can set it
 * directly. The driver, which is category 0, is reachable only when the caller says the ball is on
 * the tee.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Selects the club to use.
 */
public final class ClubSelector {

    private Vector clubs;

    private int selectedIndex;
    /**
     * Starting true means a key already held at creation moves nothing until all keys are
     * released.
     */
    private boolean keyHeld;
    /**
     * Indexed by category, so every category passed to addClub must lie in 0 to 5.
     */
    private Image[] icons;

    /** Creates an empty club selector. */
    public ClubSelector() {
        clubs = new Vector();
        selectedIndex = 0;
        keyHeld = true;
        icons = new Image[6];
        icons[0] = Renderer.loadImage("/gamegui/clubicon/driver.png");
        icons[1] = Renderer.loadImage("/gamegui/clubicon/driver.png");
        icons[2] = Renderer.loadImage("/gamegui/clubicon/iron.png");
        icons[3] = Renderer.loadImage("/gamegui/clubicon/iron.png");
        icons[4] = Renderer.loadImage("/gamegui/clubicon/iron.png");
        icons[5] = Renderer.loadImage("/gamegui/clubicon/putter.png");
        addClub("DR", 360, 10, 0);
        addClub("3W", 290, 30, 1);
        addClub("5W", 250, 30, 1);
        addClub("2I", 220, 30, 2);
        addClub("3I", 200, 30, 2);
        addClub("4I", 170, 30, 2);
        addClub("5I", 160, 30, 2);
        addClub("6I", 150, 30, 2);
        addClub("7I", 140, 30, 2);
        addClub("8I", 125, 30, 2);
        addClub("9I", 110, 30, 2);
        addClub("PW",  70, 50, 3);
        addClub("SW",  50, 40, 4);
        addClub("PUTT",50, 0,  5);
    }

    private void addClub(String name, float distance, float margin,int category) {
        clubs.addElement(new ClubInfo(name, distance, margin, category, icons[category]));
    }

    /** Returns the selected club; category 3 selects the putter first. Does not update for input. */
    public final ClubInfo getClub(int category) {
        switch (category) {
        case 3:
            selectByName("PUTT");
            break;
        }
        return (ClubInfo)clubs.elementAt(selectedIndex);
    }

    /** Updates the club selection from input. The driver is skipped unless the ball is on the tee. */
    public final void update(boolean onTee) {
        int dir = 0;
        // Only one step per press, because keyHeld stays true until no key is down.
        if (!keyHeld) {
            if (Renderer.isUpPressed()) {
                dir = -1;
                keyHeld = true;
            }
            else if (Renderer.isDownPressed()) {
                dir = 1;
                keyHeld = true;
            }
        }
        move(dir, onTee);
        keyHeld = !Renderer.noKeysPressed();
    }

    /** Moves through the club list in the given direction. */
    public final void move(int dir, boolean onTee) {
        selectedIndex += dir;
        wrapIndex();
        // Skips the driver when moving off the tee, e.g. at 3W (1) going up lands on DR (0), then
        // steps to -1 and wraps to PUTT (13).
        if (((ClubInfo)clubs.elementAt(selectedIndex)).category == 0 && !onTee && dir != 0) {
            selectedIndex += dir;
        }
        wrapIndex();
    }

    /**
     * Handles an index at most one step outside the list.
     */
    private void wrapIndex() {
        if (selectedIndex < 0) selectedIndex = clubs.size() - 1;
        if (selectedIndex >= clubs.size()) selectedIndex = 0;
    }

    /** Selects the best club for the given setup. */
    public final void selectForDistance(float dist, boolean onGreen, boolean inBunker, boolean onTee) {
        if (onGreen) {
            selectByName("PUTT");
            return;
        }
        if (inBunker) {
            selectByName("SW");
            return;
        }
        if (dist < 70) {
            selectByName("PW");
            return;
        }
        // Scanning from the end leaves the last assignment at the first club shorter than dist, so
        // the result is the club just above it; e.g. dist 180 first beats 4I (170, index 5), which
        // selects 3I (index 4).
        for (int i=clubs.size()-1; i>=0; --i) {
            if (dist > ((ClubInfo)clubs.elementAt(i)).distance) {
                selectedIndex = i-1;
            }
        }
        // A dist above 360 beats DR at index 0, which gives -1, so the selection falls back to the
        // driver.
        if (selectedIndex < 0) selectedIndex = 0;
        if (!onTee && selectedIndex == indexOf("DR")) selectByName("3W");
    }

    private void selectByName(String name) {
        selectedIndex = indexOf(name);
    }

    private int indexOf(String s) {
        // Stays -1 when no club has the name.
        int index = -1;
        for (int i=0; i<clubs.size(); ++i) {
            if (((ClubInfo)clubs.elementAt(i)).name.equals(s)) {
                index = i;
                break;
            }
        }
        return index;
    }
}
