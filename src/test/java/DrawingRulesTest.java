/*
 * Checks Trig.sin against exact values. It also checks TextRenderer.drawText through a Graphics
 * subclass that logs each drawString with the colour set before it, so the order, colour and
 * position of every outline copy can be read back.
 */
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;

/** Trig.sin and TextRenderer's outline bits. */
public class DrawingRulesTest {
    @Test
    public void sinFollowsItsSymmetries() {
        // Results are scaled so that 1.0 is 256, and 30 degrees gives 127.
        assertEquals(127, Trig.sin(30));
        assertEquals(127, Trig.sin(150));
        assertEquals(-127, Trig.sin(210));
        assertEquals(-127, Trig.sin(330));
        assertEquals(-127, Trig.sin(-30));
        // 450 degrees wraps to 90, the peak of 256.
        assertEquals(256, Trig.sin(450));
        assertEquals(0, Trig.sin(180));
    }

    /** Records each string drawn as "colour@x,y". */
    static final class Recorder extends Graphics {
        final List<String> draws = new ArrayList<String>();
        int color;

        public void setFont(Font font) {
        }

        public void setColor(int rgb) {
            color = rgb;
        }

        public void drawString(String s, int x, int y, int anchor) {
            draws.add(color + "@" + x + "," + y);
        }
    }

    @Test
    public void outlineBitsDrawTheBorderAroundAndTheTextOnTop() {
        Recorder g = new Recorder();
        // 0x3de10: text bit 4 at (x, y), border bits 0x1ef at the eight neighbours
        TextRenderer.drawText(g, "A", 10, 20, 1, 2, 0x3de10);
        // The eight border bits plus the text bit give nine draws. The border is drawn first in
        // colour 2 and the text is drawn last in colour 1.
        assertEquals(9, g.draws.size());
        // The first copy is offset by (-1, -1) and the eighth by (+1, +1).
        assertEquals("2@9,19", g.draws.get(0));
        assertEquals("2@11,21", g.draws.get(7));
        assertEquals("1@10,20", g.draws.get(8));

        g.draws.clear();
        // bit 0 only: the top-left copy, no border
        TextRenderer.drawText(g, "A", 10, 20, 1, 2, 1);
        // Bit 0 alone draws its offset copy in the text colour 1, not the border colour.
        assertEquals("[1@9,19]", g.draws.toString());
    }
}
