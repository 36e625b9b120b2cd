/*
 * Shows a non-cancelable recording dialog with a volume icon that changes with the level, and two
 * buttons, cancel and end, that both report to one listener and then close the dialog. The view is
 * inflated once in the constructor but installed as content only when the dialog is shown. Callers
 * register the listener with setClickListener and update the icon while the dialog is open.
 */
package com.meltavel.cordova.plugin.media;

import android.app.AlertDialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.meltavel.cordova.R;

/**
 * The class is audio record select dialog
 */

public class RecordDialog extends AlertDialog {
    /**************************
     * attributes
     *********************************/
    private Context context;
    /**
     * Inflated layout holding the volume image and both buttons, kept so show() can install it.
     */
    private View dialogView;
    private ImageView volumeImage;
    private DialogClickListener listener;

    /**************************
     * override function
     *********************************/
    public RecordDialog(@NonNull Context context) {
        super(context);
        initView(context);
    }

    /**
     * Wires both buttons before the dialog is shown. Each click first notifies the listener, if
     * one is set, with the left or right button value and then dismisses, so the listener runs
     * while the dialog is still open.
     */
    private void initView(Context context) {
        this.context = context;
        dialogView = View.inflate(context, R.layout.record_dialog_layout, null);
        volumeImage = dialogView.findViewById(R.id.img_volume);
        dialogView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onDialogButtonClick(RecordDialog.this.context, DialogButton.CLICK_LEFT_BTN);
                }
                dismiss();
            }
        });
        dialogView.findViewById(R.id.btn_end).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onDialogButtonClick(RecordDialog.this.context, DialogButton.CLICK_RIGHT_BTN);
                }
                dismiss();
            }
        });
        // With back-key cancel and outside touches disabled, a user can close the dialog only
        // through the two buttons, and each of them notifies the listener.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        super.show();
        // Set after super.show() so the custom layout replaces the content the AlertDialog
        // installs when it is first created.
        this.setContentView(dialogView);
    }

    /**************************
     * public method
     *********************************/
    public void updateVolumeIcon(int volume){
        // Picks one of seven icons for the bands 0–199, 200–599, 600–1199, 1200–2999, 3000–4999,
        // 5000–5999 and 6000 up; for example, 700 picks the third icon. Negative values fall in
        // the first band.
        if (volume < 200.0) {
            volumeImage.setImageResource(R.drawable.ic_audio_volume_one);
        } else if (volume >= 200.0 && volume < 600) {
            volumeImage.setImageResource(R.drawable.ic_audio_volume_two);
        } else if (volume >= 600.0 && volume < 1200) {
            volumeImage.setImageResource(R.drawable.ic_audio_volume_three);
        } else if (volume >= 1200.0 && volume < 3000) {
            volumeImage.setImageResource(R.drawable.ic_audio_volume_four);
        }else if (volume >= 3000.0 && volume < 5000) {
            volumeImage.setImageResource(R.drawable.ic_audio_volume_five);
        }else if (volume >= 5000.0 && volume < 6000) {
            volumeImage.setImageResource(R.drawable.ic_audio_volume_six);
        }else if (volume >= 6000.0) {
            volumeImage.setImageResource(R.drawable.ic_audio_volume_seven);
        }
    }

    public void setClickListener(DialogClickListener listener){
        this.listener = listener;
    }

    /**************************
     * inner class
     *********************************/
    public interface DialogClickListener{
        /**
         * Receives the dialog's context and which button was pressed, just before the dialog
         * dismisses itself.
         */
        void onDialogButtonClick(Context context, DialogButton position);
    }

    /**
     * LEFT is the cancel button and RIGHT is the end button, as wired in initView.
     */
    public enum DialogButton {CLICK_LEFT_BTN, CLICK_RIGHT_BTN}
}
