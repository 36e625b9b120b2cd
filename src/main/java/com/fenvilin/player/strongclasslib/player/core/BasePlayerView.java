/*
 * Base view for the course players: it loads a courseware's text, audio and page resources, counts
 * study time, creates screenshot notes and reports study results when playback ends. Data comes
 * either from local files under savePath or from ApiClient, and remote results pass through the
 * shared handler. handleCustomMessage then loads the text, calls setCourseName and starts the
 * one-second study timer. Most playback methods are empty hooks for subclasses. Behaviour branches
 * on bit flags in the static PlayerState.screenMode and on the guide preference in CmakeCache.
 * destroyPlayer returns the instance to its starting state so it can be reused.
 */
package com.fenvilin.player.strongclasslib.player.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.common.AppConfig;
import com.fenvilin.player.strongclasslib.common.CmakeGlobalData;
import com.fenvilin.player.strongclasslib.common.PrefKeys;
import com.fenvilin.player.strongclasslib.course.manager.CourseDetailManager;
import com.fenvilin.player.strongclasslib.course.model.CourseGroup;
import com.fenvilin.player.strongclasslib.course.model.CourseInfo;
import com.fenvilin.player.strongclasslib.course.model.CourseWare;
import com.fenvilin.player.strongclasslib.course.model.PlayPosition;
import com.fenvilin.player.strongclasslib.custom.incentive.IncentiveToast;
import com.fenvilin.player.strongclasslib.database.ChapterDao;
import com.fenvilin.player.strongclasslib.database.CourseDao;
import com.fenvilin.player.strongclasslib.database.SectionTable;
import com.fenvilin.player.strongclasslib.entity.ApiClient;
import com.fenvilin.player.strongclasslib.entity.ResultCallback;
import com.fenvilin.player.strongclasslib.entity.result.BaseEntity;
import com.fenvilin.player.strongclasslib.entity.result.CoursewareDetail;
import com.fenvilin.player.strongclasslib.entity.result.ScoreResponse;
import com.fenvilin.player.strongclasslib.entity.courseware.CoursewareFile;
import com.fenvilin.player.strongclasslib.entity.courseware.CoursewareFiles;
import com.fenvilin.player.strongclasslib.entity.courseware.PageIndex;
import com.fenvilin.player.strongclasslib.player.BasePlayerActivity;
import com.fenvilin.player.strongclasslib.player.PlayerState;
import com.fenvilin.player.strongclasslib.player.answer.BitUtils;
import com.fenvilin.player.strongclasslib.player.answer.ExerciseType;
import com.fenvilin.player.strongclasslib.player.cache.PptResManager;
import com.fenvilin.player.strongclasslib.player.cache.StudyRecordManager;
import com.fenvilin.player.strongclasslib.player.data.StubModel;
import com.fenvilin.player.strongclasslib.player.media.PlayerController;
import com.fenvilin.player.strongclasslib.player.model.NamedElement;
import com.fenvilin.player.strongclasslib.player.notes.NoteSaver;
import com.fenvilin.player.strongclasslib.player.notes.SaveNoteTask;
import com.fenvilin.player.strongclasslib.player.notes.TextLoader;
import com.fenvilin.player.strongclasslib.request.BaseRequest;
import com.fenvilin.player.strongclasslib.request.RequestListener;
import com.fenvilin.player.strongclasslib.homework.submit.HomeworkFileInfoRequest;
import com.fenvilin.player.strongclasslib.homework.submit.SubmitWorkTimeRequest;
import com.fenvilin.player.strongclasslib.incentive.IncentiveResultRequest;
import com.fenvilin.player.strongclasslib.utils.BitmapUtils;
import com.fenvilin.player.strongclasslib.utils.CmakeCache;
import com.fenvilin.player.strongclasslib.utils.FileUtils2;
import com.fenvilin.player.strongclasslib.utils.JsonUtils;
import com.fenvilin.player.strongclasslib.utils.LogUtils;
import com.fenvilin.player.strongclasslib.utils.NetworkUtils;
import com.fenvilin.player.strongclasslib.utils.ScreenScaleUtils;
import com.fenvilin.player.strongclasslib.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Define all common things those each player should have.
 */
public class BasePlayerView extends RelativeLayout implements View.OnClickListener {
    /**
     * Set by initCourseData from the local section table and may stay null. It feeds the local
     * file paths, the fallback title on load error and the note titles built in buildNoteTitle.
     */
    protected CourseWare courseware;
    /**
     * Becomes true only after a beat and average rate are parsed from the server. While it is
     * true, submitStudyRecord does not request the rate again, and every failure path sets it back
     * to false.
     */
    protected boolean hasRateResult = false;
    protected PlayerListener listener;
    /**
     * Set only when an IncentiveResultRequest succeeds. After that, a finished study posts a
     * StubModel event instead of showing the record dialog, and no further incentive record is
     * sent.
     */
    protected boolean incentiveGranted = false;
    /**
     * Set when the homework file info request succeeds, so later completions of the same view skip
     * that request.
     */
    protected boolean microHomeWorkDone = false;
    // 资源存放路径
    protected String savePath = "";
    /**
     * Default ids are replaced in initCourseData by Bundle.getLong, which yields 0 for a missing
     * key rather than these defaults.
     */
    protected long gcId = 0L;
    protected long homeworkId = -1;
    /**
     * -1 disables the micro homework branch in handleMicroHomeWork, which checks against exactly
     * this value.
     */
    protected long homeworkDtId = -1L;
    /**
     * {@link CourseWare#cwId}
     */
    protected long cwId = 0L;
    protected long stuCid = 0L;
    /**
     * {@link CourseWare#cwName}
     */
    protected String cwTitle = "";

