/*
 * Plays rounds on test.djz by setting elapsedTime before each frame, so chart times are exact
 * rather than taken from the wall clock. round saves the mode and fires from song select. hit
 * presses a lane key between two frames at one chart time. Totals are then read from
 * RhythmGameScene statics. The default bindings put lane 0 on key 52 and lane 1 on key 49.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Rounds on the test chart (lane 0 at 1000 ms, lane 1 at 1500 ms, lane 2 at 2000 ms), then the
 * result screen. Each frame is run at a chart time set by the test.
 */
public class RoundTest {
    static final int FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    @BeforeClass
    public static void boot() throws Exception {
        Phone.toMenu();
        // Song 0's chart is swapped for the test chart, and the swap holds for every test in the
        // class.
        RhythmGameScene.songChartFiles[0] = "test.djz";
    }

    /** Saves the mode, as settings do, and starts a round from song select. */
    static RhythmGameScene round(int mode) throws Exception {
        RhythmGameScene.gameMode = mode;
        // Saved because the menu reads settings back from the record when it opens, which would
        // otherwise undo the mode just set.
        GameMenu.saveSettings();
        GameMenu.state = 1;
        Phone.open(2);
        Phone.press(FIRE);
        return (RhythmGameScene) Phone.settle();
    }

    static void at(RhythmGameScene round, long time) throws InterruptedException {
        round.elapsedTime = time;
        // lastTime is reset to now, so the frame measures almost no wall-clock time on top of the
        // chart time set.
        round.lastTime = System.currentTimeMillis();
        Phone.frame();
    }

    /** A key struck at that chart time, judged against the frame before. */
    static void hit(RhythmGameScene round, int keyCode, long time) throws InterruptedException {
        // The first frame moves the chart to the given time. The second frame sees the key and
        // judges it.
        at(round, time);
        Phone.canvas.keyPressed(keyCode);
        at(round, time);
        Phone.canvas.keyReleased(keyCode);
    }

    @Test
    public void hitsAreJudgedScoredAndTheRoundEndsByItself() throws Exception {
        RhythmGameScene round = round(0);
        // The lane 0 press lands on its note exactly and is judged perfect. The lane 1 press comes
        // 100 ms late and is judged good. The lane 2 note at 2000 ms is never struck and is missed
        // by 2300 ms.
        hit(round, 52, 1000);
        hit(round, 49, 1600);
        at(round, 2300);
        assertEquals(1, RhythmGameScene.perfectHits);
        assertEquals(1, RhythmGameScene.goodHits);
        assertEquals(1, RhythmGameScene.missCount);
        assertEquals(2, RhythmGameScene.maxCombo);
        // combo 1 perfect: 5*(1+2)*5/10 = 7; combo 2 good: 5*(2+1)*5/10 = 7
        assertEquals(14, RhythmGameScene.score);
        // These frames let the finished round pass on to ResultScene.
        Phone.frames(21);
        assertTrue(Phone.settle() instanceof ResultScene);
    }

    @Test
    public void softKeyEndsTheRoundAtOnce() throws Exception {
        round(0);
        Phone.press(LEFT_SOFT);
        assertTrue(Phone.settle() instanceof ResultScene);
        assertEquals(0, RhythmGameScene.missCount + RhythmGameScene.perfectHits);
    }

    @Test
    public void keyWithOnlyAnIdleScriptLoopsItFromResetAndAfterAPress() throws Exception {
        RhythmGameScene round = round(0);
        at(round, 0);
        Item key = Stage.sprites[7];
        // Sprite 7 gets a three-step idle script and, below, no press script.
        key.sequence = new int[] {0, 1, 0};
        key.seqX = new int[] {53, 53, 53};
        key.seqY = new int[] {114, 115, 116};
        key.altSequence = null;
        Graphics g = Image.createImage(176, 220).getGraphics();
        Stage.reset();
        Stage.draw(g, round.laneFrames);
        // Two draws after reset advance the idle script to step 1, at y 115.
        Stage.draw(g, round.laneFrames);
        assertEquals(115, key.posY);
        Stage.pressLane(0);
        // With no press script, pressing lane 0 restarts the idle script at step 0, y 114, and
        // leaves playing[0] off.
        Stage.draw(g, round.laneFrames);
        assertFalse(Stage.playing[0]);
        assertEquals(114, key.posY);
    }

    @Test
    public void threeKeyModePlaysLanesAtPositionsZeroTwoAndFour() throws Exception {
        RhythmGameScene round = round(3);
        // Mode 3 plays three lanes.
        assertEquals(3, round.engine.notePositions.length);
        hit(round, 52, 1000);
        // position 1 (key 1) has no lane; lanes 1 and 2 are at positions 2 and 4 (keys 5 and 6)
        hit(round, 49, 1500);
        assertEquals(1, RhythmGameScene.perfectHits);
        hit(round, 53, 1500);
        hit(round, 54, 2000);
        assertEquals(3, RhythmGameScene.perfectHits);
        assertEquals(0, RhythmGameScene.missCount);
    }

    @Test
    public void resultCountsUpJumpsOnAKeyAndLeaves() throws Exception {
        // Set before the screen opens, so it has totals to count up to.
        RhythmGameScene.perfectHits = 3;
        RhythmGameScene.goodHits = 2;
        RhythmGameScene.missCount = 1;
        RhythmGameScene.maxCombo = 4;
        RhythmGameScene.score = 200;
        ResultScene result = (ResultScene) Phone.open(7);
        int shown = result.scoreShown;
        Phone.frames(1);
        // Each frame raises the shown score by one.
        assertEquals(shown + 1, result.scoreShown);
        Phone.press(FIRE);
        // The first FIRE jumps every shown count to its total. The second FIRE leaves for song
        // select, state 1.
        assertEquals(200, result.scoreShown);
        assertEquals(3, result.perfectCount);
        assertEquals(4, result.maxComboShown);
        Phone.press(FIRE);
        assertTrue(Phone.settle() instanceof GameMenu);
        assertEquals(1, GameMenu.state);

        Phone.open(7);
        Phone.press(FIRE);
        // After the jump, the right soft key goes to the main menu, state 0.
        Phone.press(RIGHT_SOFT);
        Phone.settle();
        assertEquals(0, GameMenu.state);
    }
}
