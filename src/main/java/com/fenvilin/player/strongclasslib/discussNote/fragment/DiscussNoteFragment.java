/*
 * Drives a compose screen for starting a discussion, replying to one, adding a note or editing a
 * note, with typed text plus an optional photo and a voice clip. onCreate reads the argument
 * Bundle into fields, and createContentView uses titleTag to pick the title and which panels show.
 * Holding the record button starts an mp3 recorder whose callbacks lock the inputs, animate a
 * volume image, stop at 60 seconds and keep or delete the file. Photos arrive through
 * onActivityResult and become JPEG bytes. On submit, audioFile, imageBytes and the short URLs are
 * sent through a request or note task, whose callback tells the DiscussListener.
 */
package com.fenvilin.player.strongclasslib.discussNote.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import analytics.EventTracker;

import com.meltavel.cordova.plugin.media.recorder.Mp3Recorder;
import com.meltavel.cordova.plugin.media.recorder.RecordCallback;
import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.common.CmakeGlobalData;
import com.fenvilin.player.strongclasslib.custom.LengthInputFilter;
import com.fenvilin.player.strongclasslib.custom.RecordView;
import com.fenvilin.player.strongclasslib.custom.SpecialCharInputFilter;
import com.fenvilin.player.strongclasslib.request.BaseRequest;
import com.fenvilin.player.strongclasslib.request.RequestListener;
import com.fenvilin.player.strongclasslib.request.question.AddQuestionRequest;
import com.fenvilin.player.strongclasslib.request.question.ReplyRequest;
import com.fenvilin.player.strongclasslib.player.PlayerState;
import com.fenvilin.player.strongclasslib.player.media.PlayerController;
import com.fenvilin.player.strongclasslib.player.notes.EditNoteTask;
import com.fenvilin.player.strongclasslib.player.notes.NoteSaver;
import com.fenvilin.player.strongclasslib.player.notes.SaveNoteTask;
import com.fenvilin.player.strongclasslib.player.answer.BitUtils;
import com.fenvilin.player.strongclasslib.utils.BitmapUtils;
import com.fenvilin.player.strongclasslib.utils.DebounceUtils;
import com.fenvilin.player.strongclasslib.utils.FileUtils2;
import com.fenvilin.player.strongclasslib.utils.HtmlUtils;
import com.fenvilin.player.strongclasslib.utils.GlideUtils;
import com.fenvilin.player.strongclasslib.utils.ImageCaptureHelper;
import com.fenvilin.player.strongclasslib.utils.LogUtils;
import com.fenvilin.player.strongclasslib.utils.NetworkUtils;
import com.fenvilin.player.strongclasslib.utils.PermissionUtils;
import com.fenvilin.player.strongclasslib.utils.KeyboardListener;
import com.fenvilin.player.strongclasslib.utils.ToastUtils;

import java.io.File;
import java.io.IOException;

/**
 * Receives button clicks, the press-and-hold gesture on the record layout, recorder events and
 * clip playback time. The close button calls the listener without a null check, so setListener
 * must be called before that button can be tapped.
 */
public class DiscussNoteFragment extends Fragment implements View.OnClickListener, View.OnTouchListener, RecordCallback, RecordView.RecordViewListener {

    /**
     * A take ends in one of three ways. If it lasted under one whole second, a hint shows and the
     * file is deleted. If it was kept, it replaces any earlier clip and its preview shows. If it
     * was cancelled, the file is deleted. recordSeconds changes only in onVolumeUpdate, so a take
     * with no volume updates counts as 0 and is treated as too short.
     */
    @Override
    public void onRecordFinished(String filePath) {
        // Unlocks first so the controls come back on every branch, including the ones that delete
        // the file.
        unlockInputs();
        if (recordSeconds < 1) {
            showTooShortHint();
            FileUtils2.deleteFile(filePath);
        } else if (cancelRecording == false) {
            // discardAudio deletes the file at the old audioPath, so it must run before audioPath
            // is overwritten; only one local clip is kept.
            if (audioFile != null) {
                discardAudio();
            }

            audioFile = new File(filePath);
            audioPath = filePath;
            showAudioPreview(recordSeconds);
        } else {
            FileUtils2.deleteFile(filePath);
        }
        // Runs on every path, so the next take starts from a fresh recorder, a zero count and no
        // pending cancel.
        cancelRecording = false;
        recordSeconds = 0;
        releaseRecorder();
    }

    @Override
    public void onRecordStart() {
        // Locks the form while the microphone is live, so text, images and submit stay unchanged
        // during a take.
        lockInputs();
    }

    /**
     * Undone by unlockInputs, which runs from onRecordFinished and onRecordStartFailed.
     */
    private void lockInputs() {
        submitButton.setEnabled(false);
        if (contentWatcher != null) {
            // The EditText stays enabled; the watcher stores the current text and reverts any edit
            // made while locked.
            contentWatcher.lockText(contentEditText.getText().toString());
        }
        closeLayout.setEnabled(false);
        takeCameraLayout.setEnabled(false);
        takePhotoLayout.setEnabled(false);
        deleteVoiceButton.setEnabled(false);
        recordView.setCanClick(false);
        deleteImageButton.setEnabled(false);
    }

