/*
 * Starts the MIDlet from the packaged jar, whose path comes from the "jar" system property, and
 * checks that getProperty returns the manifest's MIDlet-Name.
 */
import org.junit.Test;
import static org.junit.Assert.*;

// The MIDlet started from the packaged jar, whose classes load in the emulator's own class loader
public class JarIT {

    @Test
    public void getPropertyReadsTheJarManifest() throws Exception {
        org.microemu.app.Headless.main(new String[] {"file:" + System.getProperty("jar")});
        Object midlet = org.microemu.MIDletBridge.getCurrentMIDlet();
        // Called through reflection because this class was loaded by the emulator's class loader
        // and is not the test's iApp class; invoke gets null as the target because getProperty is
        // static.
        assertEquals("iApp", midlet.getClass().getMethod("getProperty", String.class).invoke(null, "MIDlet-Name"));
    }
}
