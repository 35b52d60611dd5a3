/*
 * Draws the shot HUD on each call from the values passed in: a zero-padded distance with its icon
 * at the top left, the club name and carry with an icon and an optional image at the bottom, a
 * terrain icon at the bottom right, and either the wind strength or a green-slope arrow at the
 * top. Sprites are loaded once in the constructor, with the terrain icons stored in a Hashtable
 * keyed by terrain name. The arrow's direction comes from the angle about Y between the given
 * vector and windVector, which stays fixed. scrollOffset moves the top items up and the bottom
 * items down by the same amount.
 */
package unnamed;

import java.util.Hashtable;

import quareza.common.TextCache;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Heads-up display for a shot.
 */
public final class ShotHud extends StateMachine
{
	private int				textColor;
	private Sprite			windIcon;
	private Sprite			windArrowSprite;
	private Sprite			distanceIcon;
	private Sprite			clubIcon;
	private Sprite			greenArrowSprite;
	private Sprite			greenIcon;
	/**
	 * Maps each terrain name to its icon; it is filled once by loadTerrainSprites.
	 */
	private Hashtable		terrainSprites;
	private Vec3			windVector;
	/**
	 * Pixels by which the top row moves up and the bottom row moves down.
	 */
	private int				scrollOffset;

	public ShotHud()
	{
		terrainSprites = new Hashtable();
		// Reference direction (0, 0, -1) against which the arrow angles are measured.
		windVector = new Vec3(0, 0, -1.0f);
		scrollOffset = 0;
		textColor = 0xffffff;

		distanceIcon = Screen.loadSpriteWithFlag("/gamegui/GUI_distance.png", true);
		windIcon = Screen.loadSpriteWithFlag("/gamegui/GUI_wind.png", true);
		clubIcon = Screen.loadSpriteWithFlag("/gamegui/GUI_club.png", true);

		windArrowSprite = new Sprite(Screen.loadImage("/gamegui/wind_arrow.png"), 16, 16);
		greenArrowSprite = new Sprite(Screen.loadImage("/gamegui/green_arrow.png"), 16, 16);
		greenIcon = Screen.loadSprite("/gamegui/GUI_green.png");

		loadTerrainSprites();
	}

	public final void drawHud(float distance, int wind, String clubName,
		int clubCarry, Image clubImage, int terrain, Vec3 windDirection,
		Vec3 greenSlope)
	{
		int x, y;
		int rdist;
		String text;
		boolean onGreen;
		int formatCode;

		TextUtil.setStyle(1);
		TextUtil.setTextColor(textColor);

		// terrain 3 is the green
		onGreen = (terrain == 3);
		formatCode = 28;

		x = 2;
		y = 4;
		// short distances are shown in feet
		if (distance < 10.0f)
		{
			// The feet conversion happens before the clamp to 1; for example, 7.4 becomes 22.2 and
			// shows as "022" with format 27, while 0.2 becomes 0.6 and then 1.
			distance *= 3.0f;
			formatCode = 27;
		}
		if (distance < 1.0f)
		{
			distance = 1.0f;
		} // if

		// Draw distance icon.
		distanceIcon.setPosition(x, y - scrollOffset);
		distanceIcon.paint(Screen.getGraphics());

		rdist = MathUtil.round(distance);

		// The value is padded to three digits; distance is at least 1 here, so rdist is never 0,
		// and values of 100 or more are printed unpadded.
		if (rdist < 10)
		{
			text = "00" + rdist;
		}
		else if (rdist < 100)
		{
			text = "0" + rdist;
		}
		else
		{
			text = "" + rdist;
		}
		TextUtil.drawOutlined(14, 5 - scrollOffset, TextCache.getFormatted(
			formatCode, text));

		//--- Draw club icon.
		x = 3;
		y = 146;

		clubIcon.setPosition(x, y + scrollOffset);
		clubIcon.paint(Screen.getGraphics());

		// The putter shows no carry number.
		if (!clubName.equals("PUTT"))
		{
			TextUtil.drawOutlined(32, 143 + scrollOffset, clubName + " "
				+ clubCarry);
		}
		else
		{
			TextUtil.drawOutlined(32, 143 + scrollOffset, clubName);
		}

		//--- Draw caddy head.
		if (clubImage != null)
		{
			Screen.drawImage(clubImage, 8, 137 + scrollOffset);
		}

		//--- Draw terrain icon.
		Sprite terrainSprite;

		// Code 0 is rough, 1 fairway, 2 bunker and 3 green; any other code falls back to the
		// fairway icon.
		switch (terrain)
		{
			case 1:
				terrainSprite = (Sprite) terrainSprites.get("fairway");
				break;
			case 3:
				terrainSprite = (Sprite) terrainSprites.get("green");
				break;
			case 0:
				terrainSprite = (Sprite) terrainSprites.get("rough");
				break;
			case 2:
				terrainSprite = (Sprite) terrainSprites.get("bunker");
				break;
			default:
				terrainSprite = (Sprite) terrainSprites.get("fairway");
		}

		x = 103;
		y = 143;
		terrainSprite.setPosition(x, y + scrollOffset);
		terrainSprite.paint(Screen.getGraphics());

		// On the green, the arrow follows greenSlope instead of windDirection, and no wind text
		// is drawn.
		if (onGreen)
		{
			float angle;
			Vec3 tmpVec;
			Vec3 tmpVec2;

			// normalize runs on a new Vec3 built from greenSlope, not on greenSlope itself.
			tmpVec2 = new Vec3(greenSlope);

			x = 82;
			y = 3;
			tmpVec2.normalize();
			tmpVec = tmpVec2;
			angle = MathUtil.angleAboutY(new UnitVector(tmpVec.x, tmpVec.y, tmpVec.z), new UnitVector(windVector.x, windVector.y, windVector.z));

			greenIcon.setPosition(x, y - scrollOffset);
			greenIcon.paint(Screen.getGraphics());

			drawWindArrow(angle, greenArrowSprite);
		}
		else
		{
			x = 60;
			y = 8;
			windIcon.setPosition(x, y - scrollOffset);
			windIcon.paint(Screen.getGraphics());

			TextUtil.drawOutlined(70, 5 - scrollOffset, TextCache
				.getTextWithNumber(30, wind));

			// Compute the angle between the direction vector
			// and the wind direction vector.
			float angle = MathUtil.angleAboutY(new UnitVector(windDirection.x, windDirection.y, windDirection.z), new UnitVector(windVector.x, windVector.y, windVector.z));
			drawWindArrow(angle, windArrowSprite);
		}
	}

