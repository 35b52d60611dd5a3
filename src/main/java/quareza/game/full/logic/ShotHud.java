/*
 * Draws the shot heads-up display: a distance readout, the wind value, the club name with its
 * carry and club image, and an icon for the terrain under the ball. The constructor loads every
 * sprite once and places it at fixed screen coordinates. drawHud sets the text style and colour,
 * then paints each part in turn.
 */
package quareza.game.full.logic;

import baselib.device.GameScreen;
import baselib.device.TextRenderer;
import baselib.misc.RandomUtil;
import baselib.misc.TimedCounter;
import baselib.vecmath.MathUtil;

import quareza.common.Strings;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class ShotHud extends TimedCounter {
   private int textColor = 16777215;
   private Sprite distanceIcon;
   private Sprite windIcon;
   private Sprite clubIcon;
   /**
    * Terrain sprites keyed by name. loadIcons fills it with four entries, all placed at the same
    * spot.
    */
   private Hashtable terrainIcons = new Hashtable();

   public ShotHud() {
      this.distanceIcon = GameScreen.loadSprite("/gamegui/GUI_distance.png", true);
      this.distanceIcon.setPosition(3, 3);
      this.windIcon = GameScreen.loadSprite("/gamegui/GUI_wind.png", true);
      this.windIcon.setPosition(145, 3);
      this.clubIcon = GameScreen.loadSprite("/gamegui/GUI_club.png", true);
      this.clubIcon.setPosition(1, 288);
      this.loadIcons();
   }

   public void drawHud(float targetDistance, int wind, String club, int carry, Image clubImage, int par, int hole, int terrainType) {
      TextRenderer.setStyle(1);
      TextRenderer.setTextColor(this.textColor);
      this.drawDistance(targetDistance);
      this.drawWind(wind);
      this.drawClub(club, carry, clubImage);
      this.drawTerrainIcon(terrainType);
   }

   private void drawDistance(float distance) {
      int id = 32;
      // Short distances switch to message 31 and are scaled by three before display. For example,
      // 4.2 becomes 12.6 and shows as 013.
      if (distance < 10.0F) {
         id = 31;
         distance *= 3.0F;
      }

      // Any value below one is shown as 001, never 000.
      if (distance < 1.0F) {
         distance = 1.0F;
      }

      this.distanceIcon.paint(GameScreen.getGraphics());
      String dist = null;
      int intDistance = MathUtil.round(distance);
      // Zero-pad to three digits.
      if (intDistance < 10) {
         dist = "00" + intDistance;
      } else if (intDistance < 100) {
         dist = "0" + intDistance;
      } else {
         dist = "" + intDistance;
      }

      TextRenderer.drawText(24, 4, Strings.getFormattedText(id, dist));
   }

   private void drawWind(int wind) {
      this.windIcon.paint(GameScreen.getGraphics());
      TextRenderer.drawText(148, 4, Strings.getNumberText(34, wind));
   }

   private void drawClub(String club, int carry, Image clubImage) {
      this.clubIcon.paint(GameScreen.getGraphics());
      // Putting shows only the club name, and other clubs add the carry value. club must not be
      // null, since equals is called on it.
      if (!club.equals("PUTT")) {
         TextRenderer.drawText(50, 294, club + " " + carry);
      } else {
         TextRenderer.drawText(50, 294, club);
      }

      if (clubImage != null) {
         GameScreen.drawImage(clubImage, 12, 288);
      }

   }

   private void drawTerrainIcon(int terrainType) {
      Sprite icon;
      // Codes 0 to 3 map to rough, fairway, bunker and green. Any other code falls back to the
      // fairway icon and logs a trace.
      switch(terrainType) {
      case 0:
         icon = (Sprite)this.terrainIcons.get("rough");
         break;
      case 1:
         icon = (Sprite)this.terrainIcons.get("fairway");
         break;
      case 2:
         icon = (Sprite)this.terrainIcons.get("bunker");
         break;
      case 3:
         icon = (Sprite)this.terrainIcons.get("green");
         break;
      default:
         icon = (Sprite)this.terrainIcons.get("fairway");
         RandomUtil.trace("unknown terrain icon type!");
      }

      icon.paint(GameScreen.getGraphics());
   }

   private void loadIcons() {
      // These names must match both the image file suffix and the keys that drawTerrainIcon looks
      // up.
      String[] names = new String[]{"fairway", "green", "rough", "bunker"};

      for(int i = 0; i < names.length; ++i) {
         String imageName = "/gamegui/GUI_terrain_" + names[i] + ".png";
         Sprite icon = GameScreen.loadSprite(imageName, true);
         icon.setPosition(189, 288);
         this.terrainIcons.put(names[i], icon);
      }

   }
}
