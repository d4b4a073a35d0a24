/*
 * Runs the start-up sequence as a small state machine on the static stage value: stages 0 to 2
 * each show one logo image, and stage 3 loads the nine game stages behind a progress bar. The
 * constructor picks the logo from stage. update advances stage before requesting scene 1. In stage
 * 3 each update loads at most one game stage through RhythmGameScene.loadStage, then adds a random
 * step to progress, which draw turns into a bar and percentage.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen implements GameScreen
{

    /**
     * Static, so the value outlives each instance; it starts at 1, so stage 0's logo appears only
     * if stage is set back to 0.
     */
    public static int stage = 1;
        // 0-2 显示标志图片
        // 3 读取资源
        
    private int progress = 0;
    /**
     * One flag per game stage index 0 to 8, set before the load call so each stage is requested
     * once per instance even if that load throws.
     */
    private boolean[] loadedStages = new boolean[9];
    private Image logoImage;
    public Random r = new Random();

    // 读条的参数
    public int barX = GameCanvas.offsetX + 8;
    /**
     * Subtracting half of the 8-pixel bar height centres the bar vertically on the screen.
     */
    public int barY = GameCanvas.centerY - 4;
    public int barWidth = GameCanvas.boxWidth - 16;
    public int barHeight = 8;
	
	
    public SplashScreen()
    {
		GameMIDlet.frameDelay=50;
        // 允许接受按键
        GameCanvas.inputEnabled = true;
        // 显示画面时开始刷新动画
        GameCanvas.updateEnabled = true;
        GameCanvas.renderEnabled = true;

        // 重置帧计数
        GameCanvas.frameCount = 0;
        
        TextRenderer.setFontSize(Font.SIZE_SMALL);
        try {
            // There is no case for stage 3, so logoImage stays null there; draw uses it only in
            // stages 0 to 2.
            switch(stage) {
            case 0:
                logoImage = Image.createImage("/splogo0.png");
                break;
            case 1:
                logoImage = Image.createImage("/splogo1.png");
                break;
            case 2:
                logoImage = Image.createImage("/cslogo.png");
                break;
            }
        
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    public final void update()
    {
        switch(stage) {
          case 0:
            // Each logo stays until more than 60 frames have passed since the constructor reset
            // frameCount, or until key -1 is latched.
            if(GameCanvas.frameCount > 60 || GameCanvas.isKeyLatched(-1)) {
                stage = 1;
                GameCanvas.requestScene(1);
            }
            break;
          case 1:
            if(GameCanvas.frameCount > 60 || GameCanvas.isKeyLatched(-1)) {
                stage = 2;
                GameCanvas.requestScene(1);
            }
            break;
          case 2:
            if(GameCanvas.frameCount > 60 || GameCanvas.isKeyLatched(-1)) {
                GameCanvas.requestScene(1);
                stage = 3;
				GameCanvas.requestScene(1);
            }
            break;
          case 3:
            if(GameCanvas.frameCount > 10) {
                try {
                // The chain tests higher thresholds first and runs at most one load per update;
                // with progress at 35 and stages 6 to 8 pending, stage 6 loads now and 7 and 8
                // wait for later updates.
                if(progress > 99) GameCanvas.requestScene(2);
				else if(!loadedStages[0] && progress>90)
				{
				 loadedStages[0]=true;
				  RhythmGameScene.loadStage(0);
				}
				else if(!loadedStages[1] && progress>80)
                {
				 loadedStages[1]=true;
				 RhythmGameScene.loadStage(1);
				}
				else if(!loadedStages[2] && progress>70)
                {
				 loadedStages[2]=true;
				 RhythmGameScene.loadStage(2);
				}
				else if(!loadedStages[3] && progress>60)
                {
				 loadedStages[3]=true;
				 RhythmGameScene.loadStage(3);
				}
				else if(!loadedStages[4] && progress>50)
                {
				 loadedStages[4]=true;
				 RhythmGameScene.loadStage(4);
				}
				else if(!loadedStages[5] && progress>40)
                {
				 loadedStages[5]=true;
				 RhythmGameScene.loadStage(5);
				}
				else if(!loadedStages[6] && progress>30)
                {
				 loadedStages[6]=true;
				 RhythmGameScene.loadStage(6);
				}
				else if(!loadedStages[7] && progress>20)
                {
				 loadedStages[7]=true;
				 RhythmGameScene.loadStage(7);
				}
				else if(!loadedStages[8] && progress >10)
                {
				 loadedStages[8]=true;
				 RhythmGameScene.loadStage(8);
				}
					
                try {
                Thread.sleep(1L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }                

                   // Math.abs of nextInt()%10 gives 0 to 9, so progress can stall for a frame; the
                   // clamp to 100 lets the >99 test request scene 2 on the next update.
                   int loadSpeed = Math.abs(r.nextInt()%10);
               
                    progress += loadSpeed;
            if(progress > 100) progress = 100;
        } catch(RuntimeException e) {
        e.printStackTrace();
                        GameCanvas.requestScene(1);
                    }
            }
            break;
        }
		

    }
    
    public final void draw(Graphics g)
    {
        GameCanvas.clearScreen(-1);
        switch(stage) {
        case 0:
        case 1:
        case 2:
            GameCanvas.clearScreen(-1);
            GameCanvas.graphics.drawImage(logoImage, GameCanvas.centerX, GameCanvas.centerY, Graphics.HCENTER|Graphics.VCENTER);
            break;
        case 3:
            GameCanvas.clearScreen(0);
            // Style 16 sets only bit 4, the centre cell of TextRenderer's 3x3 pattern, and no
            // border bits, so the text is drawn once without an outline.
            TextRenderer.drawText(g, "读取数据", GameCanvas.centerX - TextRenderer.textWidth("读取数据")/2,  
                GameCanvas.baseX + 32, 0xFFFFFFFF, 0xFFFFFFFF, 16);
            TextRenderer.drawText(g, progress+"%", GameCanvas.centerX - TextRenderer.textWidth(progress+"%")/2,  
                GameCanvas.centerY + 32, 0xFFFFFFFF, 0xFFFFFFFF, 16);

            g.setColor(-1);
            // draw a progress bar
            g.drawRect(barX - 2, barY - 2, barWidth + 4, barHeight + 4);
            // Multiplying before dividing keeps precision: with barWidth 160 and progress 45 the
            // fill is 7200/100 = 72 pixels.
            g.fillRect(barX, barY, barWidth*progress/100, barHeight);
            break;
        }

    }

}