    /**
     * Mirrors lockInputs and also makes the record view clickable again.
     */
    private void unlockInputs() {
        submitButton.setEnabled(true);
        if (contentWatcher != null) {
            contentWatcher.unlockText();
        }
        closeLayout.setEnabled(true);
        takeCameraLayout.setEnabled(true);
        takePhotoLayout.setEnabled(true);
        recordView.setCanClick(true);
        deleteVoiceButton.setEnabled(true);
        recordView.setClickable(true);
        deleteImageButton.setEnabled(true);
    }

    /**
     * time is in milliseconds and integer division turns it into whole seconds, e.g. 59999 gives
     * 59 and 60000 gives 60, which triggers the cap.
     */
    @Override
    public void onVolumeUpdate(int level, long time) {
        recordSeconds = time / 1000;
        updateVolumeLevel(level);

        // A 60-second limit: the take is stopped, the volume overlay hidden, a preview labelled 60
        // shown and a toast raised.
        if (recordSeconds >= 60) {
            stopRecording();
            if (volumeImage.getVisibility() == View.VISIBLE) {
                volumeImage.setVisibility(View.GONE);
            }
            if (volumeMask.getVisibility() == View.VISIBLE) {
                volumeMask.setVisibility(View.GONE);
            }
            showAudioPreview(60);
            ToastUtils.showToast(rootView, R.string.max_support_60s);
        }
    }

    /**
     * Maps the level into seven images, with each upper bound inclusive: 600 gives image 02, 601
     * gives 03 and 5000 gives 07. Zero or negative levels give 01.
     */
    private void updateVolumeLevel(int decibel) {
        if (decibel <= 200) {
            volumeImage.setImageResource(R.drawable.ck_tt_sound_volume_01);
        } else if (decibel > 200 && decibel <= 600) {
            volumeImage.setImageResource(R.drawable.ck_tt_sound_volume_02);
        } else if (decibel > 600 && decibel <= 1200) {
            volumeImage.setImageResource(R.drawable.ck_tt_sound_volume_03);
        } else if (decibel > 1200 && decibel <= 2000) {
            volumeImage.setImageResource(R.drawable.ck_tt_sound_volume_04);
        } else if (decibel > 2000 && decibel <= 3000) {
            volumeImage.setImageResource(R.drawable.ck_tt_sound_volume_05);
        } else if (decibel > 3000 && decibel <= 4200) {
            volumeImage.setImageResource(R.drawable.ck_tt_sound_volume_06);
        } else if (decibel > 4200) {
            volumeImage.setImageResource(R.drawable.ck_tt_sound_volume_07);
        }
    }

    @Override
    public void onRecordStartFailed() {
        unlockInputs();
    }

    /**
     * While the guard is off, any change to the text is undone: it is reset to the stored snapshot
     * and the cursor moves to the end.
     */
    private class ContentWatcher implements TextWatcher {

        /**
         * Never null: lockText stores "" for null or empty text.
         */
        private String lockedText = "";
        /**
         * true lets edits through; false reverts them to lockedText.
         */
        private Boolean guardEnabled = true;
        private EditText editText;

        public ContentWatcher(EditText editText) {
            this.editText = editText;
        }

        public void lockText(String text) {
            if (TextUtils.isEmpty(text)) {
                lockedText = "";
            } else {
                lockedText = text;
            }
            guardEnabled = false;
        }

