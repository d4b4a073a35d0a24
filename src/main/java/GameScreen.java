import javax.microedition.lcdui.Graphics;

/**
 * update advances screen state; draw draws it onto the given Graphics.
 */
public interface GameScreen
{
    public void update();
    public void draw(Graphics g);
}
