package com.fenvilin.letalk.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.fenvilin.letalk.LeTalkApplication;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.imservice.manager.IMSessionManager;
import com.fenvilin.libs.utils.AppInfo;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * String, path and small state helpers shared by the app.
 */
public class StringUtils {

    /**
     * When the message socket last failed to connect (elapsed realtime), 0 when it did not.
     */
    private static long connectFailedTime = 0L;

    /**
     * The id of the organisation selection group in use (OrgSelectionManager); the search screen
     * opens a new group under the next lower id.
     */
    public static int groupIndex = 0;

    /**
     * The text a message reads as in a confirm dialog: a share as the session list names it, any
     * other message as its preview.
     */
    public static String getMessageText(ChatMessage message) {
        int type = message.getDisplayType();
        return type >= 40961 && type <= 40964 ? IMSessionManager.formatShareContent(message.getContent()) : message.getMessageDisplay();
    }

    public static String concat(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }

    public static String formatDate(String year, String month, String day) {
        return concat(year, "-", month, "-", day);
    }

    /**
     * Appends the params to the url as a query, after "?" or "&" as the url needs.
     */
    public static String appendParams(String url, Map<String, String> params) {
        StringBuilder builder = new StringBuilder(url);
        char separator = url.contains("?") ? '&' : '?';
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.append(separator).append(entry.getKey()).append('=').append(entry.getValue());
            separator = '&';
        }
        return builder.toString();
    }

    public static String encodeData(String data) {
        try {
            return URLEncoder.encode(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return data;
        }
    }

    public static String decodeUrl(String url) {
        try {
            return URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return url;
        }
    }

    /**
     * Reads a big-endian int from the first four bytes.
     */
    public static int bytesToInt(byte[] bytes) {
        return ((bytes[0] & 0xff) << 24) | ((bytes[1] & 0xff) << 16) | ((bytes[2] & 0xff) << 8) | (bytes[3] & 0xff);
    }

    /**
     * The extension of a file name or url, lower-cased, without the dot; "" when there is none.
     */
    public static String getFileExtension(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot < name.lastIndexOf('/')) {
            return "";
        }
        return name.substring(dot + 1).toLowerCase();
    }

    /**
     * True when the url or file name ends in ".gif" (before any query).
     */
    public static boolean isGifUrl(String url) {
        return "gif".equals(getFileExtension(url));
    }

    /**
     * 1 word, 2 excel, 3 ppt, 4 pdf, 5 image, 0 anything else; the argument is an extension, a
     * file name or a url.
     */
    public static int getFileType(String type) {
        if (TextUtils.isEmpty(type)) {
            return 0;
        }
        String ext = type.contains(".") ? getFileExtension(type) : type.toLowerCase();
        switch (ext) {
            case "doc":
            case "docx":
                return 1;
            case "xls":
            case "xlsx":
                return 2;
            case "ppt":
            case "pptx":
                return 3;
            case "pdf":
                return 4;
            case "png":
            case "jpg":
            case "jpeg":
            case "gif":
            case "bmp":
                return 5;
            default:
                return 0;
        }
    }

    public static File getCacheDir() {
        return LeTalkApplication.getInstance().getCacheDir();
    }

    /**
     * The cache folder of one user, created when missing.
     */
    public static String getCacheDir(long peerId) {
        return dir(new File(getCacheDir(), String.valueOf(peerId)));
    }

    public static String getCacheFilePath(String fileName) {
        return new File(getCacheDir(), fileName).getAbsolutePath();
    }

    public static String getCacheFilePath(long name) {
        return getCacheFilePath(String.valueOf(name));
    }

    public static String getDownloadPath(String fileName) {
        return new File(dir(new File(LeTalkApplication.getInstance().getFilesDir(), "download")), fileName).getAbsolutePath();
    }

    /**
     * Where a saved picture goes: the "image" folder of the app's files; "" for an empty name.
     */
    public static String getImageSavePath(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        return new File(dir(new File(LeTalkApplication.getInstance().getFilesDir(), "image")), fileName).getAbsolutePath();
    }

    public static String getVideoDir(Object loginId) {
        return dir(new File(new File(LeTalkApplication.getInstance().getFilesDir(), "video"), String.valueOf(loginId)));
    }

    private static String dir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static long getFreeSpaceMb() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes() / (1024 * 1024);
    }

    public static String getProcessName(int pid) {
        ActivityManager manager = (ActivityManager) LeTalkApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void setConnectFailedTime(long time) {
        connectFailedTime = time;
    }

    public static void setSyncTime(long time) {
        connectFailedTime = time;
    }

    /**
     * The after-login requests are needed unless the last socket connect failed with the network
     * up.
     */
    public static boolean isNeedReq() {
        return connectFailedTime == 0L;
    }

    /**
     * The app's toolbar look: no default title (screens show theirs in toolbar_title) and the
     * back arrow, which acts as the back key.
     */
    public static void applyToolbarStyle(Toolbar toolbar, final Activity activity) {
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }

    /**
     * The MIME type of a file from its extension; any type when the extension is unknown.
     */
    public static String getMimeType(File file) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExtension(file.getName()));
        return type == null ? "*/*" : type;
    }

    /**
     * A drawable showing pressed while pressed and normal otherwise.
     */
    public static Drawable createStateDrawable(Drawable normal, Drawable pressed) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[]{}, normal);
        return drawable;
    }

    /**
     * A string resource of the app, read through the application context.
     */
    public static String getString(int resId) {
        return LeTalkApplication.getInstance().getString(resId);
    }

    /**
     * The height of the status bar in pixels, 0 when the system does not say.
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * This device's id (Settings.Secure.ANDROID_ID), "" when there is none.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * What a web page asks of this device (queryDeviceInfo): id, brand, model, system and app version.
     */
    public static Map<String, String> getDeviceInfo(Context context) {
        Map<String, String> info = new LinkedHashMap<>();
        info.put("deviceId", getDeviceId(context));
        info.put("brand", AppInfo.getBrand());
        info.put("model", AppInfo.getModel());
        info.put("systemVersion", AppInfo.getSystemVersion());
        info.put("appVersion", AppInfo.getVersionName(context));
        return info;
    }

    /**
     * "label：value", with an empty value for null.
     */
    public static String formatLabel(String label, String value) {
        return concat(label, "：", value == null ? "" : value);
    }

    /**
     * Joins the parts of an address, skipping empty ones and a part equal to the one before it
     * (a city that is also its province).
     */
    public static String buildAddress(String... parts) {
        StringBuilder builder = new StringBuilder();
        String last = null;
        for (String part : parts) {
            if (!TextUtils.isEmpty(part) && !part.equals(last)) {
                builder.append(part);
                last = part;
            }
        }
        return builder.toString();
    }

    /**
     * Shows prefix + highlight + suffix in the view, the highlight drawn in the color ("#rrggbb").
     */
    public static void setHighlightText(TextView view, String prefix, String highlight, String suffix, String color) {
        String start = prefix == null ? "" : prefix;
        String middle = highlight == null ? "" : highlight;
        SpannableString text = new SpannableString(concat(start, middle, suffix == null ? "" : suffix));
        text.setSpan(new ForegroundColorSpan(Color.parseColor(color)),
                start.length(), start.length() + middle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(text);
    }

    /**
     * Shows selectedRes (when selected) or normalRes at the left or the right of the text, padding
     * px away from it.
     */
    public static void setDrawableIcon(TextView view, int selectedRes, int normalRes, boolean selected, boolean left, int padding) {
        Drawable icon = ContextCompat.getDrawable(view.getContext(), selected ? selectedRes : normalRes);
        if (icon != null) {
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        }
        view.setCompoundDrawables(left ? icon : null, null, left ? null : icon, null);
        view.setCompoundDrawablePadding(padding);
    }

    /**
     * A password may hold 8 to 20 visible ASCII characters (letters, digits, symbols), no spaces.
     */
    public static boolean isValidPassword(String password) {
        return password != null && password.matches("[\\x21-\\x7e]{8,20}");
    }

    /**
     * Too simple: only digits, only letters, or one character repeated.
     */
    public static boolean isWeakPassword(String password) {
        return password == null || password.matches("[0-9]+") || password.matches("[A-Za-z]+")
                || password.matches("(.)\\1*");
    }

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isMobileNumber(String phone) {
        return phone != null && phone.matches("1[0-9]{10}");
    }

    public static boolean isUrl(String text) {
        return text != null && Patterns.WEB_URL.matcher(text.trim()).matches();
    }

    /**
     * Keeps the first 3 and last 4 digits of a phone number: "13812345678" becomes "138****5678".
     * A number shorter than 8 characters is returned as it is.
     */
    public static String maskPhoneForBind(String phone) {
        if (phone == null || phone.length() < 8) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /**
     * Images the pickers cannot send: anything but jpg, jpeg, png, gif, bmp and webp.
     */
    public static boolean isUnsupportedImage(String path) {
        String ext = getFileExtension(path);
        return ext == null || !ext.toLowerCase().matches("jpg|jpeg|png|gif|bmp|webp");
    }

    /**
     * The path made absolute on the base url, with one "/" between them.
     */
    public static String joinUrl(String base, String path) {
        if (base.endsWith("/") && path.startsWith("/")) {
            return concat(base, path.substring(1));
        }
        return base.endsWith("/") || path.startsWith("/") ? concat(base, path) : concat(base, "/", path);
    }
}
