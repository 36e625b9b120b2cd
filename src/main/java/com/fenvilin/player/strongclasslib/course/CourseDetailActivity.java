/*
 * Shows one course's detail screen (cover, name, expiry, progress and a chapter table) and
 * launches the player for a tapped or resumed lesson. On start, the course id comes from an intent
 * extra or a link's query. The course is then fetched from the server when a network is available,
 * and read from the local database otherwise. The server reply is parsed in a callback and posted
 * to a handler, which either applies it (saving, syncing study status, requesting study records)
 * or, on any failure, falls back to the stored copy. Share details load separately and decide
 * whether the share button shows, and finishing returns the course fields to the caller.
 */
package com.fenvilin.player.strongclasslib.course;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilin.player.strongclasslib.BaseCmakeActivity;
import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.common.CmakeGlobalData;
import com.fenvilin.player.strongclasslib.common.PrefKeys;
import com.fenvilin.player.strongclasslib.course.constants.StatusConstants;
import com.fenvilin.player.strongclasslib.course.core.DetailSectionTableView;
import com.fenvilin.player.strongclasslib.course.model.CourseGroup;
import com.fenvilin.player.strongclasslib.course.model.CourseInfo;
import com.fenvilin.player.strongclasslib.course.model.CourseWare;
import com.fenvilin.player.strongclasslib.course.manager.CourseDetailManager;
import com.fenvilin.player.strongclasslib.custom.chaptersectionlist.ChapterSectionListScrollView;
import com.fenvilin.player.strongclasslib.database.ChapterDao;
import com.fenvilin.player.strongclasslib.database.CourseDao;
import com.fenvilin.player.strongclasslib.database.ResourceDao;
import com.fenvilin.player.strongclasslib.database.SectionTable;
import com.fenvilin.player.strongclasslib.download.CourseDownloadInfo;
import com.fenvilin.player.strongclasslib.download.SectionDownloadInfo;
import com.fenvilin.player.strongclasslib.entity.ApiClient;
import com.fenvilin.player.strongclasslib.entity.ResultCallback;
import com.fenvilin.player.strongclasslib.player.CMakePlayerActivity;
import com.fenvilin.player.strongclasslib.player.CommentDialogFragment;
import com.fenvilin.player.strongclasslib.player.cache.StudyRecordManager;
import com.fenvilin.player.strongclasslib.request.BaseRequest;
import com.fenvilin.player.strongclasslib.request.RequestListener;
import com.fenvilin.player.strongclasslib.incentive.ShareInfoRequest;
import com.fenvilin.player.strongclasslib.intent.ShareIntents;
import com.fenvilin.player.strongclasslib.utils.CmakeCache;
import com.fenvilin.player.strongclasslib.utils.FileUtils2;
import com.fenvilin.player.strongclasslib.utils.GlideUtils;
import com.fenvilin.player.strongclasslib.utils.LogUtils;
import com.fenvilin.player.strongclasslib.utils.NetworkUtils;
import com.fenvilin.player.strongclasslib.utils.ToastUtils;
import com.fenvilin.libs.statusbar.StatusBarUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as CourseDetailManager's listener in initViews and calls that manager's reset
 * in onDestroy; it also handles clicks and the comment dialog closing.
 */
public class CourseDetailActivity extends BaseCmakeActivity implements View.OnClickListener, CourseDetailManager.DetailViewCallback, CommentDialogFragment.DismissListener {
	private ImageView coverImage;
	private TextView courseNameText;
	private TextView expiredDateText;
	private TextView doneCountText;
	private TextView totalCountText;
	private TextView startStudyText;
	private ProgressBar progressBar;
	private RelativeLayout studyStatusLayout;
	private ImageView exitButton;
	private ImageView shareButton;
	private DetailSectionTableView sectionTableView;
	/**
	 * Course currently shown; null until loaded and set back to null when the server reply fails,
	 * so every view update checks it first.
	 */
	private CourseInfo courseDetail;
	/**
	 * Set from the intent in initData and possibly replaced by the courseId in the server reply;
	 * it keys the database lookups, the cache entry and the player extras.
	 */
	private long courseId;
	/**
	 * Share parameters filled by loadShareInfo; until that request succeeds, share() passes these
	 * defaults.
	 */
	private double price = 0;
	private String shareDesc = "";
	private int shareType = 0;

