/*
 * Wraps a platform Dialog around one inflated layout and offers chainable setters that each write
 * straight into one of its views, so a setting takes effect at once, before or after show. The
 * constructor looks up each child view once and keeps it in a final field. The many aliases
 * forward to a small set of core setters that do the work, so behaviour changes belong in those.
 * show() displays the dialog and then runs the chosen entrance effect on the panel. Closing,
 * cancelling and dismiss listeners are handled by the wrapped dialog.
 */
package com.fenvilin.libs.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.libs.view.effect.EffectType;

/**
 * A confirm dialog with a title, a message or a custom view, and up to two buttons: button 1 on
 * the left (negative, "cancel"), button 2 on the right (positive, "ok"). Every setter returns the
 * builder so calls chain; the callers name the same setting in several ways (withX / setX,
 * left / negative / cancel, right / positive / confirm), all kept here. A title, message or button
 * shows only once its text is set; a button click without a listener dismisses the dialog. The
 * panel enters with an {@link EffectType} when shown.
 */
public class DialogBuilder implements DialogInterface {

    /**
     * The wrapped platform dialog; every DialogInterface call and every cancel, window and
     * dismiss-listener setting is handed to it.
     */
    private final Dialog dialog;
    /**
     * root is the whole inflated content view and takes the colour around the panel; panel, inside
     * it, is the box the effect animates and whose background the colour and corner setters
     * rebuild.
     */
    private final View root;
    private final View panel;
    private final TextView title;
    private final TextView subtitle;
    private final ImageView icon;
    private final TextView message;
    private final FrameLayout custom;
    private final View divider;
    private final Button button1;
    private final Button button2;
    /**
     * Null until setCustomView runs; both getters return it as is, so callers must check before
     * use.
     */
    private View customView;
    /**
     * Null is allowed and turns the entrance animation off, since show checks it before starting.
     */
    private EffectType effect = EffectType.Fadein;
    /**
     * Milliseconds handed to the effect; read at each show, so a change applies from the next show
     * on.
     */
    private int duration = 300;
    /**
     * Kept so a later corner-radius change can rebuild the background in the same colour; until a
     * colour or radius setter runs, the layout's own panel background stays in place.
     */
    private int panelColor = Color.WHITE;
    /**
     * Radius in pixels, 0 until setCornerRadius; read only when the panel background is rebuilt.
     */
    private float cornerRadius;

    public DialogBuilder(Context context, int theme) {
        dialog = new Dialog(context, theme);
        // Inflated without a parent, so the root's layout size attributes are not applied here;
        // the window gives the content view its layout params in setContentView.
        root = LayoutInflater.from(context).inflate(R.layout.libs_dialog_builder, null);
        // Each lookup assumes the layout holds these ids with these view types; a setter on a
        // field whose id is missing fails.
        panel = root.findViewById(R.id.libs_dialog_panel);
        title = (TextView) root.findViewById(R.id.libs_dialog_title);
        subtitle = (TextView) root.findViewById(R.id.libs_dialog_subtitle);
        icon = (ImageView) root.findViewById(R.id.libs_dialog_icon);
        message = (TextView) root.findViewById(R.id.libs_dialog_message);
        custom = (FrameLayout) root.findViewById(R.id.libs_dialog_custom);
        divider = root.findViewById(R.id.libs_dialog_divider);
        button1 = (Button) root.findViewById(R.id.libs_dialog_button1);
        button2 = (Button) root.findViewById(R.id.libs_dialog_button2);
        // One shared listener that closes the dialog; a later click setter replaces it for that
        // button, so a custom listener must dismiss the dialog itself if it should close.
        View.OnClickListener dismissOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        button1.setOnClickListener(dismissOnClick);
        button2.setOnClickListener(dismissOnClick);
        // The fields keep pointing at these views afterwards, which is why setters still work
        // whether called before or after show.
        dialog.setContentView(root);
    }

    /** A colour given either as a colour resource id or as a colour value. */
    private int color(int colorOrRes) {
        // Treats the argument as a colour resource first: an R.color id resolves to its colour,
        // while a value such as Color.RED names no resource, so getColor throws and the value
        // comes back unchanged.
        try {
            return getContext().getResources().getColor(colorOrRes);
        } catch (Resources.NotFoundException e) {
            return colorOrRes;
        }
    }

