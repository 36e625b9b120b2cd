/*
 * Shows the add-friend screen: it sets the title, shows the signed-in user's own number with a QR
 * icon beside it, and turns four rows into entry points. A single click handler dispatches on the
 * view id and opens search, the user's QR card, the QR scanner or the class contact list. The view
 * is inflated in onCreateView and wired in onViewCreated, so initViews relies on rootView already
 * being set.
 */
package com.fenvilin.letalk.ui.fragment.contact;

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
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.ui.activity.contact.SearchActivity;
import com.fenvilin.letalk.ui.activity.lesson.ClassContactActivity;
import com.fenvilin.letalk.ui.activity.MyQrInfoActivity;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.libs.utils.DensityUtils;

public class AddFriendFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Kept from onCreateView so initViews can find the child views after the view is created.
     */
    private View rootView;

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

    private void initViews() {
        setTitle(getActivity().getString(R.string.friend_add));
        Drawable drawable = getResources().getDrawable(R.drawable.ic_two_dimension_code_sel);
        // setCompoundDrawables draws with the bounds already set on the drawable, so without these
        // bounds the icon would have zero size; here it is an 18dp square converted to pixels.
        drawable.setBounds(0, 0, DensityUtils.dip2px(getActivity(), 18.0F), DensityUtils.dip2px(getActivity(), 18.0F));
        TextView myNumberText = (TextView) rootView.findViewById(R.id.tv_my_le_number);
        myNumberText.setCompoundDrawables(null, null, drawable, null);
        // Falls back to an empty string when there is no login info or its id is null or empty, so
        // the formatted text never gets a null argument.
        myNumberText.setText(getResources().getString(R.string.my_letalk_number,
                (IMLoginManager.getInstance().getLoginInfo() != null && !TextUtils.isEmpty(IMLoginManager.getInstance().getLoginInfo().getLeId()))
                        ? IMLoginManager.getInstance().getLoginInfo().getLeId() : ""));
        myNumberText.setOnClickListener(this);
        rootView.findViewById(R.id.rl_search).setOnClickListener(this);
        rootView.findViewById(R.id.rl_class_and_grade_cicle).setOnClickListener(this);
        rootView.findViewById(R.id.rl_qr_scan).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_search:
                Intent searchIntent = new Intent(getActivity(), SearchActivity.class);
                startActivity(searchIntent);
                break;
            case R.id.tv_my_le_number:
                Intent qrCodeIntent = new Intent(getContext(), MyQrInfoActivity.class);
                qrCodeIntent.putExtra("key_peerid", IMLoginManager.getInstance().getPeerId());
                qrCodeIntent.putExtra("LEFT_TITLE", getString(R.string.friend_add));
                startActivity(qrCodeIntent);
                break;
            case R.id.rl_qr_scan:
                ChatUiHelper.openCapture(getActivity(), getString(R.string.friend_add));
                break;
            case R.id.rl_class_and_grade_cicle:
                Intent classContactIntent = new Intent(getActivity(), ClassContactActivity.class);
                // Type 1 goes to ContactClassFragment, which only changes its title for type 2, so
                // this entry keeps the plain class address book title.
                classContactIntent.putExtra("CLS_AND_GRADE_TYPE", 1);
                startActivity(classContactIntent);
                break;
        }
    }
}
