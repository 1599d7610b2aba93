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

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5;

    @BeforeClass
    public static void start() {
        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "iApp"});
    }

    static void press(int key, int times) {
        for (int i = 0; i < times; i++) {
            iApp.game.keyPressed(key);
        }
    }

    // a frame as the canvas paints it
    static int pixel(int x, int y) {
        Image image = Image.createImage(128, 128);
        iApp.game.paint(image.getGraphics());
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    // Display.setCurrent takes effect on the emulator's event thread
    static Displayable shown(Class<?> type) throws InterruptedException {
        for (int i = 0; i < 100 && !type.isInstance(iApp.display.getCurrent()); i++) {
            Thread.sleep(20);
        }
        return iApp.display.getCurrent();
    }

    static void toMenu() {
        GameCanvas.state = GameCanvas.STATE_MENU;
        iApp.game.menu.reset();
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
        assertEquals(0x408040, pixel(2, 2));
    }

    @Test
    public void arrowsAndNumberKeysMoveTheCursorWithWrap() {
        toMenu();
        Menu menu = iApp.game.menu;
        press(UP, 1);
        assertEquals(2, menu.getSelectedIndex());
        press(DOWN, 1);
        assertEquals(0, menu.getSelectedIndex());
        press(Canvas.KEY_NUM8, 1);
        assertEquals(1, menu.getSelectedIndex());
        assertEquals(GameCanvas.STATE_MENU, GameCanvas.state);
    }

    @Test
    public void packsAnswerAbsentEntriesAndReadEntriesBack() {
        assertEquals(-1, GameCanvas.coPak.indexOf("foe"));
        assertNull(GameCanvas.mainPak.getImage("/l.i"));
        assertTrue(GameCanvas.coPak.getString(GameCanvas.coPak.indexOf("hero")).startsWith("E=20\r\nNM=Hero\r\n"));
        assertEquals(25, GameCanvas.coPak.getImage("/l.i").getWidth());
    }

    @Test
    public void spritesReadTheirFieldsFromTheirPack() {
        Sprite foe = new Sprite("foe", 1);
        assertEquals("Slime", foe.name);
        assertEquals(15, foe.energy);
        assertEquals(4, foe.range);
        assertEquals(1, foe.level);
        assertFalse(foe.teleportable);
        assertFalse(foe.active);
        assertEquals(4, foe.frames.length);
        Sprite hero = new Sprite("hero", 0);
        assertEquals(20, hero.energy);
        assertTrue(hero.teleportable);
        assertTrue(hero.active);
        assertEquals(8, hero.frames.length);
        assertArrayEquals(new int[] {2, 18, 20, 10},
                new int[] {hero.hitOffsetX, hero.hitOffsetY, hero.hitWidth, hero.hitHeight});
    }

    @Test
    public void showAlertPutsAnAlertOnTheDisplay() throws InterruptedException {
        iApp.showAlert("Note", "text", null, AlertType.INFO);
        assertEquals("text", ((Alert) shown(Alert.class)).getString());
        iApp.display.setCurrent(iApp.game);
    }
}
