/*
 * Starts the real GameMIDlet on the headless device and waits for an idle menu. It then chooses
 * the exit item with canvas key events and checks that the MIDlet is gone with exitRequested set.
 */
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class ExitTest {
    @Test
    public void exitItemEndsTheMidlet() throws Exception {
        Phone.start("GameMIDlet");
        Phone.waitFor(() -> Phone.scene() instanceof GameMenu && !Phone.busy(), 30000);
        assertTrue(Phone.current() instanceof GameMIDlet);
        GameCanvas canvas = (GameCanvas) Display.getDisplay(Phone.current()).getCurrent();
        // left from the first item wraps to the last, exit
        canvas.keyPressed(-3);
        canvas.keyReleased(-3);
        // The MIDlet's own thread runs the frames that read the key, so the test polls instead of
        // stepping frames.
        Phone.waitFor(() -> GameMenu.menuIndex == 5, 5000);
        canvas.keyPressed(-5);
        canvas.keyReleased(-5);
        // run only calls notifyDestroyed after it sees exitRequested, so the current MIDlet
        // changes after the flag is set.
        Phone.waitFor(() -> !(Phone.current() instanceof GameMIDlet), 10000);
        assertTrue(GameMIDlet.exitRequested);
    }
}
