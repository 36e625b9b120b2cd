/*
 * Lets a class manager add or edit a chat time-limit rule, made of a start time, an end time and
 * the classes it covers. onCreate reads the arguments to pick add or edit mode, and onViewCreated
 * binds the views and then runs loadData to fill the class grid, the times and the time pickers.
 * The confirm menu item runs saveRule. It checks that classes are chosen and that the range does
 * not clash with other rules in the host activity's chatRules, then posts to the web API.
 * onSuccess writes the saved rule back into chatRules and leaves the screen.
 */
package com.fenvilin.letalk.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.a.o;
import com.fenvilin.letalk.DB.manager.DBManager;
import com.fenvilin.letalk.DB.entity.UserClass;
import com.fenvilin.letalk.DB.entity.UserDetail;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.databinding.FragmentDataBinding;
import com.fenvilin.letalk.http.HttpClient;
import com.fenvilin.letalk.http.HttpResponse;
import com.fenvilin.letalk.http.JsonUtils;
import com.fenvilin.letalk.http.entity.ChatRule;
import com.fenvilin.letalk.http.entity.LimitClassEntity;
import com.fenvilin.letalk.imservice.IMServiceManager;
import com.fenvilin.letalk.imservice.manager.AccountSession;
import com.fenvilin.letalk.imservice.manager.UserInfoManager;
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.ui.activity.ClassManagementActivity;
import com.fenvilin.letalk.ui.widget.NoScrollGridView;
import com.fenvilin.letalk.ui.widget.TimeWheelBottomPopWindow;
import com.fenvilin.letalk.utils.DateUtil;
import com.fenvilin.letalk.utils.TimeUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LimitTimeSettingFragment extends BaseDataBindingFragment<FragmentDataBinding> implements HttpClient.ResponseListener{


    /**设置班级限制时会班级名集合*/
    private View classLayout;
    /**限制的班级名*/
    private NoScrollGridView classGrid;
    /**加载提示*/
    private FrameLayout progressLayout;
    /**设置限制时间*/
    TimeWheelBottomPopWindow startPicker;
    /**
     * Each picker is built in loadData with the TextView it belongs to, and saveRule reads the
     * chosen times back from those TextViews.
     */
    TimeWheelBottomPopWindow endPicker;
    /**开始时间*/
    private View startTimeLayout;
    /**结束时间*/
    private View endTimeLayout;
    /**限制开始时间*/
    private TextView startTimeText;
    /**限制结束时间*/
    private TextView endTimeText;


    /**班级管理页面*/
    private ClassManagementActivity activity;
    /**
     * Taken in onCreate; when it is null the fragment backs out and loadData is skipped.
     */
    private IMService imService;
    /**是否添加*/
    private boolean isAdd = false;
    /**编辑规则时传入的聊天限制规则*/
    private ChatRule chatRule;
    /**
     * Classes the rule will cover, shared by onCreate (edit mode seeds it from the rule), loadData
     * (a single managed class is added when adding), the grid's click handler and saveRule, which
     * sends it as classList.
     */
    private List<LimitClassEntity> selectedClasses = new ArrayList<>();


    private void initTitle() {
        setTitle(getResources().getString(R.string.limit_time_setting));
    }

    /**
     * 当前时间段是否和已存在的规则有重叠情况
     * */
    private boolean isTimeConflict(String startTime,String endTime,List<LimitClassEntity> oriClassList){
        // Returns true at the first stored rule that clashes in both time and classes; a clash in
        // only one of them is allowed.
        boolean hasConlict = false;
        int[] timeRange = parseTimeRange(startTime,endTime);
        /**新加规则与已经存在的规则进行比较*/
        for(ChatRule r:activity.chatRules){
            /**不和编辑原来的进行比较*/
            if(isAdd || r.ruleId!=chatRule.ruleId){
                /**没有班级交叉 不存在重复*/
               if(isTimeOverlap(timeRange,r)&&isClassOverlap(oriClassList,r)){
                  hasConlict = true;
                  break;
              }
            }
        }
        return hasConlict;
    }

    /**
     * Lists overlap when they share any class or one contains the whole other. An empty list is
     * contained in any list, so it overlaps everything. Matching
     * relies on LimitClassEntity.equals.
     */
    private boolean isClassOverlap(List<LimitClassEntity> oriClassList,ChatRule rule){
        return oriClassList.containsAll(rule.classList)||rule.classList.containsAll(oriClassList)
                ||!Collections.disjoint(oriClassList,rule.classList);
    }

    /**
     * timeRange holds the parsed new start and end; a range whose end is not after its start is
     * handled as crossing midnight, as the branch comments say.
     */
    private boolean isTimeOverlap(int[] timeRange,ChatRule r){
        int[] rangeOfR = parseTimeRange(r.start,r.end);
       // Worked case with parsed values: new {600,720}, stored {660,780}; 600>=660 fails but
       // 720>660 holds, and 600<780 holds, so they overlap.
       if(timeRange[1] > timeRange[0]){
            if(rangeOfR[1] > rangeOfR[0]){
                /** 两个时都没有跨天 比较两个时刻是否重叠*/
                return (timeRange[0] >= rangeOfR[0] || timeRange[1] > rangeOfR[0]) && (timeRange[0] < rangeOfR[1] || timeRange[1] <= rangeOfR[1]);
            }else{
                /**当前正常时间，已存在规则跨0点 比较两个时刻是否重叠*/
                return timeRange[0] < rangeOfR[1] || timeRange[1] > rangeOfR[0];
            }
        }else{
            // An equal start and end lands here, and against a stored non-crossing rule
            // timeRange[1]>=timeRange[0] is then true, so it always counts as overlapping.
            if(rangeOfR[1] > rangeOfR[0]){
                /**当前时间跨0点，已存在正常 */
                return timeRange[1] >= timeRange[0] || timeRange[0] < rangeOfR[1] || timeRange[1] > rangeOfR[0];
            }else{
                /**两个都是跨0点的*/
                return true;
            }
        }
    }

    /**
     * Both ends go through TimeUtil.parseTime, so stored rules and new input are compared on the
     * same scale.
     */
    private int[] parseTimeRange(String startTime,String endTime){
        return new int[]{TimeUtil.parseTime(startTime),TimeUtil.parseTime(endTime)};
    }

    /**
     * Must run before loadData, which uses every field set here.
     */
    private void bindViews() {
        classLayout = binding.getRoot().findViewById(R.id.ll_class);
        classGrid = (NoScrollGridView)binding.getRoot().findViewById(R.id.gv_class);
        progressLayout = (FrameLayout)binding.getRoot().findViewById(R.id.fl_progress);
        startTimeLayout = binding.getRoot().findViewById(R.id.ll_start_time);
        endTimeLayout = binding.getRoot().findViewById(R.id.ll_end_time);
        startTimeText = (TextView)binding.getRoot().findViewById(R.id.tv_start_time);
        endTimeText = (TextView)binding.getRoot().findViewById(R.id.tv_end_time);
    }


    private void loadData() {
        UserDetail currentUser = imService.getUserManager().getUserDetail(imService.getLoginManager().getLoginId());
        // Without the user detail nothing else is set up: the grid, times and picker click
        // listeners stay unset until the screen is opened again after the requested detail
        // arrives.
        if(currentUser==null){
            Toast.makeText(getActivity(),R.string.data_init,Toast.LENGTH_LONG).show();
            UserInfoManager.getInstance().requestUserDetail(AccountSession.getInstance().getLoginId());
        }else{
            List<LimitClassEntity> adapterClassList = new ArrayList<>();
            for(UserClass cls:currentUser.managerClassList){
                adapterClassList.add(new LimitClassEntity(cls.id,cls.name));
            }
            // With exactly one managed class there is nothing to choose, so the grid is hidden;
            // when adding, that class is preselected, while in edit mode selectedClasses already
            // holds the rule's classes.
            if(adapterClassList.size()==1){
                if(isAdd){
                    selectedClasses.addAll(adapterClassList);
                }
                classLayout.setVisibility(View.GONE);
            }else{
                // Any other count, including zero, shows the grid; with zero classes nothing can
                // be selected and saveRule will refuse to save.
                LimitClassAdapter adapter = new LimitClassAdapter(adapterClassList);
                classGrid.setAdapter(adapter);
                classLayout.setVisibility(View.VISIBLE);
            }
            //查看规则时 规则信息
            if(isAdd||(chatRule==null)){
                // New rules default to the current time as start and "00:00" as end.
                String currentTime = DateUtil.format(DBManager.getInstance().getCurrentDate().getTime(),"HH:mm");
                startTimeText.setText(currentTime);
                endTimeText.setText("00:00");
            }else{
                startTimeText.setText(chatRule.start);
                endTimeText.setText(chatRule.end);
            }
            startPicker = new TimeWheelBottomPopWindow(getActivity(),startTimeText);
            endPicker = new TimeWheelBottomPopWindow(getActivity(),endTimeText);
            startPicker.setAnimationStyle(R.style.Animation_PopupWindow_Time);
            endPicker.setAnimationStyle(R.style.Animation_PopupWindow_Time);
            // Listeners are attached only after the pickers exist, since each click shows its
            // picker anchored at the bottom centre.
            startTimeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startPicker.showAtLocation(startTimeLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            });

            endTimeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    endPicker.showAtLocation(endTimeLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            });
        }
    }

    /**
     * 保存规则
     * */
    private void saveRule(){
        boolean validTime = true;
        // An empty selection stops the save with a prompt.
        if(selectedClasses!=null&&selectedClasses.size()==0){
            Toast.makeText(activity,"请选择班级",Toast.LENGTH_SHORT).show();
        }else{
            String startTime = startTimeText.getText().toString().trim();
            String endTime = endTimeText.getText().toString().trim();
            // Conflict is checked against the trimmed texts shown on screen.
            if(isTimeConflict(startTime,endTime,selectedClasses)){
                Toast.makeText(activity,"你选择的班级、时段与已有的限定时段有重复，请重新设置",Toast.LENGTH_SHORT).show();
                validTime = false;
            }
            if(validTime){
                // Without a running service the host activity is closed instead of sending.
                if(IMServiceManager.getInstance()==null||IMServiceManager.getInstance().getService()==null){
                    getActivity().finish();
                }else{
                    String weburl = DBManager.getInstance().getConfig(DBManager.ConfigKey.WEBURL);
                    String token = IMServiceManager.getInstance().getService().getLoginManager().getToken();
                    long operator = IMServiceManager.getInstance().getService().getLoginManager().getLoginId();
                    // Missing web URL or token also closes the activity without a request.
                    if(!TextUtils.isEmpty(weburl)&&!TextUtils.isEmpty(token)){
                        showProgress();
                        if(isAdd){
                            // New rules carry id 0 in request.data until onSuccess replaces it
                            // with the id the server returns.
                            ChatRule rule = new ChatRule(0L,startTime,endTime,selectedClasses);
                            Map<String,Object> data = new HashMap<>();
                            data.put("start",startTime);
                            data.put("end",endTime);
                            // The request body holds start, end, classList and createdBy; the edit
                            // branch sends ruleId and modifiedBy instead of createdBy.
                            data.put("classList",selectedClasses);
                            data.put("createdBy",operator);
                            HttpClient.HttpRequest request = new HttpClient.HttpRequest();
                            request.data=rule;
                            request.requestId=REQUEST_ADD_RULE;
                            try {
                                // The fragment is the listener, so the reply arrives in onSuccess
                                // or onFailure, told apart by requestId.
                                HttpClient.getInstance().sendRequest(weburl,token,"user","addClassChatRule",JsonUtils.toJson(data),request,this);
                             } catch (UnsupportedEncodingException e) {
                            }
                        }else{
                            // The edited rule keeps the original ruleId so onSuccess can swap it
                            // in for the old entry.
                            ChatRule rule = new ChatRule(chatRule.ruleId,startTime,endTime,selectedClasses);
                            Map<String,Object> data = new HashMap<>();
                            data.put("ruleId",chatRule.ruleId);
                            data.put("start",startTime);
                            data.put("end",endTime);
                            data.put("classList",selectedClasses);
                            data.put("modifiedBy",operator);
                            HttpClient.HttpRequest request = new HttpClient.HttpRequest();
                            request.requestId=REQUEST_EDIT_RULE;
                            request.data=rule;
                            try {
                                HttpClient.getInstance().sendRequest(weburl,token,"user","updateClassChatRule",JsonUtils.toJson(data),request,this);
                             } catch (UnsupportedEncodingException e) {
                            }
                        }
                    }else{
                        activity.finish();
                    }
                }
            }
        }
    }

    private void showProgress(){
        progressLayout.setVisibility(View.VISIBLE);
    }

    private void hideProgress(){
        progressLayout.setVisibility(View.GONE);
    }


    @Override
    public void onSuccess(HttpClient.HttpRequest request, HttpResponse response) {
        // Progress is hidden first on every reply so the overlay never outlives the request.
        hideProgress();
        if(request.requestId==REQUEST_ADD_RULE){
            o resData = response.data;
            if(resData.a("ruleId")){
                long ruleId = resData.b("ruleId").f();
                // The ChatRule built in saveRule comes back through request.data, gets the id read
                // from the response and is added to the activity's list, so later conflict checks
                // include it.
                ChatRule rule = (ChatRule) request.data;
                rule.setRuleId(ruleId);
                activity.chatRules.add(rule);
            }
            Toast.makeText(activity,"添加限制时间成功",Toast.LENGTH_SHORT).show();
        }else if(request.requestId == REQUEST_EDIT_RULE){
            // The old rule is removed and the edited copy added; removal matches through
            // ChatRule.equals.
            activity.chatRules.remove(chatRule);
            activity.chatRules.add((ChatRule)request.data);
            Toast.makeText(activity,"修改限制时间成功",Toast.LENGTH_SHORT).show();
        }
        // Both branches leave the screen after updating the list; other request ids just go back.
        activity.onBackPressed();
    }

    @Override
    public void onFailure(HttpClient.HttpRequest request, String errorInfo) {
        hideProgress();
        // The screen stays open with the user's input so the save can be tried again.
        Toast.makeText(activity,"设置限制时间失败",Toast.LENGTH_SHORT).show();
    }

    /**
     * Tags placed in HttpRequest.requestId so onSuccess can tell an add reply from an edit reply.
     */
    private static final int REQUEST_ADD_RULE = 17;
    private static final int REQUEST_EDIT_RULE = 18;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_limit_time_setting;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // activity stays null under any other host, while isTimeConflict, saveRule and onSuccess
        // all use it.
        if (context instanceof ClassManagementActivity) {
            activity = (ClassManagementActivity)context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imService = IMServiceManager.getInstance().getService();
        if(imService==null){
            getActivity().onBackPressed();
        }else{
            Bundle bundle = getArguments();
            // IS_ADD is optional; when absent the fragment is in edit mode.
            if(bundle.containsKey("IS_ADD")){
                isAdd = bundle.getBoolean("IS_ADD");
            }
            // In edit mode the rule's classes seed selectedClasses, so the grid shows them
            // selected and saving keeps them unless changed.
            if(!isAdd&&bundle.containsKey("DATA")){
                chatRule = bundle.getParcelable("DATA");
                selectedClasses.addAll(chatRule.classList);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first replaces whatever menu the host inflated with only the confirm item.
        menu.clear();
        inflater.inflate(R.menu.menu_confirm, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==R.id.menu_confirm){
            saveRule();
            return true;
        }else{
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitle();
        bindViews();
        if(imService!=null){
            loadData();
        }
    }

    /**
     * Grid adapter that shows each managed class and toggles it in the fragment's selectedClasses
     * when tapped.
     */
    public class LimitClassAdapter extends BaseAdapter{

        public LimitClassAdapter(List<LimitClassEntity> classs){
            this.classes = classs;
        }

        private List<LimitClassEntity> classes = null;
        @Override
        public int getCount() {
            return classes==null?0:classes.size();
        }

        @Override
        public Object getItem(int position) {
            return classes.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids because the list is fixed once loadData builds it.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Reuses recycled views through a ViewHolder stored as the view's tag, inflating only
            // when none is given.
            if(convertView==null){
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_limit_class,null);
                holder = new ViewHolder();
                holder.nameView = (TextView)convertView.findViewById(R.id.tv_class_name);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            LimitClassEntity classInfo = (LimitClassEntity)getItem(position);
            // The entity is tagged on the name view so the click handler gets the class that is
            // currently bound, which stays correct after the view is recycled for another
            // position.
            holder.nameView.setTag(classInfo);
            holder.nameView.setText(classInfo.name);
            // Selection is matched through LimitClassEntity.equals, since the grid's entities are
            // new objects built in loadData, not the ones taken from an edited rule.
            if(selectedClasses.contains(classInfo)){
                holder.nameView.setSelected(true);
            }else{
                holder.nameView.setSelected(false);
            }
            holder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping flips membership in selectedClasses, then the selected state is set
                    // from the list, so the look always follows the list.
                    LimitClassEntity entity = (LimitClassEntity)v.getTag();
                    if(selectedClasses.contains(entity)){
                        selectedClasses.remove(entity);
                    }else{
                        selectedClasses.add(entity);
                    }

                    TextView nameView = (TextView)v;
                    if(selectedClasses.contains(entity)){
                        nameView.setSelected(true);
                    }else{
                        nameView.setSelected(false);
                    }
                }
            });
            return convertView;
        }

        private class ViewHolder{
            TextView nameView;

        }
    }

}
