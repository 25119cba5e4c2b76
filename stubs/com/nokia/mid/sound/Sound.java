/*
 * Stand-in for com.nokia.mid.sound.Sound of the Nokia UI API, which no
 * registry serves: a plain stand-in for the phone's tone player. It takes
 * the tone data and plays nothing.
 */
package com.nokia.mid.sound;

public class Sound {

    public static final int FORMAT_TONE = 1;

    public Sound(byte[] data, int type) {
    }

    /**
     * Silent here; the Nokia API plays the tone.
     */
    public void play(int loop) {
    }

    public void stop() {
    }
}
