/*
 * Loads the two resource packs, builds a three-item menu and two sprites, starts looping MIDI
 * music and then a thread that scrolls the menu and repaints every frameDelay ms. The static state
 * picks what paint draws and where keyPressed sends a key: the menu takes keys until onClick picks
 * the map or the battle, walking on the map moves the hero and starts the battle once the hero's
 * centre enters the foe, and in battle FIRE hits the foe while any other key returns to the menu.
 * The static helpers cut tiles, draw shadowed text and parse fields for Menu and Sprite.
 */
import java.io.IOException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/*
 * The game screen: the main menu, the map and the battle, with the helpers
 * that Menu and Sprite share.
 */
public class GameCanvas extends Canvas implements ClickListener, Runnable {

    /**
     * Any state other than STATE_MAP or STATE_BATTLE falls to the menu branches of paint and
     * keyPressed.
     */
    public static final int STATE_MENU = 0;
    public static final int STATE_MAP = 11;
    public static final int STATE_BATTLE = 12;
    /**
     * Static, so Sprite and the tests reach the packs without a canvas; they must be loaded before
     * any Sprite is built, as the sprites read their fields and frames from them.
     */
    public static ResourcePack coPak;
    public static ResourcePack mainPak;
    public static int highlightColor = 0x790000;
    /**
     * The loop's period in ms. It is odd, so the sprite clocks alternate between odd and even
     * values and both the idle bob and the walk frames can be seen.
     */
    public static int frameDelay = 75;
    /**
     * Static and shared with the tests, which set it directly to jump between views.
     */
    public static int state;
    Menu menu;
    Sprite hero, foe;
    Player music;

