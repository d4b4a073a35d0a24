/*
 * Loads a note chart from a byte file and, once per frame, moves its notes toward the judgement
 * point, reporting misses and hits to the RhythmGameScene. The constructor skips four bytes, then
 * reads the track length, a counted list of notes and a counted list of timed events. update(time)
 * applies a due tempo event and clears every lane's target and display slots. It then scans the
 * first maxNotes notes to pick each lane's target, drop notes past missWindow and fill
 * notePositions. hit and hitInWindow consume the target chosen by the last update, so they find
 * one only after update has run.
 */
import java.util.Vector;

public final class SequenceTrack {
   private RhythmGameScene scene;
   public Vector notes;
   private Vector events;
   private int laneCount;
   private int tempo = 120;
   private long lastBeatTime;
   private long beatInterval;
   public long trackLength;
   public int scrollSpeed = 100;
   public int hitWindow = 200;
   public int missWindow = 210;
   private int maxNotes;
   public int[][] notePositions;
   private int[] nextNote;
   private int[] missCounts;
   private int[] hitOffsets;
   public boolean autoPlay = false;
   private int beatCount = 0;

   public SequenceTrack(RhythmGameScene scene, String path, int laneCount, int maxNotes) {
      this.scene = scene;
      byte[] data = ByteConverter.loadBytes(path);
      int offset = 4;
      this.trackLength = ByteReader.readIntLe(data, offset);
      offset += 4;
      int noteCount = ByteReader.readIntLe(data, offset);
      offset += 4;
      this.notes = new Vector(noteCount);

      for(int index = 0; index < noteCount; ++index) {
         // Each note record is six bytes: a four-byte time, a lane byte and a flag byte that hit
         // returns when the note is struck.
         SlotFlags note = new SlotFlags();
         note.time = ByteReader.readIntLe(data, offset);
         offset += 4;
         note.lane = ByteReader.readByte(data, offset);
         ++offset;
         note.flagB = ByteReader.readByte(data, offset);
         ++offset;
         this.notes.addElement(note);
      }

      int eventCount = ByteReader.readIntLe(data, offset);
      offset += 4;
      this.events = new Vector(eventCount);

      for(int index = 0; index < eventCount; ++index) {
         // Each event record is nine bytes: a four-byte time, a tag byte and a four-byte value.
         SlotInfo event = new SlotInfo();
         event.time = ByteReader.readIntLe(data, offset);
         offset += 4;
         event.tag = ByteReader.readByte(data, offset);
         ++offset;
         event.value = ByteReader.readIntLe(data, offset);
         offset += 4;
         this.events.addElement(event);
      }

      this.laneCount = laneCount;
      this.maxNotes = maxNotes;
      // One row per lane and one column per index into notes; update writes distances here and
      // marks unused slots with Integer.MAX_VALUE.
      this.notePositions = new int[this.laneCount][this.maxNotes];
      this.nextNote = new int[this.laneCount];
      this.missCounts = new int[this.laneCount];
      this.hitOffsets = new int[this.laneCount];
      this.lastBeatTime = 0L;
      // At the default tempo of 120 this gives 500 per beat; a tempo of 0 makes the division throw
      // ArithmeticException.
      this.beatInterval = 60000 / this.tempo;
      this.scrollSpeed = 100;
   }

