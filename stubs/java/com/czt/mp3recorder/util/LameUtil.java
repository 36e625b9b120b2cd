// Stand-in for the LAME mp3 encoder of the mp3recorder library (native libmp3lame): no encoder here, encoding yields no bytes.
package com.czt.mp3recorder.util;

public class LameUtil {
    public static void init(int inSamplerate, int inChannel, int outSamplerate, int outBitrate, int quality) {
    }

    /** Returns the number of mp3 bytes written into mp3buf: none. */
    public static int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf) {
        return 0;
    }

    public static int flush(byte[] mp3buf) {
        return 0;
    }

    public static void close() {
    }
}
