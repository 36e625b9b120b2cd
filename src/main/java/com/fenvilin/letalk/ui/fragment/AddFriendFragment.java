/*
 * Shows the add-friend screen: it inflates a fixed layout, fills the user's account label and a
 * role-dependent subtitle, and routes taps on five views to search, own QR code, QR scan,
 * class-and-grade circle and phone-contact screens. initViews runs from onViewCreated because it
 * looks up views on rootView, which onCreateView sets. Login data is read from the LoginManager
 * singleton each time the view is built.
 */
package com.fenvilin.letalk.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.imservice.manager.LoginManager;
import com.fenvilin.letalk.ui.activity.ClassAndGradeCircleActivity;
import com.fenvilin.letalk.ui.activity.MyQrInfoActivity;
import com.fenvilin.letalk.ui.activity.PhoneFriendActivity;
import com.fenvilin.letalk.ui.activity.SearchActivity;
import com.fenvilin.letalk.ui.navigator.GroupNavigator;
import com.fenvilin.libs.utils.DensityUtils;

public class AddFriendFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private TextView tvSubTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_friend, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();
    }

    /**
     * 初始化view
     */
    private void initViews() {
        setTitleText(getActivity().getString(R.string.friend_add));

        Drawable drawable = getResources().getDrawable(R.drawable.ic_two_dimension_code_sel);
        // Bounds must be set explicitly because setCompoundDrawables, unlike its
        // WithIntrinsicBounds variant, uses the drawable's own bounds; 12dp square is converted
        // for the current density, e.g. 24px at density 2.
        drawable.setBounds(0, 0, DensityUtils.dip2px(getActivity(), 12),
                DensityUtils.dip2px(getActivity(), 12));

        TextView myLENumberTV = (TextView) rootView.findViewById(R.id.tv_my_le_number);
        myLENumberTV.setCompoundDrawables(null, null, drawable, null);
        // Falls back to an empty account when there is no login info or its account is empty, so
        // the formatted label still renders with a blank number.
        String strAccount = "";
        if (LoginManager.getInstance().getLoginInfo() != null && !TextUtils.isEmpty(LoginManager.getInstance().getLoginInfo().getAccount())) {
            strAccount = LoginManager.getInstance().getLoginInfo().getAccount();
        }
        String myLENumberStr = getResources().getString(R.string.my_letalk_number, strAccount);
        myLENumberTV.setText(myLENumberStr);
        myLENumberTV.setOnClickListener(this);

        rootView.findViewById(R.id.rl_search).setOnClickListener(this);
        rootView.findViewById(R.id.rl_class_and_grade_cicle).setOnClickListener(this);
        rootView.findViewById(R.id.LL_phone_friend).setOnClickListener(this);
        rootView.findViewById(R.id.rl_qr_scan).setOnClickListener(this);

        tvSubTitle = (TextView) rootView.findViewById(R.id.tv_sub_title);
        // Roles 101 and 103 share the teacher tip, 100 gets the student tip, 102 the patriarch
        // tip; any other value, including an unset role, shows the no-class text.
        long role = LoginManager.getInstance().getRoleType();
        if (role == 101L || role == 103L) {
            tvSubTitle.setText(getString(R.string.class_grade_tip_teacher));
        } else if (role == 100L) {
            tvSubTitle.setText(getString(R.string.class_grade_tip_student));
        } else if (role == 102L) {
            tvSubTitle.setText(getString(R.string.class_grade_tip_patriarch));
        } else {
            tvSubTitle.setText(getString(R.string.empty_no_class));
        }

    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view id; only the five views registered in initViews reach
        // here, and anything else falls to the no-op default.
        switch (view.getId()) {
            case R.id.rl_search:
                startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
            case R.id.tv_my_le_number:
                Intent intent = new Intent(getContext(), MyQrInfoActivity.class);
                // Passes the signed-in id as the peer whose QR info is shown, and this screen's
                // title as the left title.
                intent.putExtra("key_peerid", LoginManager.getInstance().getLoginId());
                intent.putExtra("LEFT_TITLE", getString(R.string.friend_add));
                startActivity(intent);
                break;
            case R.id.rl_qr_scan:
                GroupNavigator.openQrScan(getActivity(), getString(R.string.friend_add));
                break;
            case R.id.rl_class_and_grade_cicle:
                Intent clsGradeCircleIntent = new Intent(getActivity(), ClassAndGradeCircleActivity.class);
                // Sends type 1 to the circle activity, which reads it under this key.
                clsGradeCircleIntent.putExtra("CLS_AND_GRADE_TYPE", 1);
                startActivity(clsGradeCircleIntent);
                break;
            case R.id.LL_phone_friend:
                startActivity(new Intent(getActivity(), PhoneFriendActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
