/*
 * MIDlet entry point that fixes a 128 by 128 screen size and builds the single GameCanvas. It
 * keeps the canvas, the Display and itself in static fields that other classes, such as Menu and
 * Sprite, read. The platform calls startApp to show the canvas and destroyApp to stop its music,
 * and exitApp runs that same teardown before reporting the MIDlet destroyed.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

// The MIDlet that owns the game canvas
public class iApp extends MIDlet {

    public static GameCanvas game;
    public static Display display;
    public static iApp instance;
    public static int initialWidth;
    public static int initialHeight;
    public static int  screenWidth;
    public static int screenHeight;
    
    public iApp() {
        instance = this;
        // The initial and working sizes are both set to 128 here, not read from the canvas.
        initialWidth = 128;
        screenWidth = 128;
        initialHeight = 128;
        screenHeight = 128;
        // The canvas is made after the size is fixed, because its menu centres on it.
        game = new GameCanvas();
        display = Display.getDisplay(this);

    }

    // Shows the game canvas
    public void startApp() throws MIDletStateChangeException {
        display.setCurrent(iApp.game);
    }

    public void pauseApp() {
    }
    

    // app terminates
    public void destroyApp(boolean unconditional) {
        if (iApp.game != null) {
            iApp.game.stopMusic();
        }
    }

    // fetches an application property
    public static String getProperty(String key) {
        return iApp.instance.getAppProperty(key);
    }

    public static void showAlert(String title, String message, Image image,
            AlertType alertType) {
        // The alert replaces the current screen on the shared display.
        Alert alert = new Alert(title, message, image, alertType);
        display.setCurrent(alert);
    }

    public static void exitApp() {
        // Music is stopped before notifyDestroyed, and instance is cleared afterwards, so
        // getProperty cannot be used after this call.
        iApp.instance.destroyApp(true);
        iApp.instance.notifyDestroyed();
        iApp.instance = null;
    }
}
