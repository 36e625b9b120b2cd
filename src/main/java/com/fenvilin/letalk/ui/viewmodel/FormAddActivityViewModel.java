/*
 * Builds an approval form screen at runtime from a list of widget descriptions, checks and
 * collects what the user enters, and sends it with a list of approval steps. The constructor
 * decides where the template comes from. renderWidgets then inflates one row per widget into
 * addLine and records each row's input views by widget position in inputViews, with its row view
 * and label in maps keyed by widget id. Dialogs and child activities write their results back into
 * those rows; handleActivityResult routes returns by request code and by the pending fields set
 * before launch. submit uploads newly added photos first when there are any, and onImagesUploaded
 * resumes with submitForm, which runs validateForm and collectValue to fill widget values and up
 * to three drafts before calling the repository.
 */
package com.fenvilin.letalk.ui.viewmodel;

import android.app.Activity;
import android.arch.lifecycle.ViewModel;
import android.content.Context;
import android.content.Intent;
import android.databinding.ObservableField;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Parcel;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.view.TimePickerView;
import com.meltavel.cordova.plugin.letalk.entity.ChoiceEntity;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.binding.MenuActivityBinding;
import com.fenvilin.letalk.chat.OaFormRepository;
import com.fenvilin.letalk.datebase.cache.LoginPrefs;
import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.http.entity.contact.UserDetail;
import com.fenvilin.letalk.http.entity.oa.UserDeptInfo;
import com.fenvilin.letalk.http.entity.oa.form.ApprovalStep;
import com.fenvilin.letalk.http.entity.oa.form.ApprovalUser;
import com.fenvilin.letalk.http.entity.oa.form.FormDraft;
import com.fenvilin.letalk.http.entity.oa.form.FormItemResponse;
import com.fenvilin.letalk.http.entity.oa.form.FormOption;
import com.fenvilin.letalk.http.entity.oa.form.WidgetInfo;
import com.fenvilin.letalk.http.rsp.attendance.FormTemplateResponse;
import com.fenvilin.letalk.imservice.entity.ImageMessage;
import com.fenvilin.letalk.imservice.event.FormEvent;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.imservice.service.UpLoadImageService;
import com.fenvilin.letalk.media.CameraCaptureHelper;
import com.fenvilin.letalk.media.MediaObtainPolicy;
import com.fenvilin.letalk.ui.activity.oa.sign.OaShowPictureActivity;
import com.fenvilin.letalk.ui.activity.org.OrgContactActivity;
import com.fenvilin.letalk.ui.adapter.forms.PersonNodeAdapter;
import com.fenvilin.letalk.ui.adapter.oasign.PhotoPickerAdapter;
import com.fenvilin.letalk.ui.entity.media.Photo;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.ui.widget.callback.DatePickListener;
import com.fenvilin.letalk.ui.widget.dialog.SelectListDialog;
import com.fenvilin.letalk.ui.widget.recymanager.FullyLinearLayoutManager;
import com.fenvilin.letalk.utils.ChineseNumberFormatter;
import com.fenvilin.letalk.utils.DateHelper;
import com.fenvilin.letalk.utils.TimeFormatUtils;
import com.fenvilin.libs.utils.DensityUtils;
import com.fenvilin.libs.view.ToastUtils;
import com.fenvilin.player.strongclasslib.utils.JsonUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the PersonNodeAdapter's action listener, so removing, clearing or picking people on an
 * approval step row calls back into onRemoveNode, onClearPerson and onPickPerson here. Each of
 * these edits approvalSteps and hands the list back to the adapter.
 */
public class FormAddActivityViewModel extends ViewModel implements PersonNodeAdapter.PersonActionListener {
    private Activity activity;
    private MenuActivityBinding binding;

    /*组织id*/
    private String orgId;
    // 表单id
    private String templateId;
    /**
     * Read from the launching intent. Together with orgId, templateId and dptId it decides whether
     * the template is fetched by id, and it is sent as the user id when a new form is added.
     */
    private String lekeUserId;
    //部门id
    private String dptId;
    /**
     * Set only from the cached template in the constructor. A non-empty value makes submitForm
     * update an existing form instead of adding a new one.
     */
    private String formName;
    // 上部分表单控件集合
    private List<WidgetInfo> widgets;
    // 单选框的选项对
    private HashMap<String, List<FormOption>> singleOptions = new HashMap<>();
    // 多选框的选项对
    private HashMap<String, List<FormOption>> multiOptions = new HashMap<>();
    // 控件id 对控件view
    private HashMap<String, View> widgetViews = new HashMap<>();
    // 控件id 对标题textView
    private HashMap<String, View> labelViews = new HashMap<>();
    //已有的图片
    private List<Photo> serverPhotos = new ArrayList<>();

    /**
     * 填完表单之后生成的草稿
     */
    private List<FormDraft> drafts = new ArrayList<>();


    /**
     * 日期区间中开始、结束控件的下标
     */
    private int startIndex = 0;
    private int endIndex = 1;
    /**
     * Maximum selection counts handed to SelectListDialog: 1 for single-choice widgets and 2 for
     * multi-choice widgets.
     */
    private int singleMaxSelect = 1;
    private int multiMaxSelect = 2;

    // 记录当前是哪个审批流程在等待联系人选择
    private int pendingIndex = -1;
    // 记录人员选择控件在等待组织架构选择
    private boolean awaitingOrgPick = false;
    /**
     * 存储上次选择的时间，防止选择开始时间大于结束时间
     */
    private String startDate = "";
    /**
     * startDate is filled when collectValue handles a range's start field and compared when that
     * range's end field follows. Both are reset to empty only after a valid pair.
     */
    private String endDate = "";
    // 标志表单验证结果
    private boolean canSubmit = true;
    // 标志图片是否正在上传
    private boolean uploadingImages = false;
    // 标志人员下拉框是单选还是多选
    private boolean singleSelectPerson = false;
    private boolean photoSelected = false;


    /**
     * A new adapter is made for each image widget that is built, so this holds the adapter of the
     * last image widget. submit, validateForm and collectValue all read photos from it.
     */
    private PhotoPickerAdapter photoAdapter;
    // 每个表单控件对应的输入view列表
    public List<List<View>> inputViews = new ArrayList<List<View>>();
    // 手动添加的图片列表
    private List<Photo> newPhotos = new ArrayList<>();
    // 保存当前等待人员选择结果的TextView
    private TextView pendingTextView;
    // 当前页面标题
    public ObservableField<String> title = new ObservableField<>();
    /**
     * Created lazily by showPhotoChooser. The camera branch of handleActivityResult reads its
     * camera helper, so that branch depends on the chooser having been opened first.
     */
    private MediaObtainPolicy mediaPolicy;
    /**
     * Path of the last camera picture, taken from the camera helper after a capture.
     */
    private String cameraPath;
    //审批节点列表
    private PersonNodeAdapter personAdapter;
    // 审批人员节点
    private List<ApprovalStep> initialSteps = new ArrayList<>();
    /**
     * The same list object is given to personAdapter. addApprovalStep, onRemoveNode, onClearPerson
     * and the 301 result edit it in place and then call setItems again. Each step's nodeIndex is
     * kept equal to its position in the list.
     */
    private List<ApprovalStep> approvalSteps = new ArrayList<>();
    /**
     * The picker currently shown, if any. showDatePicker keeps at most one.
     */
    private TimePickerView datePicker;

