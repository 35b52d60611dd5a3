/*
 * The program's text table: every text the menus and the round show, looked up by id. Texts may
 * hold numbered placeholders {0}, {1}, ... that get(id, args) and format(id, args) fill in.
 */
package unnamed;

/**
 * Text table indexed by message id.
 */
public final class Messages {

	private static final String[] texts = {
		/* 0 */ "OK",
		// Id 1 is a flag: "1" turns on the right-to-left layout.
		/* 1 */ "0",
		/* 2 */ "Starting a new game overwrites your saved game. Continue?",
		/* 3 */ "Exit",
		/* 4 */ "More games",
		/* 5 */ "Yes",
		/* 6 */ "Play",
		/* 7 */ "New game",
		/* 8 */ "How to play",
		/* 9 */ "Help",
		/* 10 */ "High scores",
		/* 11 */ "Leaderboard",
		/* 12 */ "Exit",
		/* 13 */ "Saving failed",
		/* 14 */ "Resume",
		/* 15 */ "Cancel",
		/* 16 */ "Back",
		/* 17 */ "Single hole",
		/* 18 */ "Select course",
		/* 19 */ "18 holes",
		/* 20 */ "Front 9",
		/* 21 */ "Back 9",
		/* 22 */ "4 players",
		/* 23 */ "3 players",
		/* 24 */ "2 players",
		/* 25 */ "1 player",
		/* 26 */ "Golf Tour",
		/* 27 */ "{0} yards",
		/* 28 */ "Ball in the water",
		/* 29 */ "Triple bogey",
		/* 30 */ "Penalty stroke",
		/* 31 */ "Press fire to continue",
		/* 32 */ "Scorecard",
		/* 33 */ "Quadruple bogey",
		/* 34 */ "Par",
		/* 35 */ "Out of bounds",
		/* 36 */ "Hole in one!",
		/* 37 */ "Course 2",
		/* 38 */ "Course 1",
		/* 39 */ "Hole {0}",
		/* 40 */ "Stroke {0}",
		/* 41 */ "Par {0}",
		/* 42 */ "{0} mph",
		/* 43 */ "{0} yd",
		/* 44 */ "{0} ft",
		/* 45 */ "{0} feet",
		/* 46 */ "Eagle",
		/* 47 */ "Albatross",
		/* 48 */ "Double bogey",
		/* 49 */ "Bogey",
		/* 50 */ "Birdie",
		/* 51 */ "Over par",
		/* 52 */ "Triple bogey",
		/* 53 */ "Quadruple bogey",
		/* 54 */ "Par",
		/* 55 */ "Hole in one",
		/* 56 */ "Eagle",
		/* 57 */ "Albatross",
		/* 58 */ "Double bogey",
		/* 59 */ "Par {0}, best {1}",
		/* 60 */ "Hole {0}: {1} strokes",
		/* 61 */ "Bogey",
		/* 62 */ "Birdie",
		/* 63 */ "Over par",
		/* 64 */ "Hole {0}",
		/* 65 */ "{0}. {1} {2}",
		/* 66 */ "High scores",
		/* 67 */ "Select hole",
		/* 68 */ "Player {0} name",
		/* 69 */ "Player {0}",
		/* 70 */ "Player names",
		/* 71 */ "Course 2",
		/* 72 */ "Course 1",
		/* 73 */ "Course 2",
		/* 74 */ "Course 1",
		/* 75 */ "Aim with {0} and {1}. Press {2} to start the swing and {3} again to set the power. "
			+ "Change club with {4} and {5}. {6} shows the shot plan view and {7} the view from above."
	};

	private Messages() {
	}

	/** The text for an id, placeholders left as they are; an unknown id gives an empty string. */
	public static String get(int id) {
		if (id < 0 || id >= texts.length) {
			return "";
		}
		return texts[id];
	}

	public static String getMessage(int id) {
		return get(id);
	}

	/** The text for an id with each placeholder {i} replaced by args[i]. */
	public static String get(int id, String[] args) {
		String text = get(id);
		StringBuffer out = new StringBuffer();
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			int end = text.indexOf('}', i);
			if (c == '{' && end > i + 1) {
				int n = -1;
				try {
					n = Integer.parseInt(text.substring(i + 1, end));
				}
				catch (NumberFormatException e) {
				}
				if (n >= 0 && args != null && n < args.length) {
					out.append(args[n]);
					i = end + 1;
					continue;
				}
			}
			out.append(c);
			i++;
		}
		return out.toString();
	}

	public static String format(int id, String[] args) {
		return get(id, args);
	}

	// The same lookups under the names the other versions' text caches and menus call.

	public static String getString(int id) {
		return get(id);
	}

	public static String getText(int id) {
		return get(id);
	}

	public static String getText(int id, String[] args) {
		return get(id, args);
	}

	public static String formatText(int id, String[] args) {
		return get(id, args);
	}
}
