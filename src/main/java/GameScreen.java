import javax.microedition.lcdui.Graphics;

/**
 * update advances screen state; paint2 draws it onto the given Graphics.
 */
public interface GameScreen
{
    public void update();
    public void paint2(Graphics g);
}