    /**
     * Reads the four ids from the intent extras, with null for any that is absent. It then
     * connects the approval step list to personAdapter, with nested scrolling off so the list
     * scrolls with the page, and requests the form template.
     */
    public FormAddActivityViewModel(MenuActivityBinding binding, Activity activity) {
        this.binding = binding;
        this.activity = activity;
        this.orgId = activity.getIntent().hasExtra("orgId") ? activity.getIntent().getStringExtra("orgId") : null;
        this.templateId = activity.getIntent().hasExtra("templateId") ? activity.getIntent().getStringExtra("templateId") : null;
        this.lekeUserId = activity.getIntent().hasExtra("lekeUserId") ? activity.getIntent().getStringExtra("lekeUserId") : null;
        this.dptId = activity.getIntent().hasExtra("dptId") ? activity.getIntent().getStringExtra("dptId") : null;

        // personAdapter has no initializer, so it is always null here and the adapter is created
        // once per view model.
        if (personAdapter == null) {
            this.personAdapter = new PersonNodeAdapter(activity, this);
        }
        personAdapter.setItems(approvalSteps);
        FullyLinearLayoutManager layoutManager = new FullyLinearLayoutManager(activity);
        binding.approveList.setLayoutManager(layoutManager);
        binding.approveList.setNestedScrollingEnabled(false);
        binding.approveList.setAdapter(personAdapter);


        title.set(activity.getString(R.string.approve_flwo));
        // With all four ids present, the template is requested from the server by id. Each id goes
        // through Long.parseLong, so a non-numeric extra throws NumberFormatException.
        if (orgId != null && templateId != null && lekeUserId != null && dptId != null) {
            OaFormRepository.getInstance().reqFormTemplateById(Long.parseLong(orgId), Long.parseLong(templateId), Long.parseLong(lekeUserId), Long.parseLong(dptId));
        } else {
            // Otherwise a template cached in OaFormRepository is used. Its name, id and serial
            // number are copied in and the edit info is requested. The cache is then set to null,
            // so the same template is consumed only once.
            if (OaFormRepository.getInstance().getFormTemplate() != null) {
                FormTemplateResponse formTemplate = OaFormRepository.getInstance().getFormTemplate();
                formName = formTemplate.getFormName();
                templateId = formTemplate.getFormId();
                orgId = formTemplate.getSerialSn();
                OaFormRepository.getInstance().getEditFormInfo(Long.parseLong(orgId), Long.parseLong(formName));
                OaFormRepository.getInstance().setFormTemplate(null);
            }
        }

    }

    /**
     * 动态构建表单
     */
    public void renderWidgets(List<WidgetInfo> widgets) {
        // The same list object is later changed by validateForm, which deletes entries from it.
        this.widgets = widgets;
        binding.addLine.setVisibility(View.VISIBLE);
        // Every row is added first, and then every option-linked row is taken out again. Linked
        // widgets therefore start hidden, yet their views stay in widgetViews for
        // showLinkedWidgets to add back.
        for (WidgetInfo widget : widgets) {
            addWidgetView(widget);
        }
        for (WidgetInfo widget : widgets) {
            removeSelectViews(widget);
        }


        binding.bottomAddBtnLine.setVisibility(View.VISIBLE);
        binding.titleText.setVisibility(View.VISIBLE);
        binding.listLine.setVisibility(View.VISIBLE);
        binding.bottomAddNodeBtnLine.setVisibility(View.VISIBLE);
        // Posts IS_SCROLLVIEW_TOP on the default EventBus once the rows and the bottom sections
        // are visible.
        FormEvent formEvent = new FormEvent(FormEvent.FormAction.IS_SCROLLVIEW_TOP);
        EventBus.getDefault().post(formEvent);

    }

    /**
     * 回退审批人更新
     *
     * @param steps
     */
    public void setApprovalSteps(List<ApprovalStep> steps) {
        // Replaces the list reference, so later step edits act on the caller's list, which is also
        // the one passed to the adapter.
        approvalSteps = steps;
        if (personAdapter != null) {
            personAdapter.setItems(approvalSteps);
        }

    }

