/*
 * Collects free-text feedback and posts it to the server. The submit button is enabled only while
 * the text box holds text, and a click asks for confirmation first. After confirmation,
 * submitFeedback sends the login ticket, version code and routing values as parameters and the
 * user id and text as JSON in a form field, all through a Retrofit ApiService. Every asynchronous
 * callback first checks that the fragment is added and its activity is neither finishing nor
 * destroyed, and only then touches views. Most outcomes end by popping the back stack. The
 * keyboard is shown in onResume and hidden in onPause.
 */
package com.fenvilin.letalk.ui.fragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.http.ApiResponse;
import com.fenvilin.letalk.http.ApiService;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonUtils;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.imservice.manager.AccountSession;
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.libs.AlertDialog;
import com.fenvilin.libs.DialogAnimation;

import okhttp3.FormBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class FeedBackFragment extends BaseFragment implements View.OnClickListener
{
    private EditText contentEdit;

    private View rootView = null;

    private Button submitButton;

    /**
     * Read once in onCreate; when it is null the fragment backs out at once.
     */
    private IMService imService;

    private AlertDialog dialog;

    /**
     * Overlay that blocks the form while a request runs; it is hidden at setup and after each
     * reply.
     */
    private FrameLayout progressBar;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        imService = IMProxy.getInstance().getIMService();
        if (imService == null)
        {
            // With no IM service the fragment is closed through the activity's back handling,
            // since submitting needs a logged-in user.
            getActivity().onBackPressed();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Kept in a field because initViews looks up every child through it.
        rootView = inflater.inflate(R.layout.fragment_feedback, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        initDialog();
    }

    private void initViews()
    {
        setTitle(getResources().getString(R.string.feedback));
        contentEdit = (EditText) rootView.findViewById(R.id.et_content);
        submitButton = (Button) rootView.findViewById(R.id.submit);
        // Starts disabled because the box starts empty; the text watcher enables it.
        submitButton.setEnabled(false);
        // Captured before any change so that the button's original colours can be restored when
        // the text is cleared.
        final ColorStateList defaultTextColors = submitButton.getTextColors();
        contentEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Guards against callbacks after detach. isDestroyed exists only from API 17
                // (JELLY_BEAN_MR1), so older devices skip that part.
                if (isAdded() && !getActivity().isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !getActivity().isDestroyed()))
                {
                    // Any character enables the button, spaces included; onClick then rejects text
                    // that is only whitespace.
                    if (s.length() > 0)
                    {
                        submitButton.setEnabled(true);
                        submitButton.setBackgroundResource(R.drawable.bg_register_no);
                        submitButton.setTextColor(getResources().getColor(R.color.emo_bk_color));
                    } else
                    {
                        submitButton.setEnabled(false);
                        submitButton.setBackgroundResource(R.drawable.bg_register_yes);
                        submitButton.setTextColor(defaultTextColors);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
        submitButton.setOnClickListener(this);
        progressBar = (FrameLayout) rootView.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.submit:
                if (!isAdded())
                    return;
                // The trimmed check sends input such as "   " to the prompt toast instead of the
                // dialog.
                if (!TextUtils.isEmpty(contentEdit.getText().toString()) && !TextUtils.isEmpty(contentEdit.getText().toString().trim()))
                {
                    dialog.setDialogTitle(null)
                            .setTitleColor(R.color.color_ff333333).setDividerColor("#00000000")
                            .setMessage("确认要提交反馈吗？").setMessageColor(R.color.color_ff5a5a5a)
                            .setDialogColor("#FFFFFF")
                            .setCancelableOutside(true).setDuration(700).setAnimation(DialogAnimation.Slidetop)
                            .setNegativeText(getString(R.string.tt_cancel))
                            .setPositiveText(getString(R.string.tt_ok))
                            .setNegativeClick(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    dialog.dismiss();
                                }
                            }).setPositiveClick(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Checked again because the dialog button can be pressed after the
                            // fragment has been detached.
                            if (isAdded())
                            {
                                // With no network, nothing is sent and the dialog still closes.
                                if (NetworkUtils.isNetworkAvailable(getActivity()))
                                {
                                    showProgress();
                                    // The progress overlay is shown before the call and is hidden
                                    // only by one of the Retrofit callbacks.
                                    submitFeedback(IMProxy.getInstance().getLoginService().getUserId(), contentEdit.getText().toString().trim());
                                } else
                                {
                                    Toast.makeText(getActivity(), "暂无网络", Toast.LENGTH_SHORT).show();
                                }
                            }
                            dialog.dismiss();
                        }
                    }).show();


                } else
                {
                    Toast.makeText(getActivity(), "请输入您的意见或建议", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            getActivity().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Hiding here and showing in onResume keeps the keyboard tied to the fragment being in the
        // foreground.
        hideKeyboard(contentEdit);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        showKeyboard(contentEdit);
    }

    /**
     * Builds two maps: params carries the ticket, the routing values (_s and _m) and the client
     * details, and data is serialised to JSON under the single form field "data". The call is
     * asynchronous, and its two callbacks decide the outcome.
     */
    private void submitFeedback(long userId, String context)
    {
        Map<String, Object> params = new HashMap<>();
        params.put("ticket", AccountSession.getInstance().getTicket());
        params.put("_s", "chat");
        params.put("_m", "commentFeedback");
        params.put("type", "w");
        params.put("device", "android");
        params.put("vercode", AccountSession.getInstance().getVersionCode());

        Map<String, Object> data = new HashMap<>();
        data.put("userId", userId);
        data.put("title", "");
        data.put("text", context);
        // The feedback text sits inside the JSON string, so the server reads the user id and text
        // from that one field.
        FormBody requestBody = new FormBody.Builder().add("data", JsonUtils.toJson(data)).build();
        ApiService apiService = HttpManager2.getInstance().retrofit.create(ApiService.class);
        try
        {
            Call<ResponseBody> call = apiService.postForm("https://api.service.example/api/w/invoke.htm", params, requestBody);
            call.enqueue(new Callback<ResponseBody>()
            {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> httpResponse)
                {
                    // Skips all UI work when the fragment or its activity is gone, so late replies
                    // do nothing.
                    if (isAdded() && !getActivity().isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !getActivity().isDestroyed()))
                    {
                        hideProgress();

                        // isSuccessful covers only the HTTP status (2xx); the ApiResponse success
                        // flag is checked separately below.
                        if (httpResponse.isSuccessful())
                        {
                            ApiResponse result;
                            try
                            {
                                // Decodes the body with the platform default charset. A null parse
                                // returns with the overlay already hidden, shows no toast and
                                // leaves the page open.
                                result = JsonUtils.fromJson(new String(httpResponse.body().bytes(), Charset.defaultCharset()), ApiResponse.class);
                                if (result == null)
                                {
                                    return;
                                }
                            } catch (IOException e)
                            {
                                e.printStackTrace();
                                Toast.makeText(getActivity(), "提交反馈失败", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Success and a server-side failure both pop the back stack; only the
                            // toast differs.
                            if (result.success)
                            {
                                Toast.makeText(getActivity(), "提交成功", Toast.LENGTH_SHORT).show();
                                getActivity().getSupportFragmentManager().popBackStack();
                            } else
                            {
                                Toast.makeText(getActivity(), "提交反馈失败", Toast.LENGTH_SHORT).show();
                                getActivity().getSupportFragmentManager().popBackStack();
                            }
                        } else
                        {
                            Toast.makeText(getActivity(), "提交反馈失败", Toast.LENGTH_SHORT).show();
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t)
                {
                    if (isAdded() && !getActivity().isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !getActivity().isDestroyed()))
                    {
                        hideProgress();
                        // A timeout shows its own toast and leaves the page. Other failures keep
                        // the page open so the user can submit again.
                        if (t instanceof SocketTimeoutException)
                        {
                            Toast.makeText(getActivity(), "提交反馈超时", Toast.LENGTH_SHORT).show();
                            getActivity().getSupportFragmentManager().popBackStack();
                        } else
                        {
                            Toast.makeText(getActivity(), "服务器内部错误", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        } catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }

    }

    private void initDialog()
    {
        dialog = new AlertDialog(getActivity(), R.style.LeTalk_Dialog);
    }

    /**
     * Disables the text box while the request runs; hideProgress enables it again in every
     * callback path that reaches the UI.
     */
    private void showProgress()
    {
        progressBar.setVisibility(View.VISIBLE);
        contentEdit.setEnabled(false);
        contentEdit.setEnabled(false);
    }

    private void hideProgress()
    {
        progressBar.setVisibility(View.GONE);
        contentEdit.setEnabled(true);
        contentEdit.setEnabled(true);
    }
}