        public void unlockText() {
            guardEnabled = true;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            LogUtils.logDebug("");
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // setText here fires this watcher again, but the second pass sees text equal to
            // lockedText, so the revert does not recurse.
            if (!guardEnabled && !s.toString().equals(lockedText)) {
                editText.setText(lockedText);
                // setText leaves the cursor at the start, so it is moved back to the end of the
                // restored text.
                editText.setSelection(editText.getText().toString().length());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    private RecordView recordView;
    private LinearLayout audioContainer;
    private TextView audioTimeText;

    private Activity activity;
    private ProgressBar loadingProgress;
    private RelativeLayout loadingLayout;
    private View rootView;
    private TextView titleText;
    private EditText contentEditText;
    private TextView submitButton;

    private RelativeLayout rootLayout;

    /**
     * Argument Bundle keys read in onCreate; callers must build the Bundle with these same
     * constants.
     */
    public static String KEY_CS_ID = "csId";
    public static String KEY_COURSE_ID = "courseId";

    public static String KEY_REPLY_ID = "replyId";
    public static String KEY_QUE_ID = "queId";
    public static String KEY_DEVICE = "Device";
    public static String KEY_NOTE_RECORD_ID = "noteRecordId";
    public static String KEY_SUBJECT_ID = "subjectId";
    public static String KEY_IS_IMPORTANT = "isImportant";
    public static String KEY_TITLE_TAG = "titleTag";
    public static String KEY_RECORD_CREATED_ON = "mRecordCreatedOn";

    public static String KEY_ORIGIN_NOTE = "originNote";
    public static String KEY_SHORT_IMAGE_URL = "shortimageurl";
    public static String KEY_CW_NAME = "cwName";
    public static String KEY_COURSE_NAME = "courseName";
    public static String KEY_FULL_AUDIO_URL = "fullaudiourl";
    public static String KEY_SHORT_AUDIO_URL = "shortaudiorul";
    public static String KEY_FULL_IMAGE_URL = "fullimageurl";
    public static String KEY_CUR_SECTION_NO = "curSectionNo";
    public static String KEY_CUR_CHAPTER_NO = "curChapterNo";


    /**
     * Screen modes kept in titleTag; they choose the title, the visible panels and which request
     * or task the submit sends.
     */
    public static int TYPE_LAUNCH = 0;
    public static int TYPE_REPLY = 1;
    public static int TYPE_EDIT = 2;
    public static int TYPE_ADD_NOTE = 3;
    /**
     * The pick request is started through the host activity and the capture request through this
     * fragment; onActivityResult tells them apart by these codes.
     */
    private final int pickRequestCode = 1;
    private final int captureRequestCode = 2;
    /**
     * A new local recording waiting to upload; null when none or after it is discarded. audioPath
     * is its path, "" before any take.
     */
    private File audioFile;
    private String audioPath = "";
    /**
     * JPEG bytes at quality 50 from the newest photo; null when no new image is attached.
     */
    private byte[] imageBytes;
    private Uri pickedUri;
    /**
     * These -1 values do not last: onCreate replaces each with Bundle.getLong, which returns 0 for
     * a missing key.
     */
    private long csId = -1L, courseId = -1L, replyId = -1L, queId = -1L, noteRecordId = -1L, subjectId = -1L;
    private Uri imageUri;
    private ImageCaptureHelper imageCaptureHelper;
    private String imagePath;
    /**
     * Short URLs point at attachments already saved. They count as content for the empty check and
     * go with edits. Full URLs are used to display them. "" means none.
     */
    private String fullImageUrl = "", fullAudioUrl = "", shortAudioUrl = "", shortImageUrl = "";
    private boolean isImportant = false, isFromDevice;
    private String originNote = "", courseName = "", cwName = "";
    private int curSectionNo, curChapterNo, recordCreatedOn;
    /**
     * Whole seconds of the current take. Set by onVolumeUpdate and reset to 0 after each finished
     * take.
     */
    private long recordSeconds;

    private LinearLayout takePhotoLayout, takeCameraLayout;

    private DiscussListener listener;
    private KeyboardListener keyboardMonitor;
    /**
     * When true, the next keyboard change is used up: the flag clears and a keyboard that just
     * appeared is hidden.
     */
    private boolean ignoreNextKeyboardChange;
    private RelativeLayout contentLayout, closeLayout;
    private Bitmap previewBitmap;
    private View splitPadView, splitPhoneView;
    private RelativeLayout imageContainer;
    /**
     * onCreate replaces this; a missing key gives 0, which is TYPE_LAUNCH.
     */
    private int titleTag = TYPE_LAUNCH;
    private ImageView deleteImageButton, deleteVoiceButton;

    private ImageView imageView;
    private ContentWatcher contentWatcher;

    private LinearLayout panelContainer;

    /**
     * Sets no arguments. The caller must call setArguments before the fragment is created, because
     * onCreate reads the Bundle without a null check.
     */
    public static DiscussNoteFragment newInstance() {
        DiscussNoteFragment fragment = new DiscussNoteFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();

        csId = bundle.getLong(KEY_CS_ID);
        isImportant = bundle.getBoolean(KEY_IS_IMPORTANT);

        courseId = bundle.getLong(KEY_COURSE_ID);
        replyId = bundle.getLong(KEY_REPLY_ID);
        queId = bundle.getLong(KEY_QUE_ID);

        noteRecordId = bundle.getLong(KEY_NOTE_RECORD_ID);
        subjectId = bundle.getLong(KEY_SUBJECT_ID);

        titleTag = bundle.getInt(KEY_TITLE_TAG);
        recordCreatedOn = bundle.getInt(KEY_RECORD_CREATED_ON);

        // Null strings become "" because later code calls equals on these fields. originNote,
        // cwName and courseName may stay null; only originNote is null-checked later.
        shortAudioUrl = bundle.getString(KEY_SHORT_AUDIO_URL);
        if (shortAudioUrl == null) {
            shortAudioUrl = "";
        }

        originNote = bundle.getString(KEY_ORIGIN_NOTE);
        shortImageUrl = bundle.getString(KEY_SHORT_IMAGE_URL);
        if (shortImageUrl == null) {
            shortImageUrl = "";
        }

        cwName = bundle.getString(KEY_CW_NAME);
        curSectionNo = bundle.getInt(KEY_CUR_SECTION_NO);
        // Section and chapter numbers are at least 1: a missing key or 0 becomes 1.
        if (curSectionNo <= 0) {
            curSectionNo = 1;
        }

        curChapterNo = bundle.getInt(KEY_CUR_CHAPTER_NO);
        if (curChapterNo <= 0) {
            curChapterNo = 1;
        }

        courseName = bundle.getString(KEY_COURSE_NAME);
        isFromDevice = bundle.getBoolean(KEY_DEVICE);

        fullAudioUrl = bundle.getString(KEY_FULL_AUDIO_URL);
        if (fullAudioUrl == null) {
            fullAudioUrl = "";
        }

        fullImageUrl = bundle.getString(KEY_FULL_IMAGE_URL);
        if (fullImageUrl == null) {
            fullImageUrl = "";
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = createContentView(inflater, container);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initKeyboardMonitor();
    }

    /**
     * Must run after onCreate, because the layout depends on titleTag and on the URLs and note
     * text read there.
     */
    private View createContentView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.add_discuss_fragment, container, false);
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.con_discuss_item);
        contentEditText = (EditText) rootView.findViewById(R.id.et_discuss_content);
        closeLayout = (RelativeLayout) rootView.findViewById(R.id.btn_close_rl);
        closeLayout.setOnClickListener(this);
        // The same watcher instance is used by lockInputs and unlockInputs.
        contentWatcher = new ContentWatcher(contentEditText);
        // Input goes through a special-character filter and a length filter set to 255.
        InputFilter[] inputFilters = new InputFilter[] { new SpecialCharInputFilter(getActivity()),
                new LengthInputFilter(255, getActivity()) };
        contentEditText.setFilters(inputFilters);
        contentEditText.addTextChangedListener(contentWatcher);
        contentEditText.setMovementMethod(ScrollingMovementMethod.getInstance()); //内容滚动
        // Turning off long click stops a long press from opening the text actions.
        contentEditText.setLongClickable(false);
        submitButton = (TextView) rootView.findViewById(R.id.btn_submit);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.root_view);
        titleText = (TextView) rootView.findViewById(R.id.txt_title);
        imageContainer = (RelativeLayout) rootView.findViewById(R.id.rl_discuss_img_con);
        imageView = (ImageView) rootView.findViewById(R.id.discuss_img);
        submitButton.setEnabled(true);
        recordView = (RecordView) rootView.findViewById(R.id.mRecordAudioView);
        audioContainer = (LinearLayout) rootView.findViewById(R.id.ll_discuss_audio_con);
        audioTimeText = (TextView) rootView.findViewById(R.id.audio_tot_time);
        deleteVoiceButton = (ImageView) rootView.findViewById(R.id.record_voice_btn_del);
        deleteVoiceButton.setOnClickListener(this);
        deleteImageButton = (ImageView) rootView.findViewById(R.id.selecor_img_del);
        deleteImageButton.setOnClickListener(this);
        loadingProgress = (ProgressBar) rootView.findViewById(R.id.pb_loading_discuss);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.fl_loading_discuss);
        takePhotoLayout = (LinearLayout) rootView.findViewById(R.id.ll_take_photo);
        takeCameraLayout = (LinearLayout) rootView.findViewById(R.id.ll_take_camera);
        takePhotoLayout.setOnClickListener(this);
        takeCameraLayout.setOnClickListener(this);
        splitPadView = rootView.findViewById(R.id.split_pad);
        splitPhoneView = rootView.findViewById(R.id.split_phone);
        splitPhoneView.setVisibility(View.VISIBLE);