    /**
     * @return cwId
     */
    public long getCwId() {
        return cwId;
    }

    /**
     * Set by pausePlayer; the GUIDE message starts playback only while this is false.
     */
    protected boolean paused = false;
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch, and only when screenMode
     * flag 32 is set.
     */
    protected boolean seeking = false;

    /**
     * Cache for getCurChapterSectionNo, reused only when both indices differ from -1.
     * destroyPlayer clears it.
     */
    private PlayPosition chapterSection = null;

    /**
     * Serializable, so an implementation can travel inside a Bundle or Intent extra along with the
     * view's arguments.
     */
    public interface PlayerListener extends Serializable {

        void back();

        void signChange(int signId);

        void timeChange(int i);
    }

    /**
     * Raised at the start of initCourseData and lowered when the local read ends, the remote
     * request fails or the text loader finishes. Callers read it through getIsLoadingData.
     */
    protected boolean loadingData = false;
    /**
     * 暂停时是否正在播放，恢复时需要调用playPlayer
     */
    private boolean resumeNeeded = false;
    /**
     * 启动播放器时，是否需要调用playPlayer
     */
    protected boolean needPlay = true;

    /**
     * Returns false for any non-Activity context. The handler drops every message while this
     * returns true, which also stops both timers from rescheduling.
     */
    protected boolean isActivityFinishing() {
        return (getContext() != null && getContext() instanceof Activity && ((Activity)getContext()).isFinishing());
    }

    /**
     * Keys written here must match those read in initCourseData. For example, buildArguments(5, 0,
     * 7, path, -1, -1) makes initCourseData set cwId 5, gcId 7 and leave both homework ids at -1.
     */
    public static Bundle buildArguments(long cwId, long stuCid, long gcId, String savePath,long homeworkId,long homeworkDtId) {
        Bundle args = new Bundle();
        args.putLong("cwId", cwId);
        args.putLong("gcId", gcId);
        args.putLong("stuCid", stuCid);
        args.putLong("homeworkId", homeworkId);
        args.putLong("homeworkDtId", homeworkDtId);
        args.putString("savePath", savePath);
        return args;
    }

    /**
     * Message codes for the two self-rescheduling timers. They differ from the other handler codes
     * below, so the switch cases never collide.
     */
    private final int STUDYTIME = 123456789;
    private final int MICROHOMEWORKTIME = 1234567890;
    /**
     * 学习时长，开始时为1，而不是0
     */
    protected int studyTime = 1;
    /**
     * 微课作业的学习时长
     */
    protected long microLearnTime;

    /**
     * Field initializers, including handler, run before this body, so the delayed GUIDE post is
     * safe here. initViews runs before any subclass field initializers, because those run only
     * after this constructor returns.
     */
    public BasePlayerView(Context context){
        super(context);
        // 初始化全局context
        IncentiveToast.getInstance().setContext(context);
        initViews();
        // 手势引导
        if (!CmakeCache.getBoolean(PrefKeys.isGuideKey, false)){
            setControlsEnabled(true);
            Message m = handler.obtainMessage(GUIDE);
            handler.sendMessageDelayed(m, 3000);
        }
    }

    protected void initViews() {
    }

    /**
     * 若需要，启动播放器
     */
    public void startPlayIfNeeded() {
        // Acts once per lifecycle: needPlay is cleared whether or not playback starts, and only
        // destroyPlayer sets it again. If the guide is still pending, GUIDE or onActionUp starts
        // playback instead.
        if (needPlay) {
            if (CmakeCache.getBoolean(PrefKeys.isGuideKey, false)) {
                playPlayer();
            }
            needPlay = false;
        }
    }

    public void onPrepareRelease() {
    }

