/*
 * Gives one shared instance, created lazily under the class lock, through which three native
 * methods are called, each taking a String and returning a byte array. The static block loads the
 * native library security when the class initialises, before any native call can run.
 */
package com.fenvilin.letalk.security;

/**
 * Native密匙加解密接口
 */
public class Security {

    static {
        System.loadLibrary("security");
    }

    public static Security getInstance() {

        synchronized(Security.class) {
            if (instance == null) {
                instance = new Security();
            }
            return instance;
        }
    }

    private static Security instance = null;

    public native byte[] EncryptPass(String path);

    public native byte[] EncryptMsg(String path);

    public native byte[] DecryptMsg(String path);
}
