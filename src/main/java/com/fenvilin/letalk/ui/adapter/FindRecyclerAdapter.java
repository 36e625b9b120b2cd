/*
 * Feeds a RecyclerView with a mixed list of find-page entries. Each entry's getItemType value, 1
 * to 7, picks both the layout inflated in onCreateViewHolder and the casts done in
 * onBindViewHolder. Each private holder fills its own views and wires clicks that go through
 * openLink, which adds login parameters to app links before jumping; most holders also call
 * reportItemClick to send statistics events. The adapter weakly holds the last bound cycling
 * banner so the host can call pauseBanner and resumeBanner around its own lifecycle, and setItems
 * replaces the contents and redraws every row.
 */
package com.fenvilin.letalk.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavel.log.watcher.Debugger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.cache.LoginPrefs;
import com.fenvilin.letalk.http.ServerConfig;
import com.fenvilin.letalk.http.entity.contact.ContactUser;
import com.fenvilin.letalk.http.entity.find.FindBanner;
import com.fenvilin.letalk.http.entity.find.FindEduStudentDynamic;
import com.fenvilin.letalk.http.entity.find.FindEduTeacherDynamic;
import com.fenvilin.letalk.http.entity.find.FindFlower;
import com.fenvilin.letalk.http.entity.find.FindHomework;
import com.fenvilin.letalk.http.entity.find.FindSubLabel;
import com.fenvilin.letalk.http.entity.lesson.RoleInfo;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.media.UrlJumpProtocol;
import com.fenvilin.letalk.ui.entity.find.FindBannerEntity;
import com.fenvilin.letalk.ui.entity.find.FindDetailEntity;
import com.fenvilin.letalk.ui.entity.find.FindEduDynamicEntity;
import com.fenvilin.letalk.ui.entity.find.FindEntity;
import com.fenvilin.letalk.ui.entity.find.FindFlowerEntity;
import com.fenvilin.letalk.ui.entity.find.FindHomeworkEntity;
import com.fenvilin.letalk.ui.entity.find.FindLabelEntity;
import com.fenvilin.letalk.ui.helper.StudyTipsPopup;
import com.fenvilin.letalk.ui.widget.FindBannerView;
import com.fenvilin.letalk.utils.FrescoUtils;
import com.fenvilin.letalk.utils.StatisticsUtils;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.letalk.utils.WebCookieHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "FindRecyclerAdapter";
    /**
     * Backing list. The constructor stores the caller's list itself rather than a copy, so
     * setItems clears and refills that same object. It may be null until setItems runs, which
     * getItemCount and getItemViewType allow for.
     */
    private List<FindEntity> items;
    /**
     * Weak reference to the most recent cycling FindBannerView returned by a bind, so the adapter
     * does not keep a recycled banner view alive. It is only ever replaced, never cleared, and a
     * single-banner bind leaves it unchanged.
     */
    private WeakReference<FindBannerView> bannerRef;
    private LayoutInflater inflater;
    /**
     * Passed into every holder bind and from there to openLink and reportItemClick. The holders
     * are static nested classes and hold no reference to the adapter.
     */
    private Context context;

    public FindRecyclerAdapter(Context context, List<FindEntity> items) {
        this.context = context;
        this.items = items;
        // Created once from the same context and reused for every view type.
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type outside 1 to 7. That case is only logged, and
        // onBindViewHolder skips null holders.
        RecyclerView.ViewHolder viewHolder = null;
        View itemView;
        // These codes must match FindEntity.getItemType and the cases in onBindViewHolder, because
        // the bind casts both the holder and the entity by the same code.
        switch (viewType) {
            case 1:
                // Inflating with attachToRoot false lets the RecyclerView add the row itself while
                // still applying the parent's layout params.
                itemView = inflater.inflate(R.layout.item_find_line, parent, false);
                viewHolder = new LineViewHolder(itemView);
                break;
            case 2:
                itemView = inflater.inflate(R.layout.item_find_title, parent, false);
                viewHolder = new TitleViewHolder(itemView);
                break;
            case 3:
                itemView = inflater.inflate(R.layout.item_find_label, parent, false);
                viewHolder = new LabelViewHolder(itemView);
                break;
            case 4:
                itemView = inflater.inflate(R.layout.item_find_banner, parent, false);
                viewHolder = new BannerViewHolder(itemView);
                break;
            case 5: // 作业
                itemView = inflater.inflate(R.layout.item_find_homework, parent, false);
                viewHolder = new HomeworkViewHolder(itemView);
                break;
            case 6:
                itemView = inflater.inflate(R.layout.item_find_flower, parent, false);
                viewHolder = new FlowerViewHolder(itemView);
                break;
            case 7:
                itemView = inflater.inflate(R.layout.item_find_edu_dynamic, parent, false);
                viewHolder = new EduDynamicViewHolder(itemView);
                break;
            default:
                Debugger.w(TAG, "onCreateViewHolder, default,  viewType is " + viewType);
                break;
        }

        return viewHolder;
    }

    /**
     * Stops automatic cycling if a cycling banner has been bound and is still reachable. Otherwise
     * it does nothing, so calling it before any bind is harmless.
     */
    public void pauseBanner() {
        if (bannerRef != null) {
            FindBannerView findBannerView = bannerRef.get();
            if (findBannerView != null) {
                findBannerView.pauseLoop();
            }
        }
    }

    /**
     * Counterpart of pauseBanner: restarts cycling on the same weakly held banner, under the same
     * null checks.
     */
    public void resumeBanner() {
        if (bannerRef != null) {
            FindBannerView findBannerView = bannerRef.get();
            if (findBannerView != null) {
                findBannerView.resumeLoop();
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Covers the case where onCreateViewHolder returned null for an unknown type.
        if (holder == null) {
            Debugger.w(TAG, "onBindViewHolder, holder is null, position is " + position);
            return;
        }
        // 绑定视图数据
        switch (getItemViewType(position)) {
            // Each case casts the holder and the entity to the classes paired with that code, so
            // an entity whose class does not fit its getItemType throws ClassCastException here.
            // Type 1 has no case because its line row has nothing to bind.
            case 7:
                EduDynamicViewHolder eduDynamicViewHolder = (EduDynamicViewHolder) holder;
                FindEduDynamicEntity eduDynamicEntity = (FindEduDynamicEntity) items.get(position);
                eduDynamicViewHolder.bind(context, eduDynamicEntity);
                break;
            case 2:
                TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
                FindDetailEntity detailEntity = (FindDetailEntity) items.get(position);
                titleViewHolder.bind(context, detailEntity);
                break;
            case 3:
                LabelViewHolder labelViewHolder = (LabelViewHolder) holder;
                FindLabelEntity labelEntity = (FindLabelEntity) items.get(position);
                labelViewHolder.bind(context, labelEntity);
                break;
            case 4:
                BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
                FindBannerEntity bannerEntity = (FindBannerEntity) items.get(position);
                // bindBanners returns a view only for two or more banners. Keeping that view
                // weakly lets pauseBanner and resumeBanner reach the banner that is currently
                // cycling.
                FindBannerView bannerView = bannerViewHolder.bindBanners(context, bannerEntity);
                if (bannerView != null) {
                    bannerRef = new WeakReference<FindBannerView>(bannerView);
                }
                break;
            case 5:
                HomeworkViewHolder homeworkViewHolder = (HomeworkViewHolder) holder;
                FindHomeworkEntity homeworkEntity = (FindHomeworkEntity) items.get(position);
                homeworkViewHolder.bind(context, homeworkEntity);
                break;
            case 6:
                FlowerViewHolder flowerViewHolder = (FlowerViewHolder) holder;
                FindFlowerEntity findFlowerEntity = (FindFlowerEntity) items.get(position);
                flowerViewHolder.bind(context, findFlowerEntity);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // RecyclerView does not reach the -1 branch while items is null, because getItemCount then
        // reports zero.
        return items == null ? -1 : items.get(position).getItemType();
    }

    /**
     * Replaces the contents in place: creates the list only if it is missing, empties it, copies
     * in non-empty data and redraws all rows. Passing null or an empty list leaves the adapter
     * empty.
     */
    public void setItems(List<FindEntity> data) {
        if (items == null) {
            items = new ArrayList<>();
        }
        // Clearing mutates the list handed to the constructor, so any caller still holding it sees
        // it emptied too.
        items.clear();

        if (data != null && !data.isEmpty()) {
            items.addAll(data);
        }
        // The full refresh rebinds every row, including the banner row, so bannerRef may be
        // replaced by the next bind.
        notifyDataSetChanged();
    }

    /**
     * 根据地址启动对应的业务
     *
     * @param linkUrl 跳转地址
     */
    private static void openLink(Context context, String linkUrl) {
        // A null or empty link ends here, so such a click opens nothing; any statistics call in
        // the same click handler still runs.
        if (TextUtils.isEmpty(linkUrl)) {
            Debugger.w(TAG, "onItemClick, linkUrl is null");
            return;
        }

        // UrlJumpProtocol parses the raw link. Its getUrl result is what gets the extra
        // parameters, and setUrl writes the final link back before jumpTo uses it.
        UrlJumpProtocol jumpProtocol = new UrlJumpProtocol(linkUrl);
        String newUrl = jumpProtocol.getUrl();
        if (TextUtils.isEmpty(newUrl)) {
            Debugger.w(TAG, "onItemClick, newUrl is null!");
            return;
        }
        // Login info may be null. In that case the user is not treated as a parent and no
        // studentId is sent.
        ContactUser loginInfo = IMLoginManager.getInstance().getLoginInfo();
        // 判断是否是家长
        boolean roleIsParent = false;
        // Role id 102 is the value this code takes as the parent role; any other role, or a
        // missing role, leaves roleIsParent false.
        if (loginInfo != null && loginInfo.getCurRole() != null && loginInfo.getCurRole().roleId == 102L) {
            roleIsParent = true;
        }
        Debugger.d(TAG, "onItemClick current role is parent;roleIsParent" + roleIsParent);
        // 获取当前的学生id
        long studentId = LoginPrefs.getInstance().getSelectChildId();
        // 应用自己服务器的链接拼接最新的 ticket
        Map<String, String> params = new HashMap<>();
        // The ticket is the current login token, and the timestamp is taken fresh on each click,
        // so every jump carries current values.
        params.put("ticket", IMLoginManager.getInstance().getToken());
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        // studentId is added only for a parent with a selected child id above 0. For example, a
        // parent whose stored child id is 0 sends only ticket and timestamp.
        if (studentId > 0 && roleIsParent) {
            params.put("studentId", String.valueOf(studentId));
        }
        // Parameters are appended only when ServerConfig.isAppHost accepts the link. Any other
        // link is opened unchanged, so the token is not added to it.
        String finalUrl = ServerConfig.isAppHost(newUrl) ? StringUtils.appendParams(newUrl, params) : newUrl;
        jumpProtocol.setUrl(finalUrl);
        // Cookies are set for the exact final link, parameters included, before the jump starts.
        WebCookieHelper.setCookies(context, finalUrl);
        jumpProtocol.jumpTo(context);
    }

    /**
     * 上报点击某一项的计数
     *
     * @param clickName 点击项名称
     */
    private static void reportItemClick(Context context, String clickName) {
        // Sends two events: one identifying the user as role, peer id and phone, and one naming
        // the clicked item prefixed by the role. Both are skipped when login info or the current
        // role is missing.
        Debugger.d(TAG, "statisticalClickCount click name:" + clickName);
        ContactUser loginInfo = IMLoginManager.getInstance().getLoginInfo();
        if (loginInfo == null) {
            Debugger.d(TAG, "statisticalClickCount entity is null");
            return;
        }

        String phone = loginInfo.getPhone();
        // The peer id comes from the login manager rather than from loginInfo.
        long peerId = IMLoginManager.getInstance().getPeerId();

        RoleInfo roleInfo = loginInfo.getCurRole();
        if (roleInfo == null) {
            Debugger.d(TAG, "statisticalClickCount role is null");
            return;
        }

        String role = roleInfo.roleName;
        // For example, roleName teacher, peerId 42 and phone 555 give teacher_42_555.
        String userValue = StringUtils.concat(role, "_", String.valueOf(peerId), "_", phone);
        Debugger.d(TAG, "statisticalClickCount userValue:" + userValue);
        Map<String, String> map = new HashMap<>();
        map.put("Leke_find_specific_user", userValue);
        StatisticsUtils.reportEventWithParams(context, "Leke_find_function_use", map);

        // The item name is prefixed only with the role, for example teacher_Homework.
        String strValue = StringUtils.concat(role, "_", clickName);
        Debugger.d(TAG, "statisticalClickCount strValue:" + strValue);
        Map<String, String> map1 = new HashMap<>();
        map1.put("click_item_name", strValue);
        StatisticsUtils.reportEventWithParams(context, "Leke_find_item_click", map1);
    }

    /**
     * Row for type 5 showing four homework counts, each formatted by a FindHomeworkEntity span
     * builder; a click on the container opens the homework detail link.
     */
    private static class HomeworkViewHolder extends RecyclerView.ViewHolder {
        private TextView todoFinishView;
        private TextView todayFinishView;
        private TextView todoCorrectView;
        private TextView todayCorrectView;
        private RelativeLayout container;

        private HomeworkViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.rl_homework_list);
            todoFinishView = (TextView) itemView.findViewById(R.id.tv_todo_finish);
            todayFinishView = (TextView) itemView.findViewById(R.id.tv_today_finish);
            todoCorrectView = (TextView) itemView.findViewById(R.id.tv_todo_correct);
            todayCorrectView = (TextView) itemView.findViewById(R.id.tv_today_correct);
        }

        /**
         * With no homework data all four counts show 0 and the container listener is removed. This
         * matters because a recycled holder may still carry the listener from an earlier bind.
         */
        private void bind(final Context context, FindHomeworkEntity entity) {
            final FindHomework findHomework = entity.getHomework();
            if (findHomework == null) {
                itemView.setEnabled(false);
                container.setOnClickListener(null);
                todoFinishView.setText(FindHomeworkEntity.buildTodoFinishSpan(0));
                todayFinishView.setText(FindHomeworkEntity.buildTodayFinishSpan(0));
                todoCorrectView.setText(FindHomeworkEntity.buildTodoCorrectSpan(0));
                todayCorrectView.setText(FindHomeworkEntity.buildTodayCorrectSpan(0));
            } else {
                itemView.setEnabled(true);
                todoFinishView.setText(FindHomeworkEntity.buildTodoFinishSpan(findHomework.getTodoFinishCount()));
                todayFinishView.setText(FindHomeworkEntity.buildTodayFinishSpan(findHomework.getTodayFinishCount()));
                todoCorrectView.setText(FindHomeworkEntity.buildTodoCorrectSpan(findHomework.getTodoCorrectCount()));
                todayCorrectView.setText(FindHomeworkEntity.buildTodayCorrectSpan(findHomework.getTodayCorrectCount()));
                container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener captures the findHomework from this bind; a later bind on
                        // the same holder installs a new listener.
                        openLink(context, findHomework.getDetailHref());
                        // The reported item name is a string resource, so it follows the device
                        // language.
                        reportItemClick(context, context.getString(R.string.find_learn_task_main));
                    }
                });
            }
        }
    }

    /**
     * Row for type 6 showing the awarded and deducted counts, given a plus or minus sign by
     * FindFlowerEntity.
     */
    private static class FlowerViewHolder extends RecyclerView.ViewHolder {
        private TextView deductionView;
        private TextView awardView;
        private RelativeLayout container;

        private FlowerViewHolder(View itemView) {
            super(itemView);

            deductionView = (TextView) itemView.findViewById(R.id.tv_deduction_count);
            awardView = (TextView) itemView.findViewById(R.id.tv_award_count);
            container = (RelativeLayout) itemView.findViewById(R.id.ll_flower);
        }

        private void bind(final Context context, FindFlowerEntity entity) {
            final FindFlower findFlower = entity.getFlower();
            // Missing flower data shows zero for both counts and drops the container listener, as
            // in the homework row.
            if (findFlower == null) {
                itemView.setEnabled(false);
                container.setOnClickListener(null);
                awardView.setText(FindFlowerEntity.formatWithPlus(0));
                deductionView.setText(FindFlowerEntity.formatWithMinus(0));
            } else {
                itemView.setEnabled(true);
                awardView.setText(FindFlowerEntity.formatWithPlus(findFlower.getRewardFlower()));
                deductionView.setText(FindFlowerEntity.formatWithMinus(findFlower.getDeductFlower()));
                container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openLink(context, findFlower.getDetailHref());
                        reportItemClick(context, context.getString(R.string.find_reward_main));
                    }
                });
            }
        }
    }

    /**
     * Row for type 7 with one student block and three teacher blocks. A block gets a click
     * listener only when its part of the entity is present, and this row sends no statistics
     * events.
     */
    private static class EduDynamicViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout studentClassLayout;
        private LinearLayout teacherClassLayout;
        private LinearLayout teacherLessonLayout;
        private LinearLayout teacherHomeworkLayout;
        private TextView teacherClassUndoView;
        private TextView teacherClassTodoView;
        private TextView teacherClassDoingView;
        private TextView teacherClassDoneView;
        private TextView teacherLessonUndoView;
        private TextView teacherLessonDoneView;
        private TextView teacherHomeworkTodoView;
        private TextView teacherHomeworkDoneView;
        private TextView teacherHomeworkDoingView;
        private TextView studentClassAbsenceView;
        private TextView studentClassLateView;
        private TextView studentClassLeftView;

        private EduDynamicViewHolder(View itemView) {
            super(itemView);
            studentClassLayout = (LinearLayout) itemView.findViewById(R.id.ll_study_student_class);
            teacherClassLayout = (LinearLayout) itemView.findViewById(R.id.ll_study_teacher_class);
            teacherLessonLayout = (LinearLayout) itemView.findViewById(R.id.ll_study_teacher_lesson);
            teacherHomeworkLayout = (LinearLayout) itemView.findViewById(R.id.ll_study_teacher_homework);
            teacherClassUndoView = (TextView) itemView.findViewById(R.id.tv_teacher_class_undo_count);
            teacherClassTodoView = (TextView) itemView.findViewById(R.id.tv_teacher_class_todo_count);
            teacherClassDoingView = (TextView) itemView.findViewById(R.id.tv_teacher_class_doing_count);
            teacherClassDoneView = (TextView) itemView.findViewById(R.id.tv_teacher_class_done_count);
            teacherLessonUndoView = (TextView) itemView.findViewById(R.id.tv_teacher_lesson_undo_count);
            teacherLessonDoneView = (TextView) itemView.findViewById(R.id.tv_teacher_lesson_done_count);
            teacherHomeworkTodoView = (TextView) itemView.findViewById(R.id.tv_teacher_homework_todo_count);
            teacherHomeworkDoneView = (TextView) itemView.findViewById(R.id.tv_teacher_homework_done_count);
            teacherHomeworkDoingView = (TextView) itemView.findViewById(R.id.tv_teacher_homework_doing_count);
            studentClassAbsenceView = (TextView) itemView.findViewById(R.id.tv_student_class_absence_count);
            studentClassLateView = (TextView) itemView.findViewById(R.id.tv_student_class_late_count);
            studentClassLeftView = (TextView) itemView.findViewById(R.id.tv_student_class_left_count);
        }

        /**
         * Every count starts at 0 and is overwritten only from the parts present, so a missing
         * part, or a null entity, shows zeros. All texts are set after the branches, so every view
         * is refreshed on each bind.
         */
        private void bind(final Context context, FindEduDynamicEntity entity) {
            int studentClassLateCount = 0;
            int studentClassAbsenceCount = 0;
            int studentClassLeftCount = 0;
            int teacherClassUndoCount = 0;
            int teacherClassTodoCount = 0;
            int teacherClassDoingCount = 0;
            int teacherClassDoneCount = 0;
            int teacherLessonDoneCount = 0;
            int teacherLessonUndoCount = 0;
            int teacherHomeworkUndoCount = 0;
            int teacherHomeworkDoneCount = 0;
            int teacherHomeworkDoingCount = 0;

            if (entity == null) {
                itemView.setEnabled(false);
            } else {
                itemView.setEnabled(true);
                final FindEduStudentDynamic.StudentLesson studentLesson = entity.getStudentLesson();
                if (studentLesson != null) {
                    studentClassLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openLink(context, studentLesson.getDetailHref());
                        }
                    });
                    // The early-out count feeds the left view below.
                    studentClassLateCount = studentLesson.getLateCount();
                    studentClassAbsenceCount = studentLesson.getAbsenceCount();
                    studentClassLeftCount = studentLesson.getEarlyOutCount();
                }
                final FindEduTeacherDynamic.TeacherLesson teacherLesson = entity.getTeacherLesson();
                if (teacherLesson != null) {
                    teacherClassLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openLink(context, teacherLesson.getDetailHref());
                        }
                    });
                    // The getters and the local names do not pair up one to one; the setText calls
                    // further down decide which view each value reaches.
                    teacherClassUndoCount = teacherLesson.getAwaitingCount();
                    teacherClassTodoCount = teacherLesson.getEndCount();
                    teacherClassDoingCount = teacherLesson.getNotAttendCount();
                    teacherClassDoneCount = teacherLesson.getOnCount();
                }
                final FindEduTeacherDynamic.TeacherPrepareLesson teacherPrepareLesson = entity.getTeacherPrepareLesson();
                if (teacherPrepareLesson != null) {
                    teacherLessonLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openLink(context, teacherPrepareLesson.getDetailHref());
                        }
                    });
                    // The prepared count goes to the lesson done view, and the not-prepared count
                    // to the lesson undo view.
                    teacherLessonDoneCount = teacherPrepareLesson.getPrepareCount();
                    teacherLessonUndoCount = teacherPrepareLesson.getNotPrepareCount();
                }
                final FindEduTeacherDynamic.TeacherHomework teacherHomework = entity.getTeacherHomework();
                if (teacherHomework != null) {
                    teacherHomeworkLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openLink(context, teacherHomework.getDetailHref());
                        }
                    });
                    teacherHomeworkUndoCount = teacherHomework.getUnCorrectCount();
                    teacherHomeworkDoneCount = teacherHomework.getCorrectCount();
                    teacherHomeworkDoingCount = teacherHomework.getAssignCount();
                }
            }
            studentClassLateView.setText(formatCount(studentClassLateCount));
            studentClassLeftView.setText(formatCount(studentClassLeftCount));
            studentClassAbsenceView.setText(formatCount(studentClassAbsenceCount));

            teacherClassUndoView.setText(formatCount(teacherClassDoingCount));
            teacherClassTodoView.setText(formatCount(teacherClassUndoCount));
            teacherClassDoingView.setText(formatCount(teacherClassDoneCount));
            teacherClassDoneView.setText(formatCount(teacherClassTodoCount));

            teacherLessonDoneView.setText(formatCount(teacherLessonDoneCount));
            teacherLessonUndoView.setText(formatCount(teacherLessonUndoCount));

            teacherHomeworkTodoView.setText(formatCount(teacherHomeworkDoingCount));
            teacherHomeworkDoneView.setText(formatCount(teacherHomeworkDoneCount));
            teacherHomeworkDoingView.setText(formatCount(teacherHomeworkUndoCount));
        }

        /**
         * Caps the display at 999: 1234 gives 999+, while 999 and any smaller value, negatives
         * included, print as the plain number.
         */
        private String formatCount(int teacherClassDoingCount) {
            StringBuilder builder = new StringBuilder();
            if (teacherClassDoingCount > 999) {
                builder.append("999").append("+");
            } else {
                builder.append(teacherClassDoingCount);
            }
            return builder.toString();
        }
    }

    /**
     * Row for type 4 holding two ViewStubs, one for a single static banner and one for a cycling
     * banner. Only the stub in use is inflated and shown.
     */
    private static class BannerViewHolder extends RecyclerView.ViewHolder {
        private ViewStub loopStub, notLoopStub;

        private BannerViewHolder(View itemView) {
            super(itemView);
            loopStub = (ViewStub) itemView.findViewById(R.id.vs_loop_find_banner);
            notLoopStub = (ViewStub) itemView.findViewById(R.id.vs_not_loop_find_banner);
        }

        private FindBannerView bindBanners(final Context context, FindBannerEntity entity) {
            final List<FindBanner> banners = entity.getBanners();
            FindBannerView bannerView = null;
            // With no banners nothing is inflated; the row is only disabled and the method returns
            // null.
            if (banners != null && !banners.isEmpty()) {
                if (banners.size() == 1) { // 不轮播
                    loopStub.setVisibility(View.GONE);
                    notLoopStub.setVisibility(View.VISIBLE);
                    // A ViewStub can inflate only once and then leaves the layout. A recycled
                    // holder therefore looks the banner up by its inflated id first and inflates
                    // only on its first bind.
                    bannerView = (FindBannerView) itemView.findViewById(R.id.inflate_vs_not_loop_find_banner);
                    if (bannerView == null) {
                        bannerView = (FindBannerView) notLoopStub.inflate();
                    }
                    bannerView.setNotLoopFindBanner(banners);
                    bannerView.setListener(new FindBannerView.OnBannerClickListener() {
                        @Override
                        public void onBannerClick(FindBanner findBanner) {
                            openLink(context, findBanner.getLinkUrl());
                        }
                    });
                    // Null is returned for the static banner, so bannerRef is left alone and pause
                    // and resume apply only to a cycling banner.
                    bannerView = null;
                } else {
                    // Two or more banners cycle. The other stub is hidden so that only one banner
                    // shows when a holder switches between the two cases.
                    notLoopStub.setVisibility(View.GONE);
                    loopStub.setVisibility(View.VISIBLE);
                    bannerView = (FindBannerView) itemView.findViewById(R.id.inflate_vs_loop_find);
                    if (bannerView == null) {
                        bannerView = (FindBannerView) loopStub.inflate();
                    }
                    bannerView.setLoopFindBanner(banners);
                    bannerView.setListener(new FindBannerView.OnBannerClickListener() {
                        @Override
                        public void onBannerClick(FindBanner findBanner) {
                            openLink(context, findBanner.getLinkUrl());
                        }
                    });
                }
            } else {
                itemView.setEnabled(false);
            }

            return bannerView;
        }
    }

    /**
     * Row for type 2 with a title, an arrow shown when the entry is enabled, and a help button
     * shown when it is flagged.
     */
    private static class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView arrowView;
        private RelativeLayout helpView;

        private TitleViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            arrowView = (TextView) itemView.findViewById(R.id.tv_arrow);
            helpView = (RelativeLayout) itemView.findViewById(R.id.rl_help);
        }

        /**
         * Enabled entries open entity.getContent as a link. Disabled entries hide the arrow and
         * disable the row without removing a listener set by an earlier bind.
         */
        private void bind(final Context context, final FindDetailEntity entity) {
            titleView.setText(entity.getName());
            if (entity.isEnabled()) {
                arrowView.setVisibility(View.VISIBLE);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openLink(context, entity.getContent());
                        // The statistics name joins the tab label, the entry name and the detail
                        // label with underscores, giving A_B_C for tab A, entry B and label C.
                        String strValue = StringUtils.concat(context.getString(R.string.main_find_tab), "_", entity.getName(),
                                "_", context.getString(R.string.find_look_up_detail));
                        reportItemClick(context, strValue);
                    }
                });
                itemView.setEnabled(true);
            } else {
                arrowView.setVisibility(View.GONE);
                itemView.setEnabled(false);
            }

            if (entity.isFlagged()) {
                helpView.setVisibility(View.VISIBLE);
                helpView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new popup is built on every click and anchored to the tapped help
                        // view.
                        StudyTipsPopup tipsPopup = new StudyTipsPopup(context);
                        tipsPopup.showAt(v);
                    }
                });
            } else {
                helpView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Row for type 3 showing one sub-label's name and icon. A click on the row opens the label's
     * url and reports its base name.
     */
    private static class LabelViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private SimpleDraweeView iconView;

        private LabelViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            iconView = (SimpleDraweeView) itemView.findViewById(R.id.sdv);
        }

        private void bind(final Context context, FindLabelEntity entity) {
            final FindSubLabel subLabel = entity.getSubLabel();
            if (subLabel != null) {
                nameView.setVisibility(View.VISIBLE);
                nameView.setText(subLabel.getBaseName());
                iconView.setVisibility(View.VISIBLE);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openLink(context, subLabel.getUrl());
                        String clickName = subLabel.getBaseName();
                        reportItemClick(context, clickName);
                    }
                });
                itemView.setEnabled(true);
                // Loads the icon through FrescoUtils, passing R.drawable.ic_find_grid_error as the
                // fallback image.
                FrescoUtils.setImageSimple(context, iconView, subLabel.getIcon(), R.drawable.ic_find_grid_error);
            } else {
                // Without a sub-label the name and icon are hidden and the row is disabled.
                nameView.setVisibility(View.GONE);
                iconView.setVisibility(View.GONE);
                itemView.setEnabled(false);
            }
        }
    }

    /**
     * Row for type 1; it has nothing to bind, so onBindViewHolder has no case for it.
     */
    private static class LineViewHolder extends RecyclerView.ViewHolder {
        private LineViewHolder(View itemView) {
            super(itemView);
        }
    }
}
