/*
 * Lazily created singleton that builds the PlayerElement subclass matching an int element type
 * code. getInstance turns the initializing flag off only around its own constructor call, so a
 * direct new anywhere else throws an Error. clearInstance drops the cached instance, and the next
 * getInstance creates a fresh one. Several codes share a class: 16, 17, 19 and 22 all give
 * PlayerElementShape, and 60, 61 and 62 give PlayerElementShapeText.
 */
package com.fenvilin.player.strongclasslib.player.control;

import android.content.Context;

import com.fenvilin.player.strongclasslib.player.control.core.PlayerElementAudioPlayer;
import com.fenvilin.player.strongclasslib.player.control.core.PlayerElementAutoAudioPlayer;
import com.fenvilin.player.strongclasslib.player.control.core.PlayerElementAutoPauseButton;
import com.fenvilin.player.strongclasslib.player.control.core.PlayerElementImage;
import com.fenvilin.player.strongclasslib.player.control.core.PlayerElementInput;
import com.fenvilin.player.strongclasslib.player.control.core.PlayerElementPPT;
import com.fenvilin.player.strongclasslib.player.control.core.PlayerElementShape;
import com.fenvilin.player.strongclasslib.player.control.core.PlayerElementShapeText;
import com.fenvilin.player.strongclasslib.player.control.core.PlayerElementSoundText;
import com.fenvilin.player.strongclasslib.player.control.core.PlayerElementText;
import com.fenvilin.player.strongclasslib.player.control.core.PlayerElementTextRadio;
import com.fenvilin.player.strongclasslib.player.control.core.PlayerElementVideoPlayer;

/**
 * Element Factory
 */
public class PlayerElementFactory {

    private static PlayerElementFactory instance = null;
    // true while construction from outside getInstance() is forbidden
    private static Boolean initializing = true;

    /**
     * Synchronized so that two threads cannot both see a null instance and both flip the flag
     * while constructing.
     */
    public static synchronized PlayerElementFactory getInstance() {
        if (instance == null) {
            initializing = false;
            instance = new PlayerElementFactory();
            initializing = true;
        }
        return instance;
    }

    /**
     * Public, yet it throws unless it is reached from inside getInstance while the flag is false.
     */
    public PlayerElementFactory() {
        if (initializing) {
            throw new Error("只能通过单例获取");
        }
    }

    /**
     * Nulls only the static field; objects already handed out still work, but later getInstance
     * calls return a new factory.
     */
    public void clearInstance() {
        instance = null;
    }

    /**
     * Each call returns a new, unattached view; any code not listed, such as 5 or 15, returns
     * null, so callers must check before using it.
     */
    public PlayerElement createElement(int type, Context context) {
        PlayerElement element = null;

        switch (type) {
            case 1:
                element = new PlayerElementText(context);
                break;
            case 2:
                element = new PlayerElementTextRadio(context);
                break;
            case 3:
                element = new PlayerElementAudioPlayer(context);
                break;
            case 4:
                element = new PlayerElementVideoPlayer(context);
                break;
            case 6:
                element = new PlayerElementImage(context);
                break;
            case 13:
                element = new PlayerElementSoundText(context);
                break;
            case 14:
                element = new PlayerElementInput(context);
                break;
            case 16:
                element = new PlayerElementShape(context);
                break;
            case 17:
                element = new PlayerElementShape(context);
                break;
            case 19:
                element = new PlayerElementShape(context);
                break;
            case 22:
                element = new PlayerElementShape(context);
                break;
            case 60:
                element = new PlayerElementShapeText(context);
                break;
            case 61:
                element = new PlayerElementShapeText(context);
                break;
            case 62:
                element = new PlayerElementShapeText(context);
                break;
            case 25:
                element = new PlayerElementAutoAudioPlayer(context);
                break;
            case 26:
                element = new PlayerElementAutoPauseButton(context);
                break;
            case 29:
                element = new PlayerElementPPT(context);
                break;
        }

        return element;
    }

}