    /**
     * Null and empty strings mean keep the current colour; any other string goes to
     * Color.parseColor, which throws IllegalArgumentException for text it cannot read.
     */
    private static boolean hasColor(String color) {
        return !TextUtils.isEmpty(color);
    }

    /**
     * Only null hides the view; an empty string leaves it visible with no text, still taking its
     * space in the layout.
     */
    private static void showText(TextView view, CharSequence text) {
        view.setText(text);
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    /**
     * getText keeps any styling in the string resource; an unknown id throws
     * Resources.NotFoundException.
     */
    private CharSequence text(int res) {
        return getContext().getText(res);
    }

    /**
     * Builds a fresh rounded background from the current colour and radius fields and stores the
     * colour, so colour and radius setters can run in either order and both survive.
     */
    private DialogBuilder panelColor(int color) {
        panelColor = color;
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(cornerRadius);
        panel.setBackground(background);
        return this;
    }

    // ---- the dialog

    public Context getContext() {
        return dialog.getContext();
    }

    /**
     * Shows first so the panel is attached before the effect animates it; with a null effect the
     * dialog simply appears.
     */
    public void show() {
        dialog.show();
        if (effect != null) {
            effect.start(panel, duration);
        }
    }

    @Override
    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Unlike dismiss, the platform cancel also reports a cancel to the dialog's cancel listener
     * before closing.
     */
    @Override
    public void cancel() {
        dialog.cancel();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * The window exists from construction on, so window settings such as the dim amount can be
     * made before show.
     */
    public Window getWindow() {
        return dialog.getWindow();
    }

    public DialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
        return this;
    }

    /**
     * Controls whether the back key can close the dialog; the aliases below all forward here.
     */
    public DialogBuilder setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public DialogBuilder withCancelable(boolean cancelable) {
        return setCancelable(cancelable);
    }

    public DialogBuilder setDialogCancelable(boolean cancelable) {
        return setCancelable(cancelable);
    }

    /**
     * Affects only touches outside the window; passing true also makes the platform dialog
     * cancelable.
     */
    public DialogBuilder setCanceledOnTouchOutside(boolean cancelable) {
        dialog.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    /**
     * Despite its name this sets the flag and returns the builder; it does not query anything.
     */
    public DialogBuilder isCancelableOnTouchOutside(boolean cancelable) {
        return setCanceledOnTouchOutside(cancelable);
    }

    public DialogBuilder withCancelableOnTouchOutside(boolean cancelable) {
        return setCanceledOnTouchOutside(cancelable);
    }

    public DialogBuilder setCancelableOnTouchOutside(boolean cancelable) {
        return setCanceledOnTouchOutside(cancelable);
    }

    public DialogBuilder setDialogCanceledOnTouchOutside(boolean cancelable) {
        return setCanceledOnTouchOutside(cancelable);
    }

    public DialogBuilder setTouchOutsideCancelable(boolean cancelable) {
        return setCanceledOnTouchOutside(cancelable);
    }

    public DialogBuilder setOutsideCancelable(boolean cancelable) {
        return setCanceledOnTouchOutside(cancelable);
    }

    public DialogBuilder setCancelableOutside(boolean cancelable) {
        return setCanceledOnTouchOutside(cancelable);
    }

    /** Dims what lies behind the dialog, {@code percent} from 0 (none) to 100 (black). */
    public DialogBuilder setDimAmount(int percent) {
        // Clamps before dividing: 40 gives 0.4, 150 becomes 100 and gives 1.0, and -5 becomes 0
        // and gives no dim.
        getWindow().setDimAmount(Math.max(0, Math.min(100, percent)) / 100f);
        return this;
    }

    // ---- effect

    public DialogBuilder withEffect(EffectType type) {
        // Takes effect at the next show; null disables the animation.
        effect = type;
        return this;
    }

    public DialogBuilder setEffect(EffectType type) {
        return withEffect(type);
    }

    public DialogBuilder setAnimation(EffectType type) {
        return withEffect(type);
    }

    public DialogBuilder setAnimationType(EffectType type) {
        return withEffect(type);
    }

    /**
     * Not checked here; the value goes unchanged to the effect at show.
     */
    public DialogBuilder withDuration(int millis) {
        duration = millis;
        return this;
    }

    public DialogBuilder setDuration(int millis) {
        return withDuration(millis);
    }

    public DialogBuilder setAnimDuration(int millis) {
        return withDuration(millis);
    }

    public DialogBuilder setAnimationDuration(int millis) {
        return withDuration(millis);
    }

    // ---- title

    public DialogBuilder withTitle(CharSequence text) {
        showText(title, text);
        return this;
    }

    /**
     * The int overloads treat the argument as a string resource and resolve it at once, so the
     * text comes from the configuration current at this call.
     */
    public DialogBuilder withTitle(int res) {
        return withTitle(text(res));
    }

    public DialogBuilder withTitleRes(int res) {
        return withTitle(text(res));
    }

    public DialogBuilder setTitle(CharSequence text) {
        return withTitle(text);
    }

    public DialogBuilder setTitle(int res) {
        return withTitle(text(res));
    }

    public DialogBuilder setDialogTitle(CharSequence text) {
        return withTitle(text);
    }

    public DialogBuilder setTitleText(CharSequence text) {
        return withTitle(text);
    }

    public DialogBuilder setTitleText(int res) {
        return withTitle(text(res));
    }

    public DialogBuilder setTitleRes(int res) {
        return withTitle(text(res));
    }

    /**
     * Accepts a colour resource id or a colour value; color() tells them apart.
     */
    public DialogBuilder withTitleColor(int colorOrRes) {
        title.setTextColor(color(colorOrRes));
        return this;
    }

    /**
     * The string form is parsed directly, as "#RRGGBB", "#AARRGGBB" or a colour name
     * Color.parseColor knows.
     */
    public DialogBuilder withTitleColor(String color) {
        if (hasColor(color)) {
            title.setTextColor(Color.parseColor(color));
        }
        return this;
    }

    public DialogBuilder setTitleColor(int colorOrRes) {
        return withTitleColor(colorOrRes);
    }

    /**
     * Hidden again by null, like the title; the subtitle has no resource or colour setter.
     */
    public DialogBuilder withSubTitle(CharSequence text) {
        showText(subtitle, text);
        return this;
    }

    /** The icon: a drawable, or a colour (the sign results hand the colour of the result), as the colour setters take either. */
    public DialogBuilder setIconRes(int res) {
        // Tries the argument as a drawable id first; when no drawable has that id the value
        // becomes a solid ColorDrawable, so Color.GREEN fills the icon green.
        try {
            icon.setImageDrawable(getContext().getResources().getDrawable(res));
        } catch (Resources.NotFoundException e) {
            icon.setImageDrawable(new ColorDrawable(res));
        }
        // Visibility depends only on the argument: 0 makes getDrawable throw, gives a transparent
        // ColorDrawable and then hides the icon.
        icon.setVisibility(res == 0 ? View.GONE : View.VISIBLE);
        return this;
    }

    // ---- message

    public DialogBuilder withMessage(CharSequence text) {
        showText(message, text);
        return this;
    }

    public DialogBuilder withMessage(int res) {
        return withMessage(text(res));
    }

    public DialogBuilder withMessageRes(int res) {
        return withMessage(text(res));
    }

    public DialogBuilder setMessage(CharSequence text) {
        return withMessage(text);
    }

    public DialogBuilder setMessage(int res) {
        return withMessage(text(res));
    }

    public DialogBuilder setMessageText(CharSequence text) {
        return withMessage(text);
    }

    public DialogBuilder setMessageText(int res) {
        return withMessage(text(res));
    }

    public DialogBuilder setMessageRes(int res) {
        return withMessage(text(res));
    }

    /** The text shown in the message line while it has no message. */
    public DialogBuilder withHint(CharSequence hint) {
        // A hint shows only in a visible view with empty text, so the message must be set to an
        // empty string, not null, for it to appear.
        message.setHint(hint);
        return this;
    }

    public DialogBuilder withMessageColor(int colorOrRes) {
        message.setTextColor(color(colorOrRes));
        return this;
    }

    public DialogBuilder withMessageColor(String color) {
        if (hasColor(color)) {
            message.setTextColor(Color.parseColor(color));
        }
        return this;
    }

    public DialogBuilder setMessageColor(int colorOrRes) {
        return withMessageColor(colorOrRes);
    }

    /**
     * Aligns only the message text; title and buttons keep their layout gravity.
     */
    public DialogBuilder setGravity(int gravity) {
        message.setGravity(gravity);
        return this;
    }

    // ---- colours of the divider, the panel and what lies around it

    public DialogBuilder withDividerColor(String color) {
        // Replaces the divider's background with a plain colour.
        if (hasColor(color)) {
            divider.setBackgroundColor(Color.parseColor(color));
        }
        return this;
    }

    public DialogBuilder setDividerColor(String color) {
        return withDividerColor(color);
    }

    public DialogBuilder withDialogColor(String color) {
        // panelColor returns this, so both branches keep the chain going.
        return hasColor(color) ? panelColor(Color.parseColor(color)) : this;
    }

    public DialogBuilder setDialogColor(String color) {
        return withDialogColor(color);
    }

    public DialogBuilder setPanelColor(String color) {
        return withDialogColor(color);
    }

    public DialogBuilder setContentColor(String color) {
        return withDialogColor(color);
    }

    public DialogBuilder setContentBackgroundColor(String color) {
        return withDialogColor(color);
    }

    public DialogBuilder withBackgroundColor(String color) {
        return withDialogColor(color);
    }

    /**
     * The radius is in pixels, so a dp value needs converting first. Called before any colour
     * setter, it draws the panel in the stored white, in place of the layout's background.
     */
    public DialogBuilder setCornerRadius(int radius) {
        cornerRadius = radius;
        return panelColor(panelColor);
    }

    /** The colour around the panel. */
    public DialogBuilder setBackgroundColor(String color) {
        // Paints the root view, the area inside the window around the panel, not the dim behind
        // the window.
        if (hasColor(color)) {
            root.setBackgroundColor(Color.parseColor(color));
        }
        return this;
    }

    public DialogBuilder setBackground(String color) {
        return setBackgroundColor(color);
    }

    public DialogBuilder setMaskColor(String color) {
        return setBackgroundColor(color);
    }

    // ---- custom view

    /** Puts the layout {@code layoutRes} in the dialog body, {@code height} pixels high. */
    public DialogBuilder setCustomView(int layoutRes, Context context, int height) {
        // Drops any earlier custom view first, so calling again swaps the body content instead of
        // stacking it.
        custom.removeAllViews();
        // Inflated against the frame without attaching, then added with new params, so the
        // layout's own size is replaced: width always fills, height is the given pixels or a
        // constant such as WRAP_CONTENT.
        customView = LayoutInflater.from(context).inflate(layoutRes, custom, false);
        custom.addView(customView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        // The message is left as it was; with both set, the dialog shows the message and the
        // custom view.
        custom.setVisibility(View.VISIBLE);
        return this;
    }

    public DialogBuilder withCustomView(int layoutRes, Context context, int height) {
        return setCustomView(layoutRes, context, height);
    }

    /**
     * Both getters return the view from the last setCustomView, or null before it.
     */
    public View getCustomView() {
        return customView;
    }

    public View getContentView() {
        return customView;
    }

    // ---- button 1 (left, negative, cancel)

    public DialogBuilder withButton1Text(CharSequence text) {
        // Same null rule as the title: null hides button 1.
        showText(button1, text);
        return this;
    }

    public DialogBuilder setLeftButtonText(CharSequence text) {
        return withButton1Text(text);
    }

    public DialogBuilder setLeftButton(CharSequence text) {
        return withButton1Text(text);
    }

    public DialogBuilder withLeftButtonText(CharSequence text) {
        return withButton1Text(text);
    }

    public DialogBuilder setNegativeText(CharSequence text) {
        return withButton1Text(text);
    }

    public DialogBuilder withNegativeText(CharSequence text) {
        return withButton1Text(text);
    }

    public DialogBuilder withCancelText(CharSequence text) {
        return withButton1Text(text);
    }

    public DialogBuilder setCancelText(CharSequence text) {
        return withButton1Text(text);
    }

    /** The text of a dialog with a single button. */
    public DialogBuilder setButtonText(CharSequence text) {
        // A single-button dialog uses button 1, the left one; button 2 is left untouched.
        return withButton1Text(text);
    }

    /**
     * Replaces the default dismiss, so the listener decides whether the dialog closes; null leaves
     * the button with no click action.
     */
    public DialogBuilder setButton1Click(View.OnClickListener listener) {
        button1.setOnClickListener(listener);
        return this;
    }

    public DialogBuilder setLeftButtonClick(View.OnClickListener listener) {
        return setButton1Click(listener);
    }

    public DialogBuilder setLeftButtonListener(View.OnClickListener listener) {
        return setButton1Click(listener);
    }

    public DialogBuilder setLeftClickListener(View.OnClickListener listener) {
        return setButton1Click(listener);
    }

    public DialogBuilder setNegativeListener(View.OnClickListener listener) {
        return setButton1Click(listener);
    }

    public DialogBuilder setNegativeClick(View.OnClickListener listener) {
        return setButton1Click(listener);
    }

    public DialogBuilder setNegativeClickListener(View.OnClickListener listener) {
        return setButton1Click(listener);
    }

    public DialogBuilder withNegativeClickListener(View.OnClickListener listener) {
        return setButton1Click(listener);
    }

    public DialogBuilder withCancelClick(View.OnClickListener listener) {
        return setButton1Click(listener);
    }

    public DialogBuilder setCancelClick(View.OnClickListener listener) {
        return setButton1Click(listener);
    }

    public DialogBuilder setOnCancelClickListener(View.OnClickListener listener) {
        return setButton1Click(listener);
    }

    public DialogBuilder setButtonClick(View.OnClickListener listener) {
        return setButton1Click(listener);
    }

    /**
     * Resolves through color(), so a colour resource id or a colour value both work.
     */
    public DialogBuilder withLeftButtonTextColor(int colorOrRes) {
        button1.setTextColor(color(colorOrRes));
        return this;
    }

    public DialogBuilder setButton1TextColor(int colorOrRes) {
        return withLeftButtonTextColor(colorOrRes);
    }

    /**
     * Sets only the text; the click listener stays as it was.
     */
    public DialogBuilder setNegativeButton(CharSequence text) {
        return withButton1Text(text);
    }

    public DialogBuilder setCancelTextColor(int colorOrRes) {
        return withLeftButtonTextColor(colorOrRes);
    }

    public DialogBuilder withNegativeTextColor(int colorOrRes) {
        return withLeftButtonTextColor(colorOrRes);
    }

    /**
     * Replaces the whole background drawable of button 1 only; setButtonBackground sets both
     * buttons.
     */
    public DialogBuilder setButton1Background(int drawableRes) {
        button1.setBackgroundResource(drawableRes);
        return this;
    }

    // ---- button 2 (right, positive, confirm)

    public DialogBuilder withButton2Text(CharSequence text) {
        showText(button2, text);
        return this;
    }

    public DialogBuilder setRightButtonText(CharSequence text) {
        return withButton2Text(text);
    }

    public DialogBuilder setRightButton(CharSequence text) {
        return withButton2Text(text);
    }

    public DialogBuilder withRightButtonText(CharSequence text) {
        return withButton2Text(text);
    }

    public DialogBuilder setPositiveText(CharSequence text) {
        return withButton2Text(text);
    }

    public DialogBuilder withPositiveText(CharSequence text) {
        return withButton2Text(text);
    }

    public DialogBuilder setPositiveButtonText(CharSequence text) {
        return withButton2Text(text);
    }

    public DialogBuilder withConfirmText(CharSequence text) {
        return withButton2Text(text);
    }

    public DialogBuilder setConfirmText(CharSequence text) {
        return withButton2Text(text);
    }

    /**
     * Takes a raw View visibility constant; a later button 2 text call resets it through showText,
     * visible for text and gone for null.
     */
    public DialogBuilder setConfirmVisibility(int visibility) {
        button2.setVisibility(visibility);
        return this;
    }

    /**
     * Replaces the default dismiss for button 2, under the same rule as button 1.
     */
    public DialogBuilder setButton2Click(View.OnClickListener listener) {
        button2.setOnClickListener(listener);
        return this;
    }

    public DialogBuilder setRightButtonClick(View.OnClickListener listener) {
        return setButton2Click(listener);
    }

    public DialogBuilder setRightButtonListener(View.OnClickListener listener) {
        return setButton2Click(listener);
    }

    public DialogBuilder setRightClickListener(View.OnClickListener listener) {
        return setButton2Click(listener);
    }

    public DialogBuilder setPositiveListener(View.OnClickListener listener) {
        return setButton2Click(listener);
    }

    public DialogBuilder setPositiveClick(View.OnClickListener listener) {
        return setButton2Click(listener);
    }

    public DialogBuilder setPositiveClickListener(View.OnClickListener listener) {
        return setButton2Click(listener);
    }

    public DialogBuilder setPositiveButtonListener(View.OnClickListener listener) {
        return setButton2Click(listener);
    }

    public DialogBuilder withPositiveClickListener(View.OnClickListener listener) {
        return setButton2Click(listener);
    }

    public DialogBuilder withConfirmClick(View.OnClickListener listener) {
        return setButton2Click(listener);
    }

    public DialogBuilder setConfirmClick(View.OnClickListener listener) {
        return setButton2Click(listener);
    }

    public DialogBuilder setOnConfirmClickListener(View.OnClickListener listener) {
        return setButton2Click(listener);
    }

    /**
     * A disabled button ignores clicks, the default dismiss included, until enabled again.
     */
    public DialogBuilder setButton2Enabled(boolean enabled) {
        button2.setEnabled(enabled);
        return this;
    }

    public DialogBuilder withRightButtonTextColor(int colorOrRes) {
        button2.setTextColor(color(colorOrRes));
        return this;
    }

    public DialogBuilder setPositiveTextColor(int colorOrRes) {
        return withRightButtonTextColor(colorOrRes);
    }

    public DialogBuilder setConfirmColor(int colorOrRes) {
        return withRightButtonTextColor(colorOrRes);
    }

    /**
     * Sets only the text, like setNegativeButton.
     */
    public DialogBuilder setPositiveButton(CharSequence text) {
        return withButton2Text(text);
    }

    public DialogBuilder withPositiveTextColor(int colorOrRes) {
        return withRightButtonTextColor(colorOrRes);
    }

    // ---- both buttons

    public DialogBuilder withButtonTextColor(int colorOrRes) {
        // Both buttons get the same resolved colour; the right-button call supplies the builder
        // that is returned.
        withLeftButtonTextColor(colorOrRes);
        return withRightButtonTextColor(colorOrRes);
    }

    public DialogBuilder setButtonTextColor(int colorOrRes) {
        return withButtonTextColor(colorOrRes);
    }

    public DialogBuilder setButtonTextColor(String color) {
        // The parsed value then passes through color() like any int argument.
        return hasColor(color) ? withButtonTextColor(Color.parseColor(color)) : this;
    }

    /**
     * setBackgroundColor puts a plain colour in place of a non-colour background such as a
     * pressed-state drawable, so any press feedback that drawable gave is gone.
     */
    public DialogBuilder setButtonColor(String color) {
        if (hasColor(color)) {
            button1.setBackgroundColor(Color.parseColor(color));
            button2.setBackgroundColor(Color.parseColor(color));
        }
        return this;
    }

    /** A colour value given as an int is the buttons' text colour (the String form is their background). */
    public DialogBuilder setButtonColor(int color) {
        // Goes through color(), so a colour resource id works here too.
        return withButtonTextColor(color);
    }

    public DialogBuilder setButtonBackground(int drawableRes) {
        // Both buttons get a background from the same drawable resource; their text colours are
        // untouched.
        button1.setBackgroundResource(drawableRes);
        button2.setBackgroundResource(drawableRes);
        return this;
    }

    public DialogBuilder setButtonDrawable(int drawableRes) {
        return setButtonBackground(drawableRes);
    }

    public DialogBuilder withButtonDrawable(int drawableRes) {
        return setButtonBackground(drawableRes);
    }
}
