/*
 * Hosts a set of scenes on a full-screen canvas and runs one frame per call to refresh. refresh
 * first swaps in any scene requested through requestScene. Then repaint and serviceRepaints run
 * paint, which snapshots key state, updates and draws the current scene, and overlays a tiled
 * black transition. Key events are folded into bit masks, which scenes read through isKeyLatched
 * and isKeyHeld after each snapshot. All state is static and shared with the scenes, including the
 * Graphics of the current paint, the screen geometry and the flags that freeze input, update and
 * rendering during transitions.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends FullCanvas implements GameScreen
{
    public static SoundPlayer musicPlayer;
    public static SoundPlayer soundPlayer;
    /**
     * keysDown follows the live state of each key, and keysPressedNow collects presses since the
     * last snapshot. prevKeysPressed and prevKeysDown form the snapshot that scenes query.
     */
    private static int keysDown = 0;
    private static int keysPressedNow = 0;
    private static int keysReleasedNow = 0;
    private static int prevKeysPressed = 0;
    private static int prevKeysDown = 0;
    /**
     * A requested scene is only recorded here; updateTransition builds it on a later refresh.
     */
    private static GameScreen currentScene = null;
    private static boolean sceneChangePending = false;
    private static int pendingSceneId = 0;
    /**
     * Set at the start of each paint and used by fillScreen, clearScreen and the scenes. It is
     * null before the first paint.
     */
    public static Graphics graphics = null;
    public static boolean inputEnabled = true;
    public static boolean updateEnabled = true;
    public static boolean renderEnabled = true;
    public static boolean transitioning = false;
    /**
     * Odd transition types open the screen by shrinking black tiles, and even types close it with
     * growing ones. transitionPhase counts the frames of the effect.
     */
    public static int transitionType = 0;
    public static int transitionPhase = 0;
    public static String message = null;
    public static int frameCount = 0;
    public static boolean hidden = false;
    public static int baseX;
    public static int screenWidth; //屏幕宽
    public static int screenHeight; //屏幕高
    public static int centerX; //屏幕中心X
    public static int centerY; //屏幕中心Y
    public static int offsetX; //偏移的X
    public static int offsetY; //偏移的Y
    public static int boxWidth; //box宽
    public static int boxHeight; //box的高

    public GameCanvas()
    {
        screenWidth = getWidth();
        screenHeight = getHeight();
        centerX = screenWidth >> 1;
        centerY = screenHeight >> 1;
        // The box is at most 128 by 128 and is centred. On a 176 by 208 screen, offsetX is
        // (176-128)>>1 = 24 and offsetY is 40, because shift binds looser than subtraction. A
        // dimension under 128 gets a box of the same size and an offset of 0.
        boxWidth = screenWidth >= 128 ? 128 : screenWidth;
        boxHeight = screenHeight >= 128 ? 128 : screenHeight;
        baseX = 0;
        offsetX = screenWidth >= boxWidth ? screenWidth - boxWidth >> 1 : screenWidth - boxWidth;
        offsetY = screenHeight >= boxHeight ? screenHeight - boxHeight >> 1 : screenHeight - boxHeight;

        (new StringBuffer("W=")).append(screenWidth).toString();
        (new StringBuffer("H=")).append(screenHeight).toString();
        (new StringBuffer("profiles     :")).append(System.getProperty("microedition.profiles")).toString();
        (new StringBuffer("configuration:")).append(System.getProperty("microedition.configuration")).toString();
        (new StringBuffer("locale       :")).append(System.getProperty("microedition.locale")).toString();
        (new StringBuffer("platform     :")).append(System.getProperty("microedition.platform")).toString();
        (new StringBuffer("encoding     :")).append(System.getProperty("microedition.encoding")).toString();
        hasRepeatEvents();
        isDoubleBuffered();
        hasPointerEvents();
        hasPointerMotionEvents();
        System.gc();

        // No scene exists yet, so this only queues scene 1 without a message; the scene is built
        // on the first refresh.
        requestScene(1);
    }

    /**
     * Maps each key code to one bit so keys can be combined in a mask. KEY_NUM0..KEY_NUM9 give
     * 1..512, KEY_POUND gives 1024 and KEY_STAR 2048. Paired codes share a bit, so either one
     * reports the same key. Unknown codes give 0 and have no effect.
     */
    private static final int keyToFlag(int keyCode)
    {
        switch (keyCode)
        {
            case KEY_NUM0:
                return 1;

            case KEY_NUM1:
                return 2;

            case KEY_NUM2:
                return 4;

            case KEY_NUM3:
                return 8;

            case KEY_NUM4:
                return 16;

            case KEY_NUM5:
                return 32;

            case KEY_NUM6:
                return 64;

            case KEY_NUM7:
                return 128;

            case KEY_NUM8:
                return 256;

            case KEY_NUM9:
                return 512;

            case KEY_POUND:
                return 1024;

            case KEY_STAR:
                return 2048;

            case -1:
            case 1:
                return 4096;

            case -2:
            case 6:
                return 8192;

            case -3:
            case 2:
                return 16384;

            case -4:
            case 5:
                return 32768;

            case -6:
            case 21:
                return 65536;

            case -7:
            case 22:
                return 131072;

            case -5:
            case 20:
                return 262144;

            default:
                return 0;
        }
    }

    public final void keyPressed(int keyCode)
    {
        // While input is off, any key event wipes the whole key state instead of being recorded.
        if (!inputEnabled)
        {
            clearKeys();
        }
        else
        {
            int flag = keyToFlag(keyCode);
            // Presses accumulate until the next latchKeys. A key pressed and released between two
            // frames therefore still reads as latched for one frame, even though keysDown has
            // already lost it.
            keysPressedNow |= flag;
            keysDown |= flag;
        }
    }

    public final void keyReleased(int keyCode)
    {
        if (!inputEnabled)
        {
            clearKeys();
        }
        else
        {
            int flag = keyToFlag(keyCode);
            keysReleasedNow |= flag;
            // Only keysDown loses the bit; a press already recorded in keysPressedNow stays until
            // the snapshot.
            keysDown &= ~flag;
        }
    }

    private static final void clearKeys()
    {
        keysDown = 0;
        keysPressedNow = 0;
        keysReleasedNow = 0;
        prevKeysPressed = 0;
        prevKeysDown = 0;
    }

    private static final void latchKeys()
    {
        // Called once per frame from paint, so the snapshot stays fixed for the whole update and
        // draw, and the press mask for the next frame starts empty.
        prevKeysPressed = keysPressedNow;
        prevKeysDown = keysDown;
        keysPressedNow = 0;
        keysReleasedNow = 0;
    }

    public static final boolean isKeyLatched(int mask)
    {
        // True if any bit of mask was pressed before the last snapshot, so a mask such as
        // 4096|8192 matches either key.
        return (prevKeysPressed & mask) != 0;
    }

    public static final boolean isKeyHeld(int mask)
    {
        // True while any key of mask was down at the last snapshot, for as many frames as it is
        // held.
        return (prevKeysDown & mask) != 0;
    }

    private static final void updateTransition()
    {
        // A request made while a transition runs waits until that transition ends. A closing
        // effect started by requestScene therefore finishes before the old scene is dropped.
        if (sceneChangePending && !transitioning)
        {
            // 有chg的情况下的处理
            inputEnabled = false;
            clearKeys();
            sceneChangePending = false;
            // The old scene is released before the new one is built, so the collector can reclaim
            // it first.
            currentScene = null;
            System.gc(); //清除原有场景占内存
            // beginTransition turns type 1 into one of the odd opening types.
            beginTransition(1); //初始化透明

            //扩展场景
            switch (pendingSceneId)
            {
                case 1:
                    currentScene = new SplashScreen();
                    break;

                case 128:
                    currentScene = new RhythmGameScene();
                    break;

                case 2:
                    currentScene = new GameMenu();
                    break;

                case 7:
                    currentScene = new ResultScene();
                    break;

                // An unknown id leaves no scene, and paint then draws nothing at all.
                default:
                    currentScene = null;
                    break;
            }

            System.gc();

            try
            {
                Thread.sleep(1L);
            }
            catch (Exception ignored)
            {
            }
        }
    }

    public static final void requestScene(int sceneId)
    {
        inputEnabled = false;
        clearKeys();
        sceneChangePending = true;
        pendingSceneId = sceneId;

        // The first request has no scene to cover, so no closing effect runs. Later requests start
        // type 2, which becomes 4, over the old scene with a fixed loading message.
        if (currentScene != null)
        {
            showMessage(2, "\u8bfb\u53d6\u6570\u636e\u4e2d!\u8bf7\u7a0d\u5019...");
        }
    }

    public static final void requestSceneWithMessage(int sceneId, String text)
    {
        inputEnabled = false;
        clearKeys();
        sceneChangePending = true;
        pendingSceneId = sceneId;

        if (currentScene != null)
        {
            // Same as requestScene, except that the text drawn at the end of the closing effect
            // comes from the caller.
            showMessage(2, text);
        }
    }

    private static final void beginTransition(int type)
    {
        transitioning = true;
        transitionType = type;
        transitionPhase = 0;
        message = null;

        if (transitionType == 2)
        {
            transitionType = 4;
        }
        else if (transitionType <= 2)
        {
            // With r % 3 at 0, 1 or 2, this adds (r%3+2)<<1, which is 4, 6 or 8, so type 1 becomes
            // 5, 7 or 9 and type 0 becomes 4, 6 or 8.
            transitionType += (Math.abs((new Random()).nextInt()) %3 + 2 << 1);
        }

        if (transitionType == 3)
        {
            // Type 3 skips the first step of the opening effect.
            transitionPhase = 1;
        }
        else if (transitionType == 4 || transitionType == 6 || transitionType == 8 || transitionType == 10)
        {
            // Closing types freeze input, update and drawing of the scene, so only the black
            // overlay changes while the effect runs.
            inputEnabled = false;
            updateEnabled = false;
            renderEnabled = false;
        }
    }

    private static final void showMessage(int type, String text)
    {
        beginTransition(type);
        message = text;
    }

    public final void update()
    {
    }

    public final void draw(Graphics screen)
    {
    }

    public final void paint(Graphics screen)
    {
        try
        {
            // Stored before anything else, so static helpers and scenes draw on this frame's
            // Graphics.
            graphics = screen;
            if (currentScene != null)
            {
                if (inputEnabled)
                {
                    // With input off, clearKeys runs every frame, so keys pressed during a
                    // transition are not seen once it ends.
                    latchKeys();
                }
                else
                {
                    clearKeys();
                }

                if (updateEnabled)
                {
                    currentScene.update();
                }

                if (renderEnabled)
                {
                    currentScene.draw(screen);
                }

                // Counts only frames painted while a scene exists.
                ++frameCount;

                if (transitioning)
                {
                    int showText = 0;

                    setFullClip();
                    graphics.setColor(0);
                    int row;
                    int col;
                    switch (transitionType)
                    {
                        case 1:
                        case 3:
                        case 5:
                        case 7:
                        case 9:
                            // The loops run to width/16 and height/16 inclusive, so partial tiles
                            // at the right and bottom edges are covered. Each 16-pixel tile is
                            // inset by the phase on every side: phase 0 fills it, phase 3 leaves a
                            // 10 by 10 square, and at phase 8 the size reaches 0, the effect ends
                            // and input is enabled.
                            for (row = screenHeight / 16; row >= 0; --row)
                            {
                                for (col = screenWidth / 16; col >= 0; --col)
                                {
                                    graphics.fillRect(col * 16 + transitionPhase, row * 16 + transitionPhase, 16 - (transitionPhase << 1), 16 - (transitionPhase << 1));
                                }
                            }

                            if (transitionPhase << 1 >= 16)
                            {
                                transitioning = false;
                                inputEnabled = true;
                            }
                            break;

                        case 2:
                        case 4:
                        case 6:
                        case 8:
                        case 10:
                            for (row = screenHeight / 16; row >= 0; --row)
                            {
                                for (col = screenWidth / 16; col >= 0; --col)
                                {
                                    // Squares grow from each tile's centre at 8; phase 3 draws 6
                                    // by 6 at offset 5. The effect ends once twice the phase
                                    // exceeds 16, at phase 9, when the tiles cover the screen.
                                    graphics.fillRect(col * 16 + 8 - transitionPhase, row * 16 + 8 - transitionPhase, transitionPhase << 1, transitionPhase << 1);
                                }
                            }

                            if (transitionPhase << 1 > 16)
                            {
                                showText = 1;
                                transitioning = false;
                                inputEnabled = true;
                            }
                        // The even cases fall through to here with no further effect.
                        default:
                            break;
                    }

                    if (showText != 0 && message != null)
                    {
                        // The message is drawn in white (0xFFFFFF), centred on the screen, and
                        // only on the frame that ends a closing effect.
                        TextRenderer.drawText(graphics, message, screenWidth - TextRenderer.textWidth(message) >> 1, screenHeight - TextRenderer.fontHeight >> 1, 16777215, 0, 16);
                    }

                    ++transitionPhase;
                }
            }
        }
        catch (RuntimeException rte)
        {
            // An exception from a scene ends this frame early, skipping the phase step, and the
            // next refresh paints again with the same state.
            rte.printStackTrace();
        }
    }

    public final void refresh()
    {
        // The order matters: the scene swap happens before painting, and serviceRepaints blocks
        // until paint has run, so each refresh is one complete frame.
        updateTransition();
        repaint();
        serviceRepaints();
    }

    private static void setFullClip()
    {
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    public static final void fillScreen(int color)
    {
        // Draws within the current clip, unlike clearScreen, which first resets the clip to the
        // whole screen.
        graphics.setColor(color);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
    }

    public static final void clearScreen(int color)
    {
        setFullClip();
        graphics.setColor(color);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
    }

    /**
     * Both players are stopped while the canvas is hidden and resumed when it is shown again.
     */
    public final void hideNotify()
    {
        hidden = true;
        if (musicPlayer != null)
        {
            musicPlayer.stop();
        }

        if (soundPlayer != null)
        {
            soundPlayer.stop();
        }
    }

    public final void showNotify()
    {
        if (musicPlayer != null)
        {
            musicPlayer.resume();
        }

        if (soundPlayer != null)
        {
            soundPlayer.resume();
        }
    }

    public final void pointerPressed(int x, int y)
    {
    }

    public final void pointerReleased(int x, int y)
    {
    }

    public final void pointerDragged(int x, int y)
    {
    }
}
