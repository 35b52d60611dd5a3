/*
 * Static memo tables in front of Messages. getText caches each id's text forever. getFormatted
 * caches by id alone, so later calls with the same id return the first formatted result whatever
 * the argument, until clearFormatCache drops that table. formatNumbered skips the cache and
 * formats every time. The class also holds public static enabled, scale and angleTable fields that
 * nothing here reads.
 */
package quareza.common;

import java.util.Hashtable;

import unnamed.Messages;

/**
 * Cache Messages results to reduce runtime lookups.
 */
public final class TextCache {
	public static boolean enabled = false;
	public static float scale = 1f;
	/**
	 * Descending floats from 180 down to 0, with 120, 90 and 60 among them; no method in this
	 * class reads it.
	 */
	public static final float[] angleTable = { 180f, 168.52165f, 163.73979f, 160.05156f, 156.92609f, 154.15807f,
			151.64236f, 149.31659f, 147.14012f, 145.0848f, 143.1301f, 141.26057f, 139.4642f, 137.73141f, 136.05447f,
			134.427f, 132.84364f, 131.29987f, 129.79182f, 128.31613f, 126.869896f, 125.45055f, 124.0558f, 122.68364f,
			121.33225f, 120f, 118.6854f, 117.38711f, 116.10388f, 114.83459f, 113.57818f, 112.33368f, 111.1002f,
			109.87688f, 108.662926f, 107.4576f, 106.26021f, 105.07006f, 103.88654f, 102.70903f, 101.53696f, 100.36976f,
			99.206894f, 98.047844f, 96.892105f, 95.739174f, 94.58856f, 93.43981f, 92.29244f, 91.14599f, 90f, 88.85401f,
			87.70756f, 86.56019f, 85.41144f, 84.260826f, 83.107895f, 81.952156f, 80.793106f, 79.63024f, 78.46304f,
			77.29097f, 76.11346f, 74.92994f, 73.73979f, 72.5424f, 71.337074f, 70.12312f, 68.8998f, 67.66632f, 66.42182f,
			65.16541f, 63.89612f, 62.612892f, 61.314598f, 60f, 58.667747f, 57.31636f, 55.944202f, 54.549458f, 53.130104f,
			51.683865f, 50.20818f, 48.700127f, 47.156357f, 45.572994f, 43.94552f, 42.268585f, 40.5358f, 38.739426f,
			36.869896f, 34.915207f, 32.85988f, 30.683416f, 28.357637f, 25.841932f, 23.073917f, 19.948444f, 16.260204f,
			11.478341f, 0f };
	private static Hashtable idCache = new Hashtable();
	private static Hashtable formatCache = new Hashtable();

	public static String getText(int id) {
		Integer key = new Integer(id);
		if (idCache.containsKey(key)) {
			return (String) idCache.get(key);
		} else {
			String lookup = Messages.getText(id);
			idCache.put(key, lookup);
			return lookup;
		}
	}

	public static String getTextWithNumber(int id, int number) {
		return getFormatted(id, number + "");
	}

	public static String getFormatted(int id, String text) {
		Integer key = new Integer(id);
		// The argument is not part of the key, so callers whose argument changes must clear this
		// cache first.
		if (formatCache.containsKey(key)) {
			return (String) formatCache.get(key);
		}

		String formatted = Messages.format(id, new String[] { text });
		formatCache.put(key, formatted);
		return formatted;
	}

	public static String formatNumbered(int id, int number) {
		// Formats on every call, so the number is always current.
		return Messages.format(id, new String[] { number + "" });
	}

	public static void clearFormatCache() {
		// Replaces only the formatted table; texts cached by getText stay.
		formatCache = new Hashtable();
	}
}
