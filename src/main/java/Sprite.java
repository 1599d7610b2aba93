/*
 * Builds a sprite from a text resource entry of KEY=value lines, each ended by a carriage return.
 * It reads stats, size, hit box and file names through the static property helpers, then cuts its
 * frame images. There are two drawing paths: paintAt places the sprite at fixed screen anchors
 * chosen by facing, with shake and a timed overlay image, while renderAt draws it at posX and posY
 * with its hit box as a shadow. moveWithin and step move the sprite and advance frameIndex, and
 * the frame drawn is picked from direction, frameRate and frameIndex. The time counter, fed by
 * GameCanvas.frameDelay, drives animation parity and the overlay duration.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * A character or item shown on screen: holds the stats read from its resource
 * entry and handles its movement, animation and painting.
 */
public class Sprite {

    String name;
    int level,energy, moves, health, experience, mana, maxExperience, attack, defense, index, startY;
    boolean teleportable;
    String fileName;
    boolean flipping,hittable;
    /**
     * Only DIR_UP selects the baseX anchor in paintAt; every other value uses altBaseX.
     */
    int facing;
    public static final byte STATE_IDLE = 1;
    public static final byte EVENT_MOVE = 101;
    public static final byte EVENT_ATTACK = 102;
    /**
     * frameRate is the number of frames per direction, and stepSize is the number of pixels moved
     * per step.
     */
    int width, height, range, frameRate, stepSize;
    public boolean active;
    int tickCount;
    String imagePath, soundFile, hint;
    int offsetY,offsetX,posX , posY, frameIndex;
    /**
     * Holds one of DIR_UP to DIR_LEFT (1 to 4) and selects the frame row in renderAt.
     */
    byte direction;
    Image[] frames;
    int hitOffsetX, hitOffsetY, hitWidth, hitHeight;
    /**
     * Accumulates GameCanvas.frameDelay; its parity gates frame stepping and its value times the
     * overlay.
     */
    long time;
    /**
     * Draw offsets passed to the previous renderAt call.
     */
        int lastX, lastY;
    /**
     * Shake amplitude in pixels; paintAt flips it negative on odd values and counts it down to 0.
     */
    int shake;
     int pendingFrames;
    Image altImage;
    int reservedI, reservedG;
    int currentFrame;
    int cooldown;
    Image altFrames[];
    boolean flagged;
    boolean hasOverlay;
        int overlayDuration;
        Image overlay;
    /**
     * Screen anchors used by paintAt: baseX when facing up, altBaseX otherwise, both at height
     * baseY.
     */
    public static int altBaseX = 20, baseX = 90, baseY = 60;
    // animation frame directions of the sprites;	
    public static final byte DIR_DOWN = 3;
    public static final byte DIR_UP = 1;
    public static final byte DIR_RIGHT = 2;
    public static final byte DIR_LEFT = 4;
    private String properties;
    
 /*
     * Reads the sprite's properties from the resource entry with the given name
     */
    public Sprite(String name, int index) {
        ResourcePack resource;
        // Uses the main pack when it is loaded and holds the entry; otherwise it falls back to
        // coPak.
        if (GameCanvas.mainPak == null) {
            resource = GameCanvas.coPak;
        } else if (GameCanvas.mainPak.indexOf(name) >= 0) {
            resource = GameCanvas.mainPak;
        } else {
            resource = GameCanvas.coPak;
        }
        properties = resource.getString(resource.indexOf(name));
        this.index = index;
        // Each integer key falls back to the default shown when it is absent or blank.
        startY = getIntProperty(properties, "PY", 0);
        this.name = getStringProperty(properties, "NM", "X");
        level = getIntProperty(properties, "LV", 1);
        energy = getIntProperty(properties, "E", 10);
        moves = getIntProperty(properties, "MO", 10);
        health = getIntProperty(properties, "HP", 10);
        experience = getIntProperty(properties, "XP", 10);
        mana = getIntProperty(properties, "MP", 10);
        maxExperience = getIntProperty(properties, "XM", 10);
        attack = getIntProperty(properties, "AK", 10);
        defense = getIntProperty(properties, "DF", 10);

        width = getIntProperty(properties, "WI", 24);
        height = getIntProperty(properties, "HE", 24);
        range = getIntProperty(properties, "XR", 1);
        frameRate = getIntProperty(properties, "RF", 1);
        stepSize = getIntProperty(properties, "SZ", 4);
        active = getBooleanProperty(properties, "IA", false);
        // The hit box is a comma list of x,y,width,height. A comma is appended before fields 1 to
        // 4 are read, and a missing FR key gives a box of all zeros.
        String frame = getStringProperty(properties, "FR", "0,0,0,0") + ",";
        // IM, FI and SF become null when missing, because a blank default makes getStringProperty
        // return null.
        imagePath = getStringProperty(properties, "IM", "");
        fileName = getStringProperty(properties, "FI", "");
        soundFile = getStringProperty(properties, "SF", "");
        teleportable = getBooleanProperty(properties, "TP", true);
        hitOffsetX = GameCanvas.toInt(GameCanvas.splitField(frame, 1, ","));
        hitOffsetY = GameCanvas.toInt(GameCanvas.splitField(frame, 2, ","));
        hitWidth = GameCanvas.toInt(GameCanvas.splitField(frame, 3, ","));
        hitHeight = GameCanvas.toInt(GameCanvas.splitField(frame, 4, ","));
        frames = GameCanvas.loadFrames(resource, imagePath, 0, width, height);
        // The raw entry text is dropped once parsed, and a garbage collection is requested.
        properties = null;
        System.gc();
        reset();


    }