	/**
	 * Handler codes: the first reloads from the database, the second applies a parsed server
	 * reply.
	 */
	private final int MSG_LOAD_COURSE = 100;
	private final int MSG_LOAD_CHAPTERS = 101;

	public CourseDetailActivity() {
		courseId = 0;
	}

	/**
	 * Built with the no-argument constructor, so it delivers on the looper of the thread that
	 * creates the activity; the server callback posts here so view changes happen on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A reply can arrive after the user has left; returning early keeps a finishing
			// activity's views untouched.
			if (CourseDetailActivity.this.isFinishing()) {
				return;
			}
			switch (msg.what) {
			case MSG_LOAD_COURSE:
				// Fallback path: the server load failed, so the course and chapters come from the
				// stored copies for the current user; if nothing is stored, the start button stays
				// disabled.
				courseDetail = CourseDao.loadCourse(courseId,
						CmakeGlobalData.getUserId());
				if (courseDetail != null) {
					refreshViews();
					sectionTableView.setStuCid(courseDetail.stuCid);
					sectionTableView.setChapterData(ChapterDao.loadChapters(
							courseDetail.courseId,
							CmakeGlobalData.getUserId()));
					studyStatusLayout.setEnabled(true);
				}
				break;
			case MSG_LOAD_CHAPTERS:
				// Only a course whose type equals StatusConstants.STATE_PAUSED is saved locally
				// and redrawn here; for other types the header views are not refreshed on this
				// path.
				if (courseDetail != null
						&& courseDetail.type == StatusConstants.STATE_PAUSED) {
					CourseDao.saveCourse(courseDetail,
							CmakeGlobalData.getUserId());
					sectionTableView.setStuCid(courseDetail.stuCid);
					refreshViews();
				}
				// Enabled whatever the type, because a parsed course exists at this point even
				// when it is not saved.
				studyStatusLayout.setEnabled(true);
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					ArrayList<CourseGroup> chapters = (ArrayList<CourseGroup>) msg.obj;
					if (chapters != null) {
						// The parsed chapters go to the manager; this branch does not set the
						// table's chapter data itself.
						CourseDetailManager.getInstance().syncStudyStatus(
								courseDetail.courseId, courseDetail.stuCid,
								chapters);						
						if (NetworkUtils
								.isNetworkAvailable(CourseDetailActivity.this)) {
							// Flattens every lesson id across all chapters, e.g. chapters with 3
							// and 2 lessons give 5 ids, so study records are requested in one
							// call.
							ArrayList<Long> cws = new ArrayList<Long>();
							for (CourseGroup cg : chapters) {
								for (CourseWare cw : cg.cwList) {
									cws.add(cw.cwId);
								}
							}
							StudyRecordManager.getInstance().loadRecords(cws);
						}
					}
				}
				break;
			}
		}
	};

	/**
	 * Table callbacks: a lesson tap opens the player with the table's values, a comment request
	 * opens the dialog, and the last-opened notice is ignored.
	 */
	private CourseNavigator sectionListener = new CourseNavigator() {

		@Override
		public void lastOpenedClass(CourseWare cw, CourseInfo courseDetail,
				Long gcId, Boolean isLocal, String cachePath, boolean studyFinished) {
		}

		@Override
		public void openPlayer(int position, CourseWare cw,
				CourseInfo courseDetail, Long gcId, Boolean isLocal,
				String cachePath, boolean studyFinished) {
			startPlayer(cw, courseDetail, gcId, isLocal, cachePath, studyFinished);

		}

		@Override
		public void onOpenCommentDialog() {
			openCommentDialog();
		}

	};

