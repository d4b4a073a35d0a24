/*
 * Boots the real GameMIDlet and waits, with wall-clock timeouts, for splash stage 3 and then the
 * menu. It checks that loading read the one configured song and its chart, the stage images and a
 * background image.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void startsThroughSplashAndLoadingToTheMenu() throws Exception {
        Phone.start("GameMIDlet");
        Phone.waitFor(() -> SplashScreen.stage == 3, 15000);
        Phone.waitFor(() -> Phone.scene() instanceof GameMenu, 30000);
        assertEquals(1, RhythmGameScene.songCount);
        assertEquals("crow.djz", RhythmGameScene.songChartFiles[0]);
        assertNotNull(Stage.images);
        // A width above 1 rules out the 1x1 placeholder that a failed image load leaves in
        // ImageCache.
        assertTrue(RhythmGameScene.background.images[0].getWidth() > 1);
        assertEquals(0, GameMenu.state);
    }
}
