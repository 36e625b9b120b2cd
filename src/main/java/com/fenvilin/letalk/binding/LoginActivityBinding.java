/*
 * Wires the login layout's views to a LoginHandler. setHandler registers the handler as observed
 * local field 0, sets dirty bits and schedules a rebind. executeBindings then copies the handler's
 * account and password into the two edit texts, enables the login button only when both are
 * non-empty, and attaches click listeners that forward to the handler. Text typed by the user
 * flows back the other way through the two InverseBindingListeners into setAccount and
 * setPassword. mDirtyFlags is shared between the observer callbacks and executeBindings, and every
 * access to it holds the lock on this.
 */
package com.fenvilin.letalk.binding;

import android.databinding.DataBindingComponent;
import android.databinding.InverseBindingListener;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.ui.handler.LoginHandler;
import com.fenvilin.letalk.ui.widget.ClearEditText;

/**
 * Binds the login layout to a LoginHandler. Dirty bits: 0x1 means the handler was replaced or its
 * field 0 changed, 0x2 its field 5, 0x4 its field 4, and 0x8 a full refresh. Bits 0x10 to 0x80
 * exist only inside executeBindings() for the current pass.
 */
public class LoginActivityBinding extends ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Views that have ids but no binding expressions are mapped to slots 9 to 13 of the
        // bindings array; slots 0 to 8 are the views the layout tags itself.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.iv_logo, 9);
        sViewsWithIds.put(R.id.imageView_check, 10);
        sViewsWithIds.put(R.id.regist_layout, 11);
        sViewsWithIds.put(R.id.sign_switch_login_server, 12);
        sViewsWithIds.put(R.id.tv_protocol, 13);
    }
    public final TextView helpText;
    public final TextView registerText;
    public final ImageView avatarImage;
    public final ImageView logoImage;
    public final TextView weiboLoginText;
    public final TextView agreementText;
    public final LinearLayout inputLayout;
    private final TextView qqLoginText;
    public final EditText phoneEditText;
    // Pushes the typed account back to the handler
    private InverseBindingListener phoneCallback = new InverseBindingListener() {
        @Override
        public void onChange() {
            String account = TextViewBindingAdapter.getTextString(phoneEditText);
            // The handler is read into a local so the null check and the call see the same object;
            // with no handler set, typed text is dropped.
            LoginHandler currentHandler = handler;
            if (currentHandler != null) {
                currentHandler.setAccount(account);
            }
        }
    };
    public final ClearEditText passwordEditText;
    // Pushes the typed password back to the handler
    private InverseBindingListener passwordCallback = new InverseBindingListener() {
        @Override
        public void onChange() {
            String password = TextViewBindingAdapter.getTextString(passwordEditText);
            // Same pattern as the account callback: without a handler the password text is not
            // stored anywhere.
            LoginHandler currentHandler = handler;
            if (currentHandler != null) {
                currentHandler.setPassword(password);
            }
        }
    };
    public final RelativeLayout registerLayout;
    public final Button loginButton;
    public final TextView signSwitchText;
    public final TextView protocolLinkText;
    private final View.OnClickListener loginClickListener;
    /**
     * Starts with every bit set, but the constructor's invalidateAll() overwrites it with 0x8
     * before any pass runs.
     */
    private long mDirtyFlags = -1L;
    // listeners
    private LoginHandler handler;
    private SecondaryLoginClickListener secondaryLoginListener;
    private WxLoginClickListener wxLoginListener;
    private LoginClickListener loginListener;
    private OpenRegisterClickListener openRegisterListener;
    private HelpPopupClickListener helpPopupListener;

    public LoginActivityBinding(DataBindingComponent bindingComponent, View root) {
        // The 1 matches the single local field id, 0, that onFieldChange routes to
        // onHandlerChange.
        super(bindingComponent, root, 1);
        // 14 is the total slot count: 9 tagged views plus the 5 entries of sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds);
        this.helpText = (TextView) bindings[4];
        // Views that carry binding expressions have their layout tag cleared once they are
        // located; views that are only referenced by id keep theirs.
        this.helpText.setTag(null);
        this.registerText = (TextView) bindings[3];
        this.registerText.setTag(null);
        this.avatarImage = (ImageView) bindings[10];
        this.logoImage = (ImageView) bindings[9];
        this.weiboLoginText = (TextView) bindings[8];
        this.weiboLoginText.setTag(null);
        this.agreementText = (TextView) bindings[7];
        this.agreementText.setTag(null);
        this.inputLayout = (LinearLayout) bindings[0];
        this.inputLayout.setTag(null);
        this.qqLoginText = (TextView) bindings[6];
        this.qqLoginText.setTag(null);
        this.phoneEditText = (EditText) bindings[1];
        this.phoneEditText.setTag(null);
        this.passwordEditText = (ClearEditText) bindings[2];
        this.passwordEditText.setTag(null);
        this.registerLayout = (RelativeLayout) bindings[11];
        this.loginButton = (Button) bindings[5];
        this.loginButton.setTag(null);
        this.signSwitchText = (TextView) bindings[12];
        this.protocolLinkText = (TextView) bindings[13];
        setRootTag(root);
        // listeners
        loginClickListener = new android.databinding.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    /**
     * 0x8 alone is enough for a full refresh because every mask tested in executeBindings() (0x9, 0xb, 0xd, 0xf)
     * includes it.
     */
    public void invalidateAll() {
        synchronized (this) {
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    public void setHandler(LoginHandler handler) {
        // Registers the new handler as local field 0 so its property changes reach onFieldChange;
        // registering a different object replaces the previous observation.
        updateRegistration(0, handler);
        this.handler = handler;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // 3 is the variable id that setVariable accepts for the handler.
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    public LoginHandler getHandler() {
        return handler;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onHandlerChange((LoginHandler) object, fieldId);
        }
        return false;
    }
    /**
     * Returns true only for property ids 0, 5 and 4, each of which sets its dirty bit; any other
     * property change is ignored and causes no rebind.
     */
    private boolean onHandlerChange(LoginHandler handler, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
            case 5: {
                synchronized (this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
            case 4: {
                synchronized (this) {
                        mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // The flags are copied and cleared in one locked step, so a change that arrives during
            // this pass sets fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        LoginHandler handler = this.handler;
        String account = null;
        LoginActivityBinding.WxLoginClickListener wxLoginOnClick = null;
        LoginActivityBinding.LoginClickListener qqLoginOnClick = null;
        LoginActivityBinding.OpenRegisterClickListener openRegisterOnClick = null;
        boolean accountIsEmpty = false;
        LoginActivityBinding.SecondaryLoginClickListener weiboLoginOnClick = null;
        LoginActivityBinding.HelpPopupClickListener helpPopupOnClick = null;
        String password = null;
        boolean passwordIsEmpty = false;

        if ((dirtyFlags & 0xfL) != 0) {



                // 0x9 means the handler was replaced or a full refresh was requested. The five
                // listener objects are created once and then re-pointed at the current handler.
                // When the handler is null, the locals stay null and the views lose their click
                // listeners.
                if ((dirtyFlags & 0x9L) != 0) {

                        if(handler != null) {
                            // read handler::secondaryLoginListener
                            secondaryLoginListener = (secondaryLoginListener == null) ? new SecondaryLoginClickListener() : secondaryLoginListener;
                            weiboLoginOnClick = secondaryLoginListener.bindHandler(handler);
                            // read handler::wxLoginListener
                            wxLoginListener = (wxLoginListener == null) ? new WxLoginClickListener() : wxLoginListener;
                            wxLoginOnClick = wxLoginListener.bindHandler(handler);
                            // read handler::loginListener
                            loginListener = (loginListener == null) ? new LoginClickListener() : loginListener;
                            qqLoginOnClick = loginListener.bindHandler(handler);
                            // read handler::openRegisterListener
                            openRegisterListener = (openRegisterListener == null) ? new OpenRegisterClickListener() : openRegisterListener;
                            openRegisterOnClick = openRegisterListener.bindHandler(handler);
                            // read handler::helpPopupListener
                            helpPopupListener = (helpPopupListener == null) ? new HelpPopupClickListener() : helpPopupListener;
                            helpPopupOnClick = helpPopupListener.bindHandler(handler);
                        }

                }
            // The account is reread on any dirty bit because the button's enabled state depends on
            // it.
            if (handler != null) {
                // read handler.account
                account = handler.getAccount();
            }
            // read handler.account.isEmpty()
            accountIsEmpty = TextUtils.isEmpty(account);
            if((dirtyFlags & 0xfL) != 0) {
                // 0x80 records an empty account and 0x40 a non-empty one; only 0x40 is tested
                // later, to decide whether the password must be checked.
                if(accountIsEmpty) {
                        dirtyFlags |= 0x80L;
                } else {
                        dirtyFlags |= 0x40L;
                }
            }
            // 0xd is 0x1, 0x4 or 0x8, the cases in which the password text itself must be
            // refreshed.
            if ((dirtyFlags & 0xdL) != 0 && handler != null) {
                // read handler.password
                password = handler.getPassword();
            }
        }
        // read handler.password.isEmpty()
        if ((dirtyFlags & 0x40L) != 0) {
            // read handler.password
            if (handler != null) {
                password = handler.getPassword();
            }
            passwordIsEmpty = TextUtils.isEmpty(password);
        }
        boolean accountOrPasswordEmpty = false;
        if ((dirtyFlags & 0xfL) != 0) {
            // read handler.account.isEmpty() ? true : handler.password.isEmpty()
            accountOrPasswordEmpty = accountIsEmpty ? true : passwordIsEmpty;
            if((dirtyFlags & 0xfL) != 0) {
                if(accountOrPasswordEmpty) {
                        dirtyFlags |= 0x20L;
                } else {
                        dirtyFlags |= 0x10L;
                }
            }
        }
        if ((dirtyFlags & 0x9L) != 0) {
            // Each view forwards to the handler method in its listener class: helpText to
            // showHelpPopup, registerText to openRegister, weiboLoginText to
            // onSecondaryLoginClick, agreementText to wxLogin and qqLoginText to onLoginClick.
            this.helpText.setOnClickListener(helpPopupOnClick);
            this.registerText.setOnClickListener(openRegisterOnClick);
            this.weiboLoginText.setOnClickListener(weiboLoginOnClick);
            this.agreementText.setOnClickListener(wxLoginOnClick);
            this.qqLoginText.setOnClickListener(qqLoginOnClick);
        }
        if ((dirtyFlags & 0xbL) != 0) {
            // 0xb is 0x1, 0x2 or 0x8, the bits that change the account text.
            TextViewBindingAdapter.setText(this.phoneEditText, account);
        }
        // The text watchers and the login click listener do not depend on the handler, so they are
        // attached only on a full refresh.
        if ((dirtyFlags & 0x8L) != 0) {
            TextViewBindingAdapter.setTextWatcher(this.phoneEditText, (TextViewBindingAdapter.BeforeTextChanged) null, (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null, phoneCallback);
            TextViewBindingAdapter.setTextWatcher(this.passwordEditText, (TextViewBindingAdapter.BeforeTextChanged) null, (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null, passwordCallback);
            this.loginButton.setOnClickListener(this.loginClickListener);
        }
        if ((dirtyFlags & 0xdL) != 0) {
            TextViewBindingAdapter.setText(this.passwordEditText, password);
        }
        if ((dirtyFlags & 0xfL) != 0) {
            // The button is enabled only when both the account and the password are non-empty.
            this.loginButton.setEnabled(accountOrPasswordEmpty ? false : true);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // The handler is read at click time. sourceId is not checked because 1 is the only
        // callback id this binding creates.
        LoginHandler handler = this.handler;
        if (handler!= null) {
            handler.prepareAuth(phoneEditText, passwordEditText);
        }
    }
    /**
     * Each listener class follows the same pattern. bindHandler returns null for a null handler,
     * so setOnClickListener(null) clears the view's click handling; otherwise onClick forwards to
     * the stored handler, which is non-null whenever the listener is attached.
     */
    public static class HelpPopupClickListener implements View.OnClickListener{
        private LoginHandler value;
        public HelpPopupClickListener bindHandler(LoginHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View view) {
                value.showHelpPopup(view);
        }
    }
    public static class OpenRegisterClickListener implements View.OnClickListener{
        private LoginHandler value;
        public OpenRegisterClickListener bindHandler(LoginHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View view) {
            value.openRegister(view);
        }
    }
    public static class LoginClickListener implements View.OnClickListener{
        private LoginHandler value;
        public LoginClickListener bindHandler(LoginHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View view) {
                value.onLoginClick(view);
        }
    }
    public static class WxLoginClickListener implements View.OnClickListener{
        private LoginHandler value;
        public WxLoginClickListener bindHandler(LoginHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View view) {
                value.wxLogin(view);
        }
    }
    public static class SecondaryLoginClickListener implements View.OnClickListener{
        private LoginHandler value;
        public SecondaryLoginClickListener bindHandler(LoginHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View view) {
                value.onSecondaryLoginClick(view);
        }
    }
    /**
     * The root view must carry the layout's tag; any other view throws instead of being bound.
     */
    public static LoginActivityBinding bind(View view, DataBindingComponent bindingComponent) {
        // check tag is correct

        if (!"layout/activity_login_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LoginActivityBinding(bindingComponent, view);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The layout's only variable is the handler, id 3 (the id setHandler notifies).
        if (variableId == 3) {
            setHandler((LoginHandler) variable);
            return true;
        }
        return false;
    }
}