	/**
	 * Builds the player intent and does nothing when cw is null; courseDetail must be non-null
	 * because its stuCid and flags are read.
	 */
	private void startPlayer(CourseWare cw, CourseInfo courseDetail,
			Long gcId, Boolean isLocal, String cachePath, boolean studyFinished) {
		if (cw != null) {
			Intent intent = new Intent();
			intent.setClass(this, CMakePlayerActivity.class);
			intent.putExtra("gcid", gcId);
			intent.putExtra("stucid", courseDetail.stuCid);
			intent.putExtra("cwid", cw.cwId);
			intent.putExtra("courseid", courseId);
			intent.putExtra("islocal", isLocal);
			intent.putExtra("is_resudy", studyFinished);
			intent.putExtra("save_file", cachePath);
			// drag 1 allows seeking; any other value, including the default 0 used when the key is
			// missing, forbids it.
			intent.putExtra("isDrag", courseDetail.isDrag == 1 ? true : false);
			// Replay is refused only when the lesson's status is 3 and the course's isRepeatPlay
			// is 0; e.g. status 3 with isRepeatPlay 1, or status 2 with isRepeatPlay 0, both pass
			// true.
			intent.putExtra(
					"isRepeatplay",
					(cw.studyStatus == 3 && courseDetail.isRepeatPlay == 0) ? false
							: true);
			intent.putExtra("cwtype", cw.cwType);
			startActivity(intent);
		}
	}
	
