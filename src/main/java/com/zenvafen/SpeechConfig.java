package com.zenvafen;

public class SpeechConfig {
    /**
     * Reset to 1 by SpokenManager.release() and overwritten by init.
     */
    public static int mode = 1;
    public static String savePath = "";
    public static int[] sampleRates = new int[]{8000, 11025, 16000, 22050, 32000, 44100, 47250, 48000};

    public SpeechConfig() {
    }
}