    /**
     * Takes a Bundle from buildArguments and does nothing for null. The local branch finishes
     * synchronously. The remote branch returns at once and continues through the handler with
     * INNER_LOAD_COURSE or INNER_LOAD_COURSE_ERROR.
     */
    public void initCourseData(Bundle args) {
        loadingData = true;
        if (args != null) {
            cwId = args.getLong("cwId");
            gcId = args.getLong("gcId");
            stuCid = args.getLong("stuCid");
            savePath = args.getString("savePath");
            homeworkId = args.getLong("homeworkId");
            homeworkDtId =args.getLong("homeworkDtId");

            // Remembers the current cwId under a key joined from the user id and
            // PlayerState.recordedTimeMs.
            CmakeCache.putLong(CmakeCache.joinKeys(new String[]{CmakeGlobalData.getUserId() + "", PlayerState.recordedTimeMs + ""}), cwId);
            onPlayStateChanged(true);
            courseware = SectionTable.findSection(cwId, CmakeGlobalData.getUserId());

            // Local mode reads everything from savePath. If no section row exists, nothing is
            // loaded, no title is set and no timer starts, but loadingData is still cleared.
            if (AppConfig.isLocal) {
                // 读取本地文本课件或音频课件
                try {
                    if (courseware != null) {
                        String txtSavePath = FileUtils2.getLocalFile(savePath, courseware.txtUrl).getPath();
                        String voicePath;
                        // The video player is given savePath itself as its source path. Other
                        // players get the resolved mp3 file.
                        if (this instanceof CmakeVideoPlayerView) {
                            voicePath = savePath;
                        } else {
                            voicePath = FileUtils2.getLocalFile(savePath, courseware.mp3Url).getPath();
                        }
                        //兼容电子文本课件
                        String json_path = savePath + "/json_info.txt";
                        File file = new File(json_path);
                        // The page resource index is read only for cwType other than 1. A missing
                        // or empty json_info.txt shows a redownload toast, yet the text is still
                        // read and the title set below.
                        if (courseware.cwType != 1) {
                            if (!file.exists()) {
                                ToastUtils.showToastRes(getContext(), R.string.file_info_error_redownload);
                            } else {
                                String jsonInfo = FileUtils2.readFileToString(json_path);
                                if (TextUtils.isEmpty(jsonInfo)) {
                                    ToastUtils.showToastRes(getContext(), R.string.file_info_error_redownload);
                                } else {
                                    CoursewareFile localCoursewareFile = (CoursewareFile) JsonUtils.fromJson(jsonInfo, CoursewareFile.class);
                                    HashMap<Integer, ArrayList<NamedElement>> resMap = new HashMap<Integer, ArrayList<NamedElement>>();
                                    // Maps each page index to its list of path names. If two pages
                                    // share an index, HashMap.put keeps the later page.
                                    for (int i = 0; i < localCoursewareFile.pages.size(); i++) {
                                        ArrayList<NamedElement> elements = new ArrayList<NamedElement>();
                                        PageIndex page = localCoursewareFile.pages.get(i);
                                        for (int j = 0; j < page.paths.size(); j++) {
                                            NamedElement element = new NamedElement();
                                            element.name = page.paths.get(j);
                                            elements.add(element);
                                        }
                                        resMap.put(page.index, elements);
                                    }
                                    PptResManager.getInstance().setResMap(resMap);
                                }
                            }
                            
                        }
                        String txt = FileUtils2.readFileToString(txtSavePath);
                        setCourseName(courseware.cwName, voicePath, txt);
                        // Study time starts counting only after the course name has been applied.
                        scheduleStudyTimer();
                    }
                } catch (Exception e) {
                    LogUtils.logException("initLocalCourewareData exception ===>", e);
                } finally {
                    loadingData = false;
                }
            } else {
                if (AppConfig.useTestCourseware) {
                    // With test courseware enabled, the configured test id replaces the requested
                    // cwId for the request and for everything stored afterwards.
                    cwId = AppConfig.testCwId;
                }
                try {
                    // The cookie flag is false for test courseware and otherwise true unless
                    // screenMode flag 4 is set. The report flag follows flag 256.
                    boolean isCookie = AppConfig.useTestCourseware ? false : !BitUtils.hasFlag(PlayerState.screenMode, 4);
                    boolean isReport = BitUtils.hasFlag(PlayerState.screenMode, 256);
                    // The result is handed to the handler instead of being processed here, so text
                    // loading and view updates run on the handler's looper thread.
                    ApiClient.getInstance().loadCourseware(cwId, isCookie, isReport,new ResultCallback() {
                        
                        @Override
                        public void onResult(boolean success, String result) {
                            if (success) {
                                CoursewareDetail baseBean = (CoursewareDetail) JsonUtils.fromJson(result, CoursewareDetail.class);
                                if (baseBean != null) {
                                    // Without a player activity the load simply ends: loadingData
                                    // is cleared and no message is sent.
                                    if (PlayerState.playerActivity != null) {
                                        Message msg = new Message();
                                        msg.what = INNER_LOAD_COURSE;
                                        msg.obj = baseBean;
                                        handler.sendMessage(msg);
                                    } else {
                                        loadingData = false;
                                        LogUtils.logDebug("player null");
                                    }
                                } else {
                                    loadingData = false;
                                    LogUtils.logDebug("baseBean null");
                                }
                            } else {
                                loadingData = false;
                                // The error message makes handleCustomMessage fall back to the
                                // locally stored courseware name.
                                Message msg = new Message();
                                msg.what = INNER_LOAD_COURSE_ERROR;
                                handler.sendMessage(msg);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Catches exceptions thrown while starting the request, not failures reported
                    // later to the callback.
                    loadingData = false;
                    LogUtils.logDebug("get courseware error:" + e.getMessage());
                }
            }
        }
    }

    public void onPlayComplete() {
    }

    public void onPlayStateChanged(boolean isPlaying) {
    }

    protected void setControlsEnabled(boolean ignoreRel) {
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * The base version records only the title used by note titles and restudy records. An override
     * that skips super leaves cwTitle unchanged.
     */
    public void setCourseName(String name, String sourcePath, String content) {
        cwTitle = name;
    }

    public Bitmap getScreenShot() {
        return null;
    }

    protected long lastNoteTime = 0;

    /**
     * Limits notes to one per 10 seconds, using integer division on elapsed milliseconds. For
     * example, 3400 ms after the last note, delta is 3 and the toast asks for 7 more seconds.
     * Because lastNoteTime starts at 0, the first call always passes.
     */
    protected void createNote() {
        // 10s间隔，写笔记
        final long delta = (System.currentTimeMillis() - lastNoteTime) / 1000;
        if (delta < 10) {
            Toast.makeText(getContext(), "请" + (10 - delta) + "秒后再创建笔记", Toast.LENGTH_SHORT).show();
        } else {
            // The timestamp is taken before the screenshot, so a null screenshot still starts a
            // new 10-second wait.
            lastNoteTime = System.currentTimeMillis();
            PlayerState.playerActivity.onNoteClosed();
            final Bitmap bitmap = getScreenShot();
            if (bitmap != null) {
                // Screenshots are recompressed as JPEG at quality 50 before being sent as the note
                // image.
                Bitmap shot = BitmapUtils.compressToJpeg(bitmap, 50, true);
                byte[] bytes = BitmapUtils.bitmapToBytes(shot, Bitmap.CompressFormat.JPEG);
                SaveNoteTask task = new SaveNoteTask(getContext());
                CourseInfo courseInfo = CourseDao.loadCourse(PlayerState.recordedTimeMs, CmakeGlobalData.getUserId());
                // Subject id, section id and names fall back to 0 and empty strings when the
                // course or section row is missing.
                long subjectId = 0L;
                long csId = 0L;
                String courseName = "";
                if (courseInfo != null) {
                    subjectId = courseInfo.subjectId;
                    courseName = courseInfo.courseName;
                }
                CourseWare courseWare = SectionTable.findSection(cwId, CmakeGlobalData.getUserId());
                String cwName = "";
                if (courseWare != null) {
                    csId = courseWare.csId;
                    cwName = courseWare.cwName;
                }
                PlayPosition p = getCurChapterSectionNo();
                // A chapter or section index of -1 is sent as 1, so the note always carries a
                // 1-based position.
                task.setNoteInfo(getCwId(), subjectId, csId, cwName, courseName, getTime(),
                        p.getGroupIndex() == -1 ? 1 : p.getGroupIndex(), p.getChildIndex() == -1 ? 1 : p.getChildIndex()).setImageBytes(bytes).setCallback(
                        new NoteSaver.ResultCallback() {

                            // onResult is only the failure path here and shows a toast. onComplete
                            // handles success.
                            @Override
                            public void onResult(int statusCode, String errMsg) {
                                ToastUtils.showToastRes(getContext(), R.string.fail_add_note);
                            }

                            @Override
                            public void onComplete(BaseRequest request, String simpleNote) {
                                if (PlayerState.playerActivity != null) {
                                    PlayerState.playerActivity.onSubmitted();
                                }
                                onNoteCreated(shot);
                            }
                        }).start();
            }
        }
    }

    protected void onNoteCreated(Bitmap shot) {
    }

    /**
     * Runs four independent stages: a restudy record, the beat and average rate request, the
     * course study record, and finally the incentive or record dialog. Each stage checks the
     * screenMode flags on its own. The rate always reaches onRateReceived through the handler,
     * with 0/0 whenever it cannot be fetched.
     */
    protected void submitStudyRecord(final boolean success, final int score, final boolean hasTest) {
        // With screenMode flag 16 and a pass, a restudy record is also written before anything
        // else.
        if (BitUtils.hasFlag(PlayerState.screenMode, 16) && success) {
            submitRestudyRecord();
        }

        // When offline or with flag 4 or 256 set, the rate request is skipped and a 0/0 rate is
        // posted at once.
        if (!NetworkUtils.isNetworkAvailable(getContext()) || BitUtils.hasFlag(PlayerState.screenMode, 4)||BitUtils.hasFlag(PlayerState.screenMode, 256)) {
            sendRateMessage(0, 0);
            hasRateResult = false;
        } else {
            // The rate is requested only when flag 16 is off, hasTest is false and no rate has
            // been received yet. Otherwise no rate message is sent from this stage.
            if (!BitUtils.hasFlag(PlayerState.screenMode, 16) && !hasTest && !hasRateResult) {
                LogUtils.logError("BasePlayerView: submitRecord  gcId,cwId,hasTest" + gcId + "," + cwId
                        + !hasTest);
                // 把课程正确率保存到服务器的接口
                ApiClient.getInstance().saveStudyAnswerRecordWithResult(gcId, cwId, score, success,new ResultCallback() {
                    
                    @Override
                    public void onResult(boolean success, String result) {
                        if (success) {
                            if (result == null) {
                                sendRateMessage(0, 0);
                                hasRateResult = false;
                            } else {
                                try {
                                    JSONObject resultJson = new JSONObject(result);
                                    // Expects answerDTO holding a JSON object, read through
                                    // getString and parsed again. For example,
                                    // {"answerDTO":{"beatRate":80}} posts beat 80 and rate 0,
                                    // because a missing averageRate stays 0.
                                    if(resultJson.has("answerDTO")){
                                        String answerDTO = resultJson.getString("answerDTO");
                                        if (answerDTO != null) {
                                            int beatRate = 0;
                                            int avgRate = 0;
                                            JSONObject answerJson = new JSONObject(answerDTO);
                                            if (answerJson.has("beatRate")) {
                                                beatRate = answerJson.getInt("beatRate");
                                            }
                                            if (answerJson.has("averageRate")) {
                                                avgRate = answerJson.getInt("averageRate");
                                            }
                                            sendRateMessage(beatRate, avgRate);
                                            hasRateResult = true;
                                        } else {
                                            sendRateMessage(0, 0);
                                            hasRateResult = false;
                                        }
                                    }else{
                                        sendRateMessage(0, 0);
                                        hasRateResult = false;
                                    }
                                } catch (JSONException e) {
                                    sendRateMessage(0, 0);
                                    hasRateResult = false;
                                }
                            }
                        } else {
                            sendRateMessage(0, 0);
                            hasRateResult = false;
                        }
                    }
                });
            }
        }

        // The course record is written only when neither flag 4 nor flag 256 is set, the study
        // passed and flag 16 is off.
        if (!BitUtils.hasFlag(PlayerState.screenMode, 4)&&!BitUtils.hasFlag(PlayerState.screenMode, 256)){// 课程学习记录
            
            if (success && !BitUtils.hasFlag(PlayerState.screenMode, 16)) {
                
                CourseDetailManager.getInstance().updateViewStatus(cwId, 3, 1);
                if (hasTest) { // 课程学习记录
                
                    LogUtils.logError("BasePlayerView: submitRecord  gcId,cwId" + gcId + "," + cwId);
                    // Fire-and-forget: the callback ignores the server's answer.
                    ApiClient.getInstance().saveStudyAnswerRecord(gcId, cwId, new ResultCallback() {
                        
                        @Override
                        public void onResult(boolean success, String result) {
                            
                        }
                    });
                }
                
            }
        }
        
        // Finds the courseware after the current one in the course's section list. For example,
        // with sections A, B, C and current B, nextCourse is C. It stays null when the current one
        // is last or not listed.
        final ArrayList<CourseWare> chapters = SectionTable.querySectionsByCourse(PlayerState.recordedTimeMs, CmakeGlobalData.getUserId());
        CourseWare nextCourse = null;
        if (chapters != null && chapters.size() > 0) {
            boolean currentFound = false;
            for (int i = 0; i < chapters.size(); i++) {
                CourseWare chapter = chapters.get(i);
                if (currentFound) {
                    nextCourse = chapter;
                    break;
                }
                if (chapter.cwId.equals(cwId)) {
                    currentFound = true;
                }
            }
        }
        
        // Dialogs and incentives are only for the student role, and only when flag 4 is off. Flag
        // 256 routes to the micro homework flow instead.
        if (!BitUtils.hasFlag(PlayerState.screenMode, 4) &&
                CmakeGlobalData.getRoleId() == AppConfig.studentRoleId) {
            // 激励弹窗
            if (BitUtils.hasFlag(PlayerState.screenMode, 256)) {
                // 微课作业弹窗
                handleMicroHomeWork(success, hasTest, nextCourse);
            } else {
                // When an incentive was already granted, only a StubModel event is posted.
                // Otherwise the dialog is told whether the course is free (price 0) and whether
                // the device is offline.
                if (success || hasTest) {
                    if (incentiveGranted) {
                        EventBus.getDefault().post(new StubModel());
                    } else {
                        if (!NetworkUtils.isNetworkAvailable(getContext())) {
                            showRecordDialog(success, nextCourse, BitUtils.hasFlag(PlayerState.screenMode, 16),!hasTest,getPrice()==0.0,true,false);
                        } else {
                            showRecordDialog(success, nextCourse, BitUtils.hasFlag(PlayerState.screenMode, 16),!hasTest,getPrice()==0.0,false,false);
                        }
                    }
                }
                
                // An incentive record is sent only for a passed, paid course while online, and
                // only until one has been granted. Flag 16 selects the restudy type.
                if (success && getPrice() > 0 && NetworkUtils.isNetworkAvailable(getContext()) && !incentiveGranted) {
                    if (BitUtils.hasFlag(PlayerState.screenMode, 16)) {
                        sendIncentiveRecord(ExerciseType.RESTUDY.getTypeValye());
                    } else {
                        sendIncentiveRecord(ExerciseType.STUDY.getTypeValye());
                    }
                }
            }

        }
        
    }

    /**
     * Packs both rates under the keys "beat" and "rate" that the INNER_LOAD_COURSE_RATE case
     * requires before calling onRateReceived.
     */
    private void sendRateMessage(int beatRate, int avgRate) {
        Message msg = new Message();
        msg.what = INNER_LOAD_COURSE_RATE;
        Bundle data = new Bundle();
        data.putInt("beat", beatRate);
        data.putInt("rate", avgRate);
        msg.obj = data;
        handler.sendMessage(msg);
    }

    /**
     * Called for every handler message after the timer cases, so STUDYTIME and MICROHOMEWORKTIME
     * also arrive here and fall through this switch. Subclasses can extend it for their own codes.
     */
    protected void handleCustomMessage(Message msg) {
        switch (msg.what) {
        case INNER_LOAD_COURSE:
            if (msg.obj != null && msg.obj instanceof CoursewareDetail) {
                final CoursewareDetail baseBean = (CoursewareDetail) msg.obj;
                TextLoader loader = new TextLoader().setPath(baseBean.fileId).setCallback(new TextLoader.LoadCallback() {

                    // loadingData is cleared whether or not the text load succeeds. On failure no
                    // timer is scheduled and the load error step runs.
                    @Override
                    public void onLoaded(boolean success, BaseEntity entity) {
                        if (success) {
                            if (entity instanceof CoursewareFiles) {
                                CoursewareFiles files = (CoursewareFiles) entity;
                                // Merges the pages of every file into one index map. A page index
                                // repeated in a later file replaces the earlier entry.
                                HashMap<Integer, ArrayList<NamedElement>> resMap = new HashMap<Integer, ArrayList<NamedElement>>();
                                for (int i = 0; i < files.files.size(); i++) {
                                    CoursewareFile localCoursewareFile = files.files.get(i);
                                    for (int k = 0; k < localCoursewareFile.pages.size(); k++) {
                                        ArrayList<NamedElement> elements = new ArrayList<NamedElement>();
                                        PageIndex page = localCoursewareFile.pages.get(k);
                                        for (int j = 0; j < page.paths.size(); j++) {
                                            NamedElement element = new NamedElement();
                                            element.name = page.paths.get(j);
                                            elements.add(element);
                                        }
                                        resMap.put(page.index, elements);
                                    }
                                }
                                PptResManager.getInstance().setResMap(resMap);
                            }
                            // Name, voice path and content come from the server detail, not from
                            // the local section table.
                            setCourseName(baseBean.coursewareName, baseBean.voicePath, baseBean.content);
                            scheduleStudyTimer();
                            loadingData = false;
                        } else {
                            loadingData = false;
                            handler.sendEmptyMessage(INNER_LOAD_COURSE_ERROR);
                        }
                    }
                });
                loader.load();
            }
            break;
        case INNER_LOAD_COURSE_RATE:
            if (msg.obj != null && msg.obj instanceof Bundle) {
                Bundle bundle = (Bundle) msg.obj;
                // Both keys must be present; sendRateMessage always writes both.
                if (bundle.containsKey("rate") && bundle.containsKey("beat")) {
                    onRateReceived(bundle.getInt("beat"), bundle.getInt("rate"));
                }
            }
            break;
        case GUIDE:
            // Marks the guide as seen and clears any duplicate GUIDE still queued, so this branch
            // runs once even if it was posted twice.
            CmakeCache.putBoolean(PrefKeys.isGuideKey, true);
            if (handler.hasMessages(GUIDE)) {
                handler.removeMessages(GUIDE);
            }
            setControlsEnabled(false);
            // Playback starts after the guide only if the player has not been paused meanwhile.
            if (!paused) {
                playPlayer();
            }
            break;
        case INNER_LOAD_COURSE_ERROR:
            // Falls back to the local name with null source and content, so the title still shows
            // when the remote load fails.
            if (this.courseware != null && courseware.cwName != null) {
                setCourseName(courseware.cwName, null, null);
            }
            break;
        }
    }

    protected void onRateReceived(int beat, int rate) {
    }

    public void setTime(int time) {
    }

    public void prepareScreenShot() {

    }

    public int getTime() {
        return 0;
    }

    public void onTimeUpdate(int time) {
    }

    public boolean canSeekTo(int time) {
        return false;
    }

    public void onProgressUpdate() {
    }

    public void onPlayerStart() {

    }

    public void setListener(PlayerListener lis) {
        listener = lis;
    }

    /**
     * Reacts only when screenMode flag 32 is set. On release, a position rejected by canSeekTo
     * snaps the bar back to getTime. The base canSeekTo rejects every position, so subclasses must
     * override it to allow seeking.
     */
    protected SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (BitUtils.hasFlag(PlayerState.screenMode, 32)) {
                if (fromUser && seeking) {
                    seekBar.setProgress(progress);
                }
                onProgressUpdate();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (BitUtils.hasFlag(PlayerState.screenMode, 32)) {
                seeking = true;
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (BitUtils.hasFlag(PlayerState.screenMode, 32)) {
                seeking = false;
                int progress = seekBar.getProgress();
                if (!canSeekTo(progress)) {
                    seekBar.setProgress(getTime());
                }
            }
        }
    };

    private void submitRestudyRecord() {
        // The start time is read from the preference stored under PrefKeys.schoolIdKey, with 0
        // when it is absent.
        long timeStart = CmakeCache.getLong(PrefKeys.schoolIdKey, 0);
        // Online, the restudy record goes through recordTask. Offline, it goes through
        // saveTaskRecord, with the same arguments and the current time in milliseconds as a
        // string.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            StudyRecordManager.getInstance().recordTask(cwId, ExerciseType.RESTUDY, timeStart, cwTitle,
                    System.currentTimeMillis() + "");
        } else {
            StudyRecordManager.getInstance().saveTaskRecord(cwId, ExerciseType.RESTUDY, timeStart, cwTitle,
                    System.currentTimeMillis() + "");
        }
    }

    protected static final int INNER_LOAD_COURSE = 10001;
    protected static final int INNER_LOAD_COURSE_ERROR = 233333;
    protected static final int INNER_LOAD_COURSE_RATE = 10002;
    protected static final int GUIDE = 10087; // 显示引导
    private static final int PENDING_PLAY = 9527;
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that built
     * the view. Both timer cases reschedule themselves here, so a tick is lost and the timer stops
     * once the activity is finishing.
     */
    protected Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (isActivityFinishing()) {
                return;
            }
            switch (msg.what) {
            case STUDYTIME:
                // Each tick adds one second and queues the next tick one second later.
                studyTime++;
                Log.e("mStudyTime", "handleMessage: " + studyTime);
                scheduleStudyTimer();
                break;

            case MICROHOMEWORKTIME:
                microLearnTime++;
                Log.e("mMicroLearnTime", "handleMessage: " + microLearnTime);
                scheduleMicroLearnTimer();
                break;
            default:
                break;
            }
            handleCustomMessage(msg);

        }
    };

    public void playPlayer() {
        LogUtils.logDebug("play player");
    }

    public void onPlayerPrepared() {

    }

    /**
     * Marks the player as paused and cancels any pending start from startPlayIfNeeded.
     */
    public void pausePlayer() {
        LogUtils.logDebug("pause player");
        paused = true;
        needPlay = false;
    }

    private boolean pendingFlag = false;
    
    /**
     * Removes any queued PENDING_PLAY message; destroyPlayer calls this first.
     */
    private void cancelPendingMessage() {
        if (handler.hasMessages(PENDING_PLAY)) {
            handler.removeMessages(PENDING_PLAY);
        }
    }

    public String getSavePath() {
        return savePath;
    }
    
    /**
     * Stops the study timer as a side effect, so reading the value ends the count. It returns
     * milliseconds: a studyTime of 90 gives 90000.
     */
    public long getStudyTime() {
    	removeStudyTimeMessage();
        Log.e("fatal", "getStudyTime: " + studyTime);
        long realTime = studyTime*1000;
        return realTime;
    }

    public void startPlayer() {
        LogUtils.logDebug("basePlayerview start");
    }
    
    /**
     * Pairs with onPausePlayer: playback restarts only if the player was playing when it was
     * paused, and only once.
     */
    public void resumePlayer(){
        LogUtils.logDebug("basePlayerview resume");
        if (resumeNeeded) {
            playPlayer();
            resumeNeeded = false;
        }
    }
    
    public void onPausePlayer(){
        LogUtils.logDebug("basePlayerview pause");
        // The status is read before pausePlayer runs, so the PLAYING state is captured before it
        // changes.
        if (getPlayStatus() == PlayerController.PlayerStatus.PLAYING) {
            resumeNeeded = true;
        }
        pausePlayer();
    }

    public void onFullscreenChanged(boolean isFullscreen) {
    }
    
    public void stopPlayer(){
        LogUtils.logDebug("basePlayerview stop");
    }
    
    /**
     * Resets per-course state so the view can load another course. The static ScreenScaleUtils
     * sizes are zeroed for every user of that class. homeworkId and homeworkDtId are kept, so
     * saveMicroLearnTime still sends the right ids. Study time goes back to 1 after its timer is
     * stopped.
     */
    public void destroyPlayer(){
        cancelPendingMessage();
        needPlay = true;
        resumeNeeded = false;
        loadingData = false;
        onScreenModeChanged(0.0F, BasePlayerActivity.GestureType.NONE);
        ScreenScaleUtils.screenHeight = 0;
        ScreenScaleUtils.screenWidth = 0;
        ScreenScaleUtils.scale = 0.0F;
        cwId = 0;
        gcId = 0;
        cwTitle = "";
        savePath = "";
        chapterSection = null;
        LogUtils.logDebug("basePlayerview destroy");

        IncentiveToast.getInstance().reset();
        saveMicroLearnTime();
        removeStudyTimeMessage();
        studyTime = 1;
    }

    public void onScreenModeChanged(float time, BasePlayerActivity.GestureType type) {
    }

    /**
     * While the guide is pending, the first touch-up is consumed: it marks the guide as seen,
     * drops the queued GUIDE and starts playback. Afterwards it returns false so the caller
     * handles the event normally.
     */
    public boolean onActionUp(MotionEvent event) {
        LogUtils.logDebug("action_up,x=" + event.getX() + ",y=" + event.getY());
        boolean hasConsumed = true;
        if (!CmakeCache.getBoolean(PrefKeys.isGuideKey, false)) {// 引导用户使用播放器
            CmakeCache.putBoolean(PrefKeys.isGuideKey, true);
            setControlsEnabled(false);
            if (handler.hasMessages(GUIDE)) {
                handler.removeMessages(GUIDE);
            }
            playPlayer();
        } else {
            hasConsumed = false;
        }
        return hasConsumed;
    }

    /**
     * Hook for the end-of-study dialog. courseWare is the next courseware or null, and the flags
     * give review mode, the negated hasTest value, free course, offline and micro homework.
     */
    protected void showRecordDialog(boolean success, CourseWare courseWare, boolean isReview, boolean dummy,boolean isFree,boolean isOffline,boolean isMicroHomeWork){
    }

    protected void setIncentiveData(ScoreResponse response){
    }
    
    protected void onIncentiveFailed() {

    }
    /**
     * 是否全屏显示
     * @return
     */
    public boolean isFullscreen(){
        return false;
    }
    /**
     * 获取播放状态
     * @return
     */
    public PlayerController.PlayerStatus getPlayStatus(){
        return PlayerController.PlayerStatus.INVALID;
    }
    public boolean getIsLoadingData(){
        return loadingData;
    }

    public boolean onTouchHandled(MotionEvent ev){
        return false;
    }

    /**
     * Returns 0 when the course row is missing. A price of 0 counts as free for the dialog and
     * blocks incentive records.
     */
    protected double getPrice() {
        CourseInfo info = CourseDao.loadCourse(PlayerState.recordedTimeMs, CmakeGlobalData.getUserId());
        if (info != null) {
            return info.price;
        }
        return 0;
    }

    /**
     * Builds a 1-based chapter and section position for cwId from the stored chapter lists. For
     * example, the second item of the third chapter gives 3 and 2. If cwId is not found, the
     * indices stay as a new PlayPosition holds them, and the position is rebuilt on the next call.
     */
    public PlayPosition getCurChapterSectionNo() {
        if (chapterSection != null && chapterSection.getGroupIndex() != -1 && chapterSection.getChildIndex() != -1) {
            return chapterSection;
        }
        chapterSection = new PlayPosition();
        ArrayList<CourseGroup> chapters = ChapterDao.loadChapters(PlayerState.recordedTimeMs, CmakeGlobalData.getUserId());
        for (int i = 0; i < chapters.size(); i++) {
            for (int j = 0; j < chapters.get(i).cwList.size(); j++) {
                // If cwId appears in several lists, the last match wins because the loops do not
                // stop.
                if (cwId == chapters.get(i).cwList.get(j).cwId) {
                    chapterSection.setGroupIndex(i + 1);
                    chapterSection.setChildIndex(j + 1);
                }
            }
        }
        return chapterSection;
    }

    /**
     * Builds the incentive title text. For STUDY in course X, chapter 2, section 3, the title
     * names X, 2, 3 and the courseware name with the study-passed wording. Missing course or
     * courseware data, or an unlisted type, gives the generic title.
     */
    private String buildNoteTitle(int type) {
        String key;
        if (ExerciseType.getEnum(type) == ExerciseType.MICRO_HOME_WORK) {
            key = "微课《" + cwTitle + "》学习通过";
        } else {
            CourseInfo info = CourseDao.loadCourse(PlayerState.recordedTimeMs, CmakeGlobalData.getUserId());
            if (info != null && courseware != null) {
                PlayPosition p = getCurChapterSectionNo();
                int chapter = p.getGroupIndex() == -1 ? 1 : p.getGroupIndex();
                int localSection = p.getChildIndex() == -1 ? 1 : p.getChildIndex();
                switch (ExerciseType.getEnum(type)) {
                case STUDY:
                    key = "《" + info.courseName + "》第" + chapter + "章第" + localSection + "节《" + courseware.cwName + "》学习通过";
                    break;
                case RESTUDY:
                    key = "《" + info.courseName + "》第" + chapter + "章第" + localSection + "节《" + courseware.cwName + "》复习通过";
                    break;
                default:
                    key = "录播学生激励";
                    break;
                }
            } else {
                key = "录播学生激励";
            }
        }
        return key;
    }

    /**
     * Sends both timestamps as the same current time. On success it marks the incentive as granted
     * and passes the response on only when its result is non-null. On failure it calls the
     * onIncentiveFailed hook.
     */
    private void sendIncentiveRecord(int type) {
        new IncentiveResultRequest()
                .setIncentiveInfo(CmakeGlobalData.getRoleId() + "", type + "", System.currentTimeMillis() + "", System.currentTimeMillis() + "", buildNoteTitle(type))
                .setListener(new RequestListener() {

                    @Override
                    public void onResult(boolean success, BaseRequest request) {
                        if (success) {
                            if (request instanceof IncentiveResultRequest) {
                                incentiveGranted = true;
                                ScoreResponse response = ((IncentiveResultRequest) request).getResponse();
                                if (response.getResult() != null) {
                                    setIncentiveData(response);
                                }
                            }
                        } else {
                            onIncentiveFailed();
                        }
                    }
                }).sendGet();
    }

    /**
     * Only a passed study has an effect. The Activity result is set with code 183 before any
     * request. The homework file info request then decides whether the dialog appears and a micro
     * homework incentive record is sent.
     */
    private void handleMicroHomeWork(boolean success, boolean hasExam, CourseWare courseWare){
        if (success){
            if (getContext() instanceof Activity){
                Activity activity = (Activity) getContext();
                Intent data = new Intent();
                data.putExtra("pagerType",183);
                activity.setResult(183,data);
            }
            if (homeworkDtId!=-1L){
                if (incentiveGranted){
                    EventBus.getDefault().post(new StubModel());
                }else {
                    if (!microHomeWorkDone){
                        new HomeworkFileInfoRequest().setIds(CmakeGlobalData.getUserId(),homeworkDtId).setListener(new RequestListener() {
                            @Override
                            public void onResult(boolean success, BaseRequest request) {
                                if (success){
                                    microHomeWorkDone = true;
                                    if (request instanceof HomeworkFileInfoRequest){
                                        if (((HomeworkFileInfoRequest)request).isIncentive()){
                                            if (NetworkUtils.isNetworkAvailable(getContext())){
                                                showRecordDialog(success,courseWare,BitUtils.hasFlag(PlayerState.screenMode, 16),!hasExam,getPrice()==0.0,false,true);
                                            }else {
                                                showRecordDialog(success,courseWare,BitUtils.hasFlag(PlayerState.screenMode, 16),!hasExam,getPrice()==0.0,true,true);
                                            }
                                            sendIncentiveRecord(ExerciseType.MICRO_HOME_WORK.getTypeValye());
                                        }
                                    }
                                }
                            }
                        }).sendGet();
                    }
                }
            }
        }

    }

    /**
     * Stops the micro timer, then sends the counted seconds and zeroes them. Nothing is sent when
     * the count is 0.
     */
    protected void saveMicroLearnTime() {
        removeMicroLearnMessage();
        if (microLearnTime > 0) {
            new SubmitWorkTimeRequest().setWorkTime(homeworkId, homeworkDtId, microLearnTime).setListener(new RequestListener() {
                @Override
                public void onResult(boolean success, BaseRequest request) {
                    LogUtils.logDebug(success + "----");
                }
            }).sendPost();
            microLearnTime = 0;
        }
    }

    /**
     * Restarts micro homework timing from zero.
     */
    protected void resetMicroLearnTime() {
        microLearnTime = 0;
        scheduleMicroLearnTimer();
    }

    protected void removeStudyTimeMessage(){
        if (handler.hasMessages(STUDYTIME)) {
            handler.removeMessages(STUDYTIME);
        }
        Log.e("fatal", "removeLearnTimeMessge: " + " mStudyTime: " + studyTime);
    }

    protected void removeMicroLearnMessage() {
        if (handler.hasMessages(MICROHOMEWORKTIME)) {
            handler.removeMessages(MICROHOMEWORKTIME);
        }
    }

    /**
     * Clears any queued tick first, so repeated calls never leave two ticks queued and the count
     * advances once per second.
     */
    protected void scheduleMicroLearnTimer() {
        removeMicroLearnMessage();
        Message msg = handler.obtainMessage(MICROHOMEWORKTIME);
        handler.sendMessageDelayed(msg,1000);
    }

    /**
     * Removing the pending tick first keeps a single STUDYTIME message queued; two queued ticks
     * would count two seconds per second.
     */
    protected void scheduleStudyTimer() {
        removeStudyTimeMessage();
        Message msg = handler.obtainMessage(STUDYTIME);
        handler.sendMessageDelayed(msg, 1000);
    }
}
