/*
 * Exposes native screen actions to the page as a Cordova plugin: execute maps each action name to
 * a private handler, and each handler first checks that the hosting activity is alive and
 * implements CoreActivityBridge, returning false otherwise. The handler then calls the matching
 * bridge method on the UI thread and, except for goBack, answers through the callback context from
 * inside that runnable, while execute itself returns true at once. One Gson instance, created in
 * initialize, turns JSON arguments into a ThirdShareInfo or a NativeHeadInfo list, and
 * parameterizedType builds the generic list type Gson needs for the latter.
 */
package com.fenvilin.letalk.cordova.plugins;

import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fenvilin.letalk.cordova.entity.NativeHeadInfo;
import com.fenvilin.letalk.cordova.entity.ThirdShareInfo;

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

public class LeTalkCorePlugin extends CordovaPlugin {

    /**
     * Null until initialize runs; openThirdShare and showMenu2 read it from their UI-thread
     * runnables.
     */
    public Gson jsonParser;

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
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        if ("close".equals(action)) {
            return closePage(callbackContext);
        } else if ("back".equals(action)) {
            return goBack();
        } else if ("showMenu".equals(action)) {
            return showMenu2(args, callbackContext);
        } else if ("showTitle".equals(action)) {
            return showTitle2(args, callbackContext);
        } else if ("customBack".equals(action)) {
            return customBack2(args, callbackContext);
        } else if ("customClose".equals(action)) {
            return customClose2(args, callbackContext);
        } else if ("openNative".equals(action)) {
            return openNative2(args, callbackContext);
        } else if ("openCourse".equals(action)) {
            return showCourse2(args, callbackContext);
        } else if ("takePicture".equals(action)) {
            return takePicture2(args, callbackContext);
        } else if ("takeVideo".equals(action)) {
            return takeVideo2(args, callbackContext);
        } else if ("openPicture".equals(action)) {
            return openPicture2(args, callbackContext);
        } else if ("openVideo".equals(action)) {
            return openVideo2(args, callbackContext);
        } else if ("showToast".equals(action)) {
            return showToast2(args, callbackContext);
        } else if ("openThirdShare".equals(action)) {
            return openThirdShare(args, callbackContext);
        } else {
            return false;
        }
    }

    private boolean isActivityReady() {
        // isDestroyed exists only from API 17, so older devices check just null and finishing.
        // Because && binds tighter than ||, the version test guards only the isDestroyed call.
        if (cordova.getActivity() == null || cordova.getActivity().isFinishing() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && cordova.getActivity().isDestroyed()) {
            return false;
        }
        // An activity that is alive but does not implement the bridge also counts as not ready, so
        // the casts in the handlers never see another type.
        return cordova.getActivity() instanceof CoreActivityBridge;
    }


    private boolean takePicture2(JSONArray args, final CallbackContext callbackContext) {

        if (!isActivityReady()) {
            return false;
        }

        final CoreActivityBridge bridge = (CoreActivityBridge) cordova.getActivity();
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The boolean the bridge returns is ignored; success only tells the page that the
                // request was handed to the activity.
                bridge.takePicture();
                callbackContext.success();
            }
        });

        return true;
    }

    private boolean takeVideo2(JSONArray args, final CallbackContext callbackContext) {

        if (!isActivityReady()) {
            return false;
        }

        final CoreActivityBridge bridge = (CoreActivityBridge) cordova.getActivity();
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bridge.takeVideo();
                callbackContext.success();
            }
        });

        return true;
    }

    private boolean openPicture2(final JSONArray jsonArray, final CallbackContext callbackContext) {

        if (!isActivityReady()) {
            return false;
        }

        final CoreActivityBridge bridge = (CoreActivityBridge) cordova.getActivity();
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    // Every element must be an object with a "path" string. One bad element aborts
                    // the whole call, so nothing opens and an error is sent. A null or empty
                    // array also sends an error.
                    if (jsonArray != null && jsonArray.length() > 0) {

                        List<String> paths = new ArrayList<>();
                        int length = jsonArray.length();
                        for (int i = 0; i < length; i++) {
                            // For [{"path":"a.jpg"},{"path":"b.jpg"}] the list becomes [a.jpg,
                            // b.jpg]. A non-object element or a missing key throws here, and the
                            // catch below sends the exception message as the error.
                            paths.add(jsonArray.getJSONObject(i).getString("path"));
                        }
                        bridge.openPicture(paths);
                        callbackContext.success();

                    } else {
                        callbackContext.error("No pictures given");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callbackContext.error(e.getMessage());
                }

            }
        });

        return true;
    }


    private boolean openVideo2(final JSONArray jsonArray, final CallbackContext callbackContext) {

        if (!isActivityReady()) {
            return false;
        }

        final CoreActivityBridge bridge = (CoreActivityBridge) cordova.getActivity();
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    // Only the first element's path is used: [{"path":"v.mp4"},{"path":"w.mp4"}]
                    // opens v.mp4 alone. A null or empty array skips the block, so the page gets
                    // neither success nor error.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        String path = jsonArray.getJSONObject(0).getString("path");
                        bridge.openVideo(path);
                        callbackContext.success();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callbackContext.error(e.getMessage());
                }

            }
        });

        return true;
    }


    private boolean showToast2(final JSONArray jsonArray, final CallbackContext callbackContext) {

        if (!isActivityReady()) {
            return false;
        }

        final CoreActivityBridge bridge = (CoreActivityBridge) cordova.getActivity();
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    if (jsonArray != null && jsonArray.length() > 0) {
                        // Only the first object's "content" is shown. An empty array sends no
                        // callback; a missing key sends an error.
                        String content = jsonArray.getJSONObject(0).getString("content");
                        bridge.showToast(content);
                        callbackContext.success();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callbackContext.error(e.getMessage());
                }

            }
        });

        return true;
    }


    private boolean showCourse2(JSONArray args, final CallbackContext callbackContext) {

        if (!isActivityReady()) {
            return false;
        }

        final CoreActivityBridge bridge = (CoreActivityBridge) cordova.getActivity();
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                bridge.showCourse();
                callbackContext.success();

            }
        });

        return true;
    }


    private boolean openThirdShare(final JSONArray jsonArray, final CallbackContext callbackContext) {

        if (!isActivityReady()) {
            return false;
        }

        final CoreActivityBridge bridge = (CoreActivityBridge) cordova.getActivity();
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // A parse failure or empty array leaves this null. An error is then reported and
                // the bridge is not called.
                ThirdShareInfo thirdShareInfo = null;
                try {
                    if (jsonArray != null && jsonArray.length() > 0) {

                        // The first element is serialized back to a JSON string so Gson can map
                        // its fields onto ThirdShareInfo; any further elements are ignored.
                        String json = jsonArray.getJSONObject(0).toString();
                        thirdShareInfo = jsonParser.fromJson(json, ThirdShareInfo.class);
                    }
                } catch (Exception e) {
                    // Failures are only logged here; the null check below turns them into the
                    // error reply.
                    e.printStackTrace();
                }

                if (thirdShareInfo == null) {
                    callbackContext.error("Invalid share data");
                    return;
                }
                bridge.showThirdShare(thirdShareInfo);
                callbackContext.success();
            }
        });

        return true;
    }


    private boolean closePage(final CallbackContext callbackContext) {

        if (!isActivityReady()) {
            return false;
        }

        final CoreActivityBridge bridge = (CoreActivityBridge) cordova.getActivity();
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Takes no arguments from the page, and success is sent once the bridge call
                // returns.
                bridge.H5CallClose();
                callbackContext.success();
            }
        });

        return true;
    }


    /**
     * Has no callback context, so a back call from the page never receives success or error.
     */
    private boolean goBack() {

        if (!isActivityReady()) {
            return false;
        }


        final CoreActivityBridge bridge = (CoreActivityBridge) cordova.getActivity();
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bridge.H5CallBack();
            }
        });

        return true;
    }


    private boolean showTitle2(final JSONArray jsonArray, final CallbackContext callbackContext) {

        if (!isActivityReady()) {
            return false;
        }


        final CoreActivityBridge bridge = (CoreActivityBridge) cordova.getActivity();
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty array or a failed read leaves the title null, and the bridge still
                // receives null with success sent afterwards. customBack2 and customClose2 handle
                // their URL the same way.
                String title = null;
                try {
                    if (jsonArray != null && jsonArray.length() > 0) {
                        title = jsonArray.getString(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bridge.showTitle(title);
                callbackContext.success();
            }
        });

        return true;
    }


    private boolean customBack2(final JSONArray jsonArray, final CallbackContext callbackContext) {

        if (!isActivityReady()) {
            return false;
        }

        final CoreActivityBridge bridge = (CoreActivityBridge) cordova.getActivity();
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String backUrl = null;
                try {
                    if (jsonArray != null && jsonArray.length() > 0) {
                        backUrl = jsonArray.getString(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bridge.customBack(backUrl);
                callbackContext.success();
            }
        });

        return true;
    }


    private boolean customClose2(final JSONArray jsonArray, final CallbackContext callbackContext) {

        if (!isActivityReady()) {
            return false;
        }

        final CoreActivityBridge bridge = (CoreActivityBridge) cordova.getActivity();
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String closeUrl = null;
                try {
                    if (jsonArray != null && jsonArray.length() > 0) {
                        closeUrl = jsonArray.getString(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                bridge.customClose(closeUrl);
                callbackContext.success();

            }
        });

        return true;
    }

    private boolean showMenu2(final JSONArray jsonArray, final CallbackContext callbackContext) {

        if (!isActivityReady()) {
            return false;
        }


        final CoreActivityBridge bridge = (CoreActivityBridge) cordova.getActivity();
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                List<NativeHeadInfo> menuList = null;
                try {
                    if (jsonArray != null && jsonArray.length() > 0) {

                        // The first argument must itself be an array, e.g. [[{...},{...}]]; its
                        // items are read as NativeHeadInfo objects through the
                        // ArrayList<NativeHeadInfo> type built by parameterizedType.
                        String jsonString = jsonArray.getJSONArray(0).toString();

                        menuList = (List<NativeHeadInfo>) jsonParser.fromJson(jsonString,
                                parameterizedType(ArrayList.class, NativeHeadInfo.class));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If parsing failed or the array was empty, menuList is null here and is still
                // passed to the bridge, followed by success.
                bridge.showMenu(menuList);
                callbackContext.success();
            }
        });

        return true;
    }

    private boolean openNative2(JSONArray args, final CallbackContext callbackContext) throws JSONException {

        if (!isActivityReady()) {
            return false;
        }

        // Read on the calling thread before any thread switch, so a missing first argument throws
        // JSONException out of execute. An empty string returns false, which leads to the
        // invalid-action reply.
        final String url = args.getString(0);
        if (TextUtils.isEmpty(url)) {
            return false;
        }


        final CoreActivityBridge bridge = (CoreActivityBridge) cordova.getActivity();
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    bridge.openNative(url);
                    callbackContext.success();

                } catch (Exception ex) {
                    // When the bridge throws, a toast is shown and an error is sent.
                    Toast.makeText(cordova.getActivity(), "链接格式不合法", Toast.LENGTH_SHORT).show();
                    callbackContext.error(ex.getMessage());
                }
            }
        });


        return true;
    }

    @Override
    public Boolean shouldOpenExternalUrl(String url) {

        return super.shouldOpenExternalUrl(url);
    }

    /**
     * Implemented by the host activity; every handler casts to it only after isActivityReady has
     * confirmed the type. The plugin calls each method on the UI thread and reads none of the
     * boolean results.
     */
    public static interface CoreActivityBridge {

        public boolean openPicture(List<String> list);

        public boolean openVideo(String url);

        public void openNative(String url);

        public boolean showCourse();

        public boolean takePicture();

        public boolean takeVideo();

        public boolean showThirdShare(ThirdShareInfo thirdShareInfo);

        public void H5CallClose();

        public void H5CallBack();

        public boolean showMenu(List<NativeHeadInfo> nativeHeadInfos);

        public boolean showTitle(String headTitle);

        public boolean customBack(String backUrl);

        public boolean customClose(String closeUrl);

        public boolean showToast(String content);
    }


    /**
     * Describes a generic type at runtime for Gson: raw ArrayList with args {NativeHeadInfo}
     * stands for ArrayList<NativeHeadInfo>, so JSON items become NativeHeadInfo objects rather
     * than generic maps. The null owner type marks a top-level class.
     */
    static ParameterizedType parameterizedType(final Class raw, final Type... args) {
        return new ParameterizedType() {
            public Type getRawType() {
                return raw;
            }

            public Type[] getActualTypeArguments() {
                return args;
            }

            public Type getOwnerType() {
                return null;
            }
        };
    }
}