        panelContainer = (LinearLayout) rootView.findViewById(R.id.ll_pannel_container);

        recordButton = (ImageView) rootView.findViewById(R.id.record_voice_btn);
        recordLayout = (LinearLayout) rootView.findViewById(R.id.ll_record_voice);
        recordVoiceText = (TextView) rootView.findViewById(R.id.tv_record_voice);
        // Only the record layout gets the touch listener; onTouch drives the whole press-and-hold
        // recording.
        recordLayout.setOnTouchListener(this);
        volumeImage = (ImageView) rootView.findViewById(R.id.sound_volume_img);
        volumeBackground = (LinearLayout) rootView.findViewById(R.id.sound_volume_bk);
        volumeMask = (RelativeLayout) rootView.findViewById(R.id.sound_volume_mask);

        // Starting a discussion and replying hide the audio and panel containers; those modes send
        // only the text.
        if (titleTag == TYPE_LAUNCH) {
            titleText.setText(R.string.lauch_discuss);
            audioContainer.setVisibility(View.GONE);
            panelContainer.setVisibility(View.GONE);
        } else if (titleTag == TYPE_ADD_NOTE) {
            titleText.setText(R.string.addnote);
            submitButton.setText(R.string.to_save);
        } else if (titleTag == TYPE_REPLY) {
            titleText.setText(R.string.reply);
            audioContainer.setVisibility(View.GONE);
            panelContainer.setVisibility(View.GONE);
        } else if (titleTag == TYPE_EDIT) {
            titleText.setText(R.string.editnote);
            submitButton.setText(R.string.to_save);
        }
        // In edit mode an existing image is shown from its full URL.
        if (!fullImageUrl.equals("")) {
            imageContainer.setVisibility(View.VISIBLE);
            GlideUtils.loadImage(getActivity(), fullImageUrl, imageView);
        }
        // An existing clip is loaded into the record view. Only here is this fragment registered
        // as the view's listener, so onTimeChanged updates the time label.
        if (!fullAudioUrl.equals("")) {
            LogUtils.logDebug("mFullAudioUrl=" + fullAudioUrl);
            audioContainer.setVisibility(View.VISIBLE);
            recordView.setVisibility(View.VISIBLE);
            recordView.setIRcordViewListener(this);
            recordView.setUrl(fullAudioUrl);
        }
        // Runs in every mode; it passes "" when there is no existing audio.
        recordView.setUrl(fullAudioUrl);

