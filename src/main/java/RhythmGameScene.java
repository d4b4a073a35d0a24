/*
 * Runs one song. The constructor turns keyBindings into key bits, and initSong clears the shared
 * tallies, opens the music and builds a SequenceTrack from the selected chart. Each update adjusts
 * gain and starts the music once elapsedTime climbs from -1000 to 0. It leaves for scene 7 when
 * the notes run out or the exit keys latch; otherwise updateNotes feeds key presses to the engine,
 * advances it by wall-clock time and maps its lanes onto the five Stage positions. judgeHit and
 * onMiss update the static counters that ResultScene reads afterward, and loadStage loads the
 * shared background, skin and song list.
 */
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class RhythmGameScene implements GameScreen {
    private final int clipX = GameCanvas.offsetX;
    private final int clipY = GameCanvas.offsetY;
    private final int clipWidth = GameCanvas.boxWidth;
    private final int clipHeight = GameCanvas.boxHeight;
    private int laneCount = 5;
    /**
     * Key number for each of the five display positions; the constructor turns each digit into a
     * key bit in laneKeys.
     */
    public static int[] keyBindings = new int[]{4, 1, 5, 3, 6};
    /**
     * Key bit for each display position, 1 << keyBindings digit; a digit outside 0..9 leaves 0,
     * and that position then has no key bit.
     */
    public int[] laneKeys = new int[5];
    /**
     * Modes 2 and 3 play three lanes and any other value plays five; initSong reads it.
     */
    public static int gameMode = 0;
    /**
     * Index into speedTable for the engine scroll speed; it also scales every hit's score by
     * speedIndex/10.
     */
    public static int speedIndex = 5;

    /**
     * 0 turns on the blinking key labels in draw.
     */
    public static int hintSetting = 0;

    private static final int[] speedTable = new int[]{
            5, 20, 40, 60, 80, 100, 200, 400, 600, 800, 1000
    };

    /**
     * Parallel arrays filled by loadSongList, each songCount long and indexed by selectedSong.
     */
    public static int[] songLevels;
    public static int[] songBpms;
    public static String[] songTitles;
    public static String[] songAuthors;
    public static String[] songAudioFiles;
    public static String[] songChartFiles;
    public static String[] songNameImages;
    public static int selectedSong = 0;
    public static int songCount;

    public long startTime;
    public long elapsedTime;
    public long currentTime;
    public long lastTime;
    /**
     * The engine's notePositions, one row per engine lane, refreshed in each updateNotes.
     */
    public int[][] judgedNotes;
    /**
     * One row per Stage position; a position that no engine lane maps to holds the one-element
     * Integer.MAX_VALUE array from updateNotes.
     */
    public int[][] laneFrames = new int[5][];
    /**
     * Set to 100 by a perfect and to 60 by a good, then lowered by 4 in each updateNotes while
     * above 4. From 100 it reaches 4 after 24 frames and stays there. Stage.rhythmGauge shows it.
     */
    public static int flashTimer;
    public static int consecutiveHits;
    public static int energy;
    public static int maxCombo;
    public static int goodHits;
    public static int perfectHits;
    public static int missCount;
    public static int score;
    /**
     * Playback gain kept in 0..100, copied from GameMenu.volume in initSong.
     */
    public static int gain;
    public int endCountdown = 20; // frames to wait once no notes are left before leaving the game
    public SequenceTrack engine;
    public boolean songStarted = false;
    public static ImageCache background;
    public static int backgroundSize;
    public int backgroundIndex;
    /**
     * Row laneCount-1 gives the Stage position for each engine lane, so three lanes use positions
     * 0, 2 and 4.
     */
    private static final int[][] laneTargets = new int[][]{
            {2},
            {1, 3},
            {0, 2, 4},
            {0, 1, 3, 4},
            {0, 1, 2, 3, 4}
    };
    /**
     * Row laneCount-1 maps the key at each Stage position to an engine lane, and 5 marks a
     * position with no lane. With three lanes, keys at positions 0, 2 and 4 hit lanes 0, 1 and 2.
     */
    private static final int[][] judgeTargets = new int[][]{
            {5, 5, 0, 5, 5},
            {5, 0, 5, 1, 5},
            {0, 5, 1, 5, 2},
            {0, 1, 5, 2, 3},
            {0, 1, 2, 3, 4}
    };
    public boolean blinkOn;

    /**
     * lane must be below laneCount because it indexes row laneCount-1 of laneTargets. Energy has
     * no lower bound here; syncStats only caps it at 100.
     */
    public final void onMiss(int lane) {
        consecutiveHits = 0;
        missCount++;
        energy -= 2;

        // Shows result code 3 at the lane's Stage position, the same code judgeHit shows for a
        // press outside its 150 window.
        Stage.showResult(3, laneTargets[laneCount - 1][lane]);
    }

    /**
     * The windows use the absolute offset, so early and late presses count alike: under 50 is
     * perfect, under 150 is good, anything else is a miss. A hit adds 5*(combo+k)*speedIndex/10
     * with the combo already raised, where k is 2 for perfect and 1 for good. With speedIndex 5, a
     * first perfect adds 5*3*5/10 = 7 and a first good adds 5*2*5/10 = 5. The addition is skipped
     * when the total would reach 99999999.
     */
    public final void judgeHit(int lane, int deltaTime) {
        if (Math.abs(deltaTime) < 50) {
            consecutiveHits++;
            perfectHits++;
            energy++;
            if (score + ((5 * (consecutiveHits + 2)) * speedIndex / 10) < 99999999) {
                score += ((5 * (consecutiveHits + 2)) * speedIndex / 10);
            }
            Stage.showResult(4, laneTargets[laneCount - 1][lane]);
            flashTimer = 100;
            return;
        }
        if (Math.abs(deltaTime) < 150) {
            consecutiveHits++;
            goodHits++;
            energy++;
            if (score + ((5 * (consecutiveHits + 1)) * speedIndex / 10) < 99999999) {
                score += ((5 * (consecutiveHits + 1)) * speedIndex / 10);
            }
            Stage.showResult(1, laneTargets[laneCount - 1][lane]);
            flashTimer = 60;
        } else {
            // A press this far off ends the combo and costs 2 energy, the same as onMiss.
            consecutiveHits = 0;
            missCount++;
            energy -= 2;

            Stage.showResult(3, laneTargets[laneCount - 1][lane]);
        }
    }

    /**
     * Clips to the play box, draws the background 50 pixels right of the clip origin, then draws
     * the Stage from laneFrames.
     */
    public final void draw(Graphics g) {

        g.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
        background.drawImage(g, backgroundIndex, this.clipX + 50, this.clipY);

        Stage.draw(g, laneFrames);
        if (hintSetting == 0) {
            // blink the key labels over the lanes during the first frames
            if (GameCanvas.frameCount < 180) {
                // blinkOn flips whenever frameCount is a multiple of 10 below 180. Each digit is
                // centred on its target by half a digit width and half the font height.
                if (GameCanvas.frameCount % 10 == 0) {
                    blinkOn = !blinkOn;
                }
                if (blinkOn) {
                    for (int k = 0; k < 5; k++) {
                        TextRenderer.drawText(g, String.valueOf(keyBindings[k]), clipX + Stage.getTargetX(k) - (TextRenderer.textWidth("0") >> 1), clipY + Stage.getTargetY(k) - (TextRenderer.fontHeight >> 1), -1, 0, 16);
                    }
                    return;
                }
            }
        }
    }

    private void updateNotes() {
        // One array shared by every position without an engine lane.
        int[] emptyLane = new int[]{Integer.MAX_VALUE};

        // The loop always covers all five positions, whatever laneCount is.
        for (int lane = 0; lane < 5; ++lane) {
            // With autoPlay set, notes are taken straight from the engine window and the keys are
            // not read.
            if (engine.autoPlay) {
                int note = engine.hitInWindow(lane);
                if (note != -1) {
                    Stage.pressLane(laneTargets[laneCount - 1][lane]);
                }
            } else {
                // Holding a key only lights its Stage position; only the latched press is judged,
                // through judgeTargets.
                if (GameCanvas.isKeyHeld(this.laneKeys[lane])) {
                    Stage.pressLane(lane);
                }

                if (GameCanvas.isKeyLatched(this.laneKeys[lane])) {
                    this.engine.hit(judgeTargets[laneCount - 1][lane]);
                }
            }
        }

        // elapsedTime grows by the wall-clock gap since the last call, in currentTimeMillis
        // milliseconds. Starting from -1000, it reaches 0 about one second after initSong, which
        // is when update starts the music.
        this.currentTime = System.currentTimeMillis();
        this.elapsedTime += this.currentTime - this.lastTime; // ms
        this.lastTime = this.currentTime;
        this.engine.update(this.elapsedTime);
        this.judgedNotes = this.engine.notePositions;

        // laneFrames starts with null rows, so every position is reset to emptyLane before the
        // lanes are mapped; with three lanes, positions 1 and 3 keep emptyLane.
        for (int lane = this.laneFrames.length - 1; lane >= 0; --lane) {
            this.laneFrames[lane] = emptyLane;
        }

        for (int lane = laneCount - 1; lane >= 0; --lane) {
            this.laneFrames[laneTargets[laneCount - 1][lane]] = this.judgedNotes[lane];
        }

        this.syncStats();
        Stage.update();
        if (flashTimer > 4) {
            flashTimer -= 4;
        }

    }

    public final void update() {
        try {
            // The playback gain is kept within 0..100; it is loaded from GameMenu.volume and
            // written back on exit.
            if (GameCanvas.isKeyHeld(16384)) {
                if (gain > 0) {
                    gain--;
                    GameCanvas.musicPlayer.setGain(gain);
                }
            }

            if (GameCanvas.isKeyHeld(32768)) {
                if (gain < 100) {
                    gain++;
                    GameCanvas.musicPlayer.setGain(gain);
                }
            }

            if (!this.songStarted) {
                if (this.elapsedTime >= 0L) {
                    this.startSong();
                }
            }


            // With no notes left, the music stops and endCountdown runs down. The post-decrement
            // test first passes when the value read is -1, so from 20 the scene leaves on the 22nd
            // such frame. The next block counts the same way when the notes run out before the
            // music has started.
            if (engine.notes.isEmpty() && songStarted) {
                GameCanvas.musicPlayer.stop();

                if (endCountdown-- < 0) {
                    GameCanvas.hidden = true;
                }
            }

            if (engine.notes.isEmpty() && !songStarted) {
                if (endCountdown-- < 0) {
                    GameCanvas.hidden = true;
                }
            }
            // On leaving, stores gain as the menu volume and saves it, frees the player and asks
            // for scene 7.
            if (GameCanvas.hidden) {
                GameCanvas.hidden = false;

                GameMenu.volume = gain;
                GameMenu.saveSettings();
                GameCanvas.musicPlayer.release();
                GameCanvas.musicPlayer = null;
                GameCanvas.requestSceneWithMessage(7, "统计成绩中...");
                return;
            }

            // Setting hidden here ends the song on the next update, through the block above.
            if (GameCanvas.isKeyLatched(458752)) {
                GameCanvas.hidden = true;
            }

            this.updateNotes();
        } catch (RuntimeException e) {
            e.printStackTrace();
            GameCanvas.musicPlayer.release();
            GameCanvas.musicPlayer = null;
            GameCanvas.requestSceneWithMessage(7, "");
        }
    }


    public RhythmGameScene() {
        new Random();
        backgroundIndex = 0;
        blinkOn = true;
        long usedMemory;
        System.out.println("Init Begin : Total Memory = " + Runtime.getRuntime().totalMemory() / 1024L + "(K byte)");
        System.out.println("Init Begin : Free  Memory = " + Runtime.getRuntime().freeMemory() / 1024L + "(K byte)");
        usedMemory = Runtime.getRuntime().totalMemory() / 1024L - Runtime.getRuntime().freeMemory() / 1024L;
        System.out.println("Init Begin : Use  Memory = " + usedMemory + "(K byte)");
        GameMIDlet.frameDelay = 30;
        GameCanvas.updateEnabled = true;
        GameCanvas.renderEnabled = true;
        GameCanvas.frameCount = 0;
        this.endCountdown = 20;
        Stage.setOffset(this.clipX, this.clipY);
        // With the default five bindings, the Stage gets five positions even when only three lanes
        // play.
        Stage.setLaneCount(keyBindings.length);
        this.songStarted = false;

        // map each lane's key number to its key bit
        for (int lane = 0; lane < 5; ++lane) {
            // Digit n gives bit 1 << n, so the default bindings {4, 1, 5, 3, 6} give {16, 2, 32,
            // 8, 64}.
            switch (keyBindings[lane]) {
                case 0:
                    this.laneKeys[lane] = 1;
                    break;
                case 1:
                    this.laneKeys[lane] = 2;
                    break;
                case 2:
                    this.laneKeys[lane] = 4;
                    break;
                case 3:
                    this.laneKeys[lane] = 8;
                    break;
                case 4:
                    this.laneKeys[lane] = 16;
                    break;
                case 5:
                    this.laneKeys[lane] = 32;
                    break;
                case 6:
                    this.laneKeys[lane] = 64;
                    break;
                case 7:
                    this.laneKeys[lane] = 128;
                    break;
                case 8:
                    this.laneKeys[lane] = 256;
                    break;
                case 9:
                    this.laneKeys[lane] = 512;
                    break;
                default:
            }
        }

        // initSong reads selectedSong and the song arrays, so loadStage(2) must have filled them
        // before this scene is built.
        this.initSong();

        Stage.reset();
    }

    /**
     * Pushes the counters to the Stage each frame. timeGauge is elapsedTime*100/trackLength: 30000
     * of 120000 gives 25, while the -1000 lead-in gives -100000/120000, which truncates to 0.
     */
    private void syncStats() {
        if (maxCombo < consecutiveHits) {
            maxCombo = consecutiveHits;
        }

        Stage.rhythmGauge = flashTimer;
        Stage.combo = consecutiveHits;
        if (energy > 100) {
            energy = 100;
        }

        Stage.maxGauge = energy;
        Stage.timeGauge = (int) (this.elapsedTime * 100L / this.engine.trackLength);
    }

    /**
     * Every song starts from zeroed counters and energy 60. The audio and chart paths are the song
     * arrays at selectedSong under /song/. The -1000 start gives the one-second lead-in, and
     * lastTime is set here so the first frame measures from this moment.
     */
    private void initSong() {
        flashTimer = 0;
        consecutiveHits = 0;
        goodHits = 0;
        energy = 60;
        maxCombo = 0;
        missCount = 0;
        perfectHits = 0;
        score = 0;
        if (gameMode == 3 || gameMode == 2) {
            laneCount = 3;
        } else {
            laneCount = 5;
        }
        GameCanvas.musicPlayer = new SoundPlayer("/song/" + songAudioFiles[selectedSong], 100);
        GameCanvas.soundPlayer = new SoundPlayer();
        gain = GameMenu.volume;
        this.engine = new SequenceTrack(this, "/song/" + songChartFiles[selectedSong], laneCount, 16);
        this.engine.autoPlay = false;
        this.engine.scrollSpeed = speedTable[speedIndex];
        this.startTime = System.currentTimeMillis();
        this.elapsedTime = -1000L;
        this.lastTime = this.startTime;
        this.currentTime = this.startTime;
    }

    /**
     * Runs once, because songStarted stops update from calling it again. The gain is applied right
     * after play.
     */
    private void startSong() {
        System.out.println("song Start");
        GameCanvas.musicPlayer.play();
        GameCanvas.musicPlayer.setGain(gain);
        this.songStarted = true;
    }

    /**
     * Reads up to 12 songs. The ids djz0..djz11 map to their own index for the parser. After
     * parsing, the items whose id starts with djz are taken in order and packed into the song
     * arrays. If items 0, 1 and 5 are filled, songCount is 3 and slots begins 0, 1, 5.
     */
    private static void loadSongList(String path) {
        Hashtable ids = new Hashtable();
        int found = 0;
        int[] slots = new int[12];
        Item[] items = new Item[12];
        for (int i = 0; i < 12; ++i) {
            slots[i] = -1;
            items[i] = new Item();
            ids.put(new StringBuffer("djz").append(i).toString(), String.valueOf(i));
        }

        ConfigParser parser = new ConfigParser();
        parser.load(path, items, ids);
        ConfigParser.reset();

        // remember the slots that were filled from the song list
        for (int i = 0; i < 12; ++i) {
            if (items[i].id != null && items[i].id.startsWith("djz")) {
                slots[found++] = i;
            }
        }

        songCount = found;
        songLevels = new int[songCount];
        songBpms = new int[songCount];
        songTitles = new String[songCount];
        songAuthors = new String[songCount];
        songAudioFiles = new String[songCount];
        songChartFiles = new String[songCount];
        songNameImages = new String[songCount];

        for (int i = 0; i < songCount; ++i) {
            int slot = slots[i];
            songLevels[i] = items[slot].level;
            songBpms[i] = items[slot].bpm;
            songTitles[i] = items[slot].title;
            songAudioFiles[i] = items[slot].audioFile;
            songAuthors[i] = items[slot].author;
            songChartFiles[i] = items[slot].chartFile;
            songNameImages[i] = items[slot].nameImage;
            (new StringBuffer("UfoFile=")).append(songAuthors[i]).toString();
        }
    }

    /**
     * Loads one shared resource per step: 0 the background pak, with its byte length passed to the
     * ImageCache; 1 the skin; 2 the song list. Any other value does nothing.
     */
    public static void loadStage(int stage) {
        switch (stage) {
            case 0:
                backgroundSize = ByteConverter.loadBytes("/bga.pak").length;
                background = new ImageCache(null, backgroundSize);
                background.loadImages("/bga.pak");
                break;
            case 1:
                Stage.load("/skin.xml", "/skin.pak");
                break;
            case 2:
                loadSongList("/song/song.xml");
                break;
        }

    }
}
