/*
 * Shows a bottom-anchored dialog with buttons for taking a photo, picking a local image or
 * cancelling, and hands every click to the one listener given by the caller. Apart from closing on
 * an outside touch, the dialog neither reacts to clicks nor dismisses itself, so the listener must
 * tell the buttons apart by view id and close the dialog.
 */
package com.fenvilin.letalk.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.fenvilin.letalk.R;

/**
 * 用户拍照及相册选择
 *
 * @ClassName: ChoosePhotoDialog
 */
public class ChoosePhotoDialog extends Dialog {


    private Button shotButton;
    private Button localButton;
    private Button cancelButton;

    private View.OnClickListener clickListener;

    public ChoosePhotoDialog(Context context, View.OnClickListener listener) {

        super(context, R.style.BottomDialog);

        // The listener is stored before initButtons runs because each button is wired to this
        // field, and the layout must be set first so findViewById can find the buttons.
        clickListener = listener;
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.tt_fragment_user_detail_choosefoto);
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setLayout(width, height);

        initButtons();
    }

    private void initButtons() {

        shotButton = (Button) this.findViewById(R.id.btn_chooseshot);
        shotButton.setOnClickListener(clickListener);
        localButton = (Button) this.findViewById(R.id.btn_choosefromlocal);
        localButton.setOnClickListener(clickListener);
        cancelButton = (Button) this.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(clickListener);

    }
}