	/**
	 * Load all terrain sprites.
	 */
	private void loadTerrainSprites()
	{
		String filename;
		Sprite sprite;
		String[] terrainNames;

		terrainNames = new String[4];
		terrainNames[0] = "fairway";
		terrainNames[1] = "green";
		terrainNames[2] = "rough";
		terrainNames[3] = "bunker";

		for (int i = 0; i < terrainNames.length; i++)
		{
			filename = "/gamegui/GUI_terrain_" + terrainNames[i] + ".png";
			sprite = Screen.loadSpriteWithFlag(filename, true);
			terrainSprites.put(terrainNames[i], sprite);
		}
	}

	private void drawWindArrow(float angle, Sprite sprite)
	{
		// Determine the correct frame of the 
		// windArrow sprite depending on the angle.
		int frame = 0;
		int transform = 0;

		// The angle is clamped to ±180; each 90° span maps to frames 0 to 5 plus a Sprite
		// transform.
		angle = MathUtil.clamp(angle, -180.0f, 180.0f);
			
		if (angle < 0)
		{
			if (MathUtil.abs(angle) < 90)
			{
				// For example, -45 gives frame (int)(0.5 * 5) = 2 with TRANS_NONE.
				frame = (int)(MathUtil.abs(angle) / 90.0f * 5.0f);
				transform = 0;
			}
			else
			{
				// For example, -135 gives frame 2 with transform 5 (TRANS_ROT90); exactly -90
				// takes this branch and gives frame 0.
				frame = (int)((MathUtil.abs(angle) - 90) / 90.0f * 5.0f);
				transform = 5;
			}
		}
		else
		{
			if (MathUtil.abs(angle) < 90)
			{
				// Positive angles count frames down from 5; for example, 45 gives 5 - 2 = 3 with
				// transform 6 (TRANS_ROT270), and 0 gives frame 5.
				frame = 5 - (int)(MathUtil.abs(angle) / 90.0f
					* 5.0f);
				transform = 6;
			}
			else
			{
				// For example, 135 gives frame 3 with transform 3 (TRANS_ROT180), and 180 gives
				// frame 0.
				frame = 5 - (int)((MathUtil.abs(angle) - 90) / 90.0f
					* 5.0f);
				transform = 3;
			}
		}

		sprite.setFrame(frame);
		sprite.setTransform(transform);
		sprite.setPosition(106, 2 - scrollOffset);
		sprite.paint(Screen.getGraphics());
	}

	/**
	 * Reset the hud scroll offset.
	 */
	public final void resetScroll(int flag) 
	{
		// Zero puts every HUD item at its base position.
		scrollOffset = 0;
	} // resetScroll
}