   public final void update(long time) {
      // Event tag -127 changes the tempo.
      if(!this.events.isEmpty() && ((SlotInfo)this.events.elementAt(0)).time <= time) {
         switch(((SlotInfo)this.events.elementAt(0)).tag) {
         case -127:
            this.setTempo(((SlotInfo)this.events.elementAt(0)).value);
            this.events.removeElementAt(0);
         default:
         }
      }

      int lane = this.laneCount - 1;

      while(true) {
         if(lane < 0) {
            for(int index = 0; index < this.maxNotes && index < this.notes.size(); ++index) {
               if(!this.autoPlay) {
                  // A lane keeps the first scanned note within hitWindow on either side, and the
                  // offset is positive when early: a note at 1000 seen at time 900 stores 100.
                  if(this.nextNote[((SlotFlags)this.notes.elementAt(index)).lane % this.laneCount] < 0 && Math.abs(((SlotFlags)this.notes.elementAt(index)).time - time) < this.hitWindow) {
                     this.nextNote[((SlotFlags)this.notes.elementAt(index)).lane % this.laneCount] = index;
                     this.hitOffsets[((SlotFlags)this.notes.elementAt(index)).lane % this.laneCount] = (int)(((SlotFlags)this.notes.elementAt(index)).time - time);
                  }
               } else if(((SlotFlags)this.notes.elementAt(index)).time <= time) {
                  // In autoPlay every note already due overwrites its lane's target, so the last
                  // due note scanned wins.
                  this.nextNote[((SlotFlags)this.notes.elementAt(index)).lane % this.laneCount] = index;
               }

               // With the defaults, a note 200 to 210 ms late is neither hittable nor missed yet. A
               // missed note leaves the list and no longer targets its lane; the note behind it takes
               // its index and is scanned next.
               if(((SlotFlags)this.notes.elementAt(index)).time < time - this.missWindow) {
                  ++this.missCounts[((SlotFlags)this.notes.elementAt(index)).lane % this.laneCount];
                  this.scene.onMiss(((SlotFlags)this.notes.elementAt(index)).lane % this.laneCount);
                  if(this.nextNote[((SlotFlags)this.notes.elementAt(index)).lane % this.laneCount] == index) {
                     this.nextNote[((SlotFlags)this.notes.elementAt(index)).lane % this.laneCount] = -1;
                  }

                  this.notes.removeElementAt(index--);
               } else {
                  // With the default speed of 100, a note at 1500 seen at time 1000 sits (500 ×
                  // 100) / 1000 = 50 units away.
                  this.notePositions[((SlotFlags)this.notes.elementAt(index)).lane % this.laneCount][index] = (int)((((SlotFlags)this.notes.elementAt(index)).time - time) * this.scrollSpeed / 1000L);
               }
            }

            // beatCount rises at most once per call, and lastBeatTime moves to the current time
            // rather than to the exact beat boundary.
            if(time - this.lastBeatTime >= this.beatInterval) {
               ++this.beatCount;
               this.lastBeatTime = time;
            }

            return;
         }

         // Targets are rebuilt from scratch on every call; -1 means the lane has no target.
         this.nextNote[lane] = -1;

         for(int slot = this.maxNotes - 1; slot >= 0; --slot) {
            this.notePositions[lane][slot] = Integer.MAX_VALUE;
         }

         --lane;
      }
   }

   private void setTempo(int t) {
      this.tempo = t;
      this.beatInterval = 60000 / this.tempo;
   }

   // After the lane's target is removed from notes, the other lanes' targets behind it move down
   // one, and this lane has none left until the next update.
   private void dropTarget(int lane) {
      for(int other = this.laneCount - 1; other >= 0; --other) {
         if(this.nextNote[other] > this.nextNote[lane]) {
            --this.nextNote[other];
         }
      }

      this.nextNote[lane] = -1;
   }

   public final byte hit(int lane) {
      // Takes the target whatever its offset and returns its flag byte, or -1 when the lane is out
      // of range or has no target.
      if(lane < this.laneCount && this.nextNote[lane] >= 0) {
         this.scene.judgeHit(lane, this.hitOffsets[lane]);
         byte flag = ((SlotFlags)this.notes.elementAt(this.nextNote[lane])).flagB;
         // The note is removed while nextNote[lane] still names it; dropTarget reads that index to
         // shift the other lanes before resetting it.
         this.notes.removeElementAt(this.nextNote[lane]);
         this.dropTarget(lane);
         return flag;
      } else {
         return -1;
      }
   }

   public final int hitInWindow(int lane) {
      // Also requires the stored offset to be below hitWindow; that offset is the one recorded
      // when update picked the target.
      if(lane < this.laneCount && this.hitOffsets[lane] < this.hitWindow && this.nextNote[lane] >= 0) {
         this.scene.judgeHit(lane, this.hitOffsets[lane]);
         byte flag = ((SlotFlags)this.notes.elementAt(this.nextNote[lane])).flagB;
         this.notes.removeElementAt(this.nextNote[lane]);
         this.dropTarget(lane);
         return flag;
      } else {
         return -1;
      }
   }
}
