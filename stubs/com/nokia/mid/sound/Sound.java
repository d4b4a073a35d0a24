/*
 * Stand-in for the Nokia phone's sound device (served by no registry): it keeps the player's
 * state and tells its listener of each change, and makes no sound.
 */
package com.nokia.mid.sound;

public class Sound {
    /** 0 while playing, 1 when stopped, 3 once released. */
    private int state = 1;
    private SoundListener listener;

    public Sound(byte[] data, int type) {
    }

    /**
     * The loop count is ignored and no sound is heard, whereas Nokia's Sound plays the data.
     */
    public void play(int loop) {
        setState(0);
    }

    public void stop() {
        setState(1);
    }

    public void resume() {
        setState(0);
    }

    public void release() {
        setState(3);
    }

    /** The stand-in has no volume to set. */
    public void setGain(int gain) {
    }

    public int getState() {
        return state;
    }

    public void setSoundListener(SoundListener listener) {
        this.listener = listener;
    }

    private void setState(int state) {
        this.state = state;
        if (listener != null) {
            listener.soundStateChanged(this, state);
        }
    }
}
