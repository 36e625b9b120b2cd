/*
 * Bridges calls from the web page in a Cordova WebView to the hosting Android activity. execute
 * routes the action names "close", "back", "showMenu" and "openNative" to private handlers and
 * returns false for any other name. Each handler returns false when the activity is null,
 * finishing or, from API 17, destroyed. Otherwise it posts its work to the UI thread and returns
 * true at once, so any callback result reaches the page later from that thread. showMenu decodes
 * its argument with the Gson instance made in initialize, so initialize must run before that
 * action.
 */
package com.fenvilin.player.strongclasslib.cordova;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fenvilin.player.strongclasslib.cordova.entity.TitleInfo;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 原生端与h5交互
 */
public class LekeIndexPlugin extends CordovaPlugin {
    /**
     * Created in initialize and used only by showMenu; it stays null until initialize runs.
     */
    private Gson jsonParser;

    /**
     * Sets the context of the Command.
     *
     * @param cordova The context of the main Activity.
     * @param webView The CordovaWebView Cordova is running in.
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        jsonParser = new Gson();
    }

    @Override
    public void onResume(boolean multitasking) {
        super.onResume(multitasking);
    }

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        if ("close".equals(action)) {
            return closeActivity(callbackContext);
        } else if ("back".equals(action)) {
            return goBack();
        } else if ("showMenu".equals(action)) {
            return showMenu(args, callbackContext);
        } else if ("openNative".equals(action)) {
            return openUrl(args, callbackContext);
        }
        // Cordova treats a false return as an unrecognized action.
        return false;
    }

    private boolean openUrl(JSONArray args, final CallbackContext callbackContext) throws JSONException {
        boolean result = false;
        // isDestroyed exists only from API 17, so older devices check only for null and finishing.
        if (cordova.getActivity() == null
                || cordova.getActivity().isFinishing()
                || (Build.VERSION.SDK_INT >= 17 && cordova.getActivity().isDestroyed())) {
            return result;
        }
        final Activity activity = cordova.getActivity();
        // A missing first argument makes getString throw a JSONException out of execute; an empty
        // string returns false with no callback sent.
        final String url = args.getString(0);
        if (TextUtils.isEmpty(url)) {
            return result;
        }
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If startActivity fails, for example when no installed activity handles the URI,
                // a toast is shown and the error callback gets the message; String.valueOf turns a
                // null message into "null".
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    activity.startActivity(intent);
                    callbackContext.success();
                } catch (Exception e) {
                    Toast.makeText(activity, "链接格式不合法", Toast.LENGTH_SHORT).show();
                    callbackContext.error(String.valueOf(e.getMessage()));
                }
            }
        });
        result = true;
        return result;
    }

    private boolean closeActivity(final CallbackContext callbackContext) {
        boolean result = false;
        if (cordova.getActivity() == null
                || cordova.getActivity().isFinishing()
                || (Build.VERSION.SDK_INT >= 17 && cordova.getActivity().isDestroyed())) {
            return result;
        }
        // finish only requests closing, so the success callback after it still reaches the page.
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finishActivity();
                callbackContext.success();
            }
        });
        result = true;
        return result;
    }

    private void finishActivity() {
        cordova.getActivity().finish();
    }

    private boolean goBack() {
        boolean result = false;
        if (cordova.getActivity() == null
                || cordova.getActivity().isFinishing()
                || (Build.VERSION.SDK_INT >= 17 && cordova.getActivity().isDestroyed())) {
            return result;
        }
        // goBack has no callback context, so the page gets no success or error result for this
        // action.
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("back", "goBack");
                cordova.getActivity().onBackPressed();
            }
        });
        result = true;
        return result;
    }

    private boolean showMenu(JSONArray args, final CallbackContext callbackContext) {
        if (cordova.getActivity() == null
                || cordova.getActivity().isFinishing()
                || (Build.VERSION.SDK_INT >= 17 && cordova.getActivity().isDestroyed())) {
            return false;
        }
        // Only an activity that implements TitleMenuListener can show the menu; any other activity
        // yields false.
        if (!(cordova.getActivity() instanceof TitleMenuListener)) {
            return false;
        }
        try {
            final TitleMenuListener listener = (TitleMenuListener) cordova.getActivity();
            // The first argument must itself be a JSON array; it is turned back into text so Gson
            // can map it to TitleInfo objects. A missing argument or malformed JSON lands in the
            // catch and returns false without a callback.
            String json = args.getJSONArray(0).toString();
            final List<TitleInfo> titles = jsonParser.fromJson(json, newParameterizedType(ArrayList.class, TitleInfo.class));
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The boolean from showTitles is ignored, so success is reported whatever it
                    // returns.
                    listener.showTitles(titles);
                    callbackContext.success();
                }
            });
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds a generic type at runtime, such as ArrayList with TitleInfo as its argument, so Gson
     * knows the element class when decoding a list. The owner type is null because the raw type is
     * not a nested class.
     */
    private ParameterizedType newParameterizedType(final Class rawType, final Type... typeArguments) {
        return new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return typeArguments;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }

            @Override
            public Type getRawType() {
                return rawType;
            }
        };
    }

    /**
     * Implemented by the host activity to receive the decoded title entries and display them as a
     * menu.
     */
    public interface TitleMenuListener {
        boolean showTitles(List<TitleInfo> titles);
    }
}