        // The stored note is HTML and is shown as formatted, editable text.
        if (originNote != null && !originNote.equals("")) {
            contentEditText.setText(HtmlUtils.fromHtml(originNote));
        }
        submitButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (recordView != null) {
            recordView.stopPlay();
        }
        if (mp3Recorder != null) {
            if (mp3Recorder.isRecording()) {
                stopRecording();
            }
        }
        hideVolumePanel();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseRecorder();
        activity = null;
        keyboardMonitor.detach();
        File file=new File(getTempAudioDir());
        FileUtils2.deleteFile(file,false);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideKeyboard(getActivity(), contentEditText);
    }

    private void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Handles results of the question and reply requests. Results are ignored once the fragment is
     * detached or being removed. On success, submit stays disabled, the new id is stored and a
     * toast shows the score when it is positive. For example, a score of 5 appends the reward
     * label and "5". The listener is then told to dismiss and that the post was submitted. On
     * failure, submit is re-enabled and an error toast shows.
     */
    private final RequestListener discussCallback = new RequestListener() {
        @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
        @Override
        public void onResult(boolean success, final BaseRequest request) {
            if (isDetached() || isRemoving()) {
                return;
            }
            if (success) {
                submitButton.setEnabled(false);
                if (request instanceof AddQuestionRequest) {
                    queId = ((AddQuestionRequest) request).getQueId();
                    int score = ((AddQuestionRequest) request).getScore();
                    ((AddQuestionRequest) request).getExperience();
                    // Starting from "" means msg is never null.
                    String msg = "" + getResources().getString(R.string.successed_launch_discuss);
                    if (score > 0) {
                        msg += getResources().getString(R.string.get_ledou) + score;
                    }

                    if (msg != null && !msg.equals("")) {
                        ToastUtils.showMessage(getContext(), msg);
                    }
                }
                if (request instanceof ReplyRequest) {
                    replyId = ((ReplyRequest) request).getReplyId();
                    int score = ((ReplyRequest) request).getScore();
                    ((ReplyRequest) request).getExperience();
                    String msg = "" + getResources().getString(R.string.active_take_part_in_discuss);
                    if (score > 0) {
                        msg += getResources().getString(R.string.get_ledou) + score;
                    }
                    if (msg != null && !msg.equals("")) {
                        ToastUtils.showMessage(getContext(), msg);
                    }
                }
                if (listener != null) {
                    listener.onDismiss();
                    listener.onSubmitted();
                }
            } else {
                submitButton.setEnabled(true);
                ToastUtils.showToast(rootView, R.string.submit_error);
            }
        }
    };

    /**
     * Handles results of the save-note and edit-note tasks. Success notifies the listener; failure
     * shows an error toast and re-enables submit. Both hide the loading overlay.
     */
    private NoteSaver.ResultCallback submitCallback = new NoteSaver.ResultCallback() {
        @Override
        public void onComplete(BaseRequest request, String noteJson) {
            if (listener != null) {
                listener.onDismiss();
                listener.onSubmitted();
            }
            loadingLayout.setVisibility(View.GONE);
        }

        @Override
        public void onResult(int codeCode, String message) {
            ToastUtils.showToastRes(getContext(), R.string.submit_error);
            submitButton.setEnabled(true);
            loadingLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Opens the system image picker.
     */
    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        getActivity().startActivityForResult(intent, pickRequestCode);
    }

    /**
     * Deletes and recreates image.jpg in the cache directory so the camera writes into a fresh
     * file. imagePath points at it so the capture branch can read its EXIF data. An IOException is
     * only printed, and the camera still opens.
     */
    private void openCamera() {
        imageCaptureHelper = new ImageCaptureHelper(new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera"), getActivity());
        imagePath = CmakeGlobalData.cacheDir + "/image.jpg";
        File captureFile = new File(CmakeGlobalData.cacheDir, "image.jpg");
        try {
            if (captureFile.exists()) {
                captureFile.delete();
            }
            captureFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            imageUri = FileProvider.getUriForFile(getActivity(), FileUtils2.getFileProviderAuthority(getActivity()), captureFile);
        } else {
            imageUri = Uri.fromFile(captureFile);
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, captureRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            // Reset so a failed decode leaves null and skips the later steps.
            previewBitmap = null;
            if (requestCode == pickRequestCode) {
                pickedUri = data.getData();
                imagePath = FileUtils2.getPathFromUri(getContext(), pickedUri);

                previewBitmap = BitmapUtils.decodeSampledBitmap(new File(imagePath), 1024.0F, 1024.0F, Bitmap.Config.RGB_565);
                int rotation = readExifRotation(imagePath);
                if (rotation != 0) {
                    previewBitmap = BitmapUtils.rotateBitmap(previewBitmap, rotation);
                }
                // The picked file's URI also goes to the image loader, with drawables for failure
                // and the default picture.
                Uri uri = Uri.parse("file://" + imagePath);
                GlideUtils.loadImageFromUri(getContext(), uri, R.drawable.load_image_fail, R.drawable.defualt_pic, imageView);

            } else if (requestCode == captureRequestCode) {
                try {
                    previewBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imageUri);
                    // The capture helper is released once the bitmap has been read.
                    imageCaptureHelper.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (previewBitmap != null) {
                    previewBitmap = BitmapUtils.scaleBitmap(previewBitmap, 512.0F, 512.0F, true);
                }

                Uri.parse("file://" + imagePath);
                new File(imagePath);
                // Orientation comes from the cache file the camera wrote, the one set up in
                // openCamera.
                int rotation = readExifRotation(imagePath);

                previewBitmap = BitmapUtils.rotateBitmap(previewBitmap, rotation);

            }

            if (previewBitmap != null) {
                // The bitmap is recompressed as JPEG at quality 50. Then it becomes the upload
                // bytes at quality 50, and then it is shown.
                previewBitmap = BitmapUtils.compressToJpeg(previewBitmap, 50, true);
            }
            if (previewBitmap != null) {
                imageBytes = BitmapUtils.bitmapToBytes(previewBitmap, 50, Bitmap.CompressFormat.JPEG);
            }

            if (previewBitmap != null) {
                // The container is made visible too, since it may be GONE after a delete or may
                // never have shown.
                imageContainer.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageBitmap(previewBitmap);
            }
        }
    }

    /**
     * Turns the EXIF orientation into degrees: ROTATE_90 gives 90, ROTATE_180 gives 180 and
     * ROTATE_270 gives 270. Normal, flipped or missing tags give 0, and so does an unreadable
     * file, after the exception is printed.
     */
    private int readExifRotation(String imagePath) {
        int rotation = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(imagePath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotation;
    }

    @Override
    public void onClick(View v) {
        if (DebounceUtils.isRapidClick())
            return;
        int viewId = v.getId();
        if (viewId == R.id.btn_submit) {
            // When bit 32 of screenMode is set, an analytics event is logged for the submit tap.
            if (BitUtils.hasFlag(PlayerState.screenMode, 32)) {
                EventTracker.getInstance().trackEvent("cmake_lable", "camke_course_add_note_click_event");
                Log.e("test", "===================EVENT_CAMKE_COURSE_ADD_NOTE_CLICK");
            }
            String content = contentEditText.getText().toString().trim();
            // The form counts as empty only when the trimmed text is empty and there is no short
            // image URL, short audio URL, new image bytes or local audio file. For example, text
            // of only spaces with no media shows the prompt.
            if (content.isEmpty() && shortAudioUrl.equals("") && shortImageUrl.equals("") && imageBytes == null && audioFile == null) {
                if (getActivity() != null)
                    ToastUtils.showToast(rootView, R.string.please_input_content);
                submitButton.setEnabled(true);
            } else if (NetworkUtils.isNetworkAvailable(getActivity())) {
                if (titleTag == TYPE_LAUNCH) {
                    // Question and reply requests carry only the text, the course and section ids,
                    // and the user identity from global data.
                    new AddQuestionRequest().setFields(content, courseId, csId, CmakeGlobalData.getUserId(), CmakeGlobalData.getRoleId(), CmakeGlobalData.getUserName()).setListener(discussCallback).sendGet();
                } else if (titleTag == TYPE_REPLY) {
                    new ReplyRequest().setFields(content, courseId, csId, CmakeGlobalData.getUserId(), CmakeGlobalData.getRoleId(), CmakeGlobalData.getUserName(), replyId, queId).setListener(discussCallback).sendGet();
                } else if (titleTag == TYPE_ADD_NOTE) {
                    // The loading overlay shows only for a new note; submitCallback hides it on
                    // both outcomes.
                    loadingLayout.setVisibility(View.VISIBLE);
                    // The note's time position is recordedTimeMs while a player activity exists,
                    // and 0 otherwise.
                    new SaveNoteTask(getActivity()).setNoteInfo(PlayerState.playerActivity == null ? 0L : PlayerState.recordedTimeMs,
                            subjectId, csId, cwName, courseName, recordCreatedOn, curChapterNo, curSectionNo)
                            .setTitle(content)
                            .setAudioFile(audioFile)
                            .setImageBytes(imageBytes)
                            .setCallback(submitCallback).start();
                } else if (titleTag == TYPE_EDIT) {
                    // An edit sends the existing short URLs along with any new file or bytes.
                    // Deleting the image first clears shortImageUrl, so "" is sent.
                    new EditNoteTask(getActivity()).setNoteId(noteRecordId)
                            .setTitle(content)
                            .setAudioFile(audioFile)
                            .setImageUrl(shortImageUrl)
                            .setAudioUrl(shortAudioUrl)
                            .setImageBytes(imageBytes)
                            .setPreview(isImportant)
                            .setCallback(submitCallback)
                            .start();
                }
                // Disabled after any dispatch; the callbacks re-enable it on failure.
                submitButton.setEnabled(false);

            } else {
                ToastUtils.showToast(rootView, R.string.submit_error);
                submitButton.setEnabled(true);
            }

            // Runs on every submit tap, including ones rejected as empty or offline.
            hideKeyboard(getActivity(), contentEditText);

        } else if (viewId == R.id.btn_close_rl) {
            if (getActivity() != null)
                listener.onDismiss();
        } else if (viewId == R.id.ll_take_camera) {
            // Without camera permission, this tap only requests it with code 103 through the
            // activity and does not open the camera.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                String[] permissions = {Manifest.permission.CAMERA};
                ActivityCompat.requestPermissions(getActivity(), permissions, 103);
            } else {
                openCamera();
            }
        } else if (viewId == R.id.ll_take_photo) {
            openGallery();
        } else if (viewId == R.id.selecor_img_del) {
            imageView.setVisibility(View.GONE);
            imageContainer.setVisibility(View.GONE);
            shortImageUrl = "";
            fullImageUrl = "";
            imageBytes = null;
        } else if (viewId == R.id.record_voice_btn_del) {
            stopRecording();
            discardAudio();
            audioContainer.setVisibility(View.GONE);
        }
    }

    /**
     * When the keyboard shows, contentLayout shrinks from MATCH_PARENT to its current height minus
     * the keyboard height. For example, 1600 minus 700 gives 900. When the keyboard hides,
     * MATCH_PARENT comes back. Each change only applies from the opposite state, so repeated
     * events do not shrink it twice.
     */
    private void initKeyboardMonitor() {
        keyboardMonitor = new KeyboardListener();
        keyboardMonitor.attach(getActivity(), new KeyboardListener.KeyboardCallback() {
            @Override
            public void onKeyboardChanged(int height, boolean isShowing) {
                if (ignoreNextKeyboardChange) {
                    ignoreNextKeyboardChange = false;
                    if (isShowing) {
                        hideKeyboard(getActivity(), contentEditText);
                    }
                } else if (contentLayout != null && contentLayout.getLayoutParams() != null) {
                    ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
                    if (isShowing) {
                        if (params.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                            params.height = contentLayout.getHeight() - height;
                            contentLayout.setLayoutParams(params);
                        }
                    } else {
                        if (params.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                            contentLayout.setLayoutParams(params);
                        }
                    }
                }
            }
        });
    }

    private ImageView volumeImage = null;
    private LinearLayout volumeBackground = null;
    private RelativeLayout volumeMask = null;
    private ImageView recordButton = null;
    private LinearLayout recordLayout = null;
    /**
     * Set when the finger is released far enough above the button. onRecordFinished reads it to
     * delete the file, then clears it.
     */
    private boolean cancelRecording;
    private Mp3Recorder mp3Recorder;

    /**
     * True from a press that started a take until the release.
     */
    private boolean isRecording=false;
    /**
     * 长按录音按钮
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        v.getId();
        LogUtils.logDebug("------------->" + event.getAction());

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!PermissionUtils.requestRecordAudioPermission(getActivity())) {
                if (CmakeGlobalData.isRefreshing){
                    ToastUtils.showToastRes(getContext(), R.string.record_failed_mic_may_be_used);
                }else{
                    if (!DebounceUtils.isWithinInterval(1000L)) {
                        isRecording = true;
                        showRecordingUi();
                        startRecording();
                    }
                    // The main video and clip playback pause on every allowed press, even when the
                    // debounce skips the start.
                    pausePlayback();

                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // The reference is 0, so the finger counts as in the cancel zone once its y is more
            // than 180 px above the view's top. For example, y = -200 gives 200 > 180 and shows
            // the cancel background.
            float mLastMotionY = 0.0f;
            if (isRecording) {
                if (mLastMotionY - event.getY() > 180.0f) {
                    volumeImage.setVisibility(View.GONE);
                    volumeBackground.setBackgroundResource(R.drawable.ck_tt_sound_volume_cancel_bk);
                } else {
                    volumeImage.setVisibility(View.VISIBLE);
                    volumeBackground.setBackgroundResource(R.drawable.ck_tt_sound_volume_default_bk);
                }
            }

        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float mLastMotionY = event.getY();
            // When bit 32 of screenMode is set, the main player resumes on release.
            if (BitUtils.hasFlag(PlayerState.screenMode, 32)) {
                if (PlayerState.playerActivity != null) {
                    if (PlayerState.playerActivity.getPlayerView() != null) {
                        PlayerState.playerActivity.getPlayerView().resumePlayer();
                    }
                }
            }
            if (isRecording) {
                resetRecordButton();
                LogUtils.logDebug("---------->action_up");
                // The same 180 px threshold decides whether the release cancels the take.
                if (0.0f - mLastMotionY > 180.0f) {
                    cancelRecording = true; // 取消录音 自动删除临时文件
                }
                stopRecording();
            }
            isRecording=false;
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            // A cancelled gesture stops the take without marking it as cancelled, so
            // onRecordFinished may keep the clip.
            LogUtils.logDebug("----------->action_cancel");
            resetRecordButton();
            stopRecording();
        }
        return true;
    }

    private TextView recordVoiceText;

    /**
     * Hides the volume overlay and returns the button and label to their idle look.
     */
    private void resetRecordButton() {
        if (volumeMask.getVisibility() == View.VISIBLE)
            volumeMask.setVisibility(View.INVISIBLE);

        recordButton.setImageResource(R.drawable.record_voice_btn);
        recordVoiceText.setTextColor(getContext().getResources().getColor(R.color.color999999));
    }

    /**
     * 显示正在录音界面
     */
    private void showRecordingUi() {
        // Switches the button and label to the active look and shows the overlay at the lowest
        // volume image.
        recordButton.setImageResource(R.drawable.record_voice_btn_p);
        recordVoiceText.setTextColor(getContext().getResources().getColor(R.color.color4ea375));
        volumeMask.setVisibility(View.VISIBLE);
        volumeBackground.setBackgroundResource(R.drawable.ck_tt_sound_volume_default_bk);
        volumeImage.setVisibility(View.VISIBLE);
        volumeImage.setImageResource(R.drawable.ck_tt_sound_volume_01);
    }

    /**
     * 暂停主视频的播放
     */
    private void pausePlayback() {
        if (PlayerState.playerActivity != null) {
            if (PlayerState.playerActivity.getPlayerView() != null) {
                PlayerState.playerActivity.getPlayerView().pausePlayer();
            }
        }

        if (recordView.getMp3Player() != null && recordView.getMp3Player().getStatus() == PlayerController.PlayerStatus.PLAYING) {
            recordView.stopPlay();
        }
    }

    /**
     * New takes are written to this directory, and onDestroy deletes the whole directory.
     */
    private String getTempAudioDir() {//录音的临时目录
        LogUtils.logDebug("-------->" + CmakeGlobalData.cacheDir + "/tempAudioRecord/");
        return CmakeGlobalData.cacheDir + "/tempAudioRecord/";
    }

    /**
     * releaseRecorder leaves mp3Recorder null, so each take gets a new recorder and a file named
     * from the current milliseconds, such as "<millis>.mp3". The global isInitialized flag records
     * whether the start worked.
     */
    private void startRecording() {
        releaseRecorder();
        if (mp3Recorder == null) {
            // 将录音文件存放在根录音文件夹下（不区分课程和问题）
            mp3Recorder = new Mp3Recorder(getTempAudioDir(), System.currentTimeMillis() + ".mp3");
            mp3Recorder.setCallback(this);
        }
        try {
            mp3Recorder.startRecording();
            CmakeGlobalData.isInitialized = true; // 录音成功isInitialized的初始化值
        } catch (Exception e) {
            CmakeGlobalData.isInitialized = false;
            e.printStackTrace();
        }
    }

    /**
     * Clears both audio URLs and audioFile, and deletes the file at audioPath when the path is not
     * empty.
     */
    private void discardAudio() {
        shortAudioUrl = "";
        fullAudioUrl = "";
        audioFile = null;
        if (audioPath != "") {
            FileUtils2.deleteFile(this.audioPath);
        }
    }


    /**
     * Stops only a running take and keeps the recorder object; releaseRecorder drops it.
     */
    private void stopRecording() {
        if (mp3Recorder != null) {
            if (mp3Recorder.isRecording()) {
                mp3Recorder.stopRecording();
            }
        }
    }

    /**
     * Stops a running take, clears the global isInitialized flag and drops the recorder, so the
     * next startRecording builds a new one.
     */
    private void releaseRecorder() {
        if (mp3Recorder != null) {
            if (mp3Recorder.isRecording()) {
                mp3Recorder.stopRecording();
            }
            CmakeGlobalData.isInitialized = false; // 录音成功isInitialized的初始化值
            mp3Recorder = null;
        }
    }


    /**
     * Shows the too-short background for 300 ms, then hides the overlay.
     */
    private void showTooShortHint() {
        volumeMask.setVisibility(View.VISIBLE);
        volumeBackground.setBackgroundResource(R.drawable.ck_tt_sound_volume_short_tip_bk);
        volumeImage.setVisibility(View.GONE);
        volumeMask.postDelayed(new Runnable() {
            @Override
            public void run() {
                volumeMask.setVisibility(View.GONE);
            }
        }, 300L);
    }

    /**
     * Unlike resetRecordButton, hides the overlay whatever its current visibility.
     */
    private void hideVolumePanel() {
        volumeMask.setVisibility(View.INVISIBLE);
        recordButton.setImageResource(R.drawable.record_voice_btn);
        recordVoiceText.setTextColor(getContext().getResources().getColor(R.color.color999999));
    }

    /**
     * A positive length shows a label such as 12" and points the record view at audioPath. Zero
     * hides the label and keeps the view's current source.
     */
    private void showAudioPreview(long recordSeconds) {//显示录音的预览
        volumeMask.setVisibility(View.GONE);
        audioContainer.setVisibility(View.VISIBLE);
        audioTimeText.setVisibility(View.VISIBLE);
        if (recordSeconds > 0) {
            audioTimeText.setText(recordSeconds + "\"");
            recordView.setUrl(audioPath);
        } else {
            audioTimeText.setVisibility(View.INVISIBLE);
        }
        recordView.setVisibility(View.VISIBLE);
    }

    /**
     * 显示音频的秒数
     * @param seconds
     */
    @Override
    public void onTimeChanged(int seconds) {
        if (audioTimeText != null) {
            audioTimeText.setText(seconds + "\"");
        }
    }

    /**
     * After a successful submit the host gets onDismiss and then onSubmitted. The close button
     * sends only onDismiss.
     */
    public interface DiscussListener {
        void onSubmitted();

        void onDismiss();
    }

    public void setListener(DiscussListener listener) {
        this.listener = listener;
    }

}
