/*
 * Draws game text with a shared system font and an optional image-based digit font, both held in
 * static fields. setFontSize must run with a size other than -1 before textWidth or drawText,
 * since both use font. drawText either hands a digit string to drawNumber or makes an outline pass
 * and a text pass through drawOutlined, chosen by bits of textStyle. drawImageClipped draws part
 * of an image by clipping, then restores the old clip.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextRenderer
{
    public static int fontSize = -1; // 当前设置的字体大小，0 中等, 8 小, 16 大; -1 表示未设置字体

    /** 当前字体 */
    public static Font font;
    
    /** 根据当前字号计算得到的字体高度 */
    public static int fontHeight;

    /** 数字字体 */
    public static ImageCache numberFont;
    private static int numberBase; // 数字字体的起始图像索引
    /** 数字字体间距 */
    public static int numberSpacing;

    
    /** 设置文本大小
     * @param size 字体大小 8:小字体 0:普通字体 16:大字体 -1:清除字体
     */
    public static final void setFontSize(int size)
    {
        // An unchanged size returns early and skips Font.getFont; 0, 8 and 16 are
        // Font.SIZE_MEDIUM, SIZE_SMALL and SIZE_LARGE.
        if(size == fontSize) return;
        
        fontSize = size;
        if(fontSize == -1) {
            font = null;
            fontHeight = 0;
            return;
        }
        
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, fontSize);
        fontHeight = font.getHeight() - 2;
    }

    /** 返回指定文字串在当前字体下的宽度*/
    public static final int textWidth(String s)
    {
        return font.stringWidth(s)-1;
    }
    
    /** 设置数字字体 
     * @param numberSpacing 数字间隔
     * @param bufferIDBase 数字字体图像的起始索引
     */
    public static final void setNumberFont(ImageCache image, int numberSpacing, int bufferIDBase)
    {
        numberBase = bufferIDBase;
        numberFont = image;
        TextRenderer.numberSpacing = numberSpacing;
        if(numberFont!=null) numberFont.getImageHeight(0);
    }
    
    /** 显示数字 */
    public static final void drawNumber(Graphics g, String s, int x, int y)
    {
        if(numberFont == null) return;
        
        // Every digit advances by the width of image numberBase plus the spacing, so digits are
        // evenly spaced; with numberBase 10, "37" draws images 13 and 17.
        int spaceBase = numberFont.getImageWidth(numberBase) + numberSpacing;
        for(int i=0; i<s.length();i++) {
            numberFont.drawImage(g, numberBase + s.charAt(i) - '0', x, y);
            x += spaceBase;
        }
    }

    /** 绘制字符串边框
     * @param borderStyle 低 9 位依次对应 3x3 的偏移位置，置位的位置绘制字符串
     */
    private static void drawOutlined(Graphics g, String s, int x, int y, int color, int borderStyle)
    {
        if(borderStyle == 0) return;
        
        // Bit n maps to row n/3 and column n%3 of offsets -1 to +1, so 16 (bit 4) is the unshifted
        // position and 0x1EF is the ring around it; bits above 8 are ignored.
        int styleBit = 1;
        g.setColor(color);
        
        int vx, vy;

        for(vy = y-1; vy<=y+1; vy++) {
            for(vx = x-1; vx<=x+1; vx++) {
                if((styleBit & borderStyle) != 0) g.drawString(s, vx, vy, Graphics.LEFT|Graphics.TOP);
                styleBit <<= 1;
            }
        }
        
    }
    
    /** 显示边框字符串 */
    public static void drawText(Graphics g, String s, int x, int y, int textColor, int borderColor, int textStyle)
    {
        // 检查是否使用数字字体
        if((textStyle & 0x40000) != 0 && s.charAt(0) >= '0' && s.charAt(0) <= '9') {
            // Bit 18 picks the number font only when the string starts with a digit; the test
            // short-circuits, so charAt(0) runs only when that bit is set.
            drawNumber(g, s, x, y);
            return;
        }

        g.setFont(font); 
        
        // Bits 9 to 17 give the border pattern, drawn first so the text pass from bits 0 to 8
        // lands on top.
        drawOutlined(g, s, x, y, borderColor, textStyle >> 9);
        drawOutlined(g, s, x, y, textColor, textStyle);
    }
    
    
    /** 显示部分显示区域的图片 */
    public static final void drawImageClipped(Graphics g, Image img, 
        int xSrc, int ySrc, 
        int widthSrc, int heightSrc, 
        int xDest, int yDest)
    {
        // 保存当前裁剪区域
        int xClip = g.getClipX();
        int yClip = g.getClipY();
        int widthClip = g.getClipWidth();
        int heightClip = g.getClipHeight();
        
        // setClip replaces the clip, and the image is shifted so source point (xSrc, ySrc) lands
        // at (xDest, yDest); source 16,0 drawn at 100,50 puts the image origin at 84,50.
        g.setClip(xDest, yDest, widthSrc, heightSrc);
        g.drawImage(img, xDest - xSrc, yDest - ySrc, Graphics.LEFT|Graphics.TOP);
    
        // 恢复裁剪区域
        g.setClip(xClip, yClip, widthClip, heightClip);
    }

    
}