    /**
     * Clears positions and offsets, faces up, and turns hittable and flipping back on.
     */
    public void reset() {
        offsetX = offsetY = posY = posX = 0;
        direction = DIR_UP;
        hittable = flipping = true;
    }

    // Draws the sprite and its shadow at the fixed screen position for its facing
    public void paintAt(Graphics graphics, int offsetX, int offsetY) {
        // time wraps to 0 past 10000 before this frame's delay is added.
        if (time > 10000) {
            time = 0;
        }
        int i, j;
        time += GameCanvas.frameDelay;
        graphics.setColor(0x0);
        // Shake trace starting from 3: it is odd, so it is drawn at -3 and then set to 2; drawn at
        // +2, then set to 1; odd again, drawn at -1, then set to 0. The sprite swings from side to
        // side while the amplitude shrinks by one per frame.
        if (shake % 2 == 1) {
            shake = -shake;
        }
        if (facing == DIR_UP) {
            graphics.fillArc(baseX + offsetX + shake + hitOffsetX - 2, baseY + offsetY + hitOffsetY, hitWidth, hitHeight - 2, 0, 360);
            // Picks frame frameRate+frameIndex, clamped to the last frame; with frameRate 2 and
            // frameIndex 1 that is frame 3.
            i = (DIR_UP * frameRate) + frameIndex;
            if (i >= frames.length) {
                i = frames.length - 1;
            }
            // The overlay replaces the frame until time reaches overlayDuration; showOverlay
            // resets time to 0 to start the count.
            if (time < overlayDuration && hasOverlay) {
                GameCanvas.drawImage(graphics, overlay, baseX + offsetX + shake, baseY + offsetY);
            } else {
                GameCanvas.drawImage(graphics, frames[i], baseX + offsetX + shake, baseY + offsetY + computeOffset(DIR_UP, offsetX));
            }
        } else {
            // Uses frame 3*frameRate+frameIndex, also clamped to the last frame.
            j = (DIR_DOWN * frameRate) + frameIndex;
            if (j >= frames.length) {
                j = frames.length - 1;
            }
            // Frames taller than 30 pixels are raised: a 46-pixel frame lifts the image by 8 and
            // its shadow by 4.
            graphics.fillArc(altBaseX + offsetX + shake + hitOffsetX, baseY + offsetY + hitOffsetY + 2 - (frames[j].getHeight() - 30) / 4, hitWidth, hitHeight - 2, 0, 360);
            GameCanvas.drawImage(graphics, frames[j], altBaseX + offsetX + shake, baseY + offsetY + computeOffset(DIR_DOWN, offsetX) - (frames[j].getHeight() - 30) / 2);
        }
        // Returns the amplitude to positive and counts it down by one.
        if (Math.abs(shake) > 0) {
            shake = Math.abs(shake);
            shake--;
        }
    }