    public GameCanvas() {
        try {
            // The packs come first because the sprites built below read from them; a failed read
            // is rethrown unchecked so the constructor declares no IOException.
            coPak = new ResourcePack("/co.pak");
            mainPak = new ResourcePack("/main.pak");
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
        menu = new Menu("Menu", new String[] {"Walk", "Fight", "Exit"}, 0, 0, 3, 1, 60);
        menu.hints = new String[] {"Explore", "Battle", "Quit"};
        // The centring calls replace the 0,0 origin given above; on a 128-pixel screen the menu
        // ends at 30,21.
        menu.centerHorizontally();
        menu.centerVertically();
        // Menu reports a chosen item through onClick, which switches state.
        menu.setListener(this);
        hero = new Sprite("hero", 0);
        foe = new Sprite("foe", 1);
        // The foe sits at 80,80; the battle starts when the hero's centre reaches its hit box.
        foe.posX = 80;
        foe.posY = 80;
        // paintAt draws the overlay only for a sprite facing up, so the foe, which takes the hits,
        // faces up.
        hero.facing = Sprite.DIR_DOWN;
        foe.facing = Sprite.DIR_UP;
        state = STATE_MENU;
        try {
            music = Manager.createPlayer(getClass().getResourceAsStream("/music.mid"), "audio/midi");
            // A loop count of -1 makes the player repeat indefinitely.
            music.setLoopCount(-1);
            music.start();
        } catch (MediaException e) {
            // the game stays silent
        } catch (IOException e) {
        }
        // Started last, so run never sees an unset menu or sprite.
        new Thread(this).start();
    }

    public void run() {
        // The loop has no exit and ignores interrupts; repaint only queues a paint, which runs on
        // the display's event thread.
        while (true) {
            menu.advanceScroll();
            repaint();
            try {
                Thread.sleep(frameDelay);
            } catch (InterruptedException e) {
            }
        }
    }

    protected void paint(Graphics g) {
        // The full background is refilled on every paint, so nothing from the last frame is left.
        g.setColor(0x408040);
        g.fillRect(0, 0, getWidth(), getHeight());
        // renderAt draws the shadows in the current colour
        g.setColor(0x0);
        switch (state) {
            case STATE_MAP:
                // On the map both sprites are drawn through renderAt at a zero offset; in battle
                // through their own paint.
                foe.renderAt(g, 0, 0);
                hero.renderAt(g, 0, 0);
                break;
            case STATE_BATTLE:
                foe.paint(g);
                hero.paint(g);
                break;
            default:
                menu.paint(g);
        }
    }

    protected void keyPressed(int keyCode) {
        // getGameAction turns device key codes into UP, DOWN, FIRE and so on, so a code with no
        // game action gives 0.
        int action = getGameAction(keyCode);
        switch (state) {
            case STATE_MAP:
                walk(action);
                break;
            case STATE_BATTLE:
                if (action == FIRE) {
                    foe.triggerShake(3);
                    foe.showOverlay(0, 600);
                } else {
                    foe.clearOverlay();
                    hero.reset();
                    state = STATE_MENU;
                }
                break;
            default:
                // The game action where there is one, as devices differ in their arrow codes; the
                // number keys have no game action and keep their codes.
                menu.handleKey(action != 0 ? action : keyCode);
        }
        // Repaints at once so a key's effect shows without waiting for the loop's next frame.
        repaint();
    }

    /**
     * Maps a game action to a Sprite direction and moves the hero one step; FIRE returns to the
     * menu and other actions are ignored.
     */
    private void walk(int action) {
        int d;
        switch (action) {
            case UP:
                d = Sprite.DIR_UP;
                break;
            case RIGHT:
                d = Sprite.DIR_RIGHT;
                break;
            case DOWN:
                d = Sprite.DIR_DOWN;
                break;
            case LEFT:
                d = Sprite.DIR_LEFT;
                break;
            case FIRE:
                state = STATE_MENU;
                return;
            default:
                return;
        }
        hero.setDirection(d);
        // moveWithin bounds up and down by left and right, and left and right by top and bottom.
        hero.moveWithin(d, 0, 0, iApp.screenWidth - hero.width, iApp.screenHeight - hero.height);
        // Collision is tested by the hero's centre point only: with a 24-pixel hero, the battle
        // starts when posY + 12 reaches 84, the top of the foe's hit box.
        if (foe.contains(hero.posX + hero.width / 2, hero.posY + hero.height / 2)) {
            state = STATE_BATTLE;
        }
    }

    public void onClick(Menu menu, int x, int index) {
        switch (index) {
            case 0:
                state = STATE_MAP;
                break;
            case 1:
                state = STATE_BATTLE;
                break;
            case 2:
                // Any index beyond 2 leaves the state unchanged.
                iApp.exitApp();
                break;
        }
    }

    public void stopMusic() {
        if (music != null) {
            // close releases the player and leaves it in the CLOSED state.
            music.close();
        }
    }

    /**
     * Cuts w x h tiles, left to right and top to bottom, from tile start on.
     */
    public static Image[] splitTiles(Image image, int start, int w, int h) {
        // Integer division drops any pixels past the last whole tile; for a 48x48 image with 24x24
        // tiles and start 1, columns is 2, three tiles are cut, and tile n lies at (n % 2) * 24,
        // (n / 2) * 24, giving 24,0 then 0,24 then 24,24.
        int columns = image.getWidth() / w;
        // A start past the last tile makes this size negative and the array creation throws.
        Image[] tiles = new Image[columns * (image.getHeight() / h) - start];
        for (int i = 0; i < tiles.length; i++) {
            int n = start + i;
            tiles[i] = Image.createImage(image, (n % columns) * w, (n / columns) * h, w, h,
                    javax.microedition.lcdui.game.Sprite.TRANS_NONE);
        }
        return tiles;
    }

    public static Image[] loadFrames(ResourcePack pack, String name, int start, int w, int h) {
        // The name must be an entry of this pack, since getImage gives null for an absent one and
        // splitTiles calls getWidth on it.
        return splitTiles(pack.getImage(name), start, w, h);
    }

    // The text in color over a shadow, one pixel down and right, in the current colour
    public static void drawText(Graphics g, String text, int x, int y, int anchor, int color) {
        // The shadow uses whatever colour g holds on entry; afterwards g is left in color, so a
        // caller must set the shadow colour again before the next call.
        g.drawString(text, x + 1, y + 1, anchor);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    public static int stringWidth(String s) {
        // Measured with the default font, so it needs no Graphics and matches text drawn in that
        // font.
        return Font.getDefaultFont().stringWidth(s);
    }

    public static void drawImage(Graphics g, Image image, int x, int y) {
        g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    }

    // The select key, which makes Menu.handleKey hand the chosen index on
    public static boolean isSelectKey(int key) {
        // keyPressed hands the menu the game action when there is one, so a select key usually
        // arrives as FIRE; KEY_NUM5 covers the raw number key.
        return key == FIRE || key == KEY_NUM5;
    }

    public static int toInt(String s) {
        // trim lets a field keep surrounding blanks or a stray line end; anything not a whole
        // number throws NumberFormatException.
        return Integer.parseInt(s.trim());
    }

    /**
     * The n-th field, counted from 1, where each field is followed by sep.
     */
    public static String splitField(String s, int n, String sep) {
        int start = 0;
        for (int i = 1; i < n; i++) {
            start = s.indexOf(sep, start) + sep.length();
        }
        // The n-th field must be followed by sep, as indexOf gives -1 otherwise and substring
        // throws.
        return s.substring(start, s.indexOf(sep, start));
    }
}
