/*
 * Shows the result of the song just played, then returns to the menu scene. The constructor sets
 * the frame pace and turns input, update and drawing back on. Each frame, update raises every
 * shown counter by one toward the totals RhythmGameScene kept, and draw prints the song name, the
 * five counters and two softkey labels. Once every counter has caught up, two keys set
 * GameMenu.state and request scene 2.
 */
import javax.microedition.lcdui.Graphics;

public final class ResultScene implements GameScreen {
    /* 所在区域左边缘*/
    private final int originX = GameCanvas.offsetX;
    /* 所在区域顶部边缘*/
    private final int originY = GameCanvas.offsetY;
    /* 区域宽度*/
    private final int width = GameCanvas.boxWidth;
    /* 区域高度*/
    private final int height = GameCanvas.boxHeight;
    /* 完美*/
    public int perfectCount;
    /* 不错*/
    public int goodCount;
    /* 丢失*/
    public int missCount;
    /* 最高连击*/
    public int maxComboShown;
    /* 分数*/
    public int scoreShown;
    /* 计数完毕*/
    public boolean countersReady = false;

    /**
     * countersReady is read first, so the keys act on the value left by the previous frame. While
     * counting, any latched key copies all totals at once and skips the count. Then the flag is
     * set true, and each counter still below its total clears it again. So it stays false until
     * the last counter catches up: a score of 250 alone takes 250 frames.
     */
    public final void update() {
        if (this.countersReady) {
            if (GameCanvas.isKeyLatched(327680)) {
                GameMenu.state = 1;
                GameCanvas.requestSceneWithMessage(2, "读取中...");

            }

            // Both checks can fire in the same frame; this one runs last, so GameMenu.state ends
            // at 0.
            if (GameCanvas.isKeyLatched(131072)) {
                GameMenu.state = 0;
                GameCanvas.requestSceneWithMessage(2, "读取中...");
            }
        } else if (GameCanvas.isKeyLatched(-1)) {
            this.perfectCount = RhythmGameScene.perfectHits;
            this.goodCount = RhythmGameScene.goodHits;
            this.missCount = RhythmGameScene.missCount;
            this.maxComboShown = RhythmGameScene.maxCombo;
            this.scoreShown = RhythmGameScene.score;
            this.countersReady = true;
        }

        this.countersReady = true;
        if (this.perfectCount < RhythmGameScene.perfectHits) {
            ++this.perfectCount;
            this.countersReady = false;
        }

        if (this.goodCount < RhythmGameScene.goodHits) {
            ++this.goodCount;
            this.countersReady = false;
        }

        if (this.missCount < RhythmGameScene.missCount) {
            ++this.missCount;
            this.countersReady = false;
        }

        if (this.maxComboShown < RhythmGameScene.maxCombo) {
            ++this.maxComboShown;
            this.countersReady = false;
        }

        if (this.scoreShown < RhythmGameScene.score) {
            ++this.scoreShown;
            this.countersReady = false;
        }
    }

    public final void draw(Graphics g) {
        GameCanvas.fillScreen(0);
        TextRenderer.drawText(g, new StringBuffer("歌曲名字:").append(GameMenu.songNames[RhythmGameScene.selectedSong]).toString(), this.originX + 16, this.originY + 16, -1, 0, 16);
        TextRenderer.drawText(g, new StringBuffer("完美:").append(this.perfectCount).toString(), this.originX + 16, this.originY + 16 + 16, -1, 0, 16);
        TextRenderer.drawText(g, new StringBuffer("不错:").append(this.goodCount).toString(), this.originX + 16, this.originY + 16 + 32, -1, 0, 16);
        TextRenderer.drawText(g, new StringBuffer("丢失:").append(this.missCount).toString(), this.originX + 16, this.originY + 16 + 48, -1, 0, 16);
        TextRenderer.drawText(g, new StringBuffer("最高连击:").append(this.maxComboShown).toString(), this.originX + 16, this.originY + 16 + 64, -1, 0, 16);
        TextRenderer.drawText(g, new StringBuffer("分数:").append(this.scoreShown).toString(), this.originX + 16, this.originY + 16 + 80, -1, 0, 16);
        // The softkey labels sit fontHeight+4 above the bottom edge. The right one is moved left
        // by its own text width, so it ends 2 pixels from the right border.
        TextRenderer.drawText(GameCanvas.graphics, "继续", this.originX + 2, this.originY + this.height - TextRenderer.fontHeight - 4, -1, -16777216, 253456);
        TextRenderer.drawText(GameCanvas.graphics, "返回菜单", this.originX + this.width - TextRenderer.textWidth("返回菜单") - 2, this.originY + this.height - TextRenderer.fontHeight - 4, -1, -16777216, 253456);
    }

    public ResultScene() {

        GameMIDlet.frameDelay = 10;
        GameCanvas.inputEnabled = true;
        GameCanvas.updateEnabled = true;
        GameCanvas.renderEnabled = true;
        GameCanvas.frameCount = 0;
    }
}
