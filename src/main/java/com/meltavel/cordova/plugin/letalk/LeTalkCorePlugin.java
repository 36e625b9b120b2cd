/*
 * Cordova plugin that turns action names sent from JavaScript into calls on the hosting activity
 * through the LeTalkActivity interface. execute matches the action string and hands off to one
 * private handler. Each handler first checks with isActivityAlive that the activity is usable and
 * implements the interface, and returns false at once if not. Otherwise it posts a Runnable to the
 * UI thread and returns true, so true means the request was queued, not that it succeeded. The
 * Runnable reads the JSON arguments, using the Gson instance from initialize for structured ones,
 * calls the activity, and then answers the callback with success or error.
 */
package com.meltavel.cordova.plugin.letalk;

import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.meltavel.cordova.lib.CallbackContext;
import com.meltavel.cordova.lib.CordovaInterface;
import com.meltavel.cordova.lib.CordovaPlugin;
import com.meltavel.cordova.lib.CordovaWebView;
import com.meltavel.cordova.plugin.letalk.entity.CMakeVideoEntity;
import com.meltavel.cordova.plugin.letalk.entity.ChatProtocolEntity;
import com.meltavel.cordova.plugin.letalk.entity.ChoiceEntity;
import com.meltavel.cordova.plugin.letalk.entity.NativeHeadEntity;
import com.meltavel.cordova.plugin.letalk.entity.OpenPictureEntity;
import com.meltavel.cordova.plugin.letalk.entity.ThirdShareEntity;
import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeTalkCorePlugin extends CordovaPlugin {

    /**
     * Contract the host activity must implement to receive these calls. The boolean results it
     * returns are never read by this plugin.
     */
    public static interface LeTalkActivity{
        boolean customBack(String url);
        boolean customClose(String url);
        void close();
        void goBack();
        void openNative(String url);
        boolean showTitle(String title);
        boolean showMenu(List<NativeHeadEntity> nativeHeadEntities);
        boolean takePicture();
        boolean takeMultiPicture(int maxCount, int type);
        boolean takeVideo();
        boolean openPicture(List<String> urls);
        boolean openMultiPicture(int index, List<String> urls);
        boolean openVideo(String url);
        void queryDeviceInfo();
        boolean showToast(String content);
        boolean openCourse();
        void recordAudio();
        void showShadowView(boolean visible);
        void showChoice(ChoiceEntity choiceEntity);
        void showCMakeVideo(CMakeVideoEntity cMakeVideoEntity);
        void openChat(ChatProtocolEntity chatEntity);
        void selectLocationInfo();
        void enterMobileClass(String clsId);
        boolean openThirdShare(ThirdShareEntity thirdShareEntity);
    }

    /**
     * Created in initialize and used from the UI-thread Runnables to turn argument objects into
     * entity classes, so initialize has to run before any action that parses entities.
     */
    public Gson gson;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        gson = new Gson();
    }

    @Override
    public void onResume(boolean multitasking) {
        super.onResume(multitasking);
    }

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // Each name is matched with equals, except takeMultiPicture, which is matched with
        // equalsIgnoreCase: "TAKEMULTIPICTURE" reaches it but "CLOSE" does not reach close. Some
        // action names differ from the activity method they reach, for example openCMakeVideo
        // calls showCMakeVideo and choiceOrgUser calls showChoice.
        if ("close".equals(action)) {
            return close(callbackContext);
        } else if ("back".equals(action)) {
            return goBack();
        } else if ("showMenu".equals(action)) {
            return showMenu(args, callbackContext);
        } else if ("showTitle".equals(action)) {
            return showTitle(args, callbackContext);
        } else if ("customBack".equals(action)) {
            return customBack(args, callbackContext);
        } else if ("customClose".equals(action)) {
            return customClose(args, callbackContext);
        } else if ("openNative".equals(action)) {
            return openNative(args, callbackContext);
        } else if ("openCourse".equals(action)) {
            return openCourse(args, callbackContext);
        } else if ("takePicture".equals(action)) {
            return takePicture(args, callbackContext);
        } else if ("takeMultiPicture".equalsIgnoreCase(action)) {
            return takeMultiPicture(args, callbackContext);
        } else if ("takeVideo".equals(action)) {
            return takeVideo(args, callbackContext);
        } else if ("openPicture".equals(action)) {
            return openPicture(args, callbackContext);
        } else if ("openMultiPicture".equals(action)) {
            return openMultiPicture(args, callbackContext);
        } else if ("openVideo".equals(action)) {
            return openVideo(args, callbackContext);
        } else if ("showToast".equals(action)) {
            return showToast(args, callbackContext);
        } else if ("openChat".equals(action)) {
            return openChat(args, callbackContext);
        } else if ("openCMakeVideo".equals(action)) {
            return openCMakeVideo(args, callbackContext);
        } else if ("recordAudio".equals(action)) {
            return recordAudio(args, callbackContext);
        } else if ("showShadowView".equals(action)) {
            return showShadowView(args, callbackContext);
        } else if ("queryDeviceInfo".equals(action)) {
            return queryDeviceInfo(callbackContext);
        } else if ("choiceOrgUser".equals(action)) {
            return choiceOrgUser(args, callbackContext);
        } else if ("selectLocationInfo".equals(action)) {
            return selectLocationInfo(callbackContext);
        } else if ("enterMobileClass".equals(action)) {
            return enterMobileClass(args, callbackContext);
        } else if ("openThirdShare".equals(action)) {
            return openThirdShare(args, callbackContext);
        }
        // Unmatched actions return false and leave the callback unanswered.
        return false;
    }

    private boolean isActivityAlive() {

        // isDestroyed is only called on API 17 (JELLY_BEAN_MR1) and later. On earlier versions
        // only the null and isFinishing checks apply. The instanceof test makes the casts in every
        // handler below succeed.
        return (cordova.getActivity() != null && !cordova.getActivity().isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !cordova.getActivity().isDestroyed())) && cordova.getActivity() instanceof LeTalkActivity;
    }

    private  boolean openChat(final JSONArray array, final CallbackContext callback) {
        if (!isActivityAlive()) {
            //不是我们这个Activity 直接忽略..
            return false;
        }
        // Cast after the liveness check. The Runnable holds this reference, so it calls the same
        // activity even if the plugin's activity changes before it runs.
        final LeTalkActivity activity = (LeTalkActivity) cordova.getActivity();

        // The arguments are read inside the Runnable, on the UI thread, after execute has already
        // returned true.
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // With no arguments the callback is never answered; bad JSON is answered with
                    // an error.
                    if (array != null && array.length() > 0) {
                        JSONObject object = array.getJSONObject(0);
                        String json = object.toString();
                        ChatProtocolEntity chatProtocolEntity = gson.fromJson(json, ChatProtocolEntity.class );
                        activity.openChat(chatProtocolEntity);
                        callback.success();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.error(e.toString());
                }

            }
        });
        return true;
    }
    /**
     * Same flow as openChat. The first argument is converted to a CMakeVideoEntity, an empty
     * argument list leaves the callback unanswered, and conversion errors are answered with an
     * error.
     */
    private  boolean openCMakeVideo(final JSONArray array, final CallbackContext callback) {
        if (!isActivityAlive()) {
            //不是我们这个Activity 直接忽略..
            return false;
        }
        final LeTalkActivity activity = (LeTalkActivity) cordova.getActivity();

        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (array != null && array.length() > 0) {
                        JSONObject object = array.getJSONObject(0);
                        String json = object.toString();
                        CMakeVideoEntity cMakeVideoEntity = gson.fromJson(json, CMakeVideoEntity.class);
                        activity.showCMakeVideo(cMakeVideoEntity);
                        callback.success();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.error(e.toString());
                }

            }
        });
        return true;
    }

    private  boolean takeMultiPicture(final JSONArray array, final CallbackContext callback) {
        if (!isActivityAlive()) {
            //不是我们这个Activity 直接忽略..
            return false;
        }

        final LeTalkActivity activity = (LeTalkActivity) cordova.getActivity();

        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Defaults used when there is no argument or when parsing fails.
                int count = 1;
                int type = 0;
                try {
                    if (array != null && array.length() > 0) {
                        JSONObject object = array.getJSONObject(0);
                        // optString returns "" for a missing key, which makes parseInt throw.
                        // Because count is assigned first, {"count":"5"} without a type gives
                        // count 5 and type 0. A bad count keeps both defaults.
                        String maxCount = object.optString("count");
                        String visibleType = object.optString("key_visible_type");
                        count = Integer.parseInt(maxCount);
                        type = Integer.parseInt(visibleType);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs whatever the parsing outcome, and success is always reported.
                activity.takeMultiPicture(count,type);
                callback.success();
            }
        });
        return true;
    }


    /**
     * The arguments are ignored. The activity is told to take a picture and success is reported
     * without waiting for the result.
     */
    private  boolean takePicture(final JSONArray array, final CallbackContext callback) {
        if (!isActivityAlive()) {
            //不是我们这个Activity 直接忽略..
            return false;
        }

        final LeTalkActivity activity = (LeTalkActivity) cordova.getActivity();

        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.takePicture();
                callback.success();
            }
        });
        return true;
    }
    /**
     * Ignores its arguments, like takePicture, and reports success as soon as the call is made.
     */
    private  boolean takeVideo(final JSONArray array, final CallbackContext callback) {
        if (!isActivityAlive()) {
            //不是我们这个Activity 直接忽略..
            return false;
        }
        final LeTalkActivity activity = (LeTalkActivity) cordova.getActivity();

        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.takeVideo();
                callback.success();
            }
        });
        return true;
    }
    private  boolean openPicture(final JSONArray array, final CallbackContext callback) {
        if (!isActivityAlive()) {
            //不是我们这个Activity 直接忽略..
            return false;
        }
        final LeTalkActivity activity = (LeTalkActivity) cordova.getActivity();

        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Every argument must be an object with a "path" string. A single bad element
                    // aborts the whole call with an error.
                    if (array != null && array.length() > 0) {
                        // The order of the paths follows the argument order, for example
                        // [{"path":"a"},{"path":"b"}] gives ["a","b"].
                        List<String> urls = new ArrayList<String>();
                        int length = array.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject object = array.getJSONObject(i);
                            String url = object.getString("path");
                            urls.add(url);
                        }
                        activity.openPicture(urls);
                        callback.success();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.error(e.toString());
                }

            }
        });
        return true;
    }
    private  boolean openMultiPicture(final JSONArray array, final CallbackContext callback) {
        if (!isActivityAlive()) {
            //不是我们这个Activity 直接忽略..
            return false;
        }
        final LeTalkActivity activity = (LeTalkActivity) cordova.getActivity();

        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OpenPictureEntity entity = null;
                try {
                    if (array != null && array.length() > 0) {
                        JSONObject object = array.getJSONObject(0);
                        String json = object.toString();
                        // The entity stays null on a missing argument or a parse failure. In that
                        // case no call is made; a parse failure is answered with an error.
                        entity = gson.fromJson(json, OpenPictureEntity.class);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.error(e.toString());
                }
                if (entity != null) {
                    // Passes the parsed index and path list through unchanged. No range check
                    // against the list size is done here.
                    activity.openMultiPicture(entity.index, entity.path);
                    callback.success();
                }
            }
        });
        return true;
    }
    private  boolean openVideo(final JSONArray array, final CallbackContext callback) {
        if (!isActivityAlive()) {
            //不是我们这个Activity 直接忽略..
            return false;
        }
        final LeTalkActivity activity = (LeTalkActivity) cordova.getActivity();

        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (array != null && array.length() > 0) {
                        JSONObject object = array.getJSONObject(0);
                        // A missing "path" throws, and the callback is answered with an error.
                        String url = object.getString("path");
                        activity.openVideo(url);
                        callback.success();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.error(e.toString());
                }

            }
        });
        return true;
    }
    /**
     * Arguments are ignored. Success is reported right after the activity call returns.
     */
    private  boolean recordAudio(final JSONArray array, final CallbackContext callback) {
        if (!isActivityAlive()) {
            //不是我们这个Activity 直接忽略..
            return false;
        }
        final LeTalkActivity activity = (LeTalkActivity) cordova.getActivity();

        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.recordAudio();
                callback.success();
            }
        });
        return true;
    }
    private  boolean showShadowView(final JSONArray array, final CallbackContext callback) {
        if (!isActivityAlive()) {
            //不是我们这个Activity 直接忽略..
            return false;
        }
        final LeTalkActivity activity = (LeTalkActivity) cordova.getActivity();

        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null or empty array throws here. The exception is not logged, and the
                    // callback is answered with an error.
                    JSONObject object = array.getJSONObject(0);
                    // optBoolean gives false when "content" is missing or not a boolean, so
                    // {"content":true} shows the view and {} hides it.
                    boolean isShadow = object.optBoolean("content");
                    activity.showShadowView(isShadow);
                    callback.success();
                } catch (Exception e) {
                    callback.error(e.toString());
                }
            }
        });
        return true;
    }

    private  boolean showToast(final JSONArray array, final CallbackContext callback) {
        if (!isActivityAlive()) {
            //不是我们这个Activity 直接忽略..
            return false;
        }
        final LeTalkActivity activity = (LeTalkActivity) cordova.getActivity();

        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (array != null && array.length() > 0) {
                        JSONObject object = array.getJSONObject(0);
                        // A missing "content" throws, so no toast is shown and the callback is
                        // answered with an error.
                        String content = object.getString("content");
                        activity.showToast(content);
                        callback.success();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.error(e.toString());
                }

            }
        });
        return true;
    }

    /**
     * The arguments are ignored. Success follows the activity call directly.
     */
    private  boolean openCourse(final JSONArray array, final CallbackContext callback) {
        if (!isActivityAlive()) {
            //不是我们这个Activity 直接忽略..
            return false;
        }
        final LeTalkActivity activity = (LeTalkActivity) cordova.getActivity();

        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                    activity.openCourse();
                    callback.success();
            }
        });
        return true;
    }

    private  boolean openThirdShare(final JSONArray array, final CallbackContext callback) {
        if (!isActivityAlive()) {
            //不是我们这个Activity 直接忽略..
            return false;
        }
        final LeTalkActivity activity = (LeTalkActivity) cordova.getActivity();

        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stays null for an empty argument list or a failed conversion. Unlike openChat,
                // null is still passed on and success is still reported.
                ThirdShareEntity thirdShareEntity = null;
                try{
                    if(array != null && array.length() > 0){
                        JSONObject object = array.getJSONObject(0);
                        String json = object.toString();
                        thirdShareEntity = gson.fromJson(json,ThirdShareEntity.class);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                activity.openThirdShare(thirdShareEntity);
                callback.success();
            }
        });
        return true;
    }

    /**
     * Takes no arguments. Success is reported once activity.close has returned.
     */
    private  boolean close(final CallbackContext callback) {
        if (!isActivityAlive()) {
            //不是我们这个Activity 直接忽略..
            return false;
        }
        final LeTalkActivity activity = (LeTalkActivity) cordova.getActivity();

        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.close();
                callback.success();
            }
        });
   
        return true;
    }

    /**
     * Receives no callback, so a "back" call from JavaScript is never answered.
     */
    private  boolean goBack() {
        if (!isActivityAlive()) {
            //不是我们这个Activity 直接忽略..
            return false;
        }
        final LeTalkActivity activity = (LeTalkActivity) cordova.getActivity();

        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.goBack();
            }
        });
        return true;
    }


    private  boolean showTitle(final JSONArray array, final CallbackContext callback) {
        if (!isActivityAlive()) {
            //不是我们这个Activity 直接忽略..
            return false;
        }
        final LeTalkActivity activity = (LeTalkActivity) cordova.getActivity();

        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Null when no argument is given or reading it fails. The activity still gets the
                // call and success is reported.
                String title=null;
                try {
                    if (array != null && array.length() > 0) {
                       // getString turns a non-string value such as 5 into "5".
                       title = array.getString(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                activity.showTitle(title);
                callback.success();
            }
        });

        return true;
    }

    /**
     * Same shape as showTitle: the first argument is read as a URL string, may be null, and is
     * always forwarded with success reported.
     */
    private  boolean customBack(final JSONArray array, final CallbackContext callback) {
        if (!isActivityAlive()) {
            //不是我们这个Activity 直接忽略..
            return false;
        }
        final LeTalkActivity activity = (LeTalkActivity) cordova.getActivity();

        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String url = null;
                try {
                    if (array != null && array.length() > 0) {
                        url = array.getString(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                activity.customBack(url);
                callback.success();
            }
        });
        return true;
    }

    /**
     * Same as customBack, but forwards to customClose.
     */
    private  boolean customClose(final JSONArray array, final CallbackContext callback) {
        if (!isActivityAlive()) {
            //不是我们这个Activity 直接忽略..
            return false;
        }
        final LeTalkActivity activity = (LeTalkActivity) cordova.getActivity();

        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String url = null;
                try {
                    if (array != null && array.length() > 0) {
                        url = array.getString(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                activity.customClose(url);
                callback.success();
            }
        });
        return true;
    }

    /**
     * The first argument must itself be a JSON array, for example [[{...},{...}]]. It is converted
     * to ArrayList<NativeHeadEntity> using the type from newParameterizedType.
     */
    private  boolean showMenu(final JSONArray array, final CallbackContext callback) {
        if (!isActivityAlive()) {
            //不是我们这个Activity 直接忽略..
            return false;
        }
        final LeTalkActivity activity = (LeTalkActivity) cordova.getActivity();

        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<NativeHeadEntity> headEntities = null;
                try {
                    if (array != null && array.length() > 0) {
                        JSONArray entries = array.getJSONArray(0);
                        String json = entries.toString();
                        headEntities = gson.fromJson(json, newParameterizedType(ArrayList.class, NativeHeadEntity.class));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // headEntities is null if the array was missing or conversion failed. It is still
                // forwarded and success is still reported.
                activity.showMenu(headEntities);
                callback.success();
            }
        });
        return true;
    }

    /**
     * Unlike the other handlers, the URL is read on the calling thread before anything is posted.
     * With no arguments, getString throws a JSONException out of execute.
     */
    private  boolean openNative(JSONArray args, final CallbackContext callback) throws JSONException {
        if (!isActivityAlive()) {
            //不是我们这个Activity 直接忽略..
            return false;
        }
        final String url = args.getString(0);
        // An empty or null URL returns false without posting anything or answering the callback.
        if (!TextUtils.isEmpty(url)) {
            final LeTalkActivity activity = (LeTalkActivity) cordova.getActivity();

            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        activity.openNative(url);
                        callback.success();
                    } catch (Exception e) {
                        // Any exception from openNative shows a toast, and the callback is answered
                        // with an error.
                        Toast.makeText(cordova.getActivity(), "链接格式不合法", Toast.LENGTH_SHORT).show();
                        callback.error(e.toString());
                    }

                }
            });
            return true;
        }
        return false;
    }

    /**
     * Takes no arguments. The activity is asked for device info and success is reported at once,
     * not with the info.
     */
    private  boolean queryDeviceInfo(final CallbackContext callback) {
        if (!isActivityAlive()) {
            //不是我们这个Activity 直接忽略..
            return false;
        }
        final LeTalkActivity activity = (LeTalkActivity) cordova.getActivity();

        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.queryDeviceInfo();
                callback.success();
            }
        });
        return true;
    }

    /**
     * Same as openChat: the first argument is converted to a ChoiceEntity, and an empty argument
     * list leaves the callback unanswered.
     */
    private  boolean choiceOrgUser(final JSONArray array, final CallbackContext callback) {
        if (!isActivityAlive()) {
            //不是我们这个Activity 直接忽略..
            return false;
        }
        final LeTalkActivity activity = (LeTalkActivity) cordova.getActivity();

        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    if(array != null && array.length() >  0){
                        JSONObject object = array.getJSONObject(0);
                        String json = object.toString();
                        // Failures are not logged, and the callback is answered with an error.
                        ChoiceEntity entity = gson.fromJson(json, ChoiceEntity.class);
                        activity.showChoice(entity);
                        callback.success();
                    }
                }catch(Exception e){
                    callback.error(e.toString());
                }
            }
        });
        return true;
    }

    /**
     * Takes no arguments. Success is reported right after the activity call, before any location
     * is chosen.
     */
    private  boolean selectLocationInfo(final CallbackContext callback) {
        if (!isActivityAlive()) {
            //不是我们这个Activity 直接忽略..
            return false;
        }
        final LeTalkActivity activity = (LeTalkActivity) cordova.getActivity();

        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.selectLocationInfo();
                callback.success();
            }
        });
        return true;
    }

    /**
     * The first argument is read as a string id. It is null when absent and is still forwarded
     * with success.
     */
    private  boolean enterMobileClass(final JSONArray array, final CallbackContext callback) {
        if (!isActivityAlive()) {
            //不是我们这个Activity 直接忽略..
            return false;
        }
        final LeTalkActivity activity = (LeTalkActivity) cordova.getActivity();

        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String clsId=null;
                try {
                    if (array != null && array.length() > 0) {
                        clsId = array.getString(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                activity.enterMobileClass(clsId);
                callback.success();
            }
        });

        return true;
    }

    /**
     * Defers to the base class, so this plugin adds no rule of its own for external URLs.
     */
    @Override
    public Boolean shouldOpenExternalUrl(String url) {
        return super.shouldOpenExternalUrl(url);
    }

    // Builds a generic type (e.g. ArrayList<NativeHeadEntity>) for Gson deserialization
    static ParameterizedType newParameterizedType(final Class rawType, final Type... typeArguments) {
        // The owner type is null, which describes a top-level class such as ArrayList. The
        // typeArguments array is returned as passed, without copying.
        return new ParameterizedType() {
            public Type getRawType() {
                return rawType;
            }

            public Type[] getActualTypeArguments() {
                return typeArguments;
            }

            public Type getOwnerType() {
                return null;
            }
        };
    }
}
