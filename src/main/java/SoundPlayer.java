/*
 * Plays one Nokia Sound built from the bytes loaded from a path, and passes play, stop, resume,
 * release and gain calls through to it. Each call first checks that a sound exists, so an instance
 * made with the no-argument constructor does nothing except the garbage-collection request in
 * release.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;

public final class SoundPlayer implements SoundListener {
   private Sound sound;
   private int volume;

   public SoundPlayer() {
   }

   public SoundPlayer(String path, int volume) {
      this.sound = new Sound(ByteConverter.loadBytes(path), 1);
      this.sound.setSoundListener(this);
      this.volume = volume;
   }

   public final void play() {
      if (this.sound != null) {
         // A negative volume is raised to 0, and that value is kept for later plays.
         if (this.volume < 0) {
            this.volume = 0;
         }

         this.sound.play(this.volume);
      }

   }

   public final void stop() {
      if (this.sound != null && this.sound.getState() == 0) {
         this.sound.stop();
      }

   }

   public final void resume() {
      if (this.sound != null && this.sound.getState() == 1) {
         this.sound.resume();
      }

   }

   public final void release() {
      if (this.sound != null) {
         this.sound.release();
      }

      System.gc();
   }

   public final void setGain(int gain) {
      if (this.sound != null) {
         this.sound.setGain(gain);
      }

   }

   public final void soundStateChanged(Sound sound, int event) {
   }
}