    /**
     * 移除选项关联的控件
     *
     * @param widget
     */
    private void removeSelectViews(WidgetInfo widget) {
        // Only select and mutipleSelect widgets carry option links. For them, each linked widget
        // id of each option, selected or not, is looked up in widgetViews and its view is detached
        // from addLine, while the view stays in the map.
        switch (widget.getWidget()) {
            case "select"://单选框
            case "mutipleSelect":// 多选框
                List<FormOption> opts = widget.getOptions();
                for (int i = 0; i < opts.size(); i++) {
                    List<String> formOption = opts.get(i).getLinkedWidgets();
                    if (formOption != null && formOption.size() > 0) {
                        for (String str : formOption) {
                            View view = widgetViews.get(str);
                            binding.addLine.removeView(view);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Takes down the linked views of widget and of every widget after it, then adds back the
     * linked views of each selected option, in option order. addView appends, so re-shown widgets
     * appear at the end of addLine.
     */
    private void showLinkedWidgets(WidgetInfo widget, List<FormOption> optionList) {
        // indexOf matches by object, so the WidgetInfo passed must be the same instance held in
        // widgets.
        for (int i = widgets.indexOf(widget); i < widgets.size(); i++) {
            removeSelectViews(widgets.get(i));
        }
        for (FormOption option : optionList) {
            if (option.isSelected()) {
                List<String> linked = option.getLinkedWidgets();
                if (linked != null) {
                    for (String id : linked) {
                        //从map中添加
                        binding.addLine.addView(widgetViews.get(id));
                    }
                }
            }
        }
    }

    /**
     * 动态添加表单控件
     *
     * @param widget
     */
    private void addWidgetView(WidgetInfo widget) {
        // Every branch adds exactly one entry to inputViews. This keeps inputViews.get(i) paired
        // with widgets.get(i) for validateForm.
        switch (widget.getWidget()) {
            case "input":
                binding.addLine.addView(createSingleLineView(widget));
                break;
            case "textarea":
                binding.addLine.addView(createMoreLineView(widget));
                break;
            case "number":
                binding.addLine.addView(createNumberView(widget));
                break;
            case "amount":
                binding.addLine.addView(createMoneyView(widget));
                break;
            case "select":// 单选框
                binding.addLine.addView(createSingleChoiceView(widget));
                break;
            case "mutipleSelect":// 多选框
                binding.addLine.addView(createMultiChoiceView(widget));
                break;
            case "datePicker"://日期选择
                binding.addLine.addView(createDatePickerView(widget));
                break;
            case "dateRangePicker"://日期区间
                binding.addLine.addView(createDateRangeView(widget));
                break;
            case "image":
                binding.addLine.addView(createImageView(widget));
                break;
            case "personSelect":
                binding.addLine.addView(createPersonSelectView(widget));
                break;
            case "description"://添加模版描述
                binding.addLine.addView(createDescriptionView(widget));
                break;
            case "scheduleSelect"://排班控件不展示，只占位
                // No row is inflated, but an empty input list is still added to keep the positions
                // aligned. validateForm later drops this widget because its list is empty.
                List<View> viewList = new ArrayList<>();
                inputViews.add(viewList);
                break;
            case "association"://添加关联
            case "fieldTable"://表格
            case "suite":// 表格组套
            case "asyncSelect"://联动选
            case "rangePickerWithDuration"://时段时长
                // These types, like any unknown type in default, get a placeholder row.
                // collectValue skips the listed types, while a required, visible unknown type
                // blocks submission.
                binding.addLine.addView(createCompatibilityView(widget));
                break;
            default:
                binding.addLine.addView(createCompatibilityView(widget));
                break;

        }
    }

    /**
     * Placeholder row for widget types without a dedicated view. The star is always red and the
     * widget's title is not applied. Its text view is registered as both input and label, so
     * validateForm reads that text.
     */
    private View createCompatibilityView(WidgetInfo widget) {
        View view = View.inflate(activity, R.layout.menu_activity_compatibility, null);
        TextView star = (TextView) view.findViewById(R.id.menu_compatibility_line_stat);
        TextView txt = (TextView) view.findViewById(R.id.menu_compatibility_line_str);
        star.setTextColor(activity.getResources().getColor(R.color.color_f23136));
        List<View> list = new ArrayList<>();
        list.add(txt);
        inputViews.add(list);
        labelViews.put(widget.getId(), txt);
        widgetViews.put(widget.getId(), view);
        return view;
    }

    /**
     * 创建单行文本框
     *
     * @param widget
     * @return
     */
    private View createSingleLineView(WidgetInfo widget) {
        // Same pattern as the other text row builders. Title and placeholder are applied only when
        // non-empty, and a non-empty widget text restores a saved value. The star is red for
        // required widgets and white otherwise. The EditText, the row and the title are registered
        // under the widget id.
        View view = View.inflate(activity, R.layout.activity_menu_singline_item, null);
        TextView star = (TextView) view.findViewById(R.id.menu_single_line_stat);
        TextView txt = (TextView) view.findViewById(R.id.menu_single_line_txt);
        EditText edit = (EditText) view.findViewById(R.id.menu_single_line_edit);
        if (!TextUtils.isEmpty(widget.getTitle())) {
            txt.setText(widget.getTitle());
        }
        if (widget.isRequired()) {
            star.setTextColor(activity.getResources().getColor(R.color.color_f23136));
        } else {
            star.setTextColor(activity.getResources().getColor(R.color.color_white));
        }
        if (!TextUtils.isEmpty(widget.getPlaceholder())) {
            edit.setHint(widget.getPlaceholder());
        }

        if (!TextUtils.isEmpty(widget.getText())) {
            edit.setText(widget.getText());
        }
        List<View> list = new ArrayList<>();
        list.add(edit);
        inputViews.add(list);
        labelViews.put(widget.getId(), txt);
        widgetViews.put(widget.getId(), view);
        return view;
    }


    /**
     * 嵌套滚动
     *
     * @param editText
     * @return
     */
    private boolean exceedsMaxLines(EditText editText) {
        // True when the text wraps past the configured maximum, which is when the field has to
        // scroll inside the page.
        return editText.getLineCount() > (editText.getMaxLines());
    }

    /**
     * 创建多行文本框
     *
     * @param widget
     * @return
     */
    private View createMoreLineView(WidgetInfo widget) {
        View view = View.inflate(activity, R.layout.activity_menu_more_line_item, null);
        TextView star = (TextView) view.findViewById(R.id.menu_more_line_stat);
        TextView txt = (TextView) view.findViewById(R.id.menu_more_line_txt);
        EditText content = (EditText) view.findViewById(R.id.menu_more_line__content);
        // While the text exceeds its max lines, the parent is told not to intercept touches, so a
        // drag scrolls the text box instead of the page. The request is released on ACTION_UP.
        // Returning false lets the EditText handle the touch normally.
        content.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.menu_more_line__content) {
                    if (exceedsMaxLines(content)) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                }
                return false;
            }
        });
        if (!TextUtils.isEmpty(widget.getTitle())) {
            txt.setText(widget.getTitle());
        }
        if (widget.isRequired()) {
            star.setTextColor(activity.getResources().getColor(R.color.color_f23136));
        } else {
            star.setTextColor(activity.getResources().getColor(R.color.color_white));
        }
        if (!TextUtils.isEmpty(widget.getPlaceholder())) {
            content.setHint(widget.getPlaceholder());
        }

        if (!TextUtils.isEmpty(widget.getText())) {
            content.setText(widget.getText());
        }
        List<View> list = new ArrayList<>();
        list.add(content);
        inputViews.add(list);
        labelViews.put(widget.getId(), txt);
        widgetViews.put(widget.getId(), view);
        return view;
    }

    /**
     * 创建数字框
     *
     * @param widget
     * @return
     */
    private View createNumberView(WidgetInfo widget) {
        // Built the same way as the single-line row. The input list holds the EditText that
        // validateForm reads.
        View view = View.inflate(activity, R.layout.activity_menu_number_line_item, null);
        TextView star = (TextView) view.findViewById(R.id.menu_number_line_stat);
        TextView txt = (TextView) view.findViewById(R.id.menu_number_line_txt);
        EditText edit = (EditText) view.findViewById(R.id.menu_number_line_edit);
        if (!TextUtils.isEmpty(widget.getTitle())) {
            txt.setText(widget.getTitle());
        }
        if (widget.isRequired()) {
            star.setTextColor(activity.getResources().getColor(R.color.color_f23136));
        } else {
            star.setTextColor(activity.getResources().getColor(R.color.color_white));
        }
        if (!TextUtils.isEmpty(widget.getPlaceholder())) {
            edit.setHint(widget.getPlaceholder());
        }
        if (!TextUtils.isEmpty(widget.getText())) {
            edit.setText(widget.getText());
        }
        List<View> list = new ArrayList<>();
        list.add(edit);
        inputViews.add(list);
        labelViews.put(widget.getId(), txt);
        widgetViews.put(widget.getId(), view);
        return view;
    }

    /**
     * 创建金额框
     *
     * @param widget
     * @return
     */
    private View createMoneyView(WidgetInfo widget) {
        // Money row: an EditText whose watcher allows at most two decimals and no leading zeros,
        // with an optional line that shows the amount in words.
        View view = View.inflate(activity, R.layout.activity_menu_money_line_item, null);
        TextView star = (TextView) view.findViewById(R.id.menu_money_line_stat);
        TextView txt = (TextView) view.findViewById(R.id.menu_money_line_txt);
        final EditText edit = (EditText) view.findViewById(R.id.menu_money_line_edit);
        LinearLayout chinaLine = (LinearLayout) view.findViewById(R.id.menu_money_china_line);
        TextView chinaTxt = (TextView) view.findViewById(R.id.menu_money_china_txt);
        final TextView chinaAmount = (TextView) view.findViewById(R.id.menu_money_china);
        // A unit, when set, is appended in parentheses: title Cost with unit yuan shows
        // Cost(yuan).
        if (!TextUtils.isEmpty(widget.getTitle())) {
            if (!TextUtils.isEmpty(widget.getUnit())) {
                txt.setText(widget.getTitle() + "(" + widget.getUnit() + ")");
            } else {
                txt.setText(widget.getTitle());
            }
        }
        if (widget.isRequired()) {
            star.setTextColor(activity.getResources().getColor(R.color.color_f23136));
        } else {
            star.setTextColor(activity.getResources().getColor(R.color.color_white));
        }
        if (!TextUtils.isEmpty(widget.getPlaceholder())) {
            edit.setHint(widget.getPlaceholder());
        }
        // The words line is shown only when the widget asks for it. afterTextChanged fills it on
        // every edit either way.
        if (widget.isAmountInWords()) {
            chinaLine.setVisibility(View.VISIBLE);
        } else {
            chinaLine.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(widget.getText())) {
            edit.setText(widget.getText());
        }
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Keeps at most two decimals. For 12.345 the dot is at index 2 and 6 - 1 - 2 = 3 >
                // 2, so the text is cut at index 5 to 12.34 and the cursor moves to the end.
                if (charSequence.toString().contains(".")) {
                    if (charSequence.length() - 1 - charSequence.toString().indexOf(".") > 2) {
                        charSequence = charSequence.toString().subSequence(0, charSequence.toString().indexOf(".") + 3);
                        // setText re-enters this watcher, so the corrected text is checked again.
                        edit.setText(charSequence);
                        edit.setSelection(charSequence.length());
                    }
                }
                // A lone dot becomes 0. with the cursor placed after the dot.
                if (charSequence.toString().trim().equals(".")) {
                    charSequence = "0" + charSequence;
                    edit.setText(charSequence);
                    edit.setSelection(2);
                }
                // A leading zero not followed by a dot is cut back to the single 0. For example,
                // 05 becomes 0.
                if (charSequence.toString().startsWith("0")
                        && charSequence.toString().trim().length() > 1) {
                    if (!charSequence.toString().substring(1, 2).equals(".")) {
                        edit.setText(charSequence.subSequence(0, 1));
                        edit.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Converts the raw text on every change through
                // ChineseNumberFormatter.formatAmount, including when the field is emptied.
                chinaAmount.setText(ChineseNumberFormatter.formatAmount(editable.toString()));
            }
        });
        List<View> list = new ArrayList<>();
        list.add(edit);
        inputViews.add(list);
        labelViews.put(widget.getId(), txt);
        widgetViews.put(widget.getId(), view);
        return view;
    }

