/*
 * Holds the whole playfield as static state: load reads a layout config into forty sprite slots
 * and loads each slot's images into one shared ImageCache, and draw paints those slots every
 * frame. Game code drives the animations through showResult and pressLane, which set per-lane
 * flags and zero tick counters, through combo, and through the public gauge fields, which update
 * copies into the gauge fill sprites. Each draw pass advances the counters of whatever is showing,
 * and clears an effect's flag once its sequence has played out. load must run before draw, update,
 * getTargetX or getTargetY, since all of them read sprites. reset clears the gauges and combo and
 * stops the result, spark and flash effects.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Stage {
   /**
    * Forty slots, all created by load. The slot numbers are fixed by the name table in load and by
    * the draw code: slot 0 is the background, for example, and 17 to 21 are the lane note sprites.
    */
   public static Item[] sprites;
   /**
    * One cache for every sprite image; the imageIds stored in each Item are indexes into it.
    */
   public static ImageCache images;
   /**
    * Added to every drawn position, including the combo number, so the whole stage moves at once.
    */
   public static int offsetX;
   public static int offsetY;
   
   /**
    * Counts update calls; its low bit picks the max text frame once the max gauge is full.
    */
   public static int frameCounter = 0;
   /**
    * The per-lane arrays below take their length from this value when the class loads, so a later
    * change to it does not resize them.
    */
   public static int laneCount = 5;
   
   /**
    * Per-lane frame counters for the key animation, the press flash and the hit spark, read and
    * advanced by the draw pass.
    */
   public static int[] playTicks = new int[laneCount];
   public static int[] flashTicks = new int[laneCount];
   public static int[] sparkTicks = new int[laneCount];
   
   /**
    * Each flag keeps its effect drawing until its sequence runs out, and the draw pass then clears
    * it.
    */
   public static boolean resultActive = false;
   public static boolean scoreActive = false;
   public static boolean comboActive = false;
   
   /**
    * playing marks a key that is running its press animation; flashActive and sparkActive mark a
    * flash or spark still in progress.
    */
   public static boolean[] playing = new boolean[laneCount];
   public static boolean[] flashActive = new boolean[laneCount];
   public static boolean[] sparkActive = new boolean[laneCount];
   
   /**
    * comboTimer and hitTimer count frames of the combo text and the result text; textIndex steps
    * through the combo number's sequence.
    */
   public static int comboTimer;
   public static int resultType;
   public static int hitTimer;
   public static int textIndex;
   /**
    * The three gauge values go into slots 2, 4 and 6 through update and are clamped to 0 to 100
    * when drawn; a max gauge of 100 or more also makes the max text alternate.
    */
   public static int maxGauge;
   public static int rhythmGauge;
   /**
    * combo must be above 1 for the combo text and number to show.
    */
   public static int combo;
   public static int timeGauge;

   /**
    * Does nothing unless both names are given. configPath goes to ConfigParser, and pakPath goes
    * to ByteConverter.loadPakImage for each image.
    */
   public static void load(String configPath, String pakPath) {
      if (pakPath != null && configPath != null) {
         // Each call replaces every slot and, further down, the image cache.
         sprites = new Item[40];
         // Maps config section names to slot numbers stored as strings. The names cover slots 0 to
         // 34, so slots 35 to 39 get no name here.
         Hashtable slotByName;
         (slotByName = new Hashtable()).put("cool_text", String.valueOf(23));
         slotByName.put("good_text", String.valueOf(24));
         slotByName.put("perfect_text", String.valueOf(25));
         slotByName.put("bad_text", String.valueOf(26));
         slotByName.put("miss_text", String.valueOf(27));
         slotByName.put("combo_text", String.valueOf(28));
         slotByName.put("num_text", String.valueOf(29));
         slotByName.put("key_1", String.valueOf(7));
         slotByName.put("key_2", String.valueOf(8));
         slotByName.put("key_3", String.valueOf(9));
         slotByName.put("key_4", String.valueOf(10));
         slotByName.put("key_5", String.valueOf(11));
         slotByName.put("flash_1", String.valueOf(12));
         slotByName.put("flash_2", String.valueOf(13));
         slotByName.put("flash_3", String.valueOf(14));
         slotByName.put("flash_4", String.valueOf(15));
         slotByName.put("flash_5", String.valueOf(16));
         slotByName.put("pos_1", String.valueOf(17));
         slotByName.put("pos_2", String.valueOf(18));
         slotByName.put("pos_3", String.valueOf(19));
         slotByName.put("pos_4", String.valueOf(20));
         slotByName.put("pos_5", String.valueOf(21));
         slotByName.put("spark_1", String.valueOf(30));
         slotByName.put("spark_2", String.valueOf(31));
         slotByName.put("spark_3", String.valueOf(32));
         slotByName.put("spark_4", String.valueOf(33));
         slotByName.put("spark_5", String.valueOf(34));
         slotByName.put("max_text", String.valueOf(22));
         slotByName.put("max_gauge", String.valueOf(1));
         slotByName.put("max_element", String.valueOf(2));
         slotByName.put("time_gauge", String.valueOf(3));
         slotByName.put("time_element", String.valueOf(4));
         slotByName.put("rhythm_gauge", String.valueOf(5));
         slotByName.put("rhythm_element", String.valueOf(6));
         slotByName.put("main", String.valueOf(0));
         // Every slot gets an Item before parsing, so the loops below can read any slot without a
         // null check.
         for(int i = 0; i < 40; ++i) {
            sprites[i] = new Item();
         }

         new ConfigParser().load(configPath, sprites, slotByName);
         int nextIndex = 0;
         int slotCount = 0;
         Hashtable counted = new Hashtable();

         // count the image slots needed; the number sheet takes ten slots
         int slot;
         for(slot = 39; slot >= 0; --slot) {
            Item sprite;
            // A slot counts only if its ids are set. counted is shared by all slots, so an id used
            // by several sprites is counted once, and its cost is set by the first slot that
            // reaches it going down from 39: slot 29 with two new ids adds 20.
            if ((sprite = sprites[slot]).ids != null) {
               switch(slot) {
               case 29:
                  for(int j = sprite.ids.length - 1; j >= 0; --j) {
                     if (!counted.containsKey(sprite.ids[j])) {
                        counted.put(sprite.ids[j], new Integer(slotCount));
                        slotCount += 10;
                     }
                  }
                  break;
               default:
                  for(int j = sprite.ids.length - 1; j >= 0; --j) {
                     if (!counted.containsKey(sprite.ids[j])) {
                        counted.put(sprite.ids[j], new Integer(slotCount));
                        ++slotCount;
                     }
                  }
               }
            }
         }

         // Sized to the total from the counting pass above.
         images = new ImageCache(null, slotCount);
         Hashtable indexById = new Hashtable();

         Image sheet;
         // nextIndex is the next free cache index. It must move exactly as far as each addImage
         // or addSubImage appends, or imageIds would point at the wrong images. A repeated id
         // reuses the index stored in indexById.
         for(slot = 39; slot >= 0; --slot) {
            Item sprite;
            // Only active slots load images. Widths and heights are kept per id so the draw code
            // can centre and crop with them.
            if ((sprite = sprites[slot]).active) {
               sprite.imageWidths = new int[sprite.ids.length];
               sprite.imageHeights = new int[sprite.ids.length];
               switch(slot) {
               case 23:
               case 24:
               case 25:
               case 26:
               case 27:
               case 28:
                  // Each new result or combo text id becomes one cache image at nextIndex, as in
                  // the default branch.
                  for(int j = sprite.ids.length - 1; j >= 0; --j) {
                     if (!indexById.containsKey(sprite.ids[j])) {
                        indexById.put(sprite.ids[j], new Integer(nextIndex));
                        images.addImage(ByteConverter.loadPakImage(pakPath, sprite.ids[j]));
                        images.getImageHeight(nextIndex);
                        images.getImageWidth(nextIndex);
                        sprite.imageHeights[j] = images.getImageHeight(nextIndex);
                        sprite.imageWidths[j] = images.getImageWidth(nextIndex);
                        // The sprite's j-th image now points at the cache index it was appended
                        // at.
                        sprite.imageIds[j] = nextIndex;
                        ++nextIndex;
                     } else {
                        // A repeated id takes its stored cache index and reads its size back from
                        // the cache.
                        sprite.imageIds[j] = (Integer)indexById.get(sprite.ids[j]);
                        sprite.imageHeights[j] = images.getImageHeight(sprite.imageIds[j]);
                        sprite.imageWidths[j] = images.getImageWidth(sprite.imageIds[j]);
                     }
                  }
                  break;
               case 29:
                  for(int j = sprite.ids.length - 1; j >= 0; --j) {
                     if (!indexById.containsKey(sprite.ids[j])) {
                        indexById.put(sprite.ids[j], new Integer(nextIndex));
                        // the number sheet is cut into ten digit frames
                        int frameWidth = (sheet = ByteConverter.loadPakImage(pakPath, sprite.ids[j])).getWidth() / 10;
                        images.setCurrentImage(sheet);
                        // Splits the sheet into ten frames, each frameWidth pixels wide and full
                        // height. nextIndex then skips ten indexes to match. A 200-pixel sheet
                        // gives ten 20-pixel frames at indexes nextIndex to nextIndex+9.
                        images.addTileGrid(0, 0, sheet.getWidth(), sheet.getHeight(), frameWidth, sheet.getHeight());
                        // The size recorded is that of the first digit frame; all ten are cut
                        // frameWidth wide and the full sheet height.
                        sprite.imageHeights[j] = images.getImageHeight(nextIndex);
                        sprite.imageWidths[j] = images.getImageWidth(nextIndex);
                        // imageIds holds the first of the ten digit indexes, and the other nine
                        // follow it.
                        sprite.imageIds[j] = nextIndex;
                        nextIndex += 10;
                     } else {
                        sprite.imageIds[j] = (Integer)indexById.get(sprite.ids[j]);
                        sprite.imageHeights[j] = images.getImageHeight(sprite.imageIds[j]);
                        sprite.imageWidths[j] = images.getImageWidth(sprite.imageIds[j]);
                     }
                  }
                  break;
               case 30:
               case 31:
               case 32:
               case 33:
               case 34:
                  // Spark slots load one cache image per new id, in the same way as the text
                  // slots.
                  for(int j = sprite.ids.length - 1; j >= 0; --j) {
                     if (!indexById.containsKey(sprite.ids[j])) {
                        indexById.put(sprite.ids[j], new Integer(nextIndex));
                        images.addImage(ByteConverter.loadPakImage(pakPath, sprite.ids[j]));
                        images.getImageHeight(nextIndex);
                        images.getImageWidth(nextIndex);
                        sprite.imageHeights[j] = images.getImageHeight(nextIndex);
                        sprite.imageWidths[j] = images.getImageWidth(nextIndex);
                        sprite.imageIds[j] = nextIndex;
                        ++nextIndex;
                     } else {
                        sprite.imageIds[j] = (Integer)indexById.get(sprite.ids[j]);
                        sprite.imageHeights[j] = images.getImageHeight(sprite.imageIds[j]);
                        sprite.imageWidths[j] = images.getImageWidth(sprite.imageIds[j]);
                     }
                  }
                  break;
               default:
                  // All other active slots, among them the background, gauges, keys, flashes and
                  // note sprites, load one image per new id.
                  for(int j = sprite.ids.length - 1; j >= 0; --j) {
                     if (!indexById.containsKey(sprite.ids[j])) {
                        indexById.put(sprite.ids[j], new Integer(nextIndex));
                        images.addImage(ByteConverter.loadPakImage(pakPath, sprite.ids[j]));
                        sprite.imageHeights[j] = images.getImageHeight(nextIndex);
                        sprite.imageWidths[j] = images.getImageWidth(nextIndex);
                        sprite.imageIds[j] = nextIndex;
                        ++nextIndex;
                     } else {
                        sprite.imageIds[j] = (Integer)indexById.get(sprite.ids[j]);
                        sprite.imageHeights[j] = images.getImageHeight(sprite.imageIds[j]);
                        sprite.imageWidths[j] = images.getImageWidth(sprite.imageIds[j]);
                     }
                  }
               }
            }
         }

         images.flush();
         ConfigParser.reset();
      }
   }

   /**
    * Draw order is back to front: background, gauge frames, max text, gauge fills, lane keys and
    * flashes, notes, then hit effects. notes holds each lane's note distances.
    */
   public static void draw(Graphics g, int[][] notes) {
      // The background and the three gauge frames (slots 0, 1, 3 and 5) always draw their first
      // image at their config position.
      Item main = sprites[0];
      images.drawImage(g, main.imageIds[0], main.posX + offsetX, main.posY + offsetY);
      Item maxFrame = sprites[1];
      images.drawImage(g, maxFrame.imageIds[0], maxFrame.posX + offsetX, maxFrame.posY + offsetY);
      Item timeFrame = sprites[3];
      images.drawImage(g, timeFrame.imageIds[0], timeFrame.posX + offsetX, timeFrame.posY + offsetY);
      Item rhythmFrame = sprites[5];
      images.drawImage(g, rhythmFrame.imageIds[0], rhythmFrame.posX + offsetX, rhythmFrame.posY + offsetY);
      Item maxText = sprites[22];
      // At 100 or more the max text switches between its first two images on alternate update
      // calls, so it needs at least two ids; below 100 it shows the first.
      if (maxGauge >= 100) {
         images.drawImage(g, maxText.imageIds[frameCounter & 1], maxText.posX + offsetX, maxText.posY + offsetY);
      } else {
         images.drawImage(g, maxText.imageIds[0], maxText.posX + offsetX, maxText.posY + offsetY);
      }

      // The fill slots 2, 4 and 6 draw over their frames, each with the percent that update copied
      // in.
      drawGauge(g, 2);
      drawGauge(g, 4);
      drawGauge(g, 6);
      drawLanes(g);
      drawNotes(g, notes);
      drawEffects(g);
   }

   // notes move from each lane's position towards its target by their distance value
   private static void drawNotes(Graphics g, int[][] notes) {
      // Lane n reads slot 17+n, so notes may hold at most five lanes.
      for(int lane = notes.length - 1; lane >= 0; --lane) {
         Item sprite = sprites[17 + lane];

         // Each entry of notes[lane] is one note, given as its remaining distance along the lane
         // in the same units as the sprite positions.
         for(int slot = notes[lane].length - 1; slot >= 0; --slot) {
            // An inactive note sprite draws none of its lane's notes.
            if (sprite.active) {
               switch(sprite.mode) {
               case 1:
                  // Mode 1 draws the note centred at posY + distance-to-target - its value. A
                  // value equal to the full distance sits at posY, and 0 sits at targetY. Values
                  // below 0, or at least one image height past the full distance, are not drawn.
                  // With posY 20, targetY 220 and height 10: 200 draws at 20, 0 draws at 220, and
                  // 210 is skipped.
                  if (Math.abs(sprite.posY - sprite.targetY) + sprite.imageHeights[0] - notes[lane][slot] > 0 && Math.abs(sprite.posY - sprite.targetY) - notes[lane][slot] <= Math.abs(sprite.posY - sprite.targetY)) {
                     // A note is centred on its point by taking off half the image width and
                     // height (>> 1).
                     images.drawImage(g, sprite.imageIds[0], sprite.posX - (sprite.imageWidths[0] >> 1) + offsetX, sprite.posY + Math.abs(sprite.posY - sprite.targetY) - notes[lane][slot] - (sprite.imageHeights[0] >> 1) + offsetY);
                  }
                  break;
               case 2:
                  // Mode 2 mirrors mode 1 upwards: y = posY - distance + value, so the full
                  // distance sits at posY and 0 sits |posY - targetY| above it. It draws the same
                  // window of values, from 0 up to but not including distance plus height.
                  if (Math.abs(sprite.posY - sprite.targetY) + sprite.imageHeights[0] - notes[lane][slot] > 0 && Math.abs(sprite.posY - sprite.targetY) - notes[lane][slot] <= Math.abs(sprite.posY - sprite.targetY)) {
                     images.drawImage(g, sprite.imageIds[0], sprite.posX - (sprite.imageWidths[0] >> 1) + offsetX, sprite.posY - Math.abs(sprite.posY - sprite.targetY) + notes[lane][slot] - (sprite.imageHeights[0] >> 1) + offsetY);
                  }
                  break;
               case 3:
                  // Modes 3 and 4 are the horizontal forms, using the image width as the margin:
                  // mode 3 draws at posX + distance - value, moving right as the value falls, and
                  // mode 4 at posX - distance + value, moving left.
                  if (Math.abs(sprite.posX - sprite.targetX) + sprite.imageWidths[0] - notes[lane][slot] > 0 && Math.abs(sprite.posX - sprite.targetX) - notes[lane][slot] <= Math.abs(sprite.posX - sprite.targetX)) {
                     images.drawImage(g, sprite.imageIds[0], sprite.posX + Math.abs(sprite.posX - sprite.targetX) - notes[lane][slot] - (sprite.imageWidths[0] >> 1) + offsetX, sprite.posY - (sprite.imageHeights[0] >> 1) + offsetY);
                  }
                  break;
               case 4:
                  if (Math.abs(sprite.posX - sprite.targetX) + sprite.imageWidths[0] - notes[lane][slot] > 0 && Math.abs(sprite.posX - sprite.targetX) - notes[lane][slot] <= Math.abs(sprite.posX - sprite.targetX)) {
                     images.drawImage(g, sprite.imageIds[0], sprite.posX - Math.abs(sprite.posX - sprite.targetX) + notes[lane][slot] - (sprite.imageWidths[0] >> 1) + offsetX, sprite.posY - (sprite.imageHeights[0] >> 1) + offsetY);
                  }
               }
            }
         }
      }

   }

   private static void drawGauge(Graphics g, int slot) {
      Item gauge;
      // An out-of-range percent is written back clamped, so the sprite keeps the clamped value.
      if ((gauge = sprites[slot]).percent > 100) {
         gauge.percent = 100;
      } else if (gauge.percent < 0) {
         gauge.percent = 0;
      }

      switch(gauge.kind) {
      case 1:
         // kind 1 crops a single image, kind 2 repeats it
         switch(gauge.mode) {
         // Mode 1 keeps the top rows, height * percent / 100 of them, drawn at posY: height 40 at
         // 25% shows the top 10 rows.
         case 1:
            TextRenderer.drawImageClipped(g, images.images[gauge.imageIds[0]], 0, 0, gauge.imageWidths[0], gauge.imageHeights[0] * gauge.percent / 100, gauge.posX + offsetX, gauge.posY + offsetY);
            return;
         case 2:
            // Mode 2 keeps the bottom rows and shifts them down by the cut amount, so the bottom
            // edge stays put: height 40 at 25% copies rows 30 to 39 to posY + 30.
            TextRenderer.drawImageClipped(g, images.images[gauge.imageIds[0]], 0, gauge.imageHeights[0] - gauge.imageHeights[0] * gauge.percent / 100, gauge.imageWidths[0], gauge.imageHeights[0] * gauge.percent / 100, gauge.posX + offsetX, gauge.posY + offsetY + (gauge.imageHeights[0] - gauge.imageHeights[0] * gauge.percent / 100));
            return;
         case 3:
            // Modes 3 and 4 do the same along x; mode 3 keeps the left part of the width.
            TextRenderer.drawImageClipped(g, images.images[gauge.imageIds[0]], 0, 0, gauge.imageWidths[0] * gauge.percent / 100, gauge.imageHeights[0], gauge.posX + offsetX, gauge.posY + offsetY);
            return;
         case 4:
            // Mode 4 keeps the right part and shifts it right by the cut width.
            TextRenderer.drawImageClipped(g, images.images[gauge.imageIds[0]], gauge.imageWidths[0] - gauge.imageWidths[0] * gauge.percent / 100, 0, gauge.imageWidths[0] * gauge.percent / 100, gauge.imageHeights[0], gauge.posX + offsetX + (gauge.imageWidths[0] - gauge.imageWidths[0] * gauge.percent / 100), gauge.posY + offsetY);
            return;
         default:
            break;
         }
         return;
      case 2:
         switch(gauge.mode) {
         case 1:
            // Kind 2 draws count * percent / 100 copies, rounded down: count 10 at 55% gives 5.
            // Copy i sits i steps down from posY, and each step is the image height plus stepY[0].
            for(int i = 0; i < gauge.count * gauge.percent / 100; ++i) {
               images.drawImage(g, gauge.imageIds[0], gauge.posX + offsetX, gauge.posY + gauge.stepY[0] * i + images.images[gauge.imageIds[0]].getHeight() * i + offsetY);
            }

            return;
         case 2:
            for(int i = 0; i < gauge.count * gauge.percent / 100; ++i) {
               // Mode 2 steps upwards from posY by the same amount.
               images.drawImage(g, gauge.imageIds[0], gauge.posX + offsetX, gauge.posY - gauge.stepY[0] * i - images.images[gauge.imageIds[0]].getHeight() * i + offsetY);
            }

            return;
         case 3:
            for(int i = 0; i < gauge.count * gauge.percent / 100; ++i) {
               // Modes 3 and 4 step right and left by the image width plus stepX[0].
               images.drawImage(g, gauge.imageIds[0], gauge.posX + gauge.stepX[0] * i + images.images[gauge.imageIds[0]].getWidth() * i + offsetX, gauge.posY + offsetY);
            }

            return;
         case 4:
            for(int i = 0; i < gauge.count * gauge.percent / 100; ++i) {
               images.drawImage(g, gauge.imageIds[0], gauge.posX - gauge.stepX[0] * i - images.images[gauge.imageIds[0]].getWidth() * i + offsetX, gauge.posY + offsetY);
            }

            return;
         default:
            return;
         }
      // Any other kind draws nothing.
      default:
      }
   }

   private static void drawLanes(Graphics g) {
      int imageId = 0;

      int lane;
      int frame;
      for(lane = 0; lane < laneCount; ++lane) {
         Item key;
         // Slots 7 to 11 are the lane keys and 12 to 16 their flashes.
         if ((key = sprites[7 + lane]).active) {
            // A pressed key plays altSequence once, then returns to the idle sequence. An idle key,
            // or a pressed one with no altSequence, loops sequence by taking the tick modulo its
            // length.
            if (playing[lane] && key.altSequence != null) {
               if (key.altSequence != null) {
                  // Once the tick passes the end, playing clears and the tick restarts at 0. This
                  // frame still shows altSequence frame 0, and the idle loop takes over at tick 1
                  // on the next frame.
                  if (playTicks[lane] >= key.altSequence.length) {
                     playing[lane] = false;
                     playTicks[lane] = 0;
                  }

                  frame = playTicks[lane] % key.altSequence.length;
                  // A sequence entry picks an image modulo the id count: with three images, entry
                  // 4 shows image 1.
                  imageId = key.imageIds[key.altSequence[frame] % key.ids.length];
                  // moveMode 0 reads absolute positions from altY and altX. moveMode 1 places
                  // frame 0 at the origin plus its offset and adds each later offset to the last
                  // position: origin x 10 with offsets 2, 3, 3 gives 12, 15, 18.
                  switch(key.moveMode) {
                  case 0:
                     key.posY = key.altY[frame];
                     key.posX = key.altX[frame];
                     break;
                  case 1:
                     if (frame == 0) {
                        key.posY = key.originY + key.altY[frame];
                        key.posX = key.originX + key.altX[frame];
                     } else {
                        key.posY += key.altY[frame];
                        key.posX += key.altX[frame];
                     }
                  }
               }
            } else if (key.sequence != null) {
               // This branch also catches a pressed key without an altSequence, which is why the
               // flag is cleared here.
               playing[lane] = false;
               // The idle loop wraps by modulo. playTicks keeps growing and is zeroed only by a
               // press, the end of a press animation or reset.
               frame = playTicks[lane] % key.sequence.length;
               imageId = key.imageIds[key.sequence[frame] % key.ids.length];
               switch(key.moveMode) {
               case 0:
                  key.posY = key.seqY[frame];
                  key.posX = key.seqX[frame];
                  break;
               case 1:
                  if (frame == 0) {
                     key.posY = key.originY + key.seqY[frame];
                     key.posX = key.originX + key.seqX[frame];
                  } else {
                     key.posY += key.seqY[frame];
                     key.posX += key.seqX[frame];
                  }
               }
            }

            images.drawImage(g, imageId, key.posX + offsetX, key.posY + offsetY);
            // The tick advances only for active keys and after drawing, so the next frame shows
            // the next entry.
            ++playTicks[lane];
         }

         Item flash = sprites[12 + lane];
         // The flash runs even when its key sprite is inactive, but it needs its own sequence.
         if (flashActive[lane] && flash.active && flash.sequence != null) {
            // The flash plays once. When the tick reaches the sequence length, nothing is drawn
            // that frame, and the flash switches off with its tick back at 0.
            if (flashTicks[lane] < flash.sequence.length) {
               frame = flashTicks[lane] % flash.sequence.length;
               imageId = flash.imageIds[flash.sequence[frame] % flash.ids.length];
               switch(flash.moveMode) {
               case 0:
                  flash.posY = flash.seqY[frame];
                  flash.posX = flash.seqX[frame];
                  break;
               case 1:
                  if (frame == 0) {
                     flash.posY = flash.originY + flash.seqY[frame];
                     flash.posX = flash.originX + flash.seqX[frame];
                  } else {
                     flash.posY += flash.seqY[frame];
                     flash.posX += flash.seqX[frame];
                  }
               }

               images.drawImage(g, imageId, flash.posX + offsetX, flash.posY + offsetY);
               ++flashTicks[lane];
            } else {
               flashActive[lane] = false;
               flashTicks[lane] = 0;
            }
         }
      }

   }

   private static void drawEffects(Graphics g) {
      Item text = null;
      int lane;
      if (resultActive) {
         // Result types 0 to 4 map to cool, good, bad, miss and perfect, in that order. Any other
         // value leaves text null, so resultType must stay within 0 to 4.
         switch(resultType) {
         case 0:
            text = sprites[23];
            break;
         case 1:
            text = sprites[24];
            break;
         case 2:
            text = sprites[26];
            break;
         case 3:
            text = sprites[27];
            break;
         case 4:
            text = sprites[25];
         }

         // hitTimer is passed before it is incremented, so the first frame after showResult shows
         // entry 0. The flag drops once drawSequenceFrame runs past the end.
         resultActive = drawSequenceFrame(g, text, hitTimer++);
      }

      for(lane = 0; lane < laneCount; ++lane) {
         // Each lane's spark plays its slot, 30 to 34, once in the same way.
         if (sparkActive[lane]) {
            Item spark = sprites[30 + lane];
            sparkActive[lane] = drawSequenceFrame(g, spark, sparkTicks[lane]++);
         }
      }

      int imageId;
      // The combo text and number need combo above 1, so a first hit shows neither.
      if (combo > 1 && comboActive) {
         comboActive = drawSequenceFrame(g, sprites[28], comboTimer++);
      }

      if (combo > 1 && scoreActive) {
         Item number;
         // The sequence entry picks which number sheet to use, and imageId is the first of that
         // sheet's ten digit frames as set up in load.
         imageId = (number = sprites[29]).imageIds[number.sequence[textIndex] % number.ids.length];
         // The number is centred by moving it left half a digit width for every digit after the
         // first: combo 123 with 20-pixel digits starts 20 pixels left of posX.
         int extraDigits = String.valueOf(combo).length() - 1;
         // Only the first position offset is used, so the number stays in place from frame to
         // frame.
         switch(number.moveMode) {
         case 0:
            number.posY = number.seqY[0];
            number.posX = number.seqX[0];
            break;
         case 1:
            number.posY = number.originY + number.seqY[0];
            number.posX = number.originX + number.seqX[0];
         }

         TextRenderer.setNumberFont(images, 0, imageId);
         TextRenderer.drawNumber(g, String.valueOf(combo), number.posX - extraDigits * images.getImageWidth(imageId) / 2 + offsetX, number.posY + offsetY);
         // textIndex advances one entry per frame. The frame that shows the last entry also turns
         // scoreActive off, so the number shows for sequence.length frames.
         if (number.sequence != null && textIndex < number.sequence.length - 1) {
            ++textIndex;
         } else {
            scoreActive = false;
         }
      }

   }

   // draws one frame of the sprite's sequence; false once the sequence is over
   private static boolean drawSequenceFrame(Graphics g, Item sprite, int frame) {
      int imageId = 0;
      boolean shown;
      // A null sequence, or a frame at or past its length, draws nothing and returns false.
      if (sprite.sequence != null && frame < sprite.sequence.length) {
         shown = true;
         // Image choice and movement follow the same rules as the key animation in drawLanes.
         imageId = sprite.imageIds[sprite.sequence[frame] % sprite.ids.length];
         switch(sprite.moveMode) {
         case 0:
            sprite.posY = sprite.seqY[frame];
            sprite.posX = sprite.seqX[frame];
            break;
         case 1:
            if (frame == 0) {
               sprite.posY = sprite.originY + sprite.seqY[frame];
               sprite.posX = sprite.originX + sprite.seqX[frame];
            } else {
               sprite.posY += sprite.seqY[frame];
               sprite.posX += sprite.seqX[frame];
            }
         }

         images.drawImage(g, imageId, sprite.posX + offsetX, sprite.posY + offsetY);
      } else {
         shown = false;
      }

      return shown;
   }

   public static void showResult(int type, int lane) {
      // Restarts the result text, combo text and number from their first frames. The spark counter
      // of lane is zeroed as well, so lane must lie within the per-lane arrays.
      resultType = type;
      hitTimer = 0;
      comboTimer = 0;
      textIndex = 0;
      sparkTicks[lane] = 0;
      resultActive = true;
      // bad and miss results show neither combo nor spark
      if (type != 2 && type != 3) {
         comboActive = true;
         scoreActive = true;
         sparkActive[lane] = true;
      }
   }

   public static void pressLane(int lane) {
      // The lane wraps by laneCount, so lane 7 with five lanes presses lane 2. A negative lane
      // gives a negative remainder, so lane must not be negative.
      int index = lane % laneCount;
      // Zeroing both ticks restarts the key press animation and the flash from frame 0.
      playTicks[index] = 0;
      flashTicks[index] = 0;
      flashActive[index] = true;
      playing[index] = true;
   }

   public static void setOffset(int x, int y) {
      offsetX = x;
      offsetY = y;
   }

   public static void setLaneCount(int count) {
      // Changes how many lanes the draw and reset loops visit. The per-lane arrays keep their
      // class-load length of five, so count must not exceed five.
      laneCount = count;
   }

   public static int getTargetX(int lane) {
      // Reads the lane's note sprite, slot 17 + lane, which load must have filled.
      return sprites[17 + lane].targetX;
   }

   public static int getTargetY(int lane) {
      return sprites[17 + lane].targetY;
   }

   public static void update() {
      // draw shows the gauge values from the last update call, and the max text blinks at the rate
      // update is called.
      ++frameCounter;
      sprites[2].percent = maxGauge;
      sprites[4].percent = timeGauge;
      sprites[6].percent = rhythmGauge;
   }

   public static void reset() {
      maxGauge = 0;
      rhythmGauge = 0;
      combo = 0;
      timeGauge = 0;
      // A MAX_VALUE counter counts as already past the end of any sequence. No result or combo
      // frame shows until showResult zeroes the counters. The key ticks start at 0, as the idle
      // loop counts them up every frame.
      comboTimer = Integer.MAX_VALUE;
      hitTimer = Integer.MAX_VALUE;
      textIndex = Integer.MAX_VALUE;

      // flashActive is off, so these flash ticks are not read until pressLane zeroes them.
      for(int lane = 0; lane < laneCount; ++lane) {
         playTicks[lane] = 0;
         flashTicks[lane] = Integer.MAX_VALUE;
         playing[lane] = false;
         flashActive[lane] = false;
         sparkActive[lane] = false;
      }

      // comboActive and scoreActive start on, but nothing shows while combo is 0; resultActive
      // starts off.
      comboActive = true;
      scoreActive = true;
      resultActive = false;
   }
}
