/*
 * Builds a SequenceTrack directly on the test chart, in mode 0 and with stage 2 loaded, then calls
 * update and hit at chosen times. A note leaves the list when it is hit or missed. The asserts fix
 * the windows: from 190 ms early a note can be hit but is judged a miss, and a late note is only
 * missed once it is more than 205 ms late, as shown at 211 ms.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

/** The test chart: lane 0 at 1000 ms, lane 1 at 1500 ms, lane 2 at 2000 ms, tempo 90 from 500 ms. */
public class SequenceTrackTest {
    SequenceTrack track;

    @Before
    public void load() {
        RhythmGameScene.loadStage(2);
        RhythmGameScene.songChartFiles[0] = "test.djz";
        RhythmGameScene.gameMode = 0;
        track = new SequenceTrack(new RhythmGameScene(), "/song/test.djz", 5, 16);
    }

    @Test
    public void noteIsHittableOnlyWithinTheHitWindow() {
        track.update(790);
        // 210 ms early, nothing is taken and -1 is returned.
        assertEquals(-1, track.hit(0));
        track.update(810);
        assertEquals(0, track.hit(0));
        assertEquals(2, track.notes.size());
        // 190 ms early is hit, but judged a miss
        assertEquals(1, RhythmGameScene.missCount);
    }

    @Test
    public void noteIsMissedOnlyPastTheMissWindow() {
        // By 1300 ms the lane 0 note is 300 ms late and is dropped as a miss.
        track.update(1300);
        assertEquals(2, track.notes.size());
        assertEquals(1, RhythmGameScene.missCount);
        // 205 ms late: neither hittable nor missed yet
        track.update(1705);
        assertEquals(2, track.notes.size());
        assertEquals(-1, track.hit(1));
        track.update(1711);
        assertEquals(1, track.notes.size());
        assertEquals(2, RhythmGameScene.missCount);
    }

    @Test
    public void chordHitsEachTakeTheirOwnLanesNote() {
        // two more notes on the 1000 ms beat, in lanes 3 and 4
        for (int lane = 4; lane >= 3; lane--) {
            SlotFlags note = new SlotFlags();
            note.time = 1000;
            note.lane = (byte) lane;
            // Inserting at index 1, lane 4 first, gives the order of lanes 0, 3, 4, 1, 2.
            track.notes.insertElementAt(note, 1);
        }
        track.update(1000);
        track.hitInWindow(0);
        track.hit(3);
        // Lanes 3 and 4 each remove their own note, even though neither note is first in the list.
        track.hit(4);
        assertEquals(2, track.notes.size());
        assertEquals(1, ((SlotFlags) track.notes.elementAt(0)).lane);
        assertEquals(2, ((SlotFlags) track.notes.elementAt(1)).lane);
    }

    @Test
    public void tempoEventAppliesAtItsTimeAndNotesScrollBySpeed() throws Exception {
        Field tempo = SequenceTrack.class.getDeclaredField("tempo");
        tempo.setAccessible(true);
        track.update(400);
        // The tempo stays 120 until the event at 500 ms.
        assertEquals(120, tempo.get(track));
        track.update(500);
        assertEquals(90, tempo.get(track));
        // 500 ms ahead at scroll speed 100
        assertEquals(50, track.notePositions[0][0]);
    }
}
