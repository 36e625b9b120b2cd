/*
 * Landing screen that lets the user choose between logging in and registering. onCreate first
 * makes the window full screen with no title bar, then inflates the layout and routes both buttons
 * to onClick, which starts LoginActivity or RegisterActivity depending on the view id. The
 * background comes from LoginRegisterViewModel: each Drawable its LiveData emits goes to
 * applyBackground, which sets it on the content layout only while the activity is still alive.
 */
package com.fenvilin.letalk.ui.activity;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.viewmodel.LoginRegisterViewModel;

/**
 * 登陆注册页面
 */

public class LoginRegisterActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Holds the background image from the ViewModel; assigned in onCreate before the observer is
     * registered, so applyBackground never sees it unset.
     */
    private RelativeLayout contentLayout;

    private Button btnLogin;

    private Button btnRegister;

    private LoginRegisterViewModel viewModel;

    @Override
    protected boolean isStatusBarHidden()
    {
        // Inverts whatever the base class decides, so this screen's status bar setting is the
        // opposite of the default.
        return !super.isStatusBarHidden();
    }

    @Override
    protected int getLayoutId()
    {
        return 0;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // The new screen is started without finishing this one, so Back returns here.
            case R.id.Btn_login:
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                break;

            case R.id.Btn_register:
                Intent registerIntent = new Intent(this, RegisterActivity.class);
                startActivity(registerIntent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Both window changes come before super.onCreate and setContentView because window
        // features must be requested before any content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_loginregister);

        contentLayout = (RelativeLayout) findViewById(R.id.rl_content);

        btnLogin = (Button) findViewById(R.id.Btn_login);

        btnLogin.setOnClickListener(this);

        btnRegister = (Button) findViewById(R.id.Btn_register);

        btnRegister.setOnClickListener(this);

        // ViewModelProviders scopes the ViewModel to this activity, so the same instance and its
        // LiveData survive configuration changes.
        viewModel = ViewModelProviders.of(this).get(LoginRegisterViewModel.class);

        // The observer is bound to this lifecycle, so drawables are delivered only while the
        // activity is started and the observer is removed on destroy.
        viewModel.getDrawableData().observe(this, new Observer<Drawable>() {
            @Override
            public void onChanged(@Nullable Drawable o) {
                applyBackground(o);
            }
        });
    }

    private void applyBackground(Drawable drawable) {
        // isDestroyed exists only from API 17, so older devices rely on isFinishing alone; a null
        // drawable is skipped and the current background stays.
        if (!isFinishing() && (Build.VERSION.SDK_INT < 17 || !isDestroyed()) && drawable != null) {
            contentLayout.setBackgroundDrawable(drawable);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