	/**
	 * Parses the server's course reply into a new CourseInfo and a chapter list, then posts them
	 * to handler; a failed request, malformed JSON or a null reply reaches the database fallback
	 * instead.
	 */
	private ResultCallback courseLoadCallback = new ResultCallback() {

		@Override
		public void onResult(boolean isSuccess, String data) {

			LogUtils.logDebug("isSuccess " + isSuccess + "   data:" + data);
			if (isSuccess) {
				try {
					ArrayList<CourseGroup> gcList = new ArrayList<CourseGroup>();
					JSONObject jsonObj = new JSONObject(data);
					courseDetail = new CourseInfo();
					if (jsonObj.has("courseId")) {
						// courseId is overwritten as soon as the reply carries one, so a later
						// parse failure makes the database fallback use the server's id.
						courseId = jsonObj.getLong("courseId");

						courseDetail.courseId = courseId;
					}else{
						courseDetail.courseId = courseId;
					} // 课程id
					// Header fields are optional and get defaults when absent: empty strings and
					// zeros, except isRepeatPlay, which defaults to 1, and type, which defaults to
					// 2.
					if (jsonObj.has("courseName")) {
						courseDetail.courseName = jsonObj
								.getString("courseName"); // 课程名称
					}else{
						courseDetail.courseName = "";
					}
					if (jsonObj.has("totalCount")) {
						courseDetail.totalCount = jsonObj.getInt("totalCount"); // 总进度
					}else{
						courseDetail.totalCount = 0;
					} // 总进度
					if (jsonObj.has("doneCount")) {
						courseDetail.doneCount = jsonObj.getInt("doneCount"); // 学习进度
					}else{
						courseDetail.doneCount = 0;
					}// 学习进度

					if (jsonObj.has("expiredDate")) {
						courseDetail.expiredDate = jsonObj
								.getString("expiredDate"); // 过期时间
					}else{
						courseDetail.expiredDate = "";
					}// 过期时间

					if (jsonObj.has("imageUrl")) {
						courseDetail.imageUrl = jsonObj.getString("imageUrl"); // 课程图片
					}else{
						courseDetail.imageUrl = "";
					} // 课程图片

					if (jsonObj.has("stuCid")) {
						courseDetail.stuCid = jsonObj.getLong("stuCid");
					}else{
						courseDetail.stuCid = 0L;
					}

					if (jsonObj.has("subjectId")) {
						courseDetail.subjectId = jsonObj.getLong("subjectId"); // 学科id
					}else{
						courseDetail.subjectId = 0L;
					} // 学科id
					if (jsonObj.has("drag")) {
						courseDetail.isDrag = jsonObj.getInt("drag"); // 是否可拖动
					}else{
						courseDetail.isDrag = 0;
					} // 是否可拖动
					if (jsonObj.has("isRepeatPlay")) {
						courseDetail.isRepeatPlay = jsonObj
								.getInt("isRepeatPlay"); // 是否可重学
					}else{
						courseDetail.isRepeatPlay = 1;
					} // 是否可重学

					if (jsonObj.has("type")) {
						courseDetail.type = jsonObj.getInt("type");
					}else{
						courseDetail.type = 2;
					}

					if (jsonObj.has("price")) {
						courseDetail.price = jsonObj.getDouble("price"); // 价格
					}else{
						courseDetail.price = 0.0;
					} // 价格

					if (jsonObj.has("hasClass")) {
						courseDetail.hasClass = jsonObj.getInt("hasClass");
					}else{
						courseDetail.hasClass = 0;
					}

					if (jsonObj.has("expiredStatus")) {
						courseDetail.expiredStatus = jsonObj.getInt("expiredStatus");
					} else {
						courseDetail.expiredStatus = 0;
					}

					if (jsonObj.has("beginTime")) {
						courseDetail.beginTime = jsonObj.getString("beginTime"); // 上课时间
					}else{
						courseDetail.beginTime = "";
					} // 上课时间
					if (jsonObj.has("joinDate")) {
						courseDetail.joinDate = jsonObj.getLong("joinDate"); // 加入时间
					} else {
						courseDetail.joinDate = 0L;
					} // 加入时间
					// schoolId is cached only when present; an absent one leaves the previously
					// cached value.
					if (jsonObj.has("schoolId")) {
						Long schoolId = jsonObj.getLong("schoolId");
						CmakeCache.putLong(PrefKeys.schoolIdKey, schoolId);
					}
					
					// gcList is required, as are each chapter's gcId, gcName and cwList and each
					// lesson's cwId, cwName, studyStatus, mp3Url, txtUrl and csId; if any is
					// missing, the getter throws JSONException and the whole reply falls back to
					// the database.
					JSONArray glist = jsonObj.getJSONArray("gcList");
					int glen = glist.length();
					for (int i = 0; i < glen; i++) {
						JSONObject gobj = glist.getJSONObject(i);
						CourseGroup cg = new CourseGroup();
						cg.gcId = gobj.getLong("gcId");
						cg.gcName = gobj.getString("gcName");

						JSONArray cwlist = gobj.getJSONArray("cwList");
						int clen = cwlist.length();
						for (int j = 0; j < clen; j++) {
							JSONObject cobj = cwlist.getJSONObject(j);
							CourseWare cw = new CourseWare();
							cw.cwId = cobj.getLong("cwId");
							cw.cwName = cobj.getString("cwName");
							cw.studyStatus = cobj.getInt("studyStatus");
							cw.mp3Url = cobj.getString("mp3Url");
							cw.txtUrl = cobj.getString("txtUrl");
							cw.csId = cobj.getLong("csId");
							// cwType, free, preparation and fileId are read only when present; a
							// present but unreadable value gets a default, while an absent key
							// leaves the field as the CourseWare was constructed.
							if (cobj.has("cwType")) {
								try {
									cw.cwType = cobj.getInt("cwType");
								} catch (Exception e) {
									e.printStackTrace();
									cw.cwType = 1;
								}
							}
							// The archive link is kept only when both url and size are given;
							// otherwise both are cleared, e.g. a url without a size gives "" and
							// 0.
							if (cobj.has("zipUrl") && cobj.has("zipSize")) {
								cw.zipUrl = cobj.getString("zipUrl");
								cw.zipSize = cobj.getLong("zipSize");
							} else {
								cw.zipUrl = "";
								cw.zipSize = 0L;
							}

							if (cobj.has("free")) {
								try {
									cw.free = cobj.getInt("free");
								} catch (Exception e) {
									e.printStackTrace();
									cw.free = 0;
								}
							}
							
							if(cobj.has("preparation")) {
								try {
									cw.preparation = cobj.getInt("preparation");
								} catch (Exception ex) {
									ex.printStackTrace();
									cw.preparation = 0;
								}
							}
							
							if (cobj.has("fileId")) {
								try {
									cw.fileId = cobj.getString("fileId");
								} catch (Exception e) {
									e.printStackTrace();
									cw.fileId = "";
								}
							}
							
							cg.cwList.add(cw);
						}

						gcList.add(cg);
					}

					// Posted rather than applied here, so all view and database work happens in
					// handleMessage.
					Message msg = new Message();
					msg.what = MSG_LOAD_CHAPTERS;
					msg.obj = gcList;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					courseDetail = null;
					handler.sendEmptyMessage(MSG_LOAD_COURSE);
					
				} catch (NullPointerException e) {
					courseDetail = null;
					handler.sendEmptyMessage(MSG_LOAD_COURSE);
				}
			} else {
				courseDetail = null;
				handler.sendEmptyMessage(MSG_LOAD_COURSE);
			}
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow();
		//隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// initViews must follow requestWindowFeature because it calls setContentView, and must
		// precede initData, which writes into the views it looks up.
		initViews();
		initData();
	}

	private void initData() {
		Intent intent = getIntent();

		// The extra sets the id first and a link's courseId query overrides it; a missing or
		// non-numeric query makes the parse throw, and because that exception is swallowed the
		// extra's value stays.
		if (intent.hasExtra("course_detail_id")) {
			courseId = intent.getLongExtra("course_detail_id", 0);
		}

		Uri data = intent.getData();
		if (null != data) {
			String courseIdStr = data.getQueryParameter("courseId");
			try {
				courseId = Long.parseLong(courseIdStr);
			} catch (Exception e) {

			}
		}
		sectionTableView.setCourseId(courseId);
		if (NetworkUtils.isNetworkAvailable(this)) {
			// 网络可用的情况下优先从网络获取课程的信息
			ApiClient.getInstance().findVodNodeList(courseId, courseLoadCallback);
		} else {
			// 网络不可用
			courseDetail = CourseDao.loadCourse(courseId,
					CmakeGlobalData.getUserId());
			// Offline path mirroring the handler's fallback; without a stored course, the start
			// button stays disabled.
			if (courseDetail != null) {
				//更新课程界面的状态
				refreshViews();
				studyStatusLayout.setEnabled(true);
				sectionTableView.setStuCid(courseDetail.stuCid);
				sectionTableView.setChapterData(ChapterDao.loadChapters(courseId,CmakeGlobalData.getUserId()));
			}
			
		}
		// Reads the cache entry keyed by user id and course id, with -1 meaning absent; absent
		// shows the start label, present shows resume.
		long curTime = CmakeCache.getLong(CmakeCache.joinKeys(new String[]{CmakeGlobalData.getUserId() + "", courseId + ""}), -1L);
		if (curTime == -1) {
			startStudyText.setText(R.string.start_study);
		} else {
			startStudyText.setText(R.string.resume_study);
		}
		
		loadShareInfo();
	}

	@Override
	public void updateCourseList(ArrayList<CourseGroup> groupList) {
		if (sectionTableView != null && groupList != null) {
			if (groupList.size() > 0) {
				sectionTableView.setChapterData(groupList);
			}
		}
	}

	@Override
	public void updateChapterStatus(int groupPosition, int childPosition,
			int status) {

	}

	@Override
	public DetailSectionTableView getDetailTable() {
		return sectionTableView;
	}

	/**
	 * This screen has no chapter scroll view, so callers get null.
	 */
	@Override
	public ChapterSectionListScrollView getChapterScrollView() {
		return null;
	}

	/**
	 * Called when the comment dialog closes; the table's web view is reloaded.
	 */
	@Override
	public void onDismiss() {
		sectionTableView.refreshWebView();
	}

	/**
	 * Draws the header from courseDetail, passing the default course image for both of the image
	 * loader's fallback slots.
	 */
	private void refreshViews() {
		if (this.isFinishing()) {
			return;
		}
		if (courseDetail != null) {
			int defaultImage = R.drawable.default_course_img;
			GlideUtils.loadImageWithFallback(this,
					courseDetail.imageUrl, coverImage,
					defaultImage, defaultImage);
			courseNameText.setText(courseDetail.courseName);
			expiredDateText
					.setText(getResources().getString(
							R.string.course_detail_activity_expireddate_info)
							+ courseDetail.expiredDate);
			setTotalCount(courseDetail.totalCount);
			// The total is set before the done count because ProgressBar clamps progress to its
			// current maximum.
			updateDoneCount(courseDetail.doneCount);
		}
	}
	
	/**
	 * Display-only update: the count is not written to the database.
	 */
	public void updateDoneCount(int doneCount) {
		updateStudyCount(doneCount, false);
	}

	@Override
	public void updateStudyCount(int doneCount, boolean updateDb) {
		if (courseDetail != null) {
			courseDetail.doneCount = doneCount;
			doneCountText
					.setText(courseDetail.doneCount
							+ getResources()
									.getString(
											R.string.course_detail_activity_unit));
			progressBar.setProgress(doneCount);
			if (updateDb && courseDetail != null) {
				CourseDao.updateDoneCount(courseDetail.courseId,
						CmakeGlobalData.getUserId(), doneCount);

			}
		}
	}

	/**
	 * Sets the text and the bar's maximum; ignored while no course is loaded.
	 */
	public void setTotalCount(int totalCount) {
		if (courseDetail != null) {
			courseDetail.totalCount = totalCount;
			totalCountText
					.setText("/"
							+ courseDetail.totalCount
							+ getResources()
									.getString(
											R.string.course_detail_activity_unit));
			progressBar.setMax(totalCount);
		}
	}

	private void initViews() {
		setContentView(R.layout.course_detail_view);
		StatusBarUtils.setStatusBarColor(this,
				getResources().getColor(R.color.title_color_m), 0, true);
	
		coverImage = (ImageView) findViewById(R.id.img_course_detail_pic);
		courseNameText = (TextView) findViewById(R.id.txt_course_detail_name);
		studyStatusLayout = (RelativeLayout) findViewById(R.id.rl_study_status);
		startStudyText = (TextView) findViewById(R.id.tv_start_study);
		expiredDateText = (TextView) findViewById(R.id.txt_course_detail_time);
		doneCountText = (TextView) findViewById(R.id.txt_course_detail_cur_class);
		totalCountText = (TextView) findViewById(R.id.txt_course_detail_max_class);
		progressBar = (ProgressBar) findViewById(R.id.pro_course_detail_class);
		exitButton = (ImageView) findViewById(R.id.btn_course_detail_view_excting);
		shareButton = (ImageView) findViewById(R.id.btn_course_detail_view_share);
		sectionTableView = (DetailSectionTableView) findViewById(R.id.detail_section_table_view);

		exitButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		studyStatusLayout.setOnClickListener(this);
		// Stays disabled until a course has been loaded from either source.
		studyStatusLayout.setEnabled(false);
		sectionTableView.setListener(sectionListener);
		CourseDetailManager.getInstance().setListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the manager's state and releases the table's resources.
		CourseDetailManager.getInstance().reset();
		if (sectionTableView != null) {
			sectionTableView.destroy();
		}
	}

	@Override
	public void finish() {
		// setResultData runs before super.finish, so the result is in place when the caller
		// receives it.
		setResultData();
		super.finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtils.logDebug("courseDetail pause");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Recomputed on every resume, so the label follows changes made to the cache entry while
		// another screen was in front; the table also refreshes its selected row.
		long curTime = CmakeCache.getLong(CmakeCache.joinKeys(new String[]{CmakeGlobalData.getUserId() + "", courseId + ""}), -1L);
		if (curTime == -1) {
			startStudyText.setText(R.string.start_study);
		} else {
			startStudyText.setText(R.string.resume_study);
		}
		if (sectionTableView != null) {
			sectionTableView.refreshSelectItem();
		}
		LogUtils.logDebug("courseDetail resume");
	}

	/**
	 * RESULT_OK is set even when no course was loaded, in that case with an empty intent.
	 */
	private void setResultData() {
		Intent data = new Intent();
		if (null != courseDetail) {
			data.putExtra("course_detail_name", courseDetail.courseName);
			data.putExtra("course_detail_image_url", courseDetail.imageUrl);
			data.putExtra("course_detail_expired_date", courseDetail.expiredDate);
			data.putExtra("course_detail_id", courseDetail.courseId);
			data.putExtra("course_detail_done_count", courseDetail.doneCount);
			data.putExtra("course_detail_total_count", courseDetail.totalCount);

			data.putExtra("course_stu_cid", courseDetail.stuCid);
			data.putExtra("course_subject_id", courseDetail.subjectId);
			data.putExtra("course_is_drag", courseDetail.isDrag);
			data.putExtra("course_is_repeat_play", courseDetail.isRepeatPlay);
			data.putExtra("course_begin_time", courseDetail.beginTime);
			data.putExtra("course_has_class", courseDetail.hasClass);
			data.putExtra("course_type", courseDetail.type);
			data.putExtra("course_sale_status", courseDetail.expiredStatus);
			data.putExtra("course_join_date", courseDetail.joinDate);
		}
		setResult(RESULT_OK, data);
	}

	/**
	 * Launches a share intent built from the course and the loaded share values; any exception is
	 * swallowed, so a failed share does nothing.
	 */
	private void share() {
		if (courseDetail != null) {
			try {

				Intent intent = ShareIntents.buildShareIntent(
						courseDetail.courseId.longValue(), courseDetail.courseName,
						shareType, price, courseDetail.imageUrl, shareDesc);

				startActivity(intent);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * The share button is shown only after a successful ShareInfoRequest and hidden offline or on
	 * failure; the returned url, count and price are stored for share().
	 */
	private void loadShareInfo() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			new ShareInfoRequest().setCourseId(courseId)
					.setListener(new RequestListener() {

						@Override
						public void onResult(boolean isSuccess,
								BaseRequest request) {
							if (isSuccess) {
								if (request instanceof ShareInfoRequest) {
									shareDesc = ((ShareInfoRequest) request)
											.getShareUrl();
									shareType = ((ShareInfoRequest) request)
											.getNum();
									price = ((ShareInfoRequest) request)
											.getPrice();
									shareButton.setVisibility(View.VISIBLE);
								} else {
									shareButton.setVisibility(View.GONE);
								}
							} else {
								shareButton.setVisibility(View.GONE);
							}

						}

					}).sendGet();
		} else {
			shareButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_course_detail_view_excting) {
			finish();
		} else if (id == R.id.btn_course_detail_view_share) {
			share();
		} else if (id == R.id.rl_study_status) {
			resumeStudy();
		}
	}
	
	/**
	 * Shows the comment dialog for this course; onDismiss is called back when it closes.
	 */
	private void openCommentDialog() {
		CommentDialogFragment newFragment = CommentDialogFragment.newInstance(courseId);
		newFragment.setDismissListener(this);
		newFragment.show(getFragmentManager(), "dialog");
	}
		
		
	/**
	 * Opens the player at a lesson picked from the cache entry for this user and course. Without
	 * an entry, it takes the first non-preparation lesson with a non-zero status; with one, it
	 * takes the lesson whose id matches the entry.
	 */
	private void resumeStudy() {

		
		long lastCwId = CmakeCache.getLong(
				CmakeCache.joinKeys(new String[]{CmakeGlobalData.getUserId() + "",
						courseId + ""}), -1L);
		int type = 0;
		if (lastCwId == -1) {
			type = 0;
		} else {
			type = 1;
		}
					
		CourseWare foundCw  = null;
		long groupId = 0;
		ArrayList<CourseGroup> groups = ChapterDao.loadChapters(courseId,
				CmakeGlobalData.getUserId());
		if (type == 0) {
			for (int i = 0; i < groups.size(); i++) {
				CourseGroup group = groups.get(i);
				long gId = group.gcId;

				// Checked at the top of the next chapter, so the scan stops after the first
				// chapter that yields a match; the inner break only ends that chapter.
				if (foundCw != null && groupId != 0) {
					break;
				}
				for (int j = 0; j < group.cwList.size(); j++) {
					if(group.cwList.get(j).preparation == 1) { // 跳过课前准备
						continue;
					}
					
					if (group.cwList.get(j).studyStatus != 0) {
						foundCw = group.cwList.get(j);
						groupId = group.gcId;
						break;
					}
				}
			}
			// A chapter id of 0 counts as not found, as does a course whose lessons are all at
			// status 0.
			if (groupId == 0 || foundCw == null) {
				// 没有学习项
				ToastUtils.showToastRes(this, R.string.no_learning_section);
				return;
			}
		} else {
			// Resume path: every chapter is scanned and the last lesson with a matching id and
			// non-zero status wins; with no match, the player is not started.
			for (int i = 0; i < groups.size(); i++) {
				CourseGroup group = groups.get(i);
				long gId = group.gcId;

				for (int j = 0; j < group.cwList.size(); j++) {
					if (group.cwList.get(j).studyStatus != 0) {
						if (group.cwList.get(j).cwId.longValue() == lastCwId) {
							foundCw = group.cwList.get(j);
							groupId = gId;
						}
					}
				}
			}
		}
		
		int status = 0;
		// Maps each downloaded lesson id to its download status; a lesson absent from the map
		// keeps status 0.
		CourseDownloadInfo downloadInfo = ResourceDao.queryCourse(courseId,CmakeGlobalData.getUserId());
		Map<Long, Integer> sectionToStatusMap = new HashMap<Long, Integer>();
		if(downloadInfo != null) {
		   for (SectionDownloadInfo sd : downloadInfo.sectionEntryList) {
				sectionToStatusMap.put(sd.sectionModel.cwId,
						sd.status);
		   }
		}
		
		if (foundCw != null) {
			if(sectionToStatusMap.containsKey(foundCw.cwId)){
			  status = sectionToStatusMap.get(foundCw.cwId);
			}
		}
		
		// Status 3 lets the lesson play from local storage without a network and is passed as
		// isLocal; any other status needs a network, and without one a toast is shown.
		if (status == 3 ||
				NetworkUtils.isNetworkAvailable(this)) {
			if (foundCw != null
					&& courseDetail != null
					&& (groupId != 0)
					&& foundCw.cwId.longValue() != 0) {
				startPlayer(
						foundCw,
						courseDetail,
						groupId,
						status == 3,
						FileUtils2.buildCachePath(courseId, groupId,
								foundCw.cwId),
						foundCw.studyStatus == 3);
				// After the player is started, a lesson at status 1 moves to 2 in memory, in the
				// table and in the database.
				if (foundCw.studyStatus == 1) {
					foundCw.studyStatus = 2;
				    if(sectionTableView != null) {
						sectionTableView.changeStudyStatus(foundCw.cwId, 2);
					}
					SectionTable.updateStudyState(2, foundCw.cwId, CmakeGlobalData.getUserId());
				}
			}
		} else {
			ToastUtils.showToastRes(CourseDetailActivity.this,
					R.string.detail_section_item_view_net_continue_fail);
		}
    }
}
