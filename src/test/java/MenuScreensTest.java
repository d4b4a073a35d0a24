/*
 * Drives GameMenu through its states with key codes sent to the shared canvas. The negative codes
 * are direction, fire and soft keys, and 48 to 57 are digits. The asserts use state 0 for the
 * menu, 1 for song select, 2 for key setup, 3 for settings, 4 for help and 5 for about. backToMenu
 * reopens scene 2 at state 0 and item 0 before each test. The record store and the RhythmGameScene
 * statics still carry over from one test to the next.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The main menu and its screens, driven by the keys the phone sends. */
public class MenuScreensTest {
    static final int DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    @BeforeClass
    public static void boot() throws Exception {
        Phone.toMenu();
    }

    @Before
    public void backToMenu() throws Exception {
        GameMenu.state = 0;
        GameMenu.menuIndex = 0;
        Phone.open(2);
    }

    /** Moves to the item and fires it; returns the screen that opens. */
    static GameScreen choose(int item) throws Exception {
        // Only RIGHT is used, so item must be an index the menu can reach, 0 to 5.
        while (GameMenu.menuIndex != item) {
            Phone.press(RIGHT);
        }
        Phone.press(FIRE);
        // settle returns as soon as nothing is pending, so twelve plain frames run first to give
        // the chosen item time to request its screen.
        Phone.frames(12);
        return Phone.settle();
    }

    @Test
    public void menuWrapsAndFireOpensTheChosenScreen() throws Exception {
        GameScreen menu = Phone.scene();
        Phone.press(LEFT);
        // From item 0, LEFT wraps to the last item, 5, and RIGHT from 5 wraps back to 0.
        assertEquals(5, GameMenu.menuIndex);
        Phone.press(RIGHT);
        assertEquals(0, GameMenu.menuIndex);
        Phone.press(RIGHT);
        assertEquals(1, GameMenu.menuIndex);
        GameScreen opened = choose(3);
        assertNotSame(menu, opened);
        // Help is a GameMenu state, yet choosing it still builds a new GameMenu instance.
        assertTrue(opened instanceof GameMenu);
        assertEquals(4, GameMenu.state);
    }

    @Test
    public void songSelectShowsTheSongStartsARoundAndGoesBack() throws Exception {
        choose(0);
        assertEquals(1, GameMenu.state);
        assertEquals(1, RhythmGameScene.songCount);
        assertEquals(120, RhythmGameScene.songBpms[0]);
        // With one song, RIGHT wraps back to song 0.
        Phone.press(RIGHT);
        assertEquals(0, RhythmGameScene.selectedSong);
        Phone.press(RIGHT_SOFT);
        Phone.settle();
        assertEquals(0, GameMenu.state);

        choose(0);
        Phone.press(FIRE);
        assertTrue(Phone.settle() instanceof RhythmGameScene);
    }

    @Test
    public void keySetupSwapsDigitsSavesAndRestoresDefaults() throws Exception {
        choose(1);
        assertEquals(2, GameMenu.state);
        // slot A takes digit 1, and slot B, which held 1, takes A's old 4
        Phone.press(49);
        assertArrayEquals(new int[] {1, 4, 5, 3, 6}, ((GameMenu) Phone.scene()).keyBindings);
        Phone.press(LEFT_SOFT);
        Phone.settle();
        // The left soft key confirms, copying the bindings to RhythmGameScene and to record bytes
        // 10 and 11.
        assertArrayEquals(new int[] {1, 4, 5, 3, 6}, RhythmGameScene.keyBindings);
        byte[] saved = ByteConverter.readSaveData();
        assertEquals(1, saved[10]);
        assertEquals(4, saved[11]);

        choose(1);
        // The right soft key restores the defaults {4, 1, 5, 3, 6} and saves them at once.
        Phone.press(RIGHT_SOFT);
        assertArrayEquals(new int[] {4, 1, 5, 3, 6}, RhythmGameScene.keyBindings);
        assertEquals(4, ByteConverter.readSaveData()[10]);
    }

    @Test
    public void settingsConfirmSavesAllFourAndCancelKeepsThem() throws Exception {
        choose(2);
        assertEquals(3, GameMenu.state);
        // Left is held across three frames, not pressed once, so the held key is what moves the
        // volume to 97.
        Phone.canvas.keyPressed(LEFT);
        Phone.frames(3);
        Phone.canvas.keyReleased(LEFT);
        assertEquals(97, GameMenu.volume);
        // Each DOWN moves to the next row: speed, then mode, then hint. Each row is changed once.
        Phone.press(DOWN);
        Phone.press(RIGHT);
        Phone.press(DOWN);
        Phone.press(RIGHT);
        Phone.press(DOWN);
        Phone.press(LEFT);
        Phone.press(LEFT_SOFT);
        // the new menu reads the settings back from the record store
        RhythmGameScene.speedIndex = 0;
        RhythmGameScene.gameMode = 0;
        RhythmGameScene.hintSetting = 0;
        Phone.settle();
        assertEquals(97, GameMenu.volume);
        assertEquals(6, RhythmGameScene.speedIndex);
        assertEquals(1, RhythmGameScene.gameMode);
        assertEquals(1, RhythmGameScene.hintSetting);
        byte[] saved = ByteConverter.readSaveData();
        // Record layout: volume at byte 0, and speed, mode and hint at bytes 20, 21 and 22.
        assertArrayEquals(new byte[] {97, 6, 1, 1}, new byte[] {saved[0], saved[20], saved[21], saved[22]});

        choose(2);
        Phone.press(DOWN);
        Phone.press(RIGHT);
        Phone.press(DOWN);
        Phone.press(RIGHT);
        Phone.press(DOWN);
        Phone.press(RIGHT);
        // The right soft key cancels, so the changes just made are dropped and the saved values
        // stay.
        Phone.press(RIGHT_SOFT);
        Phone.settle();
        assertEquals(6, RhythmGameScene.speedIndex);
        assertEquals(1, RhythmGameScene.gameMode);
        assertEquals(1, RhythmGameScene.hintSetting);
    }

    @Test
    public void helpAndAboutPageWithWrapAndGoBack() throws Exception {
        GameMenu help = (GameMenu) choose(3);
        Phone.press(FIRE);
        // FIRE turns the page. Help returns to page 0 after three presses and about after two.
        assertEquals(1, help.pageIndex);
        Phone.press(FIRE);
        Phone.press(FIRE);
        assertEquals(0, help.pageIndex);
        Phone.press(RIGHT_SOFT);
        Phone.settle();
        assertEquals(0, GameMenu.state);

        GameMenu about = (GameMenu) choose(4);
        assertEquals(5, GameMenu.state);
        Phone.press(FIRE);
        assertEquals(1, about.creditsPage);
        Phone.press(FIRE);
        assertEquals(0, about.creditsPage);
        Phone.press(RIGHT_SOFT);
        assertTrue(Phone.settle() instanceof GameMenu);
        assertEquals(0, GameMenu.state);
    }
}
