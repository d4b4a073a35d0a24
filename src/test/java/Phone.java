/*
 * A test host MIDlet. start launches a named MIDlet on the headless emulator with in-memory
 * records. When that MIDlet is Phone, startApp shows a GameCanvas with no frame loop, so the tests
 * advance it by calling frame. scene and busy read GameCanvas's private statics by reflection.
 * press, open and settle pair a key or a scene request with the frames that consume it. The
 * statics mean one device is shared by every test in a JVM.
 */
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test host on MicroEmulator's headless device: shows the game's canvas as GameMIDlet does, but
 * the test runs the frames. One device per test JVM; surefire forks one JVM per test class.
 */
public final class Phone extends MIDlet {
    /**
     * Set by startApp on the emulator's thread and read by the tests. toMenu waits until it is set
     * and shown.
     */
    static GameCanvas canvas;
    static Display display;

    protected void startApp() {
        if (canvas == null) {
            display = Display.getDisplay(this);
            canvas = new GameCanvas();
            display.setCurrent(canvas);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Starts the named MIDlet on the headless device, records kept in memory. */
    static void start(String midlet) {
        // The system class loader makes the MIDlet use the same classes as the test, so the game
        // statics the tests read and set are the ones the game runs on.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", midlet});
    }

    static void waitFor(Condition condition, long millis) throws Exception {
        // Polls every 10 ms until the deadline. An exception from the condition ends the wait at
        // once.
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }

    /** Starts this host, then runs the splash screens and the loading bar up to the main menu. */
    static GameCanvas toMenu() throws Exception {
        start("Phone");
        waitFor(() -> canvas != null && canvas.isShown(), 10000);
        // Runs at most 1000 frames and stops as soon as the scene is a GameMenu.
        for (int i = 0; i < 1000 && !(scene() instanceof GameMenu); i++) {
            frame();
        }
        settle();
        return canvas;
    }

    static Object field(String name) throws Exception {
        // The fields are static, so get takes null.
        Field field = GameCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    static GameScreen scene() throws Exception {
        return (GameScreen) field("currentScene");
    }

    /** Whether a requested scene, or a transition, still keeps input off. */
    static boolean busy() throws Exception {
        return (Boolean) field("sceneChangePending") || GameCanvas.transitioning || !GameCanvas.inputEnabled;
    }

    /**
     * One frame: GameCanvas.refresh, then a wait until the device has painted it, since the
     * device's serviceRepaints may return while its paint is still running.
     */
    static void frame() throws InterruptedException {
        canvas.refresh();
        CountDownLatch painted = new CountDownLatch(1);
        // callSerially runs after the pending paint, and only then is the latch counted down.
        display.callSerially(painted::countDown);
        // If five seconds pass, the frame returns anyway without failing.
        painted.await(5, TimeUnit.SECONDS);
    }

    static void frames(int count) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            frame();
        }
    }

    /** Runs frames until a requested scene is built and its transition is over. */
    static GameScreen settle() throws Exception {
        frame();
        // Capped at 100 frames, and the current scene is returned even if it is still busy.
        for (int i = 0; i < 100 && busy(); i++) {
            frame();
        }
        return scene();
    }

    /** One key stroke, seen by the next frame. */
    static void press(int keyCode) throws InterruptedException {
        canvas.keyPressed(keyCode);
        // The key is down for exactly one frame and released after it.
        frame();
        canvas.keyReleased(keyCode);
    }

    /** Opens a scene as the game requests it, and waits until it takes input. */
    static GameScreen open(int sceneId) throws Exception {
        GameCanvas.requestScene(sceneId);
        return settle();
    }

    static MIDlet current() {
        return MIDletBridge.getCurrentMIDlet();
    }
}
