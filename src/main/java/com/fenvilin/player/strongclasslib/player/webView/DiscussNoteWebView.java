/*
 * Extends BaseWebView for a course discussion and notes page. It exposes discuss, note, courseware
 * and homework bridge objects to the page's JavaScript. Each bridge's listener turns calls from
 * the page into a Bundle for the ResultListener or into an activity launch. loadDiscuss runs for
 * students only: it fills the course and section fields that the listeners read later, resets
 * cookies, sets ticket and mode cookies, and then loads the study URL. The listeners read those
 * fields at call time, so calls that come before a successful loadDiscuss carry 0 or null values.
 */
package com.fenvilin.player.strongclasslib.player.webView;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.common.CmakeGlobalData;
import com.fenvilin.player.strongclasslib.course.model.CourseInfo;
import com.fenvilin.player.strongclasslib.course.model.CourseWare;
import com.fenvilin.player.strongclasslib.cordova.CmakeCordovaActivity;
import com.fenvilin.player.strongclasslib.custom.PreviewImagesActivity;
import com.fenvilin.player.strongclasslib.database.CourseDao;
import com.fenvilin.player.strongclasslib.database.SectionTable;
import com.fenvilin.player.strongclasslib.discussNote.CourseWareInterface;
import com.fenvilin.player.strongclasslib.discussNote.DiscussInterface;
import com.fenvilin.player.strongclasslib.discussNote.HomeWorkInterface;
import com.fenvilin.player.strongclasslib.discussNote.NoteInterface;
import com.fenvilin.player.strongclasslib.discussNote.fragment.DiscussNoteFragment;
import com.fenvilin.player.strongclasslib.intent.ReportIntents;
import com.fenvilin.player.strongclasslib.intent.TodoIntents;
import com.fenvilin.player.strongclasslib.player.CMakePlayerActivity;
import com.fenvilin.player.strongclasslib.utils.NetworkUtils;
import com.fenvilin.player.strongclasslib.utils.ToastUtils;

public class DiscussNoteWebView extends BaseWebView {
    private DiscussInterface discussHandler;
    private NoteInterface noteHandler;
    private CourseWareInterface coursewareHandler;
    private HomeWorkInterface homeWorkHandler;

    public interface ResultListener {
        void handleResult(Bundle data);
    }

    /**
     * Receives every Bundle built for note and discussion actions. It must be set before the page
     * calls those bridges.
     */
    private ResultListener resultListener;

    public void setListener(ResultListener listener) {
        resultListener = listener;
    }

    public DiscussNoteWebView(Context context) {
        this(context, null);
    }

