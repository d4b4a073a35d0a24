/*
 * Shows the game canvas and drives it from one background thread. startApp builds the canvas once
 * and starts run, which alternates GameCanvas.refresh with a sleep until exitRequested is set,
 * then calls notifyDestroyed. destroyApp only sets the flag, so the frame in progress finishes
 * first.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: shows the GameCanvas and refreshes it on its own thread, one frame and then a sleep of
 * frameDelay ms, until exitRequested is set.
 */
public final class GameMIDlet extends MIDlet implements Runnable
{
    /** Milliseconds slept after each frame; each scene sets its own. */
    public static int frameDelay = 50;
    /**
     * Nothing here sets it back to false, so once set, the loop ends for good.
     */
    public static boolean exitRequested = false;
    private GameCanvas canvas;

    protected void startApp()
    {
        // A resume after pauseApp keeps the canvas and the running loop.
        if (canvas == null)
        {
            canvas = new GameCanvas();
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(this).start();
        }
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
        exitRequested = true;
    }

    public void run()
    {
        while (!exitRequested)
        {
            canvas.refresh();
            try
            {
                // frameDelay is read again on every pass, so a scene's new delay takes effect from
                // the next frame.
                Thread.sleep(frameDelay);
            }
            catch (InterruptedException ignored)
            {
            }
        }
        // Runs on the loop thread once the flag is seen, telling the platform the MIDlet has
        // ended.
        notifyDestroyed();
    }
}
