/*
 * Renders one hole of a course in three states: a scrolling tile map (state 1), a close-up green
 * (state 2) and a prerendered overview image (state 3). It also converts world x/z points into map
 * or screen pixels. setState picks activeMap and requests a full repaint. Each update call then
 * either repaints the whole screen or, once set up, repaints only a clip around the ball before
 * drawing flag, ball, shadow and aim dots. CourseMap receives this object as its Vector3Evaluator,
 * and evaluate answers its terrain queries from fairwayMap pixels. setPath must be called before
 * update draws aim dots or leaves the green, because path is read without a check.
 */
package unnamed;

import quareza.common.CourseMap;
import quareza.common.TextCache;
import quareza.common.Vector3Evaluator;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class HoleScreen implements Vector3Evaluator
{
    /**
     * Tile map with 16-pixel tiles, active in state 1; evaluate reads its pixels whenever the
     * state is not 2.
     */
    private TileMap fairwayMap;
    /**
     * Same 32 by 64 map data at 2-pixel tiles; the constructor renders it once into mapImage, and
     * in state 3 it is active so conversions use its scale.
     */
    private TileMap rawMap;
    private TileMap greenMap;
    /**
     * The map setState last chose; toScreen, and so every world-to-pixel conversion here, reads
     * its viewport and pixel size.
     */
    private TileMap activeMap;
    private CourseMap world;
    /**
     * ballPos eases toward ballVel by a fifth of the gap per update; both start at the world
     * centre, and update derives the view origin from ballPos.
     */
    private Vec32 ballPos = new Vec32();
    private Vec32 ballVel = new Vec32();
    private Sprite ballSprite;
    private Sprite ballShadowSprite;
    private Sprite flagSprite;
    private Sprite flagMiniSprite;
    private Sprite holeSprite;
    private boolean ballVisible = true;
    /**
     * Holds 1, 2 or 3 as passed to setState; any other value keeps the previous map and makes
     * update's switch draw nothing.
     */
    private int state;
    private Image mapImage;
    private VehiclePhysics path;
    /**
     * Phase in 0..1 of the moving dots drawn by drawDashedLine.
     */
    private float dashOffset = 0.0F;
    /**
     * When true, the next update repaints the whole screen instead of only a clip around the ball.
     */
    private boolean needsSetup;
    /**
     * Edge last reported by aimCrosshair; the next full repaint offsets the view origin by it.
     */
    private int edgeSide = 0;
    /**
     * True only after an update call that did a full repaint in state 1 or 2; cleared at the start
     * of every update.
     */
    private boolean stepDone = false;
    private Graphics graphics;
    /**
     * Time of the last switch between fairway and green; both updateGreenTimer and update's
     * leave-green branch refuse to switch again within 1500 ms of it.
     */
    private long lastShotTime = 0L;
    /**
     * Replaced in the constructor by the course's corner point, then used as a pixel offset from
     * the screen centre by the hole sprite and toAimScreen.
     */
    private Vec32 teePos = new Vec32(10.0F, 0.0F, -20.0F);
    /**
     * Value 1 clips partial repaints to a 60 by 60 square around the ball, 2 to a 24-pixel-wide
     * strip covering ball and shadow; any other value sets no clip.
     */
    private int overlayMode = 1;

    /**
     * The player members HoleScreen uses, offered by both PlayerScore and PlayerCard.
     */
    public interface Player
    {
        Vec32 getAimPosition();

        Vec32 getBallPosition();

        void setPlaying(boolean playing);
    }

    /**
     * teePos is read from world before the hole sprite is placed with it. rawMap is painted into
     * mapImage at origin (0,0), so the whole map lands in the image, and world objects are drawn
     * over it. setState(1) leaves fairwayMap active and requests a full first repaint.
     */
    public HoleScreen(int holeNumber, Sprite tiles, Sprite miniTiles, Sprite[] objectSprites, Sprite markerSprite, Sprite[] extraSprites)
    {
        this.graphics = Screen.getGraphics();
        String holePath = "/courses/1/holes/" + holeNumber + "/";
        this.fairwayMap = new TileMap(32, 64, 16, 16, tiles, holePath + "map", "/courses/1/tiletypes.bin");
        this.fairwayMap.setSkipHidden(true);
        this.rawMap = new TileMap(32, 64, 2, 2, miniTiles, holePath + "map", null);
        this.greenMap = new TileMap(8, 10, 16, 16, tiles, holePath + "grn", "/courses/1/tiletypes.bin");
        this.greenMap.setSkipHidden(true);
        this.greenMap.setViewportSize(40.0F, 40.0F);
        this.world = new CourseMap(holePath + "obj", this, objectSprites, markerSprite, extraSprites);
        this.teePos = this.world.getCornerPoint();
        this.mapImage = Image.createImage(this.rawMap.getPixelWidth(), this.rawMap.getPixelHeight());
        Graphics mapGraphics = this.mapImage.getGraphics();
        this.rawMap.setOrigin(new Point2(0, 0));
        this.rawMap.paint(mapGraphics, this.mapImage.getWidth(), this.mapImage.getHeight());
        this.world.paint(this.rawMap.getOrigin(), this.rawMap.getTileWidth(), this.rawMap.getTileHeight(), mapGraphics, null);
        this.setState(1);
        Screen.loadSprite("/courses/common/player_mini.png");
        this.ballSprite = new Sprite(Screen.loadImage("/courses/common/ball.png"), 16, 16);
        this.ballShadowSprite = Screen.loadSprite("/courses/common/ballshadow.png");
        this.flagSprite = Screen.loadSprite("/courses/common/flag.png");
        this.flagMiniSprite = Screen.loadSprite("/courses/common/flag_mini.png");
        this.holeSprite = Screen.loadSprite("/courses/common/hole.png");
        // The hole sprite's centre sits at screen centre plus teePos, which is exactly where
        // toAimScreen maps the world centre, since that point's offset from the centre is zero.
        this.holeSprite.setPosition((Screen.getWidth() >> 1) - (this.holeSprite.getWidth() >> 1) + MathUtil.round(this.teePos.x), (Screen.getHeight() >> 1) - (this.holeSprite.getHeight() >> 1) + MathUtil.round(this.teePos.z));
        this.ballPos.copyFrom(this.world.getCenter());
        this.ballVel.copyFrom(this.world.getCenter());
        this.needsSetup = true;
    }

    /**
     * Draws one frame for the current state. Easing example: ballPos (10,0,0) and ballVel (0,0,0)
     * differ by length 10, so ballPos moves a fifth of the way to (8,0,0). Once they are within 1
     * unit, ballVel is set to ballPos and the easing stops.
     */
    public final void update(Player player, Vec3 aimDirection, boolean showAim)
    {
        // State 2 pins both points to the world centre and state 3 to the origin; state 1 leaves
        // them as they are.
        if(this.isOnGreen())
        {
            this.resetBall(this.world.getCenter());
        }
        else if(this.isOverview())
        {
            this.ballVel.setXYZ(0.0F, 0.0F, 0.0F);
            this.ballPos.setXYZ(0.0F, 0.0F, 0.0F);
        }
        Vec3 difference;
        (difference = new Vec3()).setDifference(this.ballPos, this.ballVel);
        if(difference.length() > 1.0F)
        {
            difference.scale(0.2F);
            this.ballPos.subtract(difference);
        }
        else
        {
            this.ballVel.copyFrom(this.ballPos);
        }
        this.stepDone = false;
        int halfWidth = Screen.getWidth() / 2;
        int halfHeight = Screen.getHeight() / 2;
        // viewOrigin becomes the map origin in state 1 only on full repaints, and in state 3 on
        // every frame; state 2 always draws its map at origin (0,0).
        Point2 viewOrigin = this.toScreen(this.ballPos);
        if(this.needsSetup)
        {
            viewOrigin.x -= halfWidth;
            viewOrigin.y -= halfHeight;
            // shift the view so the ball re-enters from the edge it left by
            switch(this.edgeSide)
            {
            // Example on a 176-pixel-wide screen: halfWidth is 88, so side 1 moves the origin 83
            // more pixels left, and side 2 moves it right by 83 less half the ball width.
            case 1:
                viewOrigin.x -= halfWidth - 5;
                break;
            case 2:
                viewOrigin.x += halfWidth - 5 - (this.ballSprite.getWidth() >> 1);
                break;
            case 3:
                viewOrigin.y -= halfHeight - 5;
                break;
            case 4:
                viewOrigin.y += halfHeight - 5 - (this.ballSprite.getHeight() >> 1);
                break;
            default:
                break;
            }
        }
        switch(this.state)
        {
        case 1:
            // A full repaint clears the screen, scrolls the map to viewOrigin and draws map,
            // objects and flag; later frames only repair the area around the ball.
            if(this.needsSetup)
            {
                Screen.resetClip();
                Screen.clearScreen(0);
                this.activeMap.setOrigin(viewOrigin);
                this.activeMap.paintToScreen();
                this.drawFlagMarker(player, false);
                this.needsSetup = false;
                this.stepDone = true;
            }
            else
            {
                // The clip is centred on the aim position in the current view, so map, objects and
                // flag are repainted only there before the ball is drawn again.
                Point2 aimPoint;
                (aimPoint = this.toScreen(player.getAimPosition())).subtract(this.activeMap.getOrigin());
                switch(this.overlayMode)
                {
                case 1:
                    Screen.setClip(aimPoint.x - 30, aimPoint.y - 30, 60, 60);
                    break;
                case 2:
                    // The shadow sprite still holds its position from the previous frame, so the
                    // strip reaches down far enough to erase an old shadow drawn below a raised
                    // ball.
                    int shadowOffset = this.ballShadowSprite.getY() - aimPoint.y;
                    Screen.setClip(aimPoint.x - 12, aimPoint.y - 8, 24, 32 + shadowOffset);
                    break;
                default:
                    break;
                }

                Vec32 aimPosition = player.getAimPosition();
                int columns = this.activeMap.getColumns();
                int rows = this.activeMap.getRows();
                int column = MathUtil.round((aimPosition.x + 200.0F) / 400.0F * columns);
                int row = MathUtil.round((aimPosition.z + 400.0F) / 800.0F * rows);
                new Point2(column, row);
                this.activeMap.paintToScreen();
                this.drawFlagMarker(player, true);
                Screen.resetClip();
            }

            // Runs after every state-1 frame, full or partial, and may set needsSetup so the next
            // frame scrolls the view.
            this.aimCrosshair(aimDirection, player, showAim);
            break;
        case 2:
            if(this.needsSetup)
            {
                Screen.clearScreen(0);
                this.needsSetup = false;
                this.stepDone = true;
                this.greenMap.resetOrigin(0, 0);
                this.greenMap.paintToScreen();
            }
            else
            {
                // The clip is centred on wherever ballSprite was last placed, not on a freshly
                // computed position.
                Point2 greenPoint = new Point2(this.ballSprite.getX() + (this.ballSprite.getWidth() >> 1), this.ballSprite.getY() + (this.ballSprite.getHeight() >> 1));
                switch(this.overlayMode)
                {
                case 1:
                    Screen.setClip(greenPoint.x - 30, greenPoint.y - 30, 60, 60);
                    break;
                case 2:
                    int shadowOffset = this.ballShadowSprite.getY() - greenPoint.y;
                    Screen.setClip(greenPoint.x - 12, greenPoint.y - 8, 24, 32 + shadowOffset);
                    break;
                default:
                    break;
                }

                this.greenMap.paintToScreen();
                Screen.resetClip();
            }
            // The hole sprite is painted every frame because the repaint above can cover it.
            this.holeSprite.paint(this.graphics);
            if(showAim)
            {
                Vec32 ballStart = player.getBallPosition();
                if(!this.path.isActive())
                {
                    // These dots are offset in screen pixels directly from the start point,
                    // without toAimScreen's 2.8 scale. With distances 0, 6.67 and 13.33 and the
                    // first skipped, a unit aimDirection puts two dots about 7 and 13 pixels out.
                    Point2 startPoint = this.toAimScreen(ballStart);
                    float distance = 0.0F;
                    this.ballSprite.setFrame(5);
                    for(int dot = 0; dot < 3; ++dot)
                    {
                        if(dot != 0)
                        {
                            Vec3 step;
                            (step = new Vec3(aimDirection)).scale(distance);
                            Point2 dotPoint = new Point2(MathUtil.round(step.x), MathUtil.round(step.z));
                            dotPoint.x += startPoint.x;
                            dotPoint.y += startPoint.y;
                            this.ballSprite.setPosition(dotPoint.x - this.ballSprite.getWidth() / 2, dotPoint.y - this.ballSprite.getHeight() / 2);
                            this.ballSprite.paint(this.graphics);
                        }
                        distance += 6.6666665F;
                    }
                }
            }
            // The ball is drawn at the player's aim position, projected by toAimScreen.
            Vec32 ballPosition = player.getAimPosition();
            if(this.ballVisible)
            {
                Point2 ballPoint = this.toAimScreen(ballPosition);
                // The shadow is pushed down by the ball's height times TextCache.scale, so a
                // raised ball appears above its shadow.
                int shadowOffset = MathUtil.round(ballPosition.y * TextCache.scale);
                this.ballShadowSprite.setPosition(ballPoint.x - 1, ballPoint.y + shadowOffset);
                this.ballShadowSprite.paint(this.graphics);
                ballPoint.x -= this.ballSprite.getWidth() >> 1;
                ballPoint.y -= this.ballSprite.getHeight() >> 1;
                this.ballSprite.setPosition(ballPoint.x, ballPoint.y);
                this.ballSprite.setFrame(1);
                this.ballSprite.paint(this.graphics);
                // Both checks keep the ball's top-left corner within the screen less 8 pixels. For
                // example, x of -1 clamps to 0 and counts as outside; while the ball is inside,
                // the break ends this frame.
                boolean insideX = MathUtil.clamp(ballPoint.x, 0, Screen.getWidth() - 8) == ballPoint.x;
                boolean insideY = MathUtil.clamp(ballPoint.y, 0, Screen.getHeight() - 8) == ballPoint.y;
                if(insideX && insideY)
                {
                    break;
                }
                long now;
                // The 1500 ms gate stops a ball sitting on the edge from flipping between states
                // every frame.
                if((now = System.currentTimeMillis()) - this.lastShotTime > 1500L)
                {
                    // setState(1) must come before the loop below: evaluate answers 3 for any
                    // point while the state is 2, so the loop would never end.
                    this.setState(1);
                    this.requestSetup();
                    this.lastShotTime = now;
                    // Only the path's flat x and z motion is kept.
                    Vec3 direction;
                    (direction = new Vec3(this.path.getVelocity())).y = 0.0F;
                    // A ball with no flat motion is pushed straight away from the flag instead.
                    if(direction.length() == 0.0F)
                    {
                        direction.setDifference(this.path.getPosition(), this.world.getCenter());
                        direction.y = 0.0F;
                    }
                    // Normalizing makes each loop step move the ball exactly one world unit.
                    direction.normalize();
                    // push the ball along its flat direction until it is off the green
                    while(true)
                    {
                        Vec32 position = this.path.getPosition();
                        if(this.evaluate(position.x, position.y, position.z) != 3)
                        {
                            break;
                        }
                        Vec3 nextPosition;
                        (nextPosition = new Vec3(this.path.getPosition())).add(direction);
                        this.path.setPosition(nextPosition);
                        this.path.restartClock();
                    }
                    System.out.println("Ball leave green");
                    // Mirrors updateGreenTimer, which sets playing back to true when the green is
                    // entered.
                    player.setPlaying(false);
                }
            }
            break;
        case 3:
            // The overview needs no partial repaint: each frame draws the prerendered mapImage
            // shifted by the origin.
            Screen.clearScreen(0);
            this.activeMap.setOrigin(viewOrigin);
            Screen.drawImage(this.mapImage, -viewOrigin.x, -viewOrigin.y);
            this.drawFlagMarker(player, false);
            break;
        default:
            break;
        }

    }

    /**
     * Draws the ball, its shadow and aim dots relative to activeMap's origin, and records the
     * screen edge the ball has crossed so the next update scrolls.
     */
    private void aimCrosshair(Vec3 aimDirection, Player player, boolean showAim)
    {
        Vec32 aimPosition = player.getAimPosition();
        Point2 origin = this.activeMap.getOrigin();
        if(this.ballVisible)
        {
            Point2 ballPoint = this.toScreen(aimPosition);
            ballPoint.subtract(origin);
            int shadowOffset = MathUtil.round(aimPosition.y * TextCache.scale);
            this.ballShadowSprite.setPosition(ballPoint.x - 1, ballPoint.y + shadowOffset);
            this.ballShadowSprite.paint(this.graphics);
            ballPoint.x -= this.ballSprite.getWidth() >> 1;
            ballPoint.y -= this.ballSprite.getHeight() >> 1;
            this.ballSprite.setPosition(ballPoint.x, ballPoint.y);
            int right = Screen.getWidth() - 5;
            int bottom = Screen.getHeight() - 5;
            // edge the ball has left by: 1 left, 2 right, 3 top, 4 bottom, 0 none
            int side = ballPoint.x < 5 ? 1 : 0;
            if(side == 0 && ballPoint.x > right)
            {
                side = 2;
            }
            if(side == 0 && ballPoint.y < 5)
            {
                side = 3;
            }
            if(side == 0 && ballPoint.y > bottom)
            {
                side = 4;
            }
            // needsSetup is set only when an edge was crossed.
            this.needsSetup = side != 0;
            this.edgeSide = side;
            int frame;
            // The frame follows height, for example y of 44 gives 2.2 before MathUtil.round;
            // results past the last frame are held at the last one.
            if((frame = MathUtil.round(aimPosition.y / 20.0F)) >= this.ballSprite.getRawFrameCount())
            {
                frame = this.ballSprite.getRawFrameCount() - 1;
            }
            this.ballSprite.setFrame(frame);
            this.ballSprite.paint(this.graphics);
        }

        if(showAim)
        {
            Vec32 ballStart = player.getBallPosition();
            if(!this.path.isActive())
            {
                Graphics target = this.graphics;
                this.ballSprite.setFrame(5);
                float distance = 0.0F;

                // Unlike on the green, the dots sit in world units, 6.67 and 13.33 along
                // aimDirection from the ball start, and go through toScreen, so they scale with
                // the active map.
                for(int dot = 0; dot < 3; ++dot)
                {
                    if(dot != 0)
                    {
                        Vec3 dotPosition = new Vec3(ballStart);
                        Vec3 step = new Vec3(aimDirection);
                        step.scale(distance);
                        dotPosition.add(step);
                        Point2 dotPoint = this.toScreen(dotPosition);
                        dotPoint.subtract(this.activeMap.getOrigin());
                        this.ballSprite.setPosition(dotPoint.x - this.ballSprite.getWidth() / 2, dotPoint.y - this.ballSprite.getHeight() / 2);
                        this.ballSprite.paint(target);
                    }
                    distance += 6.6666665F;
                }
            }
        }

    }

    /**
     * withBall passes ballSprite to world.paint as an overlay. In the overview the objects are
     * skipped because mapImage already contains them, and the smaller flag is used.
     */
    private void drawFlagMarker(Player player, boolean withBall)
    {
        Sprite overlay = withBall ? this.ballSprite : null;
        if(!this.isOverview())
        {
            this.world.paint(this.activeMap.getOrigin(), this.activeMap.getTileWidth(), this.activeMap.getTileHeight(), this.graphics, overlay);
        }

        Point2 origin = this.activeMap.getOrigin();
        Point2 flagPoint;
        (flagPoint = this.toScreen(this.world.getCenter())).subtract(origin);
        Sprite flag;
        if(this.isOverview())
        {
            flag = this.flagMiniSprite;
        }
        else
        {
            flag = this.flagSprite;
        }
        // The flag's bottom centre is anchored at the world centre's pixel position.
        flagPoint.x -= flag.getWidth() >> 1;
        flagPoint.y -= flag.getHeight();
        flag.setPosition(flagPoint.x, flagPoint.y);
        flag.paint(this.graphics);
    }

    /**
     * World 0 maps to the middle of the viewport: x of -viewWidth/2 gives 0 and +viewWidth/2 gives
     * the map's pixel width. The result is in map pixels, so callers subtract the map origin; the
     * int cast truncates toward zero.
     */
    private Point2 toScreen(Vec32 position)
    {
        float viewWidth = this.activeMap.getViewport().x;
        float viewHeight = this.activeMap.getViewport().y;
        int x = (int)((position.x + viewWidth / 2.0F) / viewWidth * this.activeMap.getPixelWidth());
        int y = (int)((position.z + viewHeight / 2.0F) / viewHeight * this.activeMap.getPixelHeight());
        return new Point2(x, y);
    }

    /**
     * Spreads a point on the 32 by 64 grid over x from -200 to 200 and z from -400 to 400.
     * Example: (8, 16) gives 400*8/32-200 = -100 and 800*16/64-400 = -200.
     */
    public static Vector2 screenToWorld(Point2 point, int columns, int rows)
    {
        float x = 400.0F * point.x / 32 - 200.0F;
        float z = 800.0F * point.y / 64 - 400.0F;
        return new Vector2(x, z);
    }

    public static Vec32 toVec3(Vector2 point)
    {
        return new Vec32(point.x, 0.0F, point.y);
    }

    /**
     * Converts world's map origin from grid cells to a world point at height 0.
     */
    public final Vec32 getTeePosition()
    {
        Vector2 worldPoint = screenToWorld(this.world.getMapOrigin(), 32, 64);
        return toVec3(worldPoint);
    }

    public final Vec32 getHolePosition()
    {
        return this.world.getCenter();
    }

    /**
     * Example on a 176-pixel-wide screen: a ball 5 units right of the world centre with teePos.x
     * 10 gives x = 88 + round(5*2.8 + 10) = 112.
     */
    private Point2 toAimScreen(Vec32 position)
    {
        Vec3 offset;
        (offset = new Vec3()).setDifference(position, new Vec3(this.world.getCenter()));
        offset.scale(2.8F);
        offset.add(this.teePos);
        return new Point2((Screen.getWidth() >> 1) + MathUtil.round(offset.x), (Screen.getHeight() >> 1) + MathUtil.round(offset.z));
    }

    /**
     * Making both points equal stops update's easing at once.
     */
    public final void resetBall(Vec32 position)
    {
        this.ballVel.copyFrom(position);
        this.ballPos.copyFrom(position);
    }

    /**
     * toScreen reads activeMap, so fairwayMap is swapped in for the conversion and the previous
     * map restored before the pixel is read; y is not used.
     */
    public final int evaluate(float x, float y, float z)
    {
        if(this.isOnGreen())
        {
            return 3;
        }
        Vec32 position = new Vec32(x, y, z);
        TileMap savedMap = this.activeMap;
        this.activeMap = this.fairwayMap;
        Point2 point = this.toScreen(position);
        this.activeMap = savedMap;
        return this.fairwayMap.getPixel(point.x, point.y);
    }

    public final CourseMap getWorld()
    {
        return this.world;
    }

    /**
     * Any other value only stores the state and requests a repaint, keeping the previous map.
     */
    public final void setState(int newState)
    {
        this.state = newState;
        switch(this.state)
        {
        case 1:
            this.activeMap = this.fairwayMap;
            break;
        case 2:
            this.activeMap = this.greenMap;
            break;
        case 3:
            this.activeMap = this.rawMap;
            break;
        default:
            break;
        }

        this.requestSetup();
    }

    public final int getState()
    {
        return this.state;
    }

    public final boolean isOverview()
    {
        return this.state == 3;
    }

    private boolean isOnGreen()
    {
        return this.state == 2;
    }

    public final void setPath(VehiclePhysics newPath)
    {
        this.path = newPath;
    }

    /**
     * Draws five 2-pixel dots spaced 0.2 apart along from-to, shifted by dashOffset each call so
     * they appear to move. Example: dashOffset 0.9 gives t of 0.9, 1.1 wrapped to 0.1, 0.3, 0.5
     * and 0.7.
     */
    public final void drawDashedLine(Vec32 from, Vec32 to)
    {
        this.graphics.setColor(16777215);
        Vec32 point = new Vec32();
        for(int i = 0; i < 5; ++i)
        {
            float t;
            if((t = this.dashOffset + i * 0.2F) > 1.0F)
            {
                --t;
            }

            point.x = from.x + t * (to.x - from.x);
            point.y = from.y + t * (to.y - from.y);
            point.z = from.z + t * (to.z - from.z);
            Point2 screenPoint;
            (screenPoint = this.toScreen(point)).subtract(this.activeMap.getOrigin());
            this.graphics.drawLine(screenPoint.x, screenPoint.y, screenPoint.x + 1, screenPoint.y);
        }

        // dashOffset stays within 0..1, so t never exceeds 1.8 and a single subtraction above
        // brings it back into range.
        this.dashOffset += 0.03F;
        if(this.dashOffset > 1.0F)
        {
            this.dashOffset = 0.0F;
        }

    }

    public final void setBallVisible(boolean visible)
    {
        this.ballVisible = visible;
    }

    /**
     * The clip is reset so the full repaint is not confined to the last ball area.
     */
    public final void requestSetup()
    {
        this.needsSetup = true;
        Screen.resetClip();
    }

    public final boolean isStepDone()
    {
        return this.stepDone;
    }

    /**
     * Switches to the green once the 1500 ms gate allows and marks the player as playing; calls
     * inside the gate do nothing, so it may be called every frame.
     */
    public final void updateGreenTimer(Player player)
    {
        long now;
        if((now = System.currentTimeMillis()) - this.lastShotTime > 1500L)
        {
            this.setState(2);
            this.requestSetup();
            this.lastShotTime = now;
            player.setPlaying(true);
        }
    }

    public final Sprite getBallSprite()
    {
        return this.ballSprite;
    }

    public final void setOverlayMode(int mode)
    {
        this.overlayMode = mode;
    }
}
