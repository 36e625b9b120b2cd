/*
 * Bottom dialog that shows a course's name, description and price, lets the user pick one of their
 * children from a grid, and then opens the payment screen. The chosen child's name and id are
 * written straight into the given PayCourseDetails. The confirm button passes that object to
 * PayActivity under the "PAY_INFO" key, so whatever selection was made last before confirming is
 * what the payment screen receives.
 */
package com.fenvilin.letalk.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.entity.contact.UserChildInfo;
import com.fenvilin.letalk.http.entity.contact.UserDetail;
import com.fenvilin.letalk.http.entity.pay.PayCourseDetails;
import com.fenvilin.letalk.ui.activity.pay.PayActivity;
import com.fenvilin.letalk.ui.adapter.TextChoiceAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 角色选择
 */
public class PayRoleDialog extends Dialog {

    private TextChoiceAdapter roleAdapter;
    private ImageView cancelView;
    private Button confirmButton;

    private GridView roleGrid;

    public Context context;

    private String[] roleNames;


    private TextView courseNameView;
    private TextView courseTipsView;
    private TextView priceView;

    private String[] roleIds;


    /**
     * 显示当前用户的小孩列表，让用户选择。
     */
    public PayRoleDialog(Context context, UserDetail userDetail, final PayCourseDetails courseDetails) {
        super(context, R.style.dialog);

        this.context = context;
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
        setCanceledOnTouchOutside(true);

        // roleNames and roleIds are built from the same childrenList in the same order, so one
        // grid position indexes both arrays.
        List<String> roleNameList = new ArrayList<String>();
        for (UserChildInfo userChildInfo : userDetail.childrenList) {
            roleNameList.add(userChildInfo.childName);
        }
        roleNames = roleNameList.toArray(new String[roleNameList.size()]);
        roleAdapter = new TextChoiceAdapter(context, roleNames);

        // The ids are joined with a full-width comma and then split again, and String.split drops
        // the trailing empty piece: ids 11 and 22 give "11，22，" and then ["11", "22"]. Every
        // childId must parse as a long, or selecting that child throws NumberFormatException.
        StringBuffer roleIdBuffer = new StringBuffer("");
        for (UserChildInfo userChildInfo : userDetail.childrenList) {
            roleIdBuffer.append(userChildInfo.childId).append("，");
        }
        roleIds = roleIdBuffer.toString().split("，");


        setContentView(R.layout.dialog_pay_select_role);
        courseNameView = (TextView) this.findViewById(R.id.Tv_courseName);
        courseNameView.setText(courseDetails.courseName);
        courseTipsView = (TextView) this.findViewById(R.id.Tv_courseTips);
        courseTipsView.setText(courseDetails.courseDesc);

        // length is the number of characters in the original price as printed, so a span from 0 to
        // length + 1 covers the "￥" sign plus that price. For example, if originalPrice prints as
        // 99.0 (length 4), the span from 0 to 5 covers "￥99.0".
        String doubleS = "" + courseDetails.originalPrice;
        int length = doubleS.length();

        priceView = (TextView) this.findViewById(R.id.Tv_coursePrice);
        // When the two prices are equal only the current price is shown; otherwise the original
        // price is struck through at half size in front of the current one.
        if (courseDetails.originalPrice == courseDetails.price) {
            priceView.setText("￥" + courseDetails.price);
        } else {
            SpannableString ss1 = new SpannableString("￥" + courseDetails.originalPrice + " " + "￥" + courseDetails.price);
            ss1.setSpan(new StrikethroughSpan(), 0, length + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss1.setSpan(new RelativeSizeSpan(0.5f), 0, length + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceView.setText(ss1);
        }

        cancelView = (ImageView) findViewById(R.id.iv_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirmButton = (Button) findViewById(R.id.btn_yes);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // courseDetails already carries the child set by the default below or by the
                // latest grid tap when it is placed in the bundle.
                Intent intent = new Intent(context, PayActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("PAY_INFO", courseDetails);
                intent.putExtras(bundle);
                context.startActivity(intent);

                dismiss();
            }
        });
        // The first child is preselected in the data, so confirming without a tap still sends a
        // child; with no children, subtitle and createTime are left as they came in.
        if (roleNames.length > 0) {
            courseDetails.subtitle = roleNames[0];
            courseDetails.createTime = Long.parseLong((roleIds[0]));
        }

        roleGrid = (GridView) this.findViewById(R.id.Gv_role);
        roleGrid.setAdapter(roleAdapter);
        roleGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap moves the highlight in the adapter and overwrites the child's name and id
                // in courseDetails, so only the last tap counts.
                roleAdapter.setSelectedIndex(position);
                courseDetails.subtitle = roleNames[position];
                courseDetails.createTime = Long.parseLong(roleIds[position]);
            }
        });
        int width = ViewGroup.LayoutParams.MATCH_PARENT;

        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setLayout(width, height);
    }

    @Override
    public void show() {
        super.show();
    }
}