    /**
     * Vertical shift added to the frame in paintAt, worked out from the horizontal offset and the
     * screen width in iApp. Example facing up with offset 0: baseX 90 is past the midpoint 64, so
     * the result is 0. With offset -40 the anchor is at 50, giving -40/4 + (128-90-40)/4 = -10 + 0
     * = -10, since integer division truncates.
     */
    private int computeOffset(int direction, int offset) {
        int n = 0;
        if (direction == DIR_UP) {
            if (baseX + offset > iApp.screenWidth / 2) {
                n += offset / 4;
            } else {
                n += offset / 4 + (iApp.screenWidth - baseX + offset) / 4;
            }
        } else {
            if (altBaseX + offset > iApp.screenWidth / 2) {
                n += -offset / 5 + (iApp.screenWidth - altBaseX - offset) / 4;
            } else {
                n += -offset / 5;
            }
        }
        return n;
    }

    /**
     * Starts a shake only when none is running, so a new hit does not restart a shake already in
     * progress.
     */
    public void triggerShake(int shake) {
        if (this.shake <= 0) {
            this.shake = shake;
        }
    }

    // Paints the sprite without an offset
    public void paint(Graphics graphics) {
        paintAt(graphics, 0, 0);
    }

    public void resetTicks() {
        tickCount = 0;
    }

    /**
     * Draws at posX+offsetX and posY+offsetY, with an ellipse shadow over the hit box in the
     * current Graphics colour. The frame is (direction-1)*frameRate+frameIndex, clamped to the
     * last frame; for example DIR_RIGHT with frameRate 3 and frameIndex 1 gives frame 4.
     */
    public void renderAt(Graphics graphics, int offsetX, int offsetY) {
        tickCount++;
        if (time > 99999999) {
            time = 0;
        }
        // time advances only when the previous call's offsets differ from posX and posY.
        if (lastX != posX || lastY != posY) {
            time += GameCanvas.frameDelay;
        }
        graphics.fillArc(posX + offsetX + hitOffsetX, posY + offsetY + hitOffsetY + 2, hitWidth, hitHeight - 2, 0, 360);
        currentFrame = ((direction - 1) * frameRate) + frameIndex;
        if (currentFrame >= frames.length) {
            currentFrame = frames.length - 1;
        }
        int m = 0;
        // On the map, a one-frame sprite with range 4 and flipping on is lifted one pixel on odd
        // time values.
        if (flipping && range == DIR_LEFT && frameRate == 1
                && GameCanvas.state == GameCanvas.STATE_MAP) {
            m = (int) time % 2;
        }
        GameCanvas.drawImage(graphics, frames[currentFrame], posX + offsetX, posY + offsetY - m);
        lastX = offsetX;
        lastY = offsetY;

    }

    /**
     * Moves by stepSize only while the checked offset is inside its bound, so it can pass the
     * bound by up to stepSize-1: offsetX 10 with right 12 and step 4 ends at 14. DIR_DOWN and
     * DIR_UP change offsetX, DIR_RIGHT and DIR_LEFT change offsetY, and step then moves posX or
     * posY in the named direction.
     */
    public void moveWithin(int direction, int top, int left, int bottom, int right) {
        switch (direction) {
            case DIR_DOWN:
                if (offsetX < right) {
                    offsetX += stepSize;
                    step(direction);
                }
                break;
            case DIR_RIGHT:
                if (offsetY < bottom) {
                    offsetY += stepSize;
                    step(direction);
                }
                break;
            case DIR_UP:
                if (offsetX > left) {
                    offsetX -= stepSize;
                    step(direction);
                }
                break;
            case DIR_LEFT:
                if (offsetY > top) {
                    offsetY -= stepSize;
                    step(direction);
                }
                break;

        }
    }

    public void step(int direction) {
        // frameIndex advances only when time is even, and it wraps to 0 at frameRate.
        if (time % 2 == 0) {
            frameIndex++;
        }
        if (frameIndex >= frameRate) {
            frameIndex = 0;
        }
        switch (direction) {
            case DIR_UP:
                posY -= stepSize;
                break;
            case DIR_RIGHT:
                posX += stepSize;
                break;
            case DIR_DOWN:
                posY += stepSize;
                break;
            case DIR_LEFT:
                posX -= stepSize;
                break;
        }
    }

    /**
     * Hit test in sprite coordinates, inclusive on every edge: hitOffsetX 2 and hitWidth 20 accept
     * x from posX+2 to posX+22. It returns false whenever hittable is off.
     */
    public boolean contains(int x, int y) {
        if (hittable) {
            return x >= posX + hitOffsetX && y >= posY + hitOffsetY
                    && x <= posX + hitOffsetX + hitWidth && y <= posY
                    + hitOffsetY + hitHeight;
        }
        return false;
    }

