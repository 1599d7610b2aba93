/*
 * Starts the MIDlet headless, checks that its music plays, that destroyApp closes the player, and
 * that choosing Exit from the menu clears iApp.instance.
 */
import javax.microedition.media.Player;
import org.junit.Test;
import static org.junit.Assert.*;

// Exit ends the MIDlet, so it runs in a JVM of its own (surefire forks one for each class)
public class ExitTest {

    @Test
    public void destroyAppStopsTheMusicAndExitEndsTheMidlet() {
        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "iApp"});
        assertEquals(Player.STARTED, iApp.game.music.getState());
        // the host calls destroyApp when it ends the MIDlet; it also closes the players it knows
        iApp.instance.destroyApp(true);
        assertEquals(Player.CLOSED, iApp.game.music.getState());
        // Exit is the menu's third item
        iApp.game.keyPressed(-2);
        iApp.game.keyPressed(-2);
        iApp.game.keyPressed(-5);
        assertNull(iApp.instance);
    }
}
