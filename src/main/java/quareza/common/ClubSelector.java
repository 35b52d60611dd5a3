/*
 * Keeps fourteen clubs in a fixed order, from the longest carry down to the putter, and an index
 * to the current one. updateSelection steps that index with the up and down keys, wrapping at both
 * ends and skipping the driver off the tee. chooseByDistance sets the index from the lie and the
 * distance to the target. getClubForSituation reads the index, forcing the putter for situation 3.
 * The keyHeld flag is shared across frames so that one press moves one step.
 */
package quareza.common;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import unnamed.Screen;

/**
 * Club selection and distance-based recommendations.
 *
 *
 * Rendering/control writes:
 * - index
 * - keyHeld
 */
public final class ClubSelector {
	private Vector clubs;
	private int index;
	private boolean keyHeld;

	private Image[] clubIcons;

	public ClubSelector() {
		clubs = new Vector();
		index = 0;
		// Starting true means a key already down when the selector is built does not move the
		// selection until it is released.
		keyHeld = true;

		// Indexed by club type 0 to 5; addClub reads clubIcons[type], so these must load before
		// any club is added.
		clubIcons = new Image[6];
		clubIcons[0] = Screen.loadImage("/gamegui/clubicon/driver.png");
		clubIcons[1] = Screen.loadImage("/gamegui/clubicon/driver.png");
		clubIcons[2] = Screen.loadImage("/gamegui/clubicon/iron.png");
		clubIcons[3] = Screen.loadImage("/gamegui/clubicon/iron.png");
		clubIcons[4] = Screen.loadImage("/gamegui/clubicon/iron.png");
		clubIcons[5] = Screen.loadImage("/gamegui/clubicon/putter.png");

		// The order matters: carries descend down the list, and the scan in chooseByDistance
		// relies on that to find the shortest club that reaches.
		addClub("DR", 360f, 10f, 0);
		addClub("3W", 290f, 30f, 1);
		addClub("5W", 250f, 30f, 1);
		addClub("2I", 220f, 30f, 2);
		addClub("3I", 200f, 30f, 2);
		addClub("4I", 170f, 30f, 2);
		addClub("5I", 160f, 30f, 2);
		addClub("6I", 150f, 30f, 2);
		addClub("7I", 140f, 30f, 2);
		addClub("8I", 125f, 30f, 2);
		addClub("9I", 110f, 30f, 2);
		addClub("PW", 70f, 50f, 3);
		addClub("SW", 50f, 40f, 4);
		addClub("PUTT", 50f, 0f, 5);
	}

	private void addClub(String name, float maxDist, float maxRunDist, int type) {
		Club club = new Club(name, maxDist, maxRunDist, type, clubIcons[type]);
		clubs.addElement(club);
	}

	public final Club getClubForSituation(int situation) {
		switch (situation) {
		case 3:
			selectByName("PUTT");
			break;
		default:
			break;
		}

		return (Club) clubs.elementAt(index);
	}

	public final void updateSelection(boolean onTee) {
		int direction = 0;
		if (!keyHeld) {
			// keyHeld is true while a key is still held from the last move, so each press
			// steps once.
			if (Screen.isUpPressed()) {
				keyHeld = true;
				direction = -1;
			} else if (Screen.isDownPressed()) {
				keyHeld = true;
				direction = 1;
			}
		}

		index += direction;
		wrapIndex();

		Club club = (Club) clubs.elementAt(index);
		boolean isDriver = club.getType() == 0;

		// Skip the driver when it is not allowed
		if (isDriver && !onTee && direction != 0) {
			index += direction;
		}

		wrapIndex();

		// Set last, so it stays true until every key is released.
		keyHeld = !Screen.isNoKeyPressed();
	}

	private void wrapIndex() {
		if (index < 0) {
			index = clubs.size() - 1;
		}
		if (index >= clubs.size()) {
			index = 0;
		}
	}

	public final void chooseByDistance(float distance, boolean onGreen, boolean inSand, boolean onTee) {
		if (onGreen) {
			selectByName("PUTT");
			return;
		}

		if (inSand) {
			selectByName("SW");
			return;
		}

		if (distance < 70f) {
			selectByName("PW");
			return;
		}

		// Each club whose carry is below the distance sets the index to the club before it, and
		// the lowest such i is assigned last. For 155, 6I (150, i=7) is the lowest match, giving
		// 5I (160).
		for (int i = clubs.size() - 1; i >= 0; i--) {
			Club club = (Club) clubs.elementAt(i);
			if (distance > club.getCarry()) {
				index = i - 1;
			}
		}

		// A distance beyond the driver's 360 matches at i=0 and leaves -1.
		if (index < 0) {
			index = 0;
		}

		if (!onTee && index == indexOfClub("DR")) {
			selectByName("3W");
		}
	}

	private void selectByName(String name) {
		index = indexOfClub(name);
	}

	/**
	 * Returns -1 for a name not in the list.
	 */
	private int indexOfClub(String name) {
		int result = -1;

		for (int i = 0; i < clubs.size(); i++) {
			Club club = (Club) clubs.elementAt(i);
			if (club.getName().equals(name)) {
				result = i;
				break;
			}
		}

		return result;
	}
}
