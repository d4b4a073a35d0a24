/*
 * Runs ConfigParser over /rules.xml with five fresh Items and a Hashtable that maps each entry id
 * to its array index, written as a string. The asserts fix the attribute formats: "x,y" lists
 * split into parallel arrays, a lone number counts as y, and song entries use nested tags. The
 * last test reads two paks through ByteConverter.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.Test;

/** ConfigParser on XmlParser, with the entries of rules.xml. */
public class ParserTest {
    static Item[] parse() {
        Item[] items = new Item[5];
        Hashtable ids = new Hashtable();
        String[] names = {"key_1", "pos_1", "djz0", "key_2", "pos_2"};
        for (int i = 0; i < items.length; i++) {
            items[i] = new Item();
            // Each id maps to its own index, so items[i] receives the entry named names[i].
            ids.put(names[i], String.valueOf(i));
        }
        new ConfigParser().load("/rules.xml", items, ids);
        return items;
    }

    @Test
    public void skinEntryReadsImageListPositionAndScripts() {
        Item key = parse()[0];
        assertEquals("key_1", key.id);
        assertTrue(key.active);
        assertArrayEquals(new String[] {"up.png", "down.png"}, key.ids);
        assertEquals(2, key.imageIds.length);
        assertEquals(10, key.posX);
        assertEquals(20, key.posY);
        assertEquals(10, key.originX);
        assertArrayEquals(new int[] {0, 1}, key.sequence);
        assertArrayEquals(new int[] {1, 3}, key.seqX);
        assertArrayEquals(new int[] {2, 4}, key.seqY);
        assertArrayEquals(new int[] {1}, key.altSequence);
        assertArrayEquals(new int[] {5, 6}, new int[] {key.altX[0], key.altY[0]});
        assertEquals(1, key.moveMode);
    }

    @Test
    public void positionWithoutCommaSetsOnlyYAndPairsListsSplit() {
        Item note = parse()[1];
        // A position without a comma sets only posY, and posX keeps its zero.
        assertEquals(0, note.posX);
        assertEquals(7, note.posY);
        assertEquals(3, note.targetX);
        assertEquals(7, note.targetY);
        assertEquals(4, note.mode);
        assertEquals(2, note.kind);
        assertEquals(4, note.count);
        assertArrayEquals(new int[] {1, 3}, note.stepX);
        assertArrayEquals(new int[] {2, 4}, note.stepY);
    }

    @Test
    public void songEntryNestedTagsAndWhatLiesOutsideTheRoot() {
        Item[] items = parse();
        Item song = items[2];
        assertEquals("Song", song.title);
        assertEquals("a.mid", song.audioFile);
        assertEquals("Someone", song.author);
        assertEquals("a.djz", song.chartFile);
        assertEquals("n.png", song.nameImage);
        assertEquals(2, song.level);
        assertEquals(140, song.bpm);
        // after the root closes, and inside a comment, nothing is read
        assertNull(items[3].id);
        assertNull(items[4].id);
    }

    @Test
    public void pakLooksUpNamesInStoredOrder() {
        assertArrayEquals(new String[] {"menu.png"}, ByteConverter.splitNames("/ui.pak"));
        // An unknown name gives null, not an exception.
        assertNull(ByteConverter.loadPakImage("/skin.pak", "missing.png"));
    }
}
