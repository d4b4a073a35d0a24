import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Stage {
   public static Item[] sprites;
   public static ImageCache images;
   public static int offsetX;
   public static int offsetY;
   
   public static int frameCounter = 0;
   public static int laneCount = 5;
   
   /**
    * These arrays are sized once from the initial laneCount of 5. setLaneCount does not resize
    * them, so lane indexes must stay below 5.
    */
   public static int[] playTicks = new int[laneCount];
   public static int[] flashTicks = new int[laneCount];
   public static int[] sparkTicks = new int[laneCount];
   
   public static boolean resultActive = false;
   public static boolean scoreActive = false;
   public static boolean comboActive = false;
   
   public static boolean[] playing = new boolean[laneCount];
   public static boolean[] flashActive = new boolean[laneCount];
   public static boolean[] sparkActive = new boolean[laneCount];
   
   public static int comboTimer;
   public static int resultType;
   public static int hitTimer;
   public static int textIndex;
   public static int maxGauge;
   public static int rhythmGauge;
   public static int combo;
   public static int timeGauge;

   /**
    * Does nothing unless both names are given. var0 goes to ConfigParser, and var1 goes to
    * ByteConverter.loadPakImage for each image.
    */
   public static void load(String var0, String var1) {
      if (var1 != null && var0 != null) {
         sprites = new Item[40];
         Hashtable var2;
         (var2 = new Hashtable()).put("cool_text", String.valueOf(23));
         var2.put("good_text", String.valueOf(24));
         var2.put("perfect_text", String.valueOf(25));
         var2.put("bad_text", String.valueOf(26));
         var2.put("miss_text", String.valueOf(27));
         var2.put("combo_text", String.valueOf(28));
         var2.put("num_text", String.valueOf(29));
         var2.put("key_1", String.valueOf(7));
         var2.put("key_2", String.valueOf(8));
         var2.put("key_3", String.valueOf(9));
         var2.put("key_4", String.valueOf(10));
         var2.put("key_5", String.valueOf(11));
         var2.put("flash_1", String.valueOf(12));
         var2.put("flash_2", String.valueOf(13));
         var2.put("flash_3", String.valueOf(14));
         var2.put("flash_4", String.valueOf(15));
         var2.put("flash_5", String.valueOf(16));
         var2.put("pos_1", String.valueOf(17));
         var2.put("pos_2", String.valueOf(18));
         var2.put("pos_3", String.valueOf(19));
         var2.put("pos_4", String.valueOf(20));
         var2.put("pos_5", String.valueOf(21));
         var2.put("spark_1", String.valueOf(30));
         var2.put("spark_2", String.valueOf(31));
         var2.put("spark_3", String.valueOf(32));
         var2.put("spark_4", String.valueOf(33));
         var2.put("spark_5", String.valueOf(34));
         var2.put("max_text", String.valueOf(22));
         var2.put("max_gauge", String.valueOf(1));
         var2.put("max_element", String.valueOf(2));
         var2.put("time_gauge", String.valueOf(3));
         var2.put("time_element", String.valueOf(4));
         var2.put("rhythm_gauge", String.valueOf(5));
         var2.put("rhythm_element", String.valueOf(6));
         var2.put("main", String.valueOf(0));
         // Every slot gets an Item, even one the config never names, so later code can read any
         // slot without a null check.
         for(int var3 = 0; var3 < 40; ++var3) {
            sprites[var3] = new Item();
         }

         ConfigParser var12;
         (var12 = new ConfigParser()).load(var0, sprites, var2);
         int var13 = 0;
         int var4 = 0;
         Hashtable var6 = new Hashtable();

         // count the image slots needed; the number sheet takes ten slots
         int var7;
         // An id already seen is counted once, because the loading pass below shares one cache
         // entry between sprites that name the same id. Two sprites naming one image need one
         // slot, not two.
         for(var7 = 39; var7 >= 0; --var7) {
            Item var8;
            if ((var8 = sprites[var7]).ids != null) {
               switch(var7) {
               case 29:
                  for(int var9 = var8.ids.length - 1; var9 >= 0; --var9) {
                     if (!var6.containsKey(var8.ids[var9])) {
                        var6.put(var8.ids[var9], new Integer(var4));
                        var4 += 10;
                     }
                  }
                  break;
               default:
                  for(int var11 = var8.ids.length - 1; var11 >= 0; --var11) {
                     if (!var6.containsKey(var8.ids[var11])) {
                        var6.put(var8.ids[var11], new Integer(var4));
                        ++var4;
                     }
                  }
               }
            }
         }

         // Cache capacity is the slot total counted above.
         images = new ImageCache((Image)null, var4);
         Hashtable var15 = new Hashtable();

         Image var16;
         // var13 is the next free cache index. It must move exactly as far as each addImage or
         // addSubImage appends, or imageIds would point at the wrong images. A repeated id reuses
         // the index stored in var15.
         for(var7 = 39; var7 >= 0; --var7) {
            Item var17;
            if ((var17 = sprites[var7]).active) {
               var17.imageWidths = new int[var17.ids.length];
               var17.imageHeights = new int[var17.ids.length];
               switch(var7) {
               case 23:
               case 24:
               case 25:
               case 26:
               case 27:
               case 28:
                  for(var4 = var17.ids.length - 1; var4 >= 0; --var4) {
                     if (!var15.containsKey(var17.ids[var4])) {
                        var15.put(var17.ids[var4], new Integer(var13));
                        images.addImage(ByteConverter.loadPakImage(var1, var17.ids[var4]));
                        images.getImageHeight(var13);
                        images.getImageWidth(var13);
                        var17.imageHeights[var4] = images.getImageHeight(var13);
                        var17.imageWidths[var4] = images.getImageWidth(var13);
                        var17.imageIds[var4] = var13;
                        ++var13;
                     } else {
                        var17.imageIds[var4] = (Integer)var15.get(var17.ids[var4]);
                        var17.imageHeights[var4] = images.getImageHeight(var17.imageIds[var4]);
                        var17.imageWidths[var4] = images.getImageWidth(var17.imageIds[var4]);
                     }
                  }
                  break;
               case 29:
                  for(var4 = var17.ids.length - 1; var4 >= 0; --var4) {
                     if (!var15.containsKey(var17.ids[var4])) {
                        var15.put(var17.ids[var4], new Integer(var13));
                        // the number sheet is cut into ten digit frames
                        int var18 = (var16 = ByteConverter.loadPakImage(var1, var17.ids[var4])).getWidth() / 10;
                        images.setCurrentImage(var16);
                        // Splits the sheet into ten frames, each var18 pixels wide and full
                        // height. var13 then skips ten indexes to match. A 200-pixel sheet gives
                        // ten 20-pixel frames at indexes var13 to var13+9.
                        images.addTileGrid(0, 0, var16.getWidth(), var16.getHeight(), var18, var16.getHeight());
                        var17.imageHeights[var4] = images.getImageHeight(var13);
                        var17.imageWidths[var4] = images.getImageWidth(var13);
                        var17.imageIds[var4] = var13;
                        var13 += 10;
                     } else {
                        var17.imageIds[var4] = (Integer)var15.get(var17.ids[var4]);
                        var17.imageHeights[var4] = images.getImageHeight(var17.imageIds[var4]);
                        var17.imageWidths[var4] = images.getImageWidth(var17.imageIds[var4]);
                     }
                  }
                  break;
               case 30:
               case 31:
               case 32:
               case 33:
               case 34:
                  for(var4 = var17.ids.length - 1; var4 >= 0; --var4) {
                     if (!var15.containsKey(var17.ids[var4])) {
                        var15.put(var17.ids[var4], new Integer(var13));
                        images.addImage(ByteConverter.loadPakImage(var1, var17.ids[var4]));
                        images.getImageHeight(var13);
                        images.getImageWidth(var13);
                        var17.imageHeights[var4] = images.getImageHeight(var13);
                        var17.imageWidths[var4] = images.getImageWidth(var13);
                        var17.imageIds[var4] = var13;
                        ++var13;
                     } else {
                        var17.imageIds[var4] = (Integer)var15.get(var17.ids[var4]);
                        var17.imageHeights[var4] = images.getImageHeight(var17.imageIds[var4]);
                        var17.imageWidths[var4] = images.getImageWidth(var17.imageIds[var4]);
                     }
                  }
                  break;
               default:
                  for(var4 = var17.ids.length - 1; var4 >= 0; --var4) {
                     if (!var15.containsKey(var17.ids[var4])) {
                        var15.put(var17.ids[var4], new Integer(var13));
                        images.addImage(ByteConverter.loadPakImage(var1, var17.ids[var4]));
                        var17.imageHeights[var4] = images.getImageHeight(var13);
                        var17.imageWidths[var4] = images.getImageWidth(var13);
                        var17.imageIds[var4] = var13;
                        ++var13;
                     } else {
                        var17.imageIds[var4] = (Integer)var15.get(var17.ids[var4]);
                        var17.imageHeights[var4] = images.getImageHeight(var17.imageIds[var4]);
                        var17.imageWidths[var4] = images.getImageWidth(var17.imageIds[var4]);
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
    * flashes, notes, then hit effects. var1 holds each lane's note distances.
    */
   public static void draw(Graphics var0, int[][] var1) {
      Item var2 = sprites[0];
      images.drawImage2(var0, var2.imageIds[0], var2.posX + offsetX, var2.posY + offsetY);
      Item var3 = sprites[1];
      images.drawImage2(var0, var3.imageIds[0], var3.posX + offsetX, var3.posY + offsetY);
      Item var4 = sprites[3];
      images.drawImage2(var0, var4.imageIds[0], var4.posX + offsetX, var4.posY + offsetY);
      Item var5 = sprites[5];
      images.drawImage2(var0, var5.imageIds[0], var5.posX + offsetX, var5.posY + offsetY);
      Item var6 = sprites[22];
      if (maxGauge >= 100) {
         // Once maxGauge reaches 100, the max text alternates between its first two images on each
         // update. Slot 22 therefore needs at least two ids.
         images.drawImage2(var0, var6.imageIds[frameCounter & 1], var6.posX + offsetX, var6.posY + offsetY);
      } else {
         images.drawImage2(var0, var6.imageIds[0], var6.posX + offsetX, var6.posY + offsetY);
      }

      drawGauge(var0, 2);
      drawGauge(var0, 4);
      drawGauge(var0, 6);
      drawLanes(var0);
      drawNotes(var0, var1);
      drawEffects(var0);
   }

   // notes move from each lane's position towards its target by their distance value
   private static void drawNotes(Graphics var0, int[][] var1) {
      // Lane n reads slot 17+n, so var1 may hold at most five lanes.
      for(int var2 = var1.length - 1; var2 >= 0; --var2) {
         Item var3 = sprites[17 + var2];

         for(int var4 = var1[var2].length - 1; var4 >= 0; --var4) {
            int var5;
            int var6;
            int var7;
            if (var3.active) {
               switch(var3.mode) {
               case 1:
                  // Mode 1 draws the note centred at posY + distance-to-target - var1 value. A
                  // value equal to the full distance sits at posY, and 0 sits at targetY. Values
                  // below 0, or at least one image height past the full distance, are not drawn.
                  // With posY 20, targetY 220 and height 10: 200 draws at 20, 0 draws at 220, and
                  // 210 is skipped.
                  if (Math.abs(var3.posY - var3.targetY) + var3.imageHeights[0] - var1[var2][var4] > 0 && Math.abs(var3.posY - var3.targetY) - var1[var2][var4] <= Math.abs(var3.posY - var3.targetY)) {
                     images.drawImage2(var0, var3.imageIds[0], var3.posX - (var3.imageWidths[0] >> 1) + offsetX, var3.posY + Math.abs(var3.posY - var3.targetY) - var1[var2][var4] - (var3.imageHeights[0] >> 1) + offsetY);
                  }
                  break;
               // Same as mode 1, but moving up the screen. Modes 3 and 4 do the same along X,
               // moving right and left.
               case 2:
                  if (Math.abs(var3.posY - var3.targetY) + var3.imageHeights[0] - var1[var2][var4] > 0 && Math.abs(var3.posY - var3.targetY) - var1[var2][var4] <= Math.abs(var3.posY - var3.targetY)) {
                     var5 = var3.imageIds[0];
                     var6 = var3.posX - (var3.imageWidths[0] >> 1) + offsetX;
                     var7 = var3.posY - Math.abs(var3.posY - var3.targetY) + var1[var2][var4] - (var3.imageHeights[0] >> 1) + offsetY;
                     images.drawImage2(var0, var5, var6, var7);
                  }
                  break;
               case 3:
                  if (Math.abs(var3.posX - var3.targetX) + var3.imageWidths[0] - var1[var2][var4] > 0 && Math.abs(var3.posX - var3.targetX) - var1[var2][var4] <= Math.abs(var3.posX - var3.targetX)) {
                     images.drawImage2(var0, var3.imageIds[0], var3.posX + Math.abs(var3.posX - var3.targetX) - var1[var2][var4] - (var3.imageWidths[0] >> 1) + offsetX, var3.posY - (var3.imageHeights[0] >> 1) + offsetY);
                  }
                  break;
               case 4:
                  if (Math.abs(var3.posX - var3.targetX) + var3.imageWidths[0] - var1[var2][var4] > 0 && Math.abs(var3.posX - var3.targetX) - var1[var2][var4] <= Math.abs(var3.posX - var3.targetX)) {
                     images.drawImage2(var0, var3.imageIds[0], var3.posX - Math.abs(var3.posX - var3.targetX) + var1[var2][var4] - (var3.imageWidths[0] >> 1) + offsetX, var3.posY - (var3.imageHeights[0] >> 1) + offsetY);
                  }
               }
            }
         }
      }

   }

   private static void drawGauge(Graphics var0, int var1) {
      Item var2;
      // An out-of-range percent is clamped and written back to the sprite.
      if ((var2 = sprites[var1]).percent > 100) {
         var2.percent = 100;
      } else if (var2.percent < 0) {
         var2.percent = 0;
      }

      switch(var2.kind) {
      case 1:
         // kind 1 crops a single image, kind 2 repeats it
         switch(var2.mode) {
         case 1:
            // Mode 1 crops the top part of the image; modes 2, 3 and 4 crop the bottom, left and
            // right parts. The draw point shifts so the fill grows from that edge. Height 50 at 30
            // percent draws 15 rows; in mode 2 those are source rows 35 to 49, drawn at posY+35.
            TextRenderer.drawImageClipped(var0, images.images[var2.imageIds[0]], 0, 0, var2.imageWidths[0], var2.imageHeights[0] * var2.percent / 100, var2.posX + offsetX, var2.posY + offsetY);
            return;
         case 2:
            TextRenderer.drawImageClipped(var0, images.images[var2.imageIds[0]], 0, var2.imageHeights[0] - var2.imageHeights[0] * var2.percent / 100, var2.imageWidths[0], var2.imageHeights[0] * var2.percent / 100, var2.posX + offsetX, var2.posY + offsetY + (var2.imageHeights[0] - var2.imageHeights[0] * var2.percent / 100));
            return;
         case 3:
            TextRenderer.drawImageClipped(var0, images.images[var2.imageIds[0]], 0, 0, var2.imageWidths[0] * var2.percent / 100, var2.imageHeights[0], var2.posX + offsetX, var2.posY + offsetY);
            return;
         case 4:
            TextRenderer.drawImageClipped(var0, images.images[var2.imageIds[0]], var2.imageWidths[0] - var2.imageWidths[0] * var2.percent / 100, 0, var2.imageWidths[0] * var2.percent / 100, var2.imageHeights[0], var2.posX + offsetX + (var2.imageWidths[0] - var2.imageWidths[0] * var2.percent / 100), var2.posY + offsetY);
            return;
         default:
            break;
         }
         return;
      case 2:
         switch(var2.mode) {
         case 1:
            // Draws count*percent/100 copies, rounded down, each one image size plus stepY further
            // along. Count 10 at 45 percent draws 4. Modes 2 to 4 step up, right and left.
            for(var1 = 0; var1 < var2.count * var2.percent / 100; ++var1) {
               images.drawImage2(var0, var2.imageIds[0], var2.posX + offsetX, var2.posY + var2.stepY[0] * var1 + images.images[var2.imageIds[0]].getHeight() * var1 + offsetY);
            }

            return;
         case 2:
            for(var1 = 0; var1 < var2.count * var2.percent / 100; ++var1) {
               images.drawImage2(var0, var2.imageIds[0], var2.posX + offsetX, var2.posY - var2.stepY[0] * var1 - images.images[var2.imageIds[0]].getHeight() * var1 + offsetY);
            }

            return;
         case 3:
            for(var1 = 0; var1 < var2.count * var2.percent / 100; ++var1) {
               images.drawImage2(var0, var2.imageIds[0], var2.posX + var2.stepX[0] * var1 + images.images[var2.imageIds[0]].getWidth() * var1 + offsetX, var2.posY + offsetY);
            }

            return;
         case 4:
            for(var1 = 0; var1 < var2.count * var2.percent / 100; ++var1) {
               images.drawImage2(var0, var2.imageIds[0], var2.posX - var2.stepX[0] * var1 - images.images[var2.imageIds[0]].getWidth() * var1 + offsetX, var2.posY + offsetY);
            }

            return;
         default:
            return;
         }
      default:
      }
   }

   private static void drawLanes(Graphics var0) {
      int var1 = 0;

      int var3;
      int var4;
      for(var3 = 0; var3 < laneCount; ++var3) {
         Item var5;
         if ((var5 = sprites[7 + var3]).active) {
            // A pressed key plays altSequence once, then returns to the idle sequence. An idle key,
            // or a pressed one with no altSequence, loops sequence by taking the tick modulo its
            // length.
            if (playing[var3] && var5.altSequence != null) {
               if (var5.altSequence != null) {
                  if (playTicks[var3] >= var5.altSequence.length) {
                     playing[var3] = false;
                     playTicks[var3] = 0;
                  }

                  var4 = playTicks[var3] % var5.altSequence.length;
                  // Sequence entries wrap modulo the number of ids, so with 3 ids an entry of 4
                  // shows the second image.
                  var1 = var5.imageIds[var5.altSequence[var4] % var5.ids.length];
                  switch(var5.moveMode) {
                  case 0:
                     var5.posY = var5.altY[var4];
                     var5.posX = var5.altX[var4];
                     break;
                  case 1:
                     if (var4 == 0) {
                        var5.posY = var5.originY + var5.altY[var4];
                        var5.posX = var5.originX + var5.altX[var4];
                     } else {
                        var5.posY += var5.altY[var4];
                        var5.posX += var5.altX[var4];
                     }
                  }
               }
            } else if (var5.sequence != null) {
               playing[var3] = false;
               var4 = playTicks[var3] % var5.sequence.length;
               var1 = var5.imageIds[var5.sequence[var4] % var5.ids.length];
               switch(var5.moveMode) {
               case 0:
                  var5.posY = var5.seqY[var4];
                  var5.posX = var5.seqX[var4];
                  break;
               case 1:
                  if (var4 == 0) {
                     var5.posY = var5.originY + var5.seqY[var4];
                     var5.posX = var5.originX + var5.seqX[var4];
                  } else {
                     var5.posY += var5.seqY[var4];
                     var5.posX += var5.seqX[var4];
                  }
               }
            }

            images.drawImage2(var0, var1, var5.posX + offsetX, var5.posY + offsetY);
            ++playTicks[var3];
         }

         // The flash for lane n plays its sequence once after pressLane, then switches itself off.
         Item var7 = sprites[12 + var3];
         if (flashActive[var3] && var7.active && var7.sequence != null) {
            if (flashTicks[var3] < var7.sequence.length) {
               var4 = flashTicks[var3] % var7.sequence.length;
               var1 = var7.imageIds[var7.sequence[var4] % var7.ids.length];
               switch(var7.moveMode) {
               case 0:
                  var7.posY = var7.seqY[var4];
                  var7.posX = var7.seqX[var4];
                  break;
               case 1:
                  if (var4 == 0) {
                     var7.posY = var7.originY + var7.seqY[var4];
                     var7.posX = var7.originX + var7.seqX[var4];
                  } else {
                     var7.posY += var7.seqY[var4];
                     var7.posX += var7.seqX[var4];
                  }
               }

               images.drawImage2(var0, var1, var7.posX + offsetX, var7.posY + offsetY);
               ++flashTicks[var3];
            } else {
               flashActive[var3] = false;
               flashTicks[var3] = 0;
            }
         }
      }

   }

   private static void drawEffects(Graphics var0) {
      Item var1 = null;
      int var2 = 0;
      int var4;
      if (resultActive) {
         // Result types 0 to 4 map to cool, good, bad, miss and perfect, in that order. Any other
         // value leaves var1 null, so resultType must stay within 0 to 4.
         switch(resultType) {
         case 0:
            var1 = sprites[23];
            break;
         case 1:
            var1 = sprites[24];
            break;
         case 2:
            var1 = sprites[26];
            break;
         case 3:
            var1 = sprites[27];
            break;
         case 4:
            var1 = sprites[25];
         }

         resultActive = drawSequenceFrame(var0, var1, hitTimer++);
      }

      for(var4 = 0; var4 < laneCount; ++var4) {
         if (sparkActive[var4]) {
            Item var6 = sprites[30 + var4];
            sparkActive[var4] = drawSequenceFrame(var0, var6, sparkTicks[var4]++);
         }
      }

      int var7;
      // The combo text and number only appear from a combo of 2 upward.
      if (combo > 1 && comboActive) {
         comboActive = drawSequenceFrame(var0, sprites[28], comboTimer++);
      }

      if (combo > 1 && scoreActive) {
         Item var9;
         // textIndex picks the image for each frame, while the position always comes from the
         // first sequence frame.
         var7 = (var9 = sprites[29]).imageIds[var9.sequence[textIndex] % var9.ids.length];
         var4 = String.valueOf(combo).length() - 1;
         switch(var9.moveMode) {
         case 0:
            var9.posY = var9.seqY[0];
            var9.posX = var9.seqX[0];
            break;
         case 1:
            var9.posY = var9.originY + var9.seqY[0];
            var9.posX = var9.originX + var9.seqX[0];
         }

         TextRenderer.setNumberFont(images, 0, var7);
         // Shifts left by half an image width per extra digit to centre the number. Combo 123 with
         // width 12 moves 12 pixels left.
         TextRenderer.drawNumber(var0, String.valueOf(combo), var9.posX - var4 * images.getImageWidth(var7) / 2 + offsetX, var9.posY + offsetY);
         // textIndex stops at the last entry, and the number then stays hidden until showResult
         // zeroes it.
         if (var9.sequence != null && textIndex < var9.sequence.length - 1) {
            ++textIndex;
         } else {
            scoreActive = false;
         }
      }

   }

   // draws one frame of the sprite's sequence; false once the sequence is over
   private static boolean drawSequenceFrame(Graphics var0, Item var1, int var2) {
      int var3 = 0;
      boolean var4;
      if (var1.sequence != null && var2 < var1.sequence.length) {
         var4 = true;
         var3 = var1.imageIds[var1.sequence[var2] % var1.ids.length];
         // moveMode 0 takes seqX and seqY as absolute positions. moveMode 1 puts frame 0 at the
         // origin plus its offset and adds each later offset to the previous position, so frames
         // must be drawn in order. With originY 100 and seqY {0, 5, 5}, the frames sit at 100, 105
         // and 110. seqX and seqY must be at least as long as sequence.
         switch(var1.moveMode) {
         case 0:
            var1.posY = var1.seqY[var2];
            var1.posX = var1.seqX[var2];
            break;
         case 1:
            if (var2 == 0) {
               var1.posY = var1.originY + var1.seqY[var2];
               var1.posX = var1.originX + var1.seqX[var2];
            } else {
               var1.posY += var1.seqY[var2];
               var1.posX += var1.seqX[var2];
            }
         }

         images.drawImage2(var0, var3, var1.posX + offsetX, var1.posY + offsetY);
      } else {
         var4 = false;
      }

      return var4;
   }

   public static void showResult(int var0, int var1) {
      resultType = var0;
      // Counters restart from 0 so each effect replays from its first frame.
      hitTimer = 0;
      comboTimer = 0;
      textIndex = 0;
      sparkTicks[var1] = 0;
      resultActive = true;
      // bad and miss results show neither combo nor spark
      if (var0 != 2 && var0 != 3) {
         comboActive = true;
         scoreActive = true;
         sparkActive[var1] = true;
      }
   }

   public static void pressLane(int var0) {
      // Lanes wrap, so lane 7 with five lanes presses lane 2.
      int var1 = var0 % laneCount;
      playTicks[var1] = 0;
      flashTicks[var1] = 0;
      flashActive[var1] = true;
      playing[var1] = true;
   }

   public static void setOffset(int var0, int var1) {
      offsetX = var0;
      offsetY = var1;
   }

   public static void setLaneCount(int var0) {
      laneCount = var0;
   }

   /**
    * Lane n reads the note-position sprite in slot 17+n.
    */
   public static int getTargetX(int var0) {
      return sprites[17 + var0].targetX;
   }

   public static int getTargetY(int var0) {
      return sprites[17 + var0].targetY;
   }

   /**
    * Call once per frame. It advances the blink counter and copies the gauge values into the fill
    * sprites, which drawGauge clamps.
    */
   public static void update() {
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

      for(int var0 = 0; var0 < laneCount; ++var0) {
         playTicks[var0] = 0;
         flashTicks[var0] = Integer.MAX_VALUE;
         playing[var0] = false;
         flashActive[var0] = false;
         sparkActive[var0] = false;
      }

      comboActive = true;
      scoreActive = true;
      resultActive = false;
   }
}