    public DiscussNoteWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscussNoteWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Runs after the base constructor has already applied setupWebView, so the settings and
        // clients set here replace the base ones.
        initWebView();
    }

    @TargetApi(19)
    protected void initWebView() {
        //让WebView支持JavaScript
        getSettings().setJavaScriptEnabled(true);
        getSettings().setAllowFileAccess(true);
        //设置适应Html5
        getSettings().setUseWideViewPort(true);
        // Text zoom is fixed at 100%, so the system font-size setting does not rescale the page.
        // The cache is bypassed, so every load fetches fresh content.
        getSettings().setTextZoom(100);
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        discussHandler = new DiscussInterface();
        noteHandler = new NoteInterface();
        coursewareHandler = new CourseWareInterface();
        homeWorkHandler = new HomeWorkInterface();
        // Each object is reachable from the page's JavaScript under its given name; the homework
        // bridge uses the literal "HomeWork".
        addJavascriptInterface(discussHandler, DiscussInterface.typeName);
        addJavascriptInterface(noteHandler, NoteInterface.typeName);
        addJavascriptInterface(coursewareHandler, CourseWareInterface.typeName);
        addJavascriptInterface(homeWorkHandler, "HomeWork");
        getSettings().setLoadWithOverviewMode(true);
        //为WebView添加客户端
        setWebChromeClient(new BaseChromeClient());
        setWebViewClient(new BaseViewClient());

        // Each note action is packed into a Bundle of DiscussNoteFragment keys. Image zoom is
        // handled here directly and does not go through the listener.
        noteHandler.setListener(new NoteInterface.NoteListener() {
            @Override
            public void onAddNote(int titleTag) {
                Bundle bundle = new Bundle();
                bundle.putInt(DiscussNoteFragment.KEY_TITLE_TAG, titleTag);
                bundle.putLong(DiscussNoteFragment.KEY_SUBJECT_ID, subjectId);
                bundle.putString(DiscussNoteFragment.KEY_CW_NAME, coursewareName);
                bundle.putString(DiscussNoteFragment.KEY_COURSE_NAME, courseName);
                bundle.putLong(DiscussNoteFragment.KEY_CS_ID, courseStudyId);
                resultListener.handleResult(bundle);
            }

            @Override
            public void onEditNote(long noteId, String content, String image, String audio, boolean isImportant, int sectionIndex, String fullImage, String fullAudio) {
                Bundle bundle = new Bundle();
                bundle.putInt(DiscussNoteFragment.KEY_CUR_SECTION_NO, sectionIndex);
                bundle.putString(DiscussNoteFragment.KEY_CW_NAME, coursewareName);
                bundle.putString(DiscussNoteFragment.KEY_COURSE_NAME, courseName);
                bundle.putInt(DiscussNoteFragment.KEY_TITLE_TAG, DiscussNoteFragment.TYPE_EDIT);
                bundle.putBoolean(DiscussNoteFragment.KEY_IS_IMPORTANT, isImportant);
                bundle.putLong(DiscussNoteFragment.KEY_NOTE_RECORD_ID, noteId);
                bundle.putString(DiscussNoteFragment.KEY_SHORT_IMAGE_URL, image);
                bundle.putString(DiscussNoteFragment.KEY_ORIGIN_NOTE, content);
                bundle.putString(DiscussNoteFragment.KEY_SHORT_AUDIO_URL, audio);
                bundle.putLong(DiscussNoteFragment.KEY_CS_ID, courseStudyId);
                bundle.putString(DiscussNoteFragment.KEY_FULL_IMAGE_URL, fullImage);
                bundle.putString(DiscussNoteFragment.KEY_FULL_AUDIO_URL, fullAudio);
                resultListener.handleResult(bundle);
            }

            @Override
            public void onZoomImage(String imageUrl) {
                Intent intent = new Intent();
                intent.setClass(getContext(), PreviewImagesActivity.class);
                intent.putExtra(PreviewImagesActivity.EXTRA_IMAGE_URL, imageUrl);
                getContext().startActivity(intent);
            }
        });

        // Discussion actions carry less context than note actions: adding carries only the tag and
        // the study id, while replying adds the courseware name, the reply and question ids, and
        // the section.
        discussHandler.setListener(new DiscussInterface.DiscussListener() {
            @Override
            public void onAddDiscuss(int titleTag) {
                Bundle bundle = new Bundle();
                bundle.putInt(DiscussNoteFragment.KEY_TITLE_TAG, titleTag);
                bundle.putLong(DiscussNoteFragment.KEY_CS_ID, courseStudyId);
                resultListener.handleResult(bundle);
            }

            @Override
            public void onReplyDiscuss(long replyToId, long questionId, int sectionIndex) {
                Bundle bundle = new Bundle();
                bundle.putString(DiscussNoteFragment.KEY_CW_NAME, coursewareName);
                bundle.putInt(DiscussNoteFragment.KEY_TITLE_TAG, DiscussNoteFragment.TYPE_REPLY);
                bundle.putLong(DiscussNoteFragment.KEY_REPLY_ID, replyToId);
                bundle.putLong(DiscussNoteFragment.KEY_QUE_ID, questionId);
                bundle.putLong(DiscussNoteFragment.KEY_CS_ID, courseStudyId);
                bundle.putInt(DiscussNoteFragment.KEY_CUR_SECTION_NO, sectionIndex);
                resultListener.handleResult(bundle);
            }
        });

        coursewareHandler.setListener(new CourseWareInterface.CourseWareListener() {
            @Override
            public void onOpenCourseware(String fileType, long coursewareId, String fileId) {
                // Without a network connection only a toast is shown and nothing is opened.
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    ToastUtils.showToastRes(getContext(), R.string.network_failed);
                } else {
                    if (fileType != null) {
                        // The type is compared lowercased and trimmed, so " MP4 " selects the
                        // video courseware action. A null type does nothing at all.
                        String type = fileType.toLowerCase().trim();
                        Intent intent = new Intent();
                        intent.putExtra("file_id", fileId);
                        intent.putExtra("courseware_id", coursewareId);
                        if (type.equals("mp3")) {
                            intent.setAction("com.fenvilin.player.strongclasslib.courseware.AudioCoursewareActivity");
                        } else if (type.equals("doc")) {
                            intent.setAction("com.fenvilin.player.strongclasslib.courseware.WordCoursewareActivity");
                        } else if (type.equals("ppt")) {
                            intent.setAction("com.fenvilin.player.strongclasslib.courseware.PPTCoursewareActivity");
                        } else if (type.equals("img")) {
                            intent.setAction("com.fenvilin.player.strongclasslib.courseware.ImageCoursewareActivitiy");
                        } else if (type.equals("mp4")) {
                            intent.setAction("com.fenvilin.player.strongclasslib.courseware.VideoCoursewareActivity");
                        } else {
                            // An unknown type shows a toast and returns before any activity is
                            // started.
                            ToastUtils.showToastRes(context, R.string.not_support_courseware);
                            return;
                        }
                        context.startActivity(intent);
                    }
                }
            }

            @Override
            public void onShowMessage(String msg) {
                ToastUtils.showMessage(context, msg);
            }
        });

        homeWorkHandler.setListener(new HomeWorkInterface.HomeWorkListener() {
            @Override
            public void onDoHomeWork(String url, String text) {
                Intent intent = new Intent();
                intent.setClass(context, CmakeCordovaActivity.class);
                // When hosted in the player activity, that activity is told to reload when it
                // resumes, so it refreshes after the homework screen closes.
                if (context instanceof CMakePlayerActivity) {
                    ((CMakePlayerActivity) context).setReloadOnResume(true);
                }
                intent.putExtra("LANUCH_URL_KEY", url);
                intent.putExtra("TEST_NAME", text);
                context.startActivity(intent);
            }

            @Override
            public void onDoHomeWorkPad(long id) {
                // Any exception from building or starting the homework intent is caught and
                // ignored, so the page stays where it is.
                try {
                    context.startActivity(TodoIntents.buildHomeworkIntent(id));
                } catch (Exception e) {
                }
            }

            @Override
            public void onAnalyseReport(long studentId, long courseId) {
                try {
                    // Report launch failures are also caught and ignored.
                    context.startActivity(ReportIntents.buildStudentReportIntent(studentId, courseId));
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * These fields are filled by loadDiscuss and read by the bridge listeners when the page calls
     * them.
     */
    private long subjectId, courseStudyId;
    private String courseName, coursewareName;

    /**
     * Nothing is loaded for teachers. Students need a network connection, a stored section for the
     * courseware and a non-zero study id.
     */
    public void loadDiscuss(boolean isTeacher, long courseId, long coursewareId, boolean hdMode, int todayHomeworkID) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            // With no network, the error listener is told and no URL is loaded.
            if (errorListener != null) {
                errorListener.onError();
            }
        } else {
            if (!isTeacher) {
                CourseInfo courseInfo = CourseDao.loadCourse(courseId, CmakeGlobalData.getUserId());
                // If no course record is found, subjectId and courseName keep their earlier
                // values.
                if (courseInfo != null) {
                    subjectId = courseInfo.subjectId;
                    courseName = courseInfo.courseName;
                }
                CourseWare sectionItem = SectionTable.findSection(coursewareId, CmakeGlobalData.getUserId());
                // Without a stored section for this courseware there is no study id, so the method
                // returns without loading anything.
                if (sectionItem == null) {
                    return;
                }
                courseStudyId = sectionItem.csId;
                coursewareName = sectionItem.cwName;
                if (courseStudyId != 0) {
                    String url = CmakeGlobalData.buildStudyUrl(courseStudyId, courseId, hdMode, todayHomeworkID);

                    // The sync manager is created before it is used on the older-API branch below.
                    CookieSyncManager.createInstance(context);
                    CookieManager cookieManager = CookieManager.getInstance();

                    // From Lollipop on, cookies are cleared asynchronously and the result passed
                    // to the callback is ignored; flush then writes the cookie store to storage.
                    // Older versions use the synchronous removal followed by sync.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        cookieManager.removeAllCookies(new ValueCallback() {
                            @Override
                            public void onReceiveValue(Object value) {
                                onCookieRemoved((Boolean) value);
                            }

                            public void onCookieRemoved(final Boolean success) {
                            }
                        });
                        CookieManager.getInstance().flush();
                    } else {
                        cookieManager.removeAllCookie();
                        CookieSyncManager.getInstance().sync();
                    }
                    // The ticket cookie and a mode cookie chosen by hdMode are set for the URL
                    // before loadUrl, so the first request of the page carries them.
                    cookieManager.setCookie(url, "ticket=" + CmakeGlobalData.getTicket() + ";domain=.classroom.example;   path=/");
                    if (hdMode) {
                        cookieManager.setCookie(url, "_d=hd|a" + ";domain=.classroom.example;   path=/");
                    } else {
                        cookieManager.setCookie(url, "_d=m|a" + ";domain=.classroom.example;   path=/");
                    }
                    loadUrl(url);
                }
            }
        }
    }
}
