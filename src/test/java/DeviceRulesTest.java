/*
 * Runs on the shared Phone host. It checks that key codes sent to GameCanvas become bit masks read
 * through isKeyLatched and isKeyHeld. It checks that opening scene 2 makes the menu load the
 * "save" record or rewrite it with defaults. It also builds ImageCache directly, with no scene
 * involved. boot reaches the menu once for the whole class.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import com.nokia.mid.ui.DirectUtils;

/** Rules that need the phone: key bits and latching, the settings record, the image cache. */
public class DeviceRulesTest {
    @BeforeClass
    public static void boot() throws Exception {
        Phone.toMenu();
        // the help screen only pages on the keys these tests send
        GameMenu.state = 4;
        // Scene 2 builds a GameMenu at the state set just above, so the key presses below land on
        // the help screen.
        Phone.open(2);
    }

    @Test
    public void keyCodesMapToBitsAndPairedCodesShareOne() throws Exception {
        // Each pair is a key code and the bit it must set. 4096, 32768 and 262144 each appear for
        // two codes.
        int[][] codeAndBit = {{48, 1}, {57, 512}, {35, 1024}, {42, 2048}, {-1, 4096}, {1, 4096},
                {-4, 32768}, {5, 32768}, {-6, 65536}, {-5, 262144}, {20, 262144}};
        for (int[] pair : codeAndBit) {
            Phone.press(pair[0]);
            assertTrue("code " + pair[0], GameCanvas.isKeyLatched(pair[1]));
            // The complement mask checks that every other bit is clear, so each code sets exactly
            // one bit.
            assertFalse("code " + pair[0], GameCanvas.isKeyLatched(~pair[1]));
        }
        // Code 100 sets no bit, and the latch from the previous press lasts only one frame, so the
        // all-bits mask -1 finds nothing.
        Phone.press(100);
        assertFalse(GameCanvas.isKeyLatched(-1));
    }

    @Test
    public void pressIsLatchedForOneFrameAndHeldUntilReleased() throws Exception {
        // keyPressed alone latches nothing visible; the latch appears after the next frame and is
        // gone after the one after that.
        Phone.canvas.keyPressed(52);
        Phone.frame();
        assertTrue(GameCanvas.isKeyLatched(16));
        Phone.frame();
        assertFalse(GameCanvas.isKeyLatched(16));
        assertTrue(GameCanvas.isKeyHeld(16));
        Phone.canvas.keyReleased(52);
        Phone.frame();
        assertFalse(GameCanvas.isKeyHeld(16));

        // while input is off, a key event wipes the key state
        Phone.canvas.keyPressed(52);
        GameCanvas.inputEnabled = false;
        Phone.canvas.keyPressed(53);
        GameCanvas.inputEnabled = true;
        Phone.frame();
        assertFalse(GameCanvas.isKeyLatched(-1));
    }

    @Test
    public void settingsRecordMissingOrOfWrongLengthIsRewrittenWithDefaults() throws Exception {
        // With no record, opening the menu writes a fresh 128-byte default record and sets
        // speedIndex back to 5 over the 9 set here.
        RecordStore.deleteRecordStore("save");
        RhythmGameScene.speedIndex = 9;
        Phone.open(2);
        assertEquals(128, ByteConverter.readSaveData().length);
        assertEquals(5, RhythmGameScene.speedIndex);

        // A 10-byte record has the wrong length and is replaced the same way, resetting gameMode
        // to 3.
        ByteConverter.writeSaveData(new byte[10]);
        RhythmGameScene.gameMode = 0;
        Phone.open(2);
        assertEquals(128, ByteConverter.readSaveData().length);
        assertEquals(3, RhythmGameScene.gameMode);

        // a binding outside 0..9 is skipped and keeps the current one
        byte[] record = ByteConverter.readSaveData();
        record[10] = 12;
        record[11] = 7;
        ByteConverter.writeSaveData(record);
        Phone.open(2);
        // The bindings are read from byte 10 on. The 12 is skipped and slot 0 keeps 4, while the 7
        // at byte 11 is taken.
        assertArrayEquals(new int[] {4, 7, 5, 3, 6}, RhythmGameScene.keyBindings);
    }

    @Test
    public void imageCacheFillsInOrderAndCutsWholeTiles() {
        // With room for 2 images, the first add fits and returns true.
        ImageCache cache = new ImageCache(null, 2);
        assertTrue(cache.addImage(DirectUtils.createImage(4, 4, 0)));
        // a failed load keeps its slot with a 1x1 placeholder, and fills the cache
        assertFalse(cache.addImage(null));
        assertEquals(1, cache.getImageWidth(1));

        ImageCache tiles = new ImageCache(null, 10);
        Image sheet = DirectUtils.createImage(50, 16, 0xFF0000);
        tiles.setCurrentImage(sheet);
        // A 50-pixel-wide sheet holds three whole 16-pixel columns in one row, giving tiles 0 to
        // 2. The 2 leftover pixels make no tile, so slot 3 stays null.
        tiles.addTileGrid(0, 0, 50, 16, 16, 16);
        assertEquals(16, tiles.getImageWidth(2));
        assertEquals(null, tiles.images[3]);
        int[] pixel = new int[1];
        tiles.images[2].getRGB(pixel, 0, 1, 0, 0, 1, 1);
        // The mask drops alpha so only the colour is compared.
        assertEquals(0xFF0000, pixel[0] & 0xFFFFFF);
    }
}
