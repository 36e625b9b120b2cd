/*
 * Shows a course rating and comment dialog and submits it to the server. newInstance stores the
 * course id in the fragment arguments, and onCreate reads it back. onCreateView builds the window
 * and wires the five star icons, the anonymous checkbox, the filtered text box and the submit
 * button to this fragment. Tapping a star updates score, and the checkbox updates isAnonymous.
 * Submitting sends both values in an AddCommentRequest and disables the button until
 * resultCallback runs. Closing the dialog by any route hides the soft keyboard and notifies the
 * DismissListener, if one is set.
 */
package com.fenvilin.player.strongclasslib.player;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.common.CmakeGlobalData;
import com.fenvilin.player.strongclasslib.common.PrefKeys;
import com.fenvilin.player.strongclasslib.custom.LengthInputFilter;
import com.fenvilin.player.strongclasslib.custom.SpecialCharInputFilter;
import com.fenvilin.player.strongclasslib.request.BaseRequest;
import com.fenvilin.player.strongclasslib.request.RequestListener;
import com.fenvilin.player.strongclasslib.request.comment.AddCommentRequest;
import com.fenvilin.player.strongclasslib.utils.CmakeCache;
import com.fenvilin.player.strongclasslib.utils.DebounceUtils;
import com.fenvilin.player.strongclasslib.utils.NetworkUtils;

/**
 * 课程评论
 */
