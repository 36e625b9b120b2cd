/*
 * Shows a progress layout in an AlertDialog, with an optional message line that is hidden when the
 * message is empty. Cancel settings are copied into fields and applied again in onCreate, so
 * values set before the first show still hold once the content is in place.
 */
package com.fenvilin.letalk.ui.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenvilin.letalk.R;

/**
 * Dialog样式的加载框
 *
 */
public class LoadingDialog extends AlertDialog {


    private String			      message;
    private TextView              messageView;
    private boolean               canceledOnTouchOutside = true;
    /**
     * Kept here so onCreate can re-apply it after outside-touch. Defaults to true.
     */
    private boolean               cancelable = true;

    public LoadingDialog(Context context) {
        super(context, R.style.LeTalkProgressDialg);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progress_dialog_layout);
        messageView = (TextView) findViewById(R.id.tv_message);
        // These are applied in this order so that cancelable wins: setCanceledOnTouchOutside(true)
        // followed by setCancelable(false) leaves the dialog not cancelable.
        super.setCanceledOnTouchOutside(canceledOnTouchOutside);
        super.setCancelable(cancelable);
        if (!TextUtils.isEmpty(message)){
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }else {
            messageView.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Only stores the text. The text is shown by onCreate, so a call made after the dialog has
     * been created does not change the message on screen.
     */
    public void updateMessage(String msg){
        this.message = msg;
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
        if (cancel) {
            cancelable = true;
        }
        super.setCanceledOnTouchOutside(cancel);
    }

    @Override
    public void setCancelable(boolean flag) {
        cancelable = flag;
        super.setCancelable(flag);
    }
}
