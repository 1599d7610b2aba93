/*
 * Starts the MIDlet once in MicroEmulator and drives the shared GameCanvas through its key
 * handler, direct state changes and off-screen paints. All tests share iApp.game and the static
 * GameCanvas.state, so each test sets the state it needs first, and tests that change shared
 * statics put them back. Helpers press keys, read one painted pixel and wait for the display to
 * switch.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;
import static org.junit.Assert.*;

// The MIDlet runs in-process in MicroEmulator, and the keys reach the canvas as the window sends them.
public class GameTest {

    /**
     * Raw key codes as the emulator's window sends them; keyPressed turns them into game actions.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5;

    @BeforeClass
    public static void start() {
        // Runs once for the class, so every test sees the same game, menu and sprites.
        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "iApp"});
    }

    static void press(int key, int times) {
        for (int i = 0; i < times; i++) {
            iApp.game.keyPressed(key);
        }
    }

    // a frame as the canvas paints it
    static int pixel(int x, int y) {
        // A 128x128 image, the screen size these tests assume; paint is called directly rather
        // than waiting for the game's thread.
        Image image = Image.createImage(128, 128);
        iApp.game.paint(image.getGraphics());
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The mask drops the alpha byte so colours compare as plain RGB.
        return rgb[0] & 0xFFFFFF;
    }

    // Display.setCurrent takes effect on the emulator's event thread
    static Displayable shown(Class<?> type) throws InterruptedException {
        // Polls up to 100 times at 20 ms, about two seconds; on timeout it returns whatever is
        // shown, so the caller's assertion fails rather than hanging.
        for (int i = 0; i < 100 && !type.isInstance(iApp.display.getCurrent()); i++) {
            Thread.sleep(20);
        }
        return iApp.display.getCurrent();
    }

    static void toMenu() {
        // Sets the state directly, with no key presses.
        GameCanvas.state = GameCanvas.STATE_MENU;
        iApp.game.menu.reset();
    }

    static Sprite heroAtTheMapsStart() {
        // reset puts the hero back at its start, where posX is 0.
        iApp.game.hero.reset();
        GameCanvas.state = GameCanvas.STATE_MAP;
        return iApp.game.hero;
    }

    @Test
    public void startShowsTheCentredMenu() throws InterruptedException {
        Menu menu = iApp.game.menu;
        assertSame(iApp.game, shown(GameCanvas.class));
        assertSame(menu, Menu.current);
        assertSame(iApp.game, Menu.listener);
        // 68 wide; three 18-pixel rows, the title's 15 and 16 more
        assertEquals(30, menu.originX);
        assertEquals(21, menu.originY);
        toMenu();
        assertEquals(0xAA0000, pixel(menu.originX + 3, menu.originY + 40));
        // The background colour that paint fills before drawing the menu.
        assertEquals(0x408040, pixel(2, 2));
    }

    @Test
    public void arrowsAndNumberKeysMoveTheCursorWithWrap() {
        toMenu();
        Menu menu = iApp.game.menu;
        // UP from the first item wraps to the last, index 2, and DOWN from there wraps back to 0.
        press(UP, 1);
        assertEquals(2, menu.getSelectedIndex());
        press(DOWN, 1);
        assertEquals(0, menu.getSelectedIndex());
        // KEY_NUM8 has no game action here, so its own code reaches the menu and moves down.
        press(Canvas.KEY_NUM8, 1);
        assertEquals(1, menu.getSelectedIndex());
        // a device's raw arrow code
        menu.handleKey(DOWN);
        assertEquals(2, menu.getSelectedIndex());
        assertEquals(GameCanvas.STATE_MENU, GameCanvas.state);
    }

    @Test
    public void aGridMenuKeepsTheCursorOnItsItemsAndInView() {
        // five items in two columns: three item rows, the last half full, under four visible rows
        Menu grid = new Menu(null, new String[] {"a", "b", "c", "d", "e"}, 0, 0, 4, 2, 30);
        iApp.game.menu.makeCurrent();
        grid.alignment = Menu.ALIGN_CENTER;
        grid.paint(Image.createImage(128, 128).getGraphics());
        // UP from item 0 wraps to item 4, the last; all three item rows fit in four visible rows,
        // so topRow stays 0.
        grid.handleKey(Canvas.UP);
        assertArrayEquals(new int[] {4, 0}, new int[] {grid.selectedIndex, grid.topRow});
        // RIGHT from the last item wraps to 0, and LEFT from 0 goes back to 4.
        grid.handleKey(Canvas.RIGHT);
        assertEquals(0, grid.selectedIndex);
        grid.handleKey(Canvas.LEFT);
        assertArrayEquals(new int[] {4, 0}, new int[] {grid.selectedIndex, grid.topRow});
        // From 4, two RIGHTs reach 0 then 1, one DOWN reaches 3, and the next DOWN must land on 4,
        // as there is no item 5.
        grid.handleKey(Canvas.RIGHT);
        grid.handleKey(Canvas.RIGHT);
        grid.handleKey(Canvas.DOWN);
        grid.handleKey(Canvas.DOWN);
        assertEquals(4, grid.selectedIndex);
        // four item rows under two visible rows: the window follows the cursor up
        grid = new Menu(null, new String[] {"a", "b", "c", "d", "e", "f", "g", "h"}, 0, 0, 2, 2, 30);
        iApp.game.menu.makeCurrent();
        // From item 0 the cursor goes to 7, then 5, then 3, while the window scrolls back up to
        // row 0.
        for (int i = 0; i < 3; i++) {
            grid.handleKey(Canvas.UP);
        }
        assertArrayEquals(new int[] {3, 0}, new int[] {grid.selectedIndex, grid.topRow});
    }

    @Test
    public void packsAnswerAbsentEntriesAndReadEntriesBack() {
        // The co-pack holds no "foe" and the main pack no "/l.i", while the co-pack does hold a
        // "/l.i" 25 pixels wide.
        assertEquals(-1, GameCanvas.coPak.indexOf("foe"));
        assertNull(GameCanvas.mainPak.getImage("/l.i"));
        // The hero's entry is text with one field per line, ended by "\r\n", the separator that
        // splitField walks.
        assertTrue(GameCanvas.coPak.getString(GameCanvas.coPak.indexOf("hero")).startsWith("E=20\r\nNM=Hero\r\n"));
        assertEquals(25, GameCanvas.coPak.getImage("/l.i").getWidth());
    }

    @Test
    public void spritesReadTheirFieldsFromTheirPack() {
        // the game's foe comes from the main pack, its hero from the co-pack
        Sprite foe = iApp.game.foe;
        assertEquals("Slime", foe.name);
        assertEquals(15, foe.energy);
        assertEquals(4, foe.range);
        assertEquals(1, foe.level);
        assertFalse(foe.teleportable);
        assertFalse(foe.active);
        assertEquals(4, foe.frames.length);
        Sprite hero = iApp.game.hero;
        assertEquals(20, hero.energy);
        assertTrue(hero.teleportable);
        assertTrue(hero.active);
        assertEquals(8, hero.frames.length);
        assertArrayEquals(new int[] {2, 18, 20, 10},
                new int[] {hero.hitOffsetX, hero.hitOffsetY, hero.hitWidth, hero.hitHeight});
        // a last field with no line end, and an empty one
        assertEquals(24, Sprite.getIntProperty("HE=8\r\nWI=24", "WI", 0));
        assertEquals(7, Sprite.getIntProperty("WI=", "WI", 7));
    }

    @Test
    public void showAlertPutsAnAlertOnTheDisplay() throws InterruptedException {
        iApp.showAlert("Note", "text", null, AlertType.INFO);
        assertEquals("text", ((Alert) shown(Alert.class)).getString());
        // Puts the game back on the display so later tests see the canvas.
        iApp.display.setCurrent(iApp.game);
    }

    @Test
    public void choosingWalkOrFightEntersItsViewAndSelectLeavesTheMap() {
        toMenu();
        // SELECT chooses Walk, item 0; on the map SELECT is FIRE, which returns to the menu; DOWN
        // then SELECT chooses Fight.
        press(SELECT, 1);
        assertEquals(GameCanvas.STATE_MAP, GameCanvas.state);
        press(SELECT, 1);
        assertEquals(GameCanvas.STATE_MENU, GameCanvas.state);
        press(DOWN, 1);
        press(SELECT, 1);
        assertEquals(GameCanvas.STATE_BATTLE, GameCanvas.state);
    }

    @Test
    public void theHeroWalksAndStopsAtTheScreensEdge() {
        Sprite hero = heroAtTheMapsStart();
        // Enough presses to reach the right edge, where moveWithin holds posX at 128 - 24.
        press(RIGHT, 40);
        assertEquals(128 - 24, hero.posX);
        assertEquals(Sprite.DIR_RIGHT, hero.direction);
        // From the start row one UP is held at the top edge, and the map state stays.
        press(UP, 1);
        assertEquals(0, hero.posY);
        assertEquals(GameCanvas.STATE_MAP, GameCanvas.state);
    }

    @Test
    public void walkingIntoTheFoeStartsTheBattle() {
        Sprite hero = heroAtTheMapsStart();
        // Seventeen steps right put the hero over the foe's columns; then it walks down until the
        // state changes, giving up after 30 steps.
        press(RIGHT, 17);
        for (int i = 0; i < 30 && GameCanvas.state == GameCanvas.STATE_MAP; i++) {
            press(DOWN, 1);
        }
        assertEquals(GameCanvas.STATE_BATTLE, GameCanvas.state);
        // the hero's centre entered the foe's hit box, 4 pixels below the foe's top at 80
        assertEquals(84, hero.posY + 12);
    }

    @Test
    public void aHitShakesTheFoeAndShowsItsOverlay() {
        Sprite foe = iApp.game.foe;
        GameCanvas.state = GameCanvas.STATE_BATTLE;
        // SELECT arrives as FIRE, so the foe gets a shake of 3 and the overlay.
        press(SELECT, 1);
        // the emulator paints the canvas too, and each paint runs the shake down by one
        assertTrue(foe.shake > 0);
        // the main pack's white overlay, in place of the foe's frame at 90,60 give or take the shake
        assertEquals(0xFFFFFF, pixel(100, 70));
        Sprite hero = new Sprite("hero", 0);
        // The main pack has no entry for the hero's file, yet showOverlay still builds a 24-pixel
        // overlay.
        assertNull(GameCanvas.mainPak.getImage(hero.fileName));
        hero.showOverlay(0, 600);
        assertEquals(24, hero.overlay.getWidth());
        // and with no main pack at all, which Sprite allows for
        ResourcePack main = GameCanvas.mainPak;
        GameCanvas.mainPak = null;
        try {
            hero.clearOverlay();
            hero.showOverlay(0, 600);
        } finally {
            // Restored in finally, as every later test shares the static pack.
            GameCanvas.mainPak = main;
        }
        assertEquals(24, hero.overlay.getWidth());
    }

    @Test
    public void anotherKeyLeavesTheBattle() {
        Sprite hero = iApp.game.hero;
        GameCanvas.state = GameCanvas.STATE_BATTLE;
        // not by a hit, whose shake would outlast this test and hold off the next one's
        iApp.game.foe.showOverlay(0, 600);
        hero.posX = 40;
        // LEFT is not FIRE, so in battle it ends the fight instead of moving the hero, and reset
        // brings posX from 40 back to 0.
        press(LEFT, 1);
        assertEquals(GameCanvas.STATE_MENU, GameCanvas.state);
        assertFalse(iApp.game.foe.hasOverlay);
        assertEquals(0, hero.posX);
    }
}