    /**
     * Values other than the four directions leave direction unchanged.
     */
    public void setDirection(int direction) {
        switch (direction) {
            case DIR_UP:
                this.direction = DIR_UP;
                break;
                 case DIR_RIGHT:
                this.direction = DIR_RIGHT;
                break;
             case DIR_DOWN:
                this.direction = DIR_DOWN;
                break;
         case DIR_LEFT:
                this.direction = DIR_LEFT;
                break;
            
        }
    }

    /**
     * Sets the opposite direction; other values leave direction unchanged.
     */
    public void reverseDirection(int direction) {
        switch (direction) {
            case DIR_UP:
                this.direction = DIR_DOWN;
                break;
            case DIR_RIGHT:
                this.direction = DIR_LEFT;
                break;
            case DIR_DOWN:
                this.direction = DIR_UP;
                break;
            case DIR_LEFT:
                this.direction = DIR_RIGHT;
                break;
        }
    }

    /**
     * The key is matched as a plain substring at its first occurrence. The value starts after the
     * next '=' and ends at '\r' or the end of the input. Null is returned when the key or
     * the '=' is missing.
     */
    public static String extractValue(String input, String name) {
        String value = null;
        int start = 0, end = input.length();
        int pos = input.indexOf(name);
        if (pos >= 0) {
            // The '=' search runs from the key onward and may cross into later lines.
            for (; pos < input.length(); pos++) {
                if (input.charAt(pos) == '=') {
                    start = pos + 1;
                    break;
                }
            }
            // start is at least 1 once an '=' is found, so 0 means none was. Example: in NM=Hero,
            // then a carriage return, then LV=3, the key LV gives 3.
            if (start == 0) {
                return value;
            }
            for (pos = start; pos < input.length(); pos++) {
                if (input.charAt(pos) == '\r') {
                    end = pos;
                    break;
                }
            }
            value = new String(input.substring(start, end));
        }
        return value;
    }

    public static int getIntProperty(String input, String key, int defaultVal) {
        int out = 0;
        String value = extractValue(input, key);
        // Blank or missing values give the default; any other text goes to GameCanvas.toInt.
        if (value != null && value.trim().compareTo("") != 0) {
            out = GameCanvas.toInt(value);
        } else {
            out = defaultVal;
        }
        return out;
    }

    public static String getStringProperty(String input, String key,
            String defaultVal) {
        String value = extractValue(input, key);
        // Only a missing key uses the default, and a blank default yields null; a value that is
        // present but blank comes back as an empty string.
        if (value == null) {
            value = defaultVal;
            if (value.trim().length() <= 0) {
                return null;
            }
        }
        return value.trim();
    }

    public void clearOverlay() {
        // Drops the overlay, so paintAt shows the normal frame again.
        this.overlay = null;
        this.hasOverlay = false;
        System.gc();
    }

    /**
     * Only id 0 loads an image, looking up fileName in the main pack first and then in coPak, and
     * it restarts time so the duration counts from now. hasOverlay is set for every id.
     */
    public void showOverlay(int overlay, int duration) {
        switch (overlay) {
            case 0:
                // The main pack may be absent, as the constructor allows.
                if (GameCanvas.mainPak != null) {
                    this.overlay = GameCanvas.mainPak.getImage(fileName);
                }
                if (this.overlay == null) {
                    this.overlay = GameCanvas.coPak.getImage(fileName);
                }
                overlayDuration = duration;
                time = 0;
                break;
        }
        this.hasOverlay = true;
    }

    public static boolean getBooleanProperty(String input, String key,
            boolean defaultVal) {
        // Only a value equal to FALSE, ignoring case and surrounding spaces, gives false; any
        // other value that is present, even an empty one, gives true.
        boolean out = true;
        String value = extractValue(input, key);
        if (value == null) {
            out = defaultVal;
        } else if (value.trim().toUpperCase().compareTo("FALSE") == 0) {
            out = false;
        }
        return out;
    }

    /**
     * Stores the cooldown, restarts time and marks the sprite flagged.
     */
    public void setCooldown(int cooldown) {
        this.cooldown = cooldown;
        time = 0;
        flagged = true;
    }
}