    /**
     * 创建单选框
     *
     * @param widget
     * @return
     */
    private View createSingleChoiceView(WidgetInfo widget) {
        final WidgetInfo info = widget;
        // options is the widget's own list and is also stored in singleOptions. The dialog result
        // written into it here is what collectValue later sets back on the widget.
        final List<FormOption> options = info.getOptions();
        //设置单选项
        singleOptions.put(info.getId(), options);
        View view = View.inflate(activity, R.layout.activity_menu_chose_one_item, null);
        TextView star = (TextView) view.findViewById(R.id.menu_chose_one_line_stat);
        TextView txt = (TextView) view.findViewById(R.id.menu_chose_one_line_txt);
        final TextView edit = (TextView) view.findViewById(R.id.menu_chose_one_line_edit);
        if (!TextUtils.isEmpty(widget.getTitle())) {
            txt.setText(widget.getTitle());
        }
        if (widget.isRequired()) {
            star.setTextColor(activity.getResources().getColor(R.color.color_f23136));
        } else {
            star.setTextColor(activity.getResources().getColor(R.color.color_white));
        }
        if (!TextUtils.isEmpty(widget.getPlaceholder())) {
            edit.setHint(widget.getPlaceholder());
        }
        if (!TextUtils.isEmpty(widget.getText())) {
            edit.setText(widget.getText());
        }
        // The click handler is on the value text. In the multi-choice row the whole row is
        // clickable instead.
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 隐藏键盘
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                // 实现单选框弹出事件
                final SelectListDialog selectListDialog = new SelectListDialog(activity);
                selectListDialog.setOptions(options, singleMaxSelect);
                selectListDialog.setOnSelectListener(new SelectListDialog.OnSelectListener() {
                    @Override
                    public void onSelected(List<FormOption> optionList) {
                        //设置单选项
                        options.clear();
                        options.addAll(optionList);
                        // 做选择后的事件
                        if (optionList != null) {
                            // Linked views of this select and of every widget after it are taken
                            // down first. Then only the chosen option's linked views are added
                            // back.
                            showLinkedWidgets(info, optionList);
                            // If more than one option comes back selected, the text of the last
                            // one is shown.
                            String editText = "";
                            for (int j = 0; j < optionList.size(); j++) {
                                if (optionList.get(j).isSelected()) {
                                    editText = optionList.get(j).getText();
                                }
                            }
                            edit.setText(editText);
                        }
                    }
                });
                selectListDialog.show();
            }
        });
        List<View> list = new ArrayList<>();
        list.add(edit);
        inputViews.add(list);
        labelViews.put(widget.getId(), txt);
        widgetViews.put(widget.getId(), view);
        return view;
    }

    /**
     * 创建多选框
     *
     * @param widget
     * @return
     */
    private View createMultiChoiceView(final WidgetInfo widget) {
        //设置多选项
        multiOptions.put(widget.getId(), widget.getOptions());
        View view = View.inflate(activity, R.layout.activity_menu_chose_more_item, null);
        TextView star = (TextView) view.findViewById(R.id.menu_chose_more_line_stat);
        TextView txt = (TextView) view.findViewById(R.id.menu_chose_more_line_txt);
        final TextView edit = (TextView) view.findViewById(R.id.menu_chose_more_line_edit);
        if (!TextUtils.isEmpty(widget.getTitle())) {
            txt.setText(widget.getTitle());
        }
        if (widget.isRequired()) {
            star.setTextColor(activity.getResources().getColor(R.color.color_f23136));
        } else {
            star.setTextColor(activity.getResources().getColor(R.color.color_white));
        }
        if (!TextUtils.isEmpty(widget.getPlaceholder())) {
            edit.setHint(widget.getPlaceholder());
        }
        if (!TextUtils.isEmpty(widget.getText())) {
            edit.setText(widget.getText());
        }
        // The listener sits on the whole row, so a tap anywhere on it opens the dialog.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 隐藏键盘
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                final SelectListDialog selectListDialog = new SelectListDialog(activity);
                selectListDialog.setOptions(widget.getOptions(), multiMaxSelect);
                selectListDialog.setOnSelectListener(new SelectListDialog.OnSelectListener() {
                    @Override
                    public void onSelected(List<FormOption> optionList) {
                        // Refills in place the list stored for this widget at creation, which is
                        // the same list widget.getOptions() returned then.
                        multiOptions.get(widget.getId()).clear();
                        multiOptions.get(widget.getId()).addAll(optionList);
                        showLinkedWidgets(widget, optionList);
                        String editText = "";
                        for (FormOption option : optionList) {
                            if (option.isSelected()) {
                                // Each selected text is prefixed with 、 and the first character is
                                // dropped afterwards. Options A and B give 、A、B, shown as A、B. No
                                // selection clears the field.
                                editText += "、";
                                editText = editText + option.getText();
                            }
                        }
                        if (!TextUtils.isEmpty(editText)) {
                            edit.setText(editText.substring(1, editText.length()));
                        } else {
                            edit.setText(editText);
                        }
                    }
                });
                selectListDialog.show();

            }
        });
        List<View> list = new ArrayList<>();
        list.add(edit);
        inputViews.add(list);
        labelViews.put(widget.getId(), txt);
        widgetViews.put(widget.getId(), view);
        return view;
    }

    /**
     * 人员选择
     *
     * @param widget
     * @return
     */
    private View createPersonSelectView(WidgetInfo widget) {
        //设置多选项
        multiOptions.put(widget.getId(), widget.getOptions());
        View view = View.inflate(activity, R.layout.activity_menu_chose_more_item, null);
        TextView star = (TextView) view.findViewById(R.id.menu_chose_more_line_stat);
        TextView txt = (TextView) view.findViewById(R.id.menu_chose_more_line_txt);
        final TextView edit = (TextView) view.findViewById(R.id.menu_chose_more_line_edit);
        if (!TextUtils.isEmpty(widget.getTitle())) {
            txt.setText(widget.getTitle());
        }
        if (widget.isRequired()) {
            star.setTextColor(activity.getResources().getColor(R.color.color_f23136));
        } else {
            star.setTextColor(activity.getResources().getColor(R.color.color_white));
        }
        if (!TextUtils.isEmpty(widget.getPlaceholder())) {
            edit.setHint(widget.getPlaceholder());
        }
        if (!TextUtils.isEmpty(widget.getText())) {
            edit.setText(widget.getText());
        }
        // A tap records which text view is waiting and sets awaitingOrgPick. This routes the 301
        // result to this row rather than to the approval steps.
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 隐藏键盘
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                pendingTextView = (TextView) view;
                awaitingOrgPick = true;
                // 调取组织架构控件
                Intent intent = new Intent(activity, OrgContactActivity.class);
                intent.putExtra("pageType", 0);
                intent.putExtra("isOrg", true);
                intent.putExtra("can_select_dp", false);
                intent.putExtra("search_user_to_group", true);
                // 判断是单选还是多选
                if (widget.getMode().equals("default")) {
                    singleSelectPerson = true;
                    Parcel parcel = Parcel.obtain();
                    ChoiceEntity choiceEntity = ChoiceEntity.CREATOR.createFromParcel(parcel);
                    parcel.recycle();
                    choiceEntity.choiceType = 3;
                    if (choiceEntity != null) {
                        intent.putExtra("select_info", choiceEntity);
                    }
                } else {
                    singleSelectPerson = false;
                }
                // Request code 301 is also used by openPersonPicker and the approval step picks.
                // handleActivityResult tells them apart by awaitingOrgPick, pendingTextView and
                // pendingIndex.
                activity.startActivityForResult(intent, 301);
            }
        });
        List<View> list = new ArrayList<>();
        list.add(edit);
        inputViews.add(list);
        labelViews.put(widget.getId(), txt);
        widgetViews.put(widget.getId(), view);
        return view;
    }


    /**
     * 创建时间控件
     *
     * @param widget
     * @return
     */
    private View createDatePickerView(WidgetInfo widget) {
        View view = View.inflate(activity, R.layout.activity_menu_data_item, null);
        TextView star = (TextView) view.findViewById(R.id.menu_data_line_stat);
        TextView txt = (TextView) view.findViewById(R.id.menu_data_line_txt);
        final TextView edit = (TextView) view.findViewById(R.id.menu_data_line_edit);
        if (!TextUtils.isEmpty(widget.getTitle())) {
            txt.setText(widget.getTitle());
        }
        if (widget.isRequired()) {
            star.setTextColor(activity.getResources().getColor(R.color.color_f23136));
        } else {
            star.setTextColor(activity.getResources().getColor(R.color.color_white));
        }
        if (!TextUtils.isEmpty(widget.getPlaceholder())) {
            edit.setHint(widget.getPlaceholder());
        }

        if (!TextUtils.isEmpty(widget.getText())) {
            edit.setText(widget.getText());
        }
        final WidgetInfo info = widget;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 隐藏键盘
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                Calendar c = Calendar.getInstance();
                // The six flags are passed to the picker together with the pattern. YYYY-MM-DD
                // turns on the first three flags and YYYY-MM-DD HH:mm the first five. Any other
                // format keeps the defaults and an empty pattern.
                boolean type[] = new boolean[]{true, true, false, false, false, false};
                String pattern = "";
                if (info.getFormat().equals("YYYY-MM-DD")) {
                    pattern = "yyyy-MM-dd";
                    type[0] = true;
                    type[1] = true;
                    type[2] = true;
                    type[3] = false;
                    type[4] = false;
                    type[5] = false;
                } else if (info.getFormat().equals("YYYY-MM-DD HH:mm")) {
                    pattern = "yyyy-MM-dd HH:mm";
                    type[0] = true;
                    type[1] = true;
                    type[2] = true;
                    type[3] = true;
                    type[4] = true;
                    type[5] = false;
                }
                // The current time is formatted with the chosen pattern and parsed back. The
                // result becomes the picker's starting value.
                String longTime = DateHelper.formatTimestamp(c.getTimeInMillis(), pattern);
                c.setTimeInMillis(TimeFormatUtils.parseShortDateToMillis(longTime));
                showDatePicker(edit, type, c, pattern);
            }
        });
        List<View> list = new ArrayList<>();
        list.add(edit);
        inputViews.add(list);
        labelViews.put(widget.getId(), txt);
        widgetViews.put(widget.getId(), view);
        return view;
    }

    /**
     * 创建时间区间控件
     *
     * @param widget
     * @return
     */
    private View createDateRangeView(WidgetInfo widget) {
        View view = View.inflate(activity, R.layout.activity_menu_data_range_item, null);
        TextView startStar = (TextView) view.findViewById(R.id.menu_stat_data_line_stat);
        TextView startName = (TextView) view.findViewById(R.id.menu_stat_data_line_txt);
        TextView startValue = (TextView) view.findViewById(R.id.menu_stat_data_line_edit);
        TextView endStar = (TextView) view.findViewById(R.id.menu_end_data_line_stat);
        TextView endName = (TextView) view.findViewById(R.id.menu_end_data_line_txt);
        TextView endValue = (TextView) view.findViewById(R.id.menu_end_data_line_edit);
        final WidgetInfo info = widget;
        if (!TextUtils.isEmpty(widget.getStartTitle())) {
            startName.setText(widget.getStartTitle());
        }
        if (widget.isRequired()) {
            startStar.setTextColor(activity.getResources().getColor(R.color.color_f23136));
        } else {
            startStar.setTextColor(activity.getResources().getColor(R.color.color_white));
        }
        if (!TextUtils.isEmpty(widget.getPlaceholder())) {
            startValue.setHint(widget.getPlaceholder());
        }
        if (!TextUtils.isEmpty(widget.getStartText())) {
            startValue.setText(widget.getStartText());
        }
        // The start and end fields each open their own picker and write only into the tapped
        // field. The two values stay independent until collectValue compares them.
        startValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 隐藏键盘
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                Calendar c = Calendar.getInstance();
                boolean type[] = new boolean[]{true, true, false, false, false, false};
                String pattern = "";
                if (info.getFormat().equals("YYYY-MM-DD")) {
                    pattern = "yyyy-MM-dd";
                    type[0] = true;
                    type[1] = true;
                    type[2] = true;
                    type[3] = false;
                    type[4] = false;
                    type[5] = false;
                } else if (info.getFormat().equals("YYYY-MM-DD HH:mm")) {
                    pattern = "yyyy-MM-dd HH:mm";
                    type[0] = true;
                    type[1] = true;
                    type[2] = true;
                    type[3] = true;
                    type[4] = true;
                    type[5] = false;
                }

                String longTime = DateHelper.formatTimestamp(c.getTimeInMillis(), pattern);
                c.setTimeInMillis(TimeFormatUtils.parseShortDateToMillis(longTime));
                showDatePicker((TextView) view, type, c, pattern);

            }
        });
        if (!TextUtils.isEmpty(widget.getEndTitle())) {
            endName.setText(widget.getEndTitle());
        }
        if (widget.isRequired()) {
            endStar.setTextColor(activity.getResources().getColor(R.color.color_f23136));
        } else {
            endStar.setTextColor(activity.getResources().getColor(R.color.color_white));
        }
        if (!TextUtils.isEmpty(widget.getPlaceholder())) {
            endValue.setHint(widget.getPlaceholder());
        }
        if (!TextUtils.isEmpty(widget.getEndText())) {
            endValue.setText(widget.getEndText());
        }
        endValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 隐藏键盘
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                Calendar c = Calendar.getInstance();
                // The end picker's default flags differ from the start's, but both supported
                // formats overwrite all six.
                boolean type[] = new boolean[]{true, true, true, true, true, true};
                String pattern = "";
                if (info.getFormat().equals("YYYY-MM-DD")) {
                    pattern = "yyyy-MM-dd";
                    type[0] = true;
                    type[1] = true;
                    type[2] = true;
                    type[3] = false;
                    type[4] = false;
                    type[5] = false;
                } else if (info.getFormat().equals("YYYY-MM-DD HH:mm")) {
                    pattern = "yyyy-MM-dd HH:mm";
                    type[0] = true;
                    type[1] = true;
                    type[2] = true;
                    type[3] = true;
                    type[4] = true;
                    type[5] = false;
                }

                String longTime = DateHelper.formatTimestamp(c.getTimeInMillis(), pattern);
                c.setTimeInMillis(TimeFormatUtils.parseShortDateToMillis(longTime));
                showDatePicker((TextView) view, type, c, pattern);

            }
        });
        // Start is added at position 0 and end at position 1, matching startIndex and endIndex in
        // collectValue. The label registered is the start title, which validateForm turns red.
        List<View> list = new ArrayList<>();
        list.add(startValue);
        list.add(endValue);
        inputViews.add(list);
        labelViews.put(widget.getId(), startName);
        widgetViews.put(widget.getId(), view);
        return view;
    }

    /**
     * 图片
     *
     * @param widget
     * @return
     */
    private View createImageView(WidgetInfo widget) {
        View view = View.inflate(activity, R.layout.activity_menu_image_item, null);
        TextView star = (TextView) view.findViewById(R.id.menu_image_list_star);
        TextView txt = (TextView) view.findViewById(R.id.image_str);
        if (!TextUtils.isEmpty(widget.getTitle())) {
            txt.setText(widget.getTitle());
        }
        final RecyclerView listView = (RecyclerView) view.findViewById(R.id.add_picture_list);
        if (widget.isRequired()) {
            star.setTextColor(activity.getResources().getColor(R.color.color_f23136));
        } else {
            star.setTextColor(activity.getResources().getColor(R.color.color_white));
        }
        setupImageList(listView, widget);
        List<View> list = new ArrayList<>();
        list.add(listView);
        inputViews.add(list);
        labelViews.put(widget.getId(), txt);
        widgetViews.put(widget.getId(), view);
        return view;
    }


    /**
     * 设置图片展示列表
     */
    private void setupImageList(final RecyclerView listView, final WidgetInfo widget) {
        if (listView != null) {
            // Five columns share the screen width after two outer margins and four gaps. For
            // example, with a 1080 px screen, 40 px margins and 8 px gaps, (1080 - 112) / 5 gives
            // 193 px per item.
            float dimen = activity.getResources().getDimension(R.dimen.dp_px_20) * 2
                    + activity.getResources().getDimension(R.dimen.dp_px_4) * 4;
            int itemSize = (DensityUtils.getScreenWidth(activity) - (int) dimen)
                    / 5;
            // 已有的服务器图片
            if (widget.getImageList() != null && widget.getImageList().size() > 0) {
                for (int i = 0; i < widget.getImageList().size(); i++) {
                    Photo photo = new Photo();
                    photo.setPath(widget.getImageList().get(i));
                    photo.setUrl(widget.getImageList().get(i));
                    serverPhotos.add(photo);
                }
            }
            photoAdapter = new PhotoPickerAdapter(activity, itemSize);
            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(activity, 5);
            layoutManager.generateLayoutParams(new LinearLayout.LayoutParams(itemSize * 2 + 5, LinearLayout.LayoutParams.MATCH_PARENT));
            listView.setLayoutManager(layoutManager);

            listView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                    super.onDraw(c, parent, state);
                }

                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                           RecyclerView.State state) {
                    GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
                    int position = parent.getChildAdapterPosition(view);
                    //垂直方向且不在第一行时设置上间距
                    if (layoutManager.getOrientation() == GridLayoutManager.VERTICAL
                            && position > layoutManager.getSpanCount() - 1) {
                        outRect.set(0, DensityUtils.dp2px(activity, activity.getResources().getDimension(R.dimen.dp_px_3)), 0, 0);
                    }
                }
            });
            photoAdapter.addPhotos(serverPhotos);
            listView.setAdapter(photoAdapter);
            photoAdapter.setListener(new PhotoPickerAdapter.OnPhotoActionListener() {
                @Override
                public void onItemClick(int position) {
                    Photo photo = photoAdapter.getPhoto(position);
                    ArrayList<Photo> items = photoAdapter.getPhotos();
                    if (photo != null) {
                        // An item with id -100 and no path is treated as the add slot and opens
                        // the chooser. Any other item opens the picture viewer.
                        if (photo.getId() == -100 && TextUtils.isEmpty(photo.getPath())) {
                            showPhotoChooser();
                        } else {
                            // The viewer gets every photo except the add slot and the tapped
                            // adapter position. It also gets the current user's real name, taken
                            // from the contact record first and the cached user detail second, or
                            // null when neither has one.
                            ArrayList<Photo> photoLists = new ArrayList<>();
                            for (Photo item : items) {
                                // 跳过添加按钮
                                if (item.getId() == -100 && TextUtils.isEmpty(item.getPath())) {
                                    continue;
                                }
                                photoLists.add(item);
                            }
                            Intent intent = new Intent(activity, OaShowPictureActivity.class);
                            intent.putParcelableArrayListExtra("photolists", photoLists);
                            intent.putExtra("serialNub", position);
                            String realName = null;
                            long peerId = IMLoginManager.getInstance().getPeerId();
                            UserDetail userDetail = LoginPrefs.getInstance().getUserDetail(IMLoginManager.getInstance().getPeerId());
                            ContactEntity contactEntity = IMProxy.getInstance().getIMService().getDbManager().getFriendByPeerId(peerId);
                            if (contactEntity != null && !TextUtils.isEmpty(contactEntity.getRealName())) {
                                realName = contactEntity.getRealName();
                            } else if (userDetail != null && !TextUtils.isEmpty(userDetail.userName)) {
                                realName = userDetail.userName;
                            }
                            intent.putExtra("realName", realName);
                            activity.startActivity(intent);
                        }
                    }
                }

                @Override
                public void onPhotoDelete(Photo photo) {
                    // A deleted photo is dropped from both tracking lists. This keeps
                    // serverPhotos.size() in step with the adapter for the counts used in submit
                    // and onImagesUploaded.
                    if (newPhotos.contains(photo)) {
                        newPhotos.remove(photo);
                    }
                    serverPhotos.remove(photo);
                }
            });
        }
    }

    /**
     * 添加表单描述
     *
     * @param widget
     * @return
     */
    private View createDescriptionView(WidgetInfo widget) {
        View view = View.inflate(activity, R.layout.activity_form_descr, null);
        TextView star = (TextView) view.findViewById(R.id.form_descr_str);
        if (!TextUtils.isEmpty(widget.getContent())) {
            star.setText(widget.getContent());
        }
        // An anchor containing http turns the text green on white, and a tap opens the anchor as a
        // web link.
        if (!TextUtils.isEmpty(widget.getAnchor()) && widget.getAnchor().contains("http")) {
            star.setBackgroundColor(activity.getResources().getColor(R.color.color_white));
            star.setTextColor(activity.getResources().getColor(R.color.color_2cd18a));
            final WidgetInfo descrInfo = widget;
            star.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChatUiHelper.openWebLink(activity, descrInfo.getAnchor());
                }
            });
        }
        // A non-empty text replaces the content set above.
        if (!TextUtils.isEmpty(widget.getText())) {
            star.setText(widget.getText());
        }
        // The description text view itself serves as the input, so validateForm reads its text.
        // collectValue then ignores description widgets.
        List<View> list = new ArrayList<>();
        list.add(star);
        inputViews.add(list);
        labelViews.put(widget.getId(), star);
        widgetViews.put(widget.getId(), view);
        return view;
    }

    /**
     * 人员选择
     */
    public void openPersonPicker(View view) {
        // 调取组织架构控件
        Intent intent_org = new Intent(activity, OrgContactActivity.class);
        // Launched without setting awaitingOrgPick. Unless onPickPerson has set pendingIndex, the
        // returned people become a new approval step.
        intent_org.putExtra("pageType", 0);
        intent_org.putExtra("isOrg", true);
        intent_org.putExtra("can_select_dp", false);
        intent_org.putExtra("search_user_to_group", true);
        Parcel parcel = Parcel.obtain();
        ChoiceEntity choiceEntity = ChoiceEntity.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        choiceEntity.choiceType = 3;
        if (choiceEntity != null) {
            intent_org.putExtra("select_info", choiceEntity);
        }
        activity.startActivityForResult(intent_org, 301);
    }

    /**
     * 生成审批步骤
     *
     * @param response
     */
    public void addApprovalStep(FormItemResponse response) {
        // A null response, or one with no users, adds nothing. The new step's nodeIndex is the
        // current list size, so indexes run 0, 1, 2 in list order. nodeId and doStatus start at 0
        // and every user gets an empty icon.
        if (response != null && response.getUsers() != null && response.getUsers().size() > 0) {
            List<UserDeptInfo> infos = response.getUsers();
            ApprovalStep step = new ApprovalStep();
            step.setNodeIndex(approvalSteps.size());
            step.setNodeId(0);
            step.setDoStatus(0);
            List<ApprovalUser> stepUsers = new ArrayList<>();
            for (int i = 0; i < infos.size(); i++) {
                ApprovalUser user = new ApprovalUser();
                UserDeptInfo info = infos.get(i);
                user.setLekeUserId(String.valueOf(info.getLekeUserId()));
                user.setTrueName(info.getName());
                user.setUserIcon("");
                stepUsers.add(user);
            }
            step.setSelectLekeUserList(stepUsers);
            approvalSteps.add(step);
            // The title and list are shown once a step exists, and an IS_SCROLLVIEW_DWON event is
            // posted afterwards.
            if (personAdapter != null) {
                binding.titleText.setVisibility(View.VISIBLE);
                binding.approveList.setVisibility(View.VISIBLE);
                personAdapter.setItems(approvalSteps);
            }
            FormEvent formEvent = new FormEvent(FormEvent.FormAction.IS_SCROLLVIEW_DWON);
            EventBus.getDefault().post(formEvent);
        }
    }

    /**
     * 显示选择图片框
     */
    private void showPhotoChooser() {
        if (mediaPolicy == null) {
            mediaPolicy = new MediaObtainPolicy(activity);
        }
        // 初始化
        mediaPolicy.setUploadEnabled(false);
        // Allows 10 minus the adapter item count, floored at 0. With 4 adapter items, 6 more
        // pictures can be picked.
        int maxSize = 9 - photoAdapter.getItemCount() + 1;
        if (maxSize < 0) {
            maxSize = 0;
        }
        mediaPolicy.openPictureChooser(maxSize, 0);
    }


    @Override
    public void onRemoveNode(int position) {
        if (personAdapter != null) {
            // 更新滞空后的数据源
            approvalSteps.remove(position);
            //重新设置位置
            for (int i = position; i < approvalSteps.size(); i++) {
                int newNodeIndex = approvalSteps.get(i).getNodeIndex() - 1;
                approvalSteps.get(i).setNodeIndex(newNodeIndex);
            }
            personAdapter.setItems(approvalSteps);
            FormEvent formEvent = new FormEvent(FormEvent.FormAction.IS_SCROLLVIEW_DWON);
            EventBus.getDefault().post(formEvent);
        }
    }

    @Override
    public void onClearPerson(int position) {
        // Keeps the step but gives it an empty user list.
        approvalSteps.get(position).setSelectLekeUserList(new ArrayList<ApprovalUser>());
        if (personAdapter != null) {
            personAdapter.setItems(approvalSteps);
        }
    }

    @Override
    public void onPickPerson(int position) {
        // Only records the step index. The 301 result that follows fills that step.
        pendingIndex = position;
    }

    /**
     * 处理页面返回结果
     */
    public void handleActivityResult(int requestCode, int resultCode, final Intent data) {
        // Request 1 is the camera, 51 the picture chooser and 301 the people picker. Other codes
        // are ignored.
        switch (requestCode) {

            // 拍照
            case 1: {
                // Depends on mediaPolicy having been created by showPhotoChooser.
                CameraCaptureHelper cameraHelper = mediaPolicy.getCameraHelper();
                if (cameraHelper != null) {
                    photoSelected = false;
                    cameraHelper.onPictureTaken();
                    cameraPath = cameraHelper.getPicturePath();
                    // 记录拍照时间
                    long timeNow = System.currentTimeMillis();
                    Calendar calendar = SystemConfig.getInstance().getCalendar();
                    if (calendar != null) {
                        timeNow = calendar.getTimeInMillis();
                    }
                    List<Photo> takenPhotos = new ArrayList<>();
                    Photo photo = new Photo();
                    photo.setPath(cameraPath);
                    photo.setTime(timeNow / 1000);
                    takenPhotos.add(photo);
                    photoAdapter.addPhotos(takenPhotos);
                    // Camera photos are also tracked in newPhotos. Photos from the chooser are
                    // added only to the adapter.
                    newPhotos.add(photo);
                }
            }
            break;

            //图片选择器的回调
            case 51: {
                ArrayList<Photo> photos = null;
                if (data != null) {
                    photos = data.getParcelableArrayListExtra("KEY_SELECTED_PHOTOS_OBJECT");
                }

                // A missing or empty selection leaves the adapter untouched.
                if (photos == null || photos.size() == 0) {
                    break;
                }

                photoSelected = false;
                photoAdapter.addPhotos(photos);
                // Any adapter photo whose time has 13 digits is taken as milliseconds and divided
                // down to a 10-digit seconds value. This runs over all photos, not only the new
                // ones, and values already in seconds are left as they are.
                for (Photo pt : photoAdapter.getPhotos()) {
                    long timestamp = pt.getTime();
                    if (String.valueOf(timestamp).length() == 13) {
                        pt.setTime(timestamp / 1000);
                    }
                }

            }
            break;
            case 301://回调的值
                if (data != null) {
                    // The picker's JSON arrives in select_dp_info. A missing extra passes an empty
                    // string to JsonUtils.fromJson.
                    String selectedResult = data.hasExtra("select_dp_info") ? data.getStringExtra("select_dp_info") : "";
                    FormItemResponse formItemResponse = JsonUtils.fromJson(selectedResult, FormItemResponse.class);
                    if (formItemResponse != null) {
                        // 表单人员选择控件
                        if (awaitingOrgPick && pendingTextView != null) {
                            awaitingOrgPick = false;
                            List<UserDeptInfo> infos = formItemResponse.getUsers();
                            String name = pendingTextView.getText().toString();
                            if (infos != null && infos.size() > 0) {
                                // A single pick shows the first user's name, since startIndex is
                                // 0. A multiple pick appends each name, prefixed with 、, after the
                                // text already in the field.
                                if (singleSelectPerson) {
                                    name = infos.get(startIndex).getName();
                                } else {
                                    for (int i = 0; i < infos.size(); i++) {
                                        name += "、" + infos.get(i).getName();
                                    }
                                }
                                // A leading 、 comes from appending to empty text and is dropped.
                                // Empty text plus A and B gives 、A、B, shown as A、B, while existing
                                // text X gives X、A、B. A result only one character long is not
                                // written.
                                if (name.length() > 1) {
                                    String firstCurrent = name.substring(0, 1);
                                    if (firstCurrent.equals("、")) {
                                        pendingTextView.setText(name.substring(1, name.length()));
                                    } else {
                                        pendingTextView.setText(name);
                                    }
                                }
                            }
                            pendingTextView = null;
                        } else if (pendingIndex != -1) {
                            //审批节点
                            List<ApprovalUser> users = new ArrayList<>();
                            for (int i = 0; i < formItemResponse.getUsers().size(); i++) {
                                ApprovalUser user = new ApprovalUser();
                                user.setUserIcon("");
                                UserDeptInfo info = formItemResponse.getUsers().get(i);
                                user.setTrueName(info.getName());
                                user.setLekeUserId(String.valueOf(info.getLekeUserId()));
                                users.add(user);
                            }
                            approvalSteps.get(pendingIndex).setSelectLekeUserList(users);
                            if (personAdapter != null) {
                                personAdapter.setItems(approvalSteps);
                            }
                        } else {
                            //新增审批步骤
                            addApprovalStep(formItemResponse);
                        }
                    }
                }
                // Both waits are cleared after any result, so the next pick starts
                // unrouted.
                awaitingOrgPick = false;
                pendingIndex = -1;
                break;

            default:
                break;
        }
    }


    /**
     * 第三方时间选择控件
     *
     * @param edit
     * @param type
     * @param c
     * @param pattern
     */
    private void showDatePicker(final TextView edit, boolean type[], Calendar c, final String pattern) {
        // Only one picker is kept in datePicker; an earlier one is dismissed before it is
        // replaced.
        if (datePicker != null) {
            datePicker.dismiss();
        }
        // Each picker captures its own target view and pattern, and onDateSelected writes the
        // date, formatted with that pattern, into that field. Confirm calls returnData before
        // dismissing.
        datePicker = ChatUiHelper.showFullDateTimePicker(activity, c, type, new DatePickListener() {
            @Override
            public void onConfirmClick(View view) {
                datePicker.returnData();
                datePicker.dismiss();

            }

            @Override
            public void onCancelClick(View view) {
                datePicker.dismiss();
            }

            @Override
            public void onDateSelected(Date date) {
                if (date != null) {
                    String dateStr = DateHelper.formatDate(date, pattern);
                    edit.setText(dateStr);
                }
            }
        });
    }

    /**
     * 提交表单
     *
     * @param v
     */
    public void submit(View v) {
        // canSubmit and drafts are reset on each attempt, since validation only ever clears the
        // flag and appends drafts.
        canSubmit = true;
        drafts.clear();
        // An upload is needed only when the adapter holds more items than the server photos plus
        // one. With 2 server photos, 3 items means nothing new and 4 items means one new photo.
        if (photoAdapter != null && photoAdapter.getPhotos().size() > serverPhotos.size() + 1) {
            ArrayList<ImageMessage> imageMessagesLists = new ArrayList<>();
          /*
                图片上传操作
        */
            ArrayList<Photo> items = photoAdapter.getPhotos();
            if (items != null && items.size() > 1) {
                for (int i = 0; i < items.size(); i++) {
                    Photo photo = items.get(i);
                    // Only photos with a local path and no URL are queued. Server photos already
                    // carry their URL.
                    if (!TextUtils.isEmpty(photo.getPath()) && TextUtils.isEmpty(photo.getUrl())) {
                        ImageMessage imageMessage = new ImageMessage();
                        imageMessage.setPath(photo.getPath().replace("file://", ""));
                        imageMessage.setLoadStatus(2);
                        imageMessagesLists.add(imageMessage);
                    }
                }

                Intent intent = new Intent(activity, UpLoadImageService.class);
                intent.putExtra("UPLOAD_IMAGE", imageMessagesLists);
                intent.putExtra("IM_TOKEN", IMLoginManager.getInstance().getToken());
                activity.startService(intent);
                // Submission resumes in onImagesUploaded once the service reports back. This flag
                // makes it continue only after an upload started here.
                uploadingImages = true;
            } else {

                submitForm();
            }
        } else {

            submitForm();
        }
    }


    /**
     * 图片上传结束
     */
    public void onImagesUploaded(ArrayList<ChatMessage> imageMessages) {
        // 获取上传图片之后得到的imageUrl
        for (int i = 0; i < imageMessages.size(); i++) {
            // The i-th result is matched to the adapter photo at serverPhotos.size() + i. This
            // follows the order in which submit queued new photos, with the server photos first in
            // the list.
            Photo photo = photoAdapter.getPhotos().get(serverPhotos.size() + i);
            photo.setUrl(((ImageMessage) imageMessages.get(i)).getUrl());
        }
        if (uploadingImages) {
            uploadingImages = false;
            submitForm();
        }
    }

    /**
     * 表单提交
     */
    public void submitForm() {
        // 验证表单
        validateForm();

        // 检查审批节点
        if (canSubmit) {
            // Even a valid form is refused, with a toast, until at least one approval step exists.
            if (approvalSteps.size() == 0) {
                ToastUtils.makeText(activity, activity.getString(R.string.menu_please_add_node), Toast.LENGTH_SHORT).show();
                return;
            }
            // widgets now hold the values collectValue wrote back, minus the entries validateForm
            // removed.
            String widgetsStr = JsonUtils.toJson(widgets);
            String draftsStr = JsonUtils.toJson(drafts);
            // An empty formName means a new form is added with the intent's department and user
            // ids. Otherwise the existing form is updated with the logged-in peer id.
            if (TextUtils.isEmpty(formName)) {
                //提交表单
                OaFormRepository.getInstance().addUserForm(dptId, widgetsStr.toString(), lekeUserId, orgId, draftsStr.toString(), approvalSteps, templateId);
            } else {
                OaFormRepository.getInstance().updateUserForm(formName, widgetsStr.toString(), IMLoginManager.getInstance().getPeerId() + "", orgId, draftsStr.toString(), approvalSteps, templateId);
            }
        }
    }

    /**
     * 表单验证
     */
    public void validateForm() {
        // Walks widgets and inputViews together by index. Each non-empty value, or an empty value
        // from an optional or non-visible row, is passed to collectValue along with its position
        // in the row's input list.
        for (int i = 0; i < widgets.size(); i++) {
            Boolean removeEmpty = false;
            if (inputViews.get(i) != null && inputViews.get(i).size() > 0) {
                for (int j = 0; j < inputViews.get(i).size(); j++) {
                    // Every text input takes this branch, EditText included, because EditText
                    // extends TextView.
                    if (inputViews.get(i).get(j) instanceof TextView) {
                        TextView editText = (TextView) inputViews.get(i).get(j);
                        if (!TextUtils.isEmpty(editText.getText().toString())) {
                            collectValue(i, editText.getText().toString(), j);
                        } else {
                            // An empty required field in a visible row stops validation at once. A
                            // toast names the title, the scroll view jumps to the row and its
                            // label turns red.
                            if (widgets.get(i).isRequired() && widgetViews
                                    .get(widgets.get(i).getId()).getVisibility() == View.VISIBLE) {
                                ToastUtils.makeText(activity, activity.getString(R.string.please_input) + widgets.get(i).getTitle(), Toast.LENGTH_SHORT).show();
                                binding.formScrollView.scrollTo(0, widgetViews
                                        .get(widgets.get(i).getId()).getTop());
                                ((TextView) labelViews.get(widgets.get(i).getId()))
                                        .setTextColor(activity.getResources().getColor(R.color.color_f23136));
                                canSubmit = false;
                                return;
                            } else {
                                collectValue(i, "", j);
                            }
                        }
                    } else if (inputViews.get(i).get(j) instanceof EditText) {
                        EditText editText = (EditText) inputViews.get(i).get(j);
                        if (!TextUtils.isEmpty(editText.getText().toString())) {
                            collectValue(i, editText.getText().toString(), j);
                        } else {

                            if (widgets.get(i).isRequired() && widgetViews
                                    .get(widgets.get(i).getId()).getVisibility() == View.VISIBLE) {
                                ToastUtils.makeText(activity, activity.getString(R.string.please_input) + widgets.get(i).getTitle(), Toast.LENGTH_SHORT).show();
                                binding.formScrollView.scrollTo(0, widgetViews
                                        .get(widgets.get(i).getId()).getTop());
                                ((TextView) labelViews.get(widgets.get(i).getId()))
                                        .setTextColor(activity.getResources().getColor(R.color.color_f23136));
                                canSubmit = false;
                                return;
                            } else {
                                collectValue(i, "", j);
                            }
                        }
                    } else if (inputViews.get(i).get(j) instanceof RecyclerView) {
                        // The image input counts as filled when the adapter has more than one
                        // item. An optional, empty image widget is removed from the submission.
                        ArrayList<Photo> items = photoAdapter.getPhotos();
                        if (items != null && items.size() > 1) {
                            collectValue(i, "", j);
                        } else {
                            if (widgets.get(i).isRequired() && widgetViews
                                    .get(widgets.get(i).getId()).getVisibility() == View.VISIBLE) {
                                ToastUtils.makeText(activity, activity.getString(R.string.please_input) + widgets.get(i).getTitle(), Toast.LENGTH_SHORT).show();
                                binding.formScrollView.scrollTo(0, widgetViews
                                        .get(widgets.get(i).getId()).getTop());
                                ((TextView) labelViews.get(widgets.get(i).getId()))
                                        .setTextColor(activity.getResources().getColor(R.color.color_f23136));
                                canSubmit = false;
                                return;
                            } else {
                                removeEmpty = true;
                            }
                        }
                    }
                }
            } else {
                // A widget with no input views, such as scheduleSelect, is removed as well.
                removeEmpty = true;
            }
            if (removeEmpty) {
                // Removing from both lists keeps them aligned, and i steps back so the widget that
                // moved into position i is not skipped. The removals persist, so a later submit
                // sees the shorter lists.
                widgets.remove(i);
                inputViews.remove(i);
                i--;
            }
        }
    }

    /**
     * 收集草稿
     */
    public void collectValue(int index, String value, int rangeIndex) {
        WidgetInfo widget = widgets.get(index);
        switch (widget.getWidget()) {
            case "input"://单行
            case "textarea"://多行
            case "number"://数字
            case "amount"://金额
            case "datePicker"://日期选择
                // Only the first three non-empty values, in widget order, become drafts. Every
                // value, empty or not, is also written back onto the widget.
                if (drafts.size() < 3) {
                    if (!TextUtils.isEmpty(value)) {

                        addDraft(widget.getTitle(), value);
                    }
                }
                widget.setText(value);
                break;

            case "select"://单选框
                if (drafts.size() < 3) {
                    if (!TextUtils.isEmpty(value)) {
                        addDraft(widget.getTitle(), value);
                    }
                }
                widget.setText(value);
                // The option list edited by the select dialog is written back, so the submitted
                // widget carries the selected flags.
                widget.setOptions(singleOptions.get(widget.getId()));
                break;
            case "mutipleSelect"://多选框
                if (drafts.size() < 3) {
                    if (!TextUtils.isEmpty(value)) {
                        addDraft(widget.getTitle(), value);
                    }
                }
                widget.setText(value);
                widget.setOptions(multiOptions.get(widget.getId()));
                break;
            case "dateRangePicker"://日期区间
                // The start value is kept in startDate until the end field of the same range
                // arrives with rangeIndex 1.
                if (rangeIndex == startIndex) {
                    widget.setStartText(value);

                    if (drafts.size() < 3) {
                        if (!TextUtils.isEmpty(value)) {
                            addDraft(widget.getStartTitle(), value);
                        }
                    }
                    startDate = value;
                    break;
                }
                if (rangeIndex == endIndex) {
                    widget.setEndText(value);
                    if (drafts.size() < 3) {
                        if (!TextUtils.isEmpty(value)) {

                            addDraft(widget.getEndTitle(), value);
                        }
                    }
                    endDate = value;
                    // Both texts are turned into numbers by toMillis and compared. A start later
                    // than the end clears canSubmit and shows a toast, and validateForm goes on
                    // with the remaining fields. The kept values are reset only when the range is
                    // valid.
                    if (!startDate.equals("") && !endDate.equals("")) {
                        long startLong = toMillis(startDate);
                        long endLong = toMillis(endDate);
                        if (startLong > endLong) {
                            canSubmit = false;
                            ToastUtils.makeText(activity, activity.getString(R.string.announcement_end_time_must_later_than_start_time), Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                    startDate = "";
                    endDate = "";
                }
                break;
            case "personSelect"://人员选择
                if (drafts.size() < 3) {
                    if (!TextUtils.isEmpty(value)) {
                        addDraft(widget.getTitle(), value);
                    }
                }
                widget.setText(value);
                break;

            case "image":
                // The image widget's list becomes the URLs of all adapter photos that have one.
                // New photos are included only after their upload has filled in the URL.
                ArrayList<Photo> photoList = photoAdapter.getPhotos();
                List<String> arrayList = new ArrayList<>();
                if (photoList != null) {
                    for (Photo photo : photoList) {
                        if (!TextUtils.isEmpty(photo.getUrl())) {
                            arrayList.add(photo.getUrl());
                        }
                    }
                    widget.setImageList(arrayList);
                }

                break;
            case "association"://添加关联
            case "description"://描述
            case "fieldTable"://表格
            case "suite":// 表格组套
            case "asyncSelect"://联动选
            case "rangePickerWithDuration"://时段时长
            case "scheduleSelect"://排班
                break;
            default:
                // A required, visible widget of a type not listed above blocks submission with a
                // toast.
                if (widget.isRequired() && widgetViews
                        .get(widget.getId()).getVisibility() == View.VISIBLE) {
                    canSubmit = false;
                    ToastUtils.makeText(activity, activity.getString(R.string.form_compatibility), Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }


    /**
     * 添加草稿
     *
     * @param name
     * @param value
     */
    public void addDraft(String name, String value) {
        // Drafts are name and value pairs, sent as JSON next to the widgets.
        FormDraft draft = new FormDraft();
        draft.setValue(value);
        draft.setName(name);
        drafts.add(draft);
    }


    /**
     * 时间字符串去掉分隔符后转为可比较的数字
     *
     * @param timeText
     */
    public long toMillis(String timeText) {
        long mills = 0;
        // The result is a number made from the date digits, not milliseconds. For example,
        // yyyy-MM-dd HH:mm gives yyyyMMddHHmm, which orders the same way as the times when both
        // texts use one pattern. Any other character left over makes Long.parseLong throw
        // NumberFormatException.
        String digits = timeText.replaceAll("-", "").replaceAll(":", "").replaceAll(" ", "");
        mills = Long.parseLong(digits);
        return mills;
    }

    public String getFormName() {
        return formName;
    }


    public String getOrgId() {
        return orgId;
    }

}