public class  CommentDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * The listener is called from onDismiss after the superclass has handled the dismissal. If it
     * is left null, nothing is notified.
     */
    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public interface DismissListener {
        void onDismiss();
    }

    private DismissListener dismissListener;
    private View commentView;  //评论弹窗布局
    private EditText commentInput;  //评论输入框
    private TextView countText;  //当前字数
    private Button submitButton;  //评论提交
    private ImageView ratingIcon1, ratingIcon2, ratingIcon3, ratingIcon4, ratingIcon5;  //星级图标
    private int[] ratingIconIds = {R.drawable.ck_comment_rb1, R.drawable.ck_comment_rb2, R.drawable.ck_comment_rb3,
            R.drawable.ck_comment_rb4, R.drawable.ck_comment_rb5};
    private CheckBox anonymousCheck;
    /**
     * Mirrors the checkbox state and is sent with the request as the anonymity flag.
     */
    private boolean isAnonymous = false;  //是否匿名状态
    private long courseId;
    /**
     * If no star is tapped, the request carries 5. updateRatingIcons sets it to 1 through 5 from
     * the tapped icon's position.
     */
    private int score = 5;  //评价星级
    /**
     * The course id is put in the arguments Bundle, so it is still available when Android
     * recreates the fragment, for example after rotation.
     */
    public static CommentDialogFragment newInstance(long courseId) {
        CommentDialogFragment commentDialogFragment = new CommentDialogFragment();
        Bundle args = new Bundle();
        args.putLong("courseId", courseId);
        commentDialogFragment.setArguments(args);
        return commentDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        setStyle(DialogFragment.STYLE_NORMAL, R.style.ck_comment_dialog_style);
        // When the arguments or the key are missing, courseId stays 0, and 0 is then the course id
        // sent with the request.
        if (null != bundle && bundle.containsKey("courseId")) {
            courseId  = bundle.getLong("courseId", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title bar is removed here, before the inflated layout becomes the dialog's content.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        // 设置评论对话框布局
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE) {
            window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.mask_color))); // 设置对话框背景色
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            //获得window的属性来修改窗体
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = Gravity.CENTER_VERTICAL | Gravity.BOTTOM | Gravity.FILL_HORIZONTAL; // 设置对话框位置为底部
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT; // 设置横向全屏
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度自适应
            window.setAttributes(attributes);
        }
        // 设置评论对话框动画
        window.setWindowAnimations(R.style.ck_comment_dialog_anim);

        // 评论对话框初始化
        commentView = inflater.inflate(R.layout.ck2_leke_comment_dialog, container);
        // 匿名评论复选框初始化
        anonymousCheck = (CheckBox) commentView.findViewById(R.id.cb_comment_dlg_anonym);
        countText = (TextView) commentView.findViewById(R.id.tv_cur_comment_no);
        ratingIcon1 = (ImageView) commentView.findViewById(R.id.ck_comment_rb1);
        ratingIcon2 = (ImageView) commentView.findViewById(R.id.ck_comment_rb2);
        ratingIcon3 = (ImageView) commentView.findViewById(R.id.ck_comment_rb3);
        ratingIcon4 = (ImageView) commentView.findViewById(R.id.ck_comment_rb4);
        ratingIcon5 = (ImageView) commentView.findViewById(R.id.ck_comment_rb5);
        ratingIcon1.setOnClickListener(this);
        ratingIcon2.setOnClickListener(this);
        ratingIcon3.setOnClickListener(this);
        ratingIcon4.setOnClickListener(this);
        ratingIcon5.setOnClickListener(this);
        // A touch outside cancels the dialog without calling the overridden dismiss(). On that
        // path the keyboard is hidden by onDestroyView instead, and onDismiss still notifies the
        // listener.
        getDialog().setCanceledOnTouchOutside(true);
        anonymousCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The checkbox background is swapped to the matching drawable first. The flag is
                // then stored so the next submit sends the new state.
                updateAnonymousBackground(isChecked); // 更新匿名复选框状态
                isAnonymous = isChecked;
            }
        });
        // 评论编辑框初始化
        commentInput = (EditText) commentView.findViewById(R.id.et_comment_input);
        // The filters run in array order, the special-character filter first and then the length
        // filter, which is given 140.
        commentInput.setFilters(new InputFilter[]{new SpecialCharInputFilter(getActivity()), new LengthInputFilter(140, getActivity())});
        commentInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 更新字数计数显示
                countText.setText(s.length() + "");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 评论提交按钮触发事件
        submitButton = (Button) commentView.findViewById(R.id.btn_comment);
        submitButton.setOnClickListener(this);
        commentView.clearFocus();
        commentInput.clearFocus();
        return commentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the keyboard on every teardown path, including back presses and outside touches
        // that never reach dismiss(). It relies on commentInput still holding a window token at
        // this point.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 更新匿名复选按钮状态
     *
     * @param checked 是否勾选
     */
    private void updateAnonymousBackground(boolean checked) {
        if (checked) {
            anonymousCheck.setBackgroundResource(R.drawable.ck_comment_dlg_anonym_check); // 更新成勾选状态图标
        } else {
            anonymousCheck.setBackgroundResource(R.drawable.ck_comment_dlg_anonym_uncheck); // 更新成未勾选状态图标
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null) {
            return;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    /**
     * Passing flag 0 hides the keyboard regardless of how it was shown. The fragment must still be
     * attached, because getActivity() supplies the system service.
     */
    void hideKeyboardForView(final View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        // The rapid-click guard covers every click handled here, so a quick second tap on a star
        // is ignored as well as a quick second submit.
        if (DebounceUtils.isRapidClick()) {
            return;
        }
        int i = v.getId();
        if (i == R.id.btn_comment) {  //评价提交
            //获取评论内容
            String content = commentInput.getText().toString().trim();
            //网络检测
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                //发送评价课程请求
                AddCommentRequest addCommentRequest = new AddCommentRequest();
                // The school id is read from the local cache and defaults to 0 when nothing is
                // stored under the key.
                long merchantId = CmakeCache.getLong(PrefKeys.schoolIdKey, 0L);
                // The request carries the course id, the current user's id and name, the trimmed
                // text, the score, the school id and the anonymity flag. The reply is delivered to
                // resultCallback.
                addCommentRequest.setFields(courseId, CmakeGlobalData.getUserId(), CmakeGlobalData.getUserName(), content, score, merchantId, isAnonymous).setListener(resultCallback).sendGet();
                // Disabling the button blocks another submit until resultCallback re-enables it.
                submitButton.setEnabled(false);
            } else {
                Toast.makeText(getActivity(), R.string.network_failed, Toast.LENGTH_SHORT).show();
                // With no network nothing is sent, and the button stays usable so the user can
                // retry.
                submitButton.setEnabled(true);
            }

        } else if (i == R.id.ck_comment_rb1 || i == R.id.ck_comment_rb2 || i == R.id.ck_comment_rb3
                || i == R.id.ck_comment_rb4 || i == R.id.ck_comment_rb5) {  //评分
            updateRatingIcons(i);

        }
    }

    @Override
    public void dismiss() {
        hideKeyboardForView(commentInput);
        super.dismiss();
    }

    /**
     * 更新星级图标
     *
     * @param id 被点击的星级图标id
     */
    private void updateRatingIcons(int id) {
        if (id == R.id.ck_comment_rb5) {
            ratingIcon5.setImageResource(R.drawable.ck_comment_rb5);
            ratingIcon4.setImageResource(R.drawable.ck_comment_rb4);
            ratingIcon3.setImageResource(R.drawable.ck_comment_rb3);
            ratingIcon2.setImageResource(R.drawable.ck_comment_rb2);
            ratingIcon1.setImageResource(R.drawable.ck_comment_rb1);
            score = 5;

        }
        if (id == R.id.ck_comment_rb4) {
            ratingIcon5.setImageResource(R.drawable.ck_comment_rb0);
            ratingIcon4.setImageResource(R.drawable.ck_comment_rb4);
            ratingIcon3.setImageResource(R.drawable.ck_comment_rb3);
            ratingIcon2.setImageResource(R.drawable.ck_comment_rb2);
            ratingIcon1.setImageResource(R.drawable.ck_comment_rb1);
            score = 4;
        }
        if (id == R.id.ck_comment_rb3) {
            ratingIcon5.setImageResource(R.drawable.ck_comment_rb0);
            ratingIcon4.setImageResource(R.drawable.ck_comment_rb0);
            ratingIcon3.setImageResource(R.drawable.ck_comment_rb3);
            ratingIcon2.setImageResource(R.drawable.ck_comment_rb2);
            ratingIcon1.setImageResource(R.drawable.ck_comment_rb1);
            score = 3;
        }
        if (id == R.id.ck_comment_rb2) {
            ratingIcon5.setImageResource(R.drawable.ck_comment_rb0);
            ratingIcon4.setImageResource(R.drawable.ck_comment_rb0);
            ratingIcon3.setImageResource(R.drawable.ck_comment_rb0);
            ratingIcon2.setImageResource(R.drawable.ck_comment_rb2);
            ratingIcon1.setImageResource(R.drawable.ck_comment_rb1);
            score = 2;
        }
        if (id == R.id.ck_comment_rb1) {
            ratingIcon5.setImageResource(R.drawable.ck_comment_rb0);
            ratingIcon4.setImageResource(R.drawable.ck_comment_rb0);
            ratingIcon3.setImageResource(R.drawable.ck_comment_rb0);
            ratingIcon2.setImageResource(R.drawable.ck_comment_rb0);
            ratingIcon1.setImageResource(R.drawable.ck_comment_rb1);
            score =1;
        }
    }

    //隐藏软键盘
    private void hideKeyboard(Context context, View editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getActivity() != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * A false result means the request itself failed. A true result with isSuccess() false shows
     * the server's message and leaves the dialog open. A result that arrives after the dialog is
     * detached is dropped; otherwise the submit button is re-enabled on every path.
     */
    private RequestListener resultCallback = new RequestListener() {
        @Override
        public void onResult(boolean result, BaseRequest request) {
            if (getActivity() == null) {
                return;
            }
            if (result) {
                if (request instanceof AddCommentRequest) {
                    if (((AddCommentRequest) request).isSuccess()) {
                        Toast.makeText(getActivity(), R.string.commment_success,Toast.LENGTH_SHORT).show();
                        dismiss();  //消除评价界面
                        hideKeyboard(getActivity(), commentInput);  //隐藏软键盘
                    } else {
                        String message = ((AddCommentRequest) request).getMessage();
                        Toast.makeText(getActivity(), message,Toast.LENGTH_SHORT).show();
                    }
                }
                submitButton.setEnabled(true);
            } else {
                Toast.makeText(getActivity(), R.string.comment_fail, Toast.LENGTH_SHORT).show();
                submitButton.setEnabled(true);
            }
        }
    };

}
