/*
 * Stand-in for the Nokia phone's sound API (served by no registry).
 */
package com.nokia.mid.sound;

public interface SoundListener {
    void soundStateChanged(Sound sound, int event);
}
