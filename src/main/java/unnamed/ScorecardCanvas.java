/*
 * Draws a scorecard for one save slot of one game mode, four holes at a time. Each row shows a
 * flag, the hole and stroke count, a message chosen from strokes and score, and a line of par and
 * bestHoles values. keyPressed moves scrollOffset inside the hole range fixed by the constructor
 * and repaints. paint uses that offset to pick the rows and to place the ball on the scroll track
 * at the right edge. The images are shared by all instances and loaded once by the static
 * initializer.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ScorecardCanvas extends Canvas {
   private int gameMode;
   private int slot;
   private SaveRecord[][] scoreTable;
   private int[][] bestHoles;
   private int[] pars;
   private int visibleStart;
   private int visibleEnd;
   /**
    * Top row relative to visibleStart, kept by keyPressed within 0..visibleEnd-visibleStart-3.
    */
   private int scrollOffset = 0;
   private static Image terrainImage = null;
   private static Image flagImage = null;
   private static Image indicatorImage = null;
   private static Image ballImage = null;
   private static Sprite indicatorSprite;

   public ScorecardCanvas(String title, int gameMode, int slot, SaveRecord[][] scoreTable, int[][] bestHoles, int[] pars) {
      this.setTitle(title);
      this.gameMode = gameMode;
      this.slot = slot;
      this.scoreTable = scoreTable;
      this.bestHoles = bestHoles;
      this.pars = pars;
      // Mode 2 shows holes 10..18, mode 1 shows holes 1..9, and any other mode shows 1..18.
      this.visibleStart = gameMode == 2?10:1;
      this.visibleEnd = gameMode == 1?9:18;
   }

   protected final void paint(Graphics graphics) {
      // Right-hand column for the scroll track is half the wider of the indicator and ball images
      // plus 2; contentWidth removes that width from both sides.
      int scaledWidth = Math.max(indicatorImage.getWidth(), ballImage.getWidth()) / 2 + 2;
      int contentWidth = this.getWidth() - (scaledWidth << 1);
      // Tiles the terrain over the whole canvas with TOP|LEFT anchors (20); if the image failed to
      // load, no background is drawn.
      if(terrainImage != null) {
         for(int tileX = 0; tileX < this.getWidth(); tileX += terrainImage.getWidth()) {
            for(int tileY = 0; tileY < this.getHeight(); tileY += terrainImage.getHeight()) {
               graphics.drawImage(terrainImage, tileX, tileY, 20);
            }
         }
      }

      graphics.setColor(0);
      int rowY = 0;

      // Always four rows: with visibleStart 10 and scrollOffset 2 these are holes 12..15, each
      // read at index hole-1 of the per-hole arrays.
      for(int hole = this.visibleStart + this.scrollOffset; hole <= this.visibleStart + this.scrollOffset + 3; ++hole) {
         int strokes = this.scoreTable[this.gameMode][this.slot].times[hole - 1];
         int score = this.scoreTable[this.gameMode][this.slot].scores[hole - 1];
         int messageId;
         // A single stroke picks message 57 whatever the score; otherwise each score from -3 to 4
         // has its own message, and anything else falls back to 65.
         if(strokes == 1) {
            messageId = 57;
         } else {
            switch(score) {
            case -3:
               messageId = 59;
               break;
            case -2:
               messageId = 58;
               break;
            case -1:
               messageId = 64;
               break;
            case 0:
               messageId = 56;
               break;
            case 1:
               messageId = 63;
               break;
            case 2:
               messageId = 60;
               break;
            case 3:
               messageId = 54;
               break;
            case 4:
               messageId = 55;
               break;
            default:
               messageId = 65;
            }
         }

         Font boldFont = Font.getFont(0, 1, 0);
         Font plainFont = Font.getFont(0, 0, 0);
         rowY += 3;
         String holeText = Messages.format(62, new String[]{"" + hole, "" + strokes});
         int detailY;
         // When message 1 reads "1", the row is built leftwards from the content area's right edge
         // with TOP|RIGHT anchors (24); otherwise it is built rightwards from x=5 with TOP|LEFT
         // anchors.
         if("1".equals(Messages.get(1))) {
            int x = contentWidth - 5;
            graphics.drawImage(flagImage, x, rowY, 24);
            x -= flagImage.getWidth();
            graphics.setFont(boldFont);
            graphics.drawString(holeText, x, rowY, 24);
            x -= graphics.getFont().stringWidth(holeText) + 10;
            graphics.drawString(Messages.get(messageId), x, rowY, 24);
            detailY = rowY + graphics.getFont().getHeight();
            graphics.setFont(plainFont);
            String detailText = Messages.format(61, new String[]{"" + this.pars[hole - 1], "" + this.bestHoles[this.gameMode][hole - 1]});
            graphics.drawString(detailText, contentWidth - 5, detailY, 24);
         } else {
            graphics.drawImage(flagImage, 5, rowY, 20);
            int x = 5 + flagImage.getWidth();
            graphics.setFont(boldFont);
            graphics.drawString(holeText, x, rowY, 20);
            x += graphics.getFont().stringWidth(holeText) + 10;
            graphics.drawString(Messages.get(messageId), x, rowY, 20);
            detailY = rowY + graphics.getFont().getHeight();
            graphics.setFont(plainFont);
            graphics.drawString(Messages.format(61, new String[]{"" + this.pars[hole - 1], "" + this.bestHoles[this.gameMode][hole - 1]}), 5, detailY, 20);
         }

         // The next row starts 2 pixels below the plain line, plus 3 more at the top of the loop;
         // the separator is drawn at this y.
         rowY = detailY + (graphics.getFont().getHeight() + 2);
         graphics.drawLine(5, rowY, contentWidth - 10, rowY);
      }

      // BOTTOM|HCENTER (33) puts the plain indicator at the bottom of the track column; the
      // vertically flipped sprite is drawn at its top.
      graphics.drawImage(indicatorImage, this.getWidth() - scaledWidth, this.getHeight(), 33);
      indicatorSprite.setPosition(this.getWidth() - scaledWidth - indicatorSprite.getWidth() / 2, 0);
      indicatorSprite.paint(graphics);
      int trackHeight = this.getHeight() - 2 * (indicatorImage.getHeight() - 3) - ballImage.getHeight();
      // Maps scrollOffset linearly onto the track. The divisor is the maximum offset: 5 for the
      // nine-hole ranges and 14 for holes 1..18. So at offset 7 of 14 the ball sits halfway down.
      int ballOffset = (int)((double)trackHeight / (double)(this.visibleEnd - this.visibleStart - 3) * (double)this.scrollOffset);
      graphics.drawImage(ballImage, this.getWidth() - scaledWidth, indicatorImage.getHeight() - 2 + ballOffset, 17);
   }

   protected final void keyPressed(int keyCode) {
      int gameAction = this.getGameAction(keyCode);
      if(gameAction == DOWN) {
         ++this.scrollOffset;
      } else if(gameAction == UP) {
         --this.scrollOffset;
      }

      // Clamping makes the last four holes the lowest view; e.g. holes 1..18 allow at most 14,
      // which shows holes 15..18.
      if(this.scrollOffset < 0) {
         this.scrollOffset = 0;
      } else if(this.scrollOffset > this.visibleEnd - this.visibleStart - 3) {
         this.scrollOffset = this.visibleEnd - this.visibleStart - 3;
      }

      this.repaint();
   }

   static {
      // Each image loads independently, so one missing resource leaves only its own field null.
      try {
         terrainImage = Image.createImage("/courses/common/terrain/green.png");
      } catch (IOException e) {
         terrainImage = null;
      }

      try {
         flagImage = Image.createImage("/courses/common/objects/flag.png");
      } catch (IOException e) {
         flagImage = null;
      }

      try {
         indicatorImage = Image.createImage("/gamegui/flag_indicator.png");
         indicatorSprite = new Sprite(indicatorImage);
         // Transform 1 is Sprite.TRANS_MIRROR_ROT180, a vertical flip of the indicator image.
         indicatorSprite.setTransform(1);
      } catch (IOException e) {
         indicatorImage = null;
         indicatorSprite = null;
      }

      try {
         ballImage = Image.createImage("/courses/common/objects/ballsprite.png");
      } catch (IOException e) {
         ballImage = null;
      }
   }
}
