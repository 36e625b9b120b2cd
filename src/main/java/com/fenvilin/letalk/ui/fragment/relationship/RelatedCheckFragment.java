/*
 * Checks a child account by sending the entered username and password to a remote service, then
 * hands the result to a binding screen. Both ClearEditText fields report text changes so the next
 * button is enabled only when both are filled; a click runs startCheck, which calls requestChild
 * on an io thread and delivers the outcome on the main thread. requestChild writes errorCode,
 * defaultMessage and networkErrorMessage into fields, and the error callback later reads them to
 * pick between two dialogs and a toast. The checking flag blocks a second request until the
 * current one ends.
 */
package com.fenvilin.letalk.ui.fragment.relationship;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.HttpApi;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.relationship.RelatedChild;
import com.fenvilin.letalk.http.rsp.related.RelatedChildResponse;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.ui.widget.ClearEditText;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.libs.spinkit.SpinKitView;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.ToastUtils;
import com.fenvilin.libs.view.effect.DialogAnimation;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.FormBody;
import okhttp3.ResponseBody;

import retrofit2.Response;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * Also acts as the click listener for the next button and as the text-change listener for both
 * input fields.
 */
public class RelatedCheckFragment extends BaseFragment implements View.OnClickListener, ClearEditText.OnTextChangeListener {

    private SpinKitView progressBar;
    private Button nextButton;
    private ClearEditText usernameEdit;
    private ClearEditText passwordEdit;
    private View rootView;
    /**
     * True from the start of a request until onComplete or onError runs on the main thread;
     * startCheck ignores clicks while it is set.
     */
    private boolean checking = false;
    /**
     * Parsed from the server's code field by requestChild; reset to 0 before each request, so a
     * failed parse or a missing code leaves 0 and falls through to the toast branch.
     */
    private int errorCode;
    /**
     * Set only when the request throws, choosing between the timeout and unavailable text by
     * current connectivity; cleared before each request.
     */
    private String networkErrorMessage;
    /**
     * Starts as a local string resource but is overwritten with the server's message after each
     * parsed response, so dialogs and the toast show the server text when one arrived.
     */
    private String defaultMessage;


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_related_check, container, false);
        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
        hideKeyboard(rootView);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(getString(R.string.related_bind_child));
        progressBar = rootView.findViewById(R.id.progress_bar);
        nextButton = rootView.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        // Disabled until onTextChanged sees text in both fields.
        nextButton.setEnabled(false);
        usernameEdit = rootView.findViewById(R.id.cet_username);
        passwordEdit = rootView.findViewById(R.id.cet_password);
        usernameEdit.setOnTextChanged(this);
        passwordEdit.setOnTextChanged(this);
        showKeyboard(usernameEdit);
        defaultMessage = getString(R.string.related_check_default_message);

        // Touching the tip area drops focus from both fields and hides the keyboard; returning
        // false lets the touch continue to other handlers.
        rootView.findViewById(R.id.ll_tip_content).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                usernameEdit.clearFocus();
                passwordEdit.clearFocus();
                hideKeyboard(v);
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        startCheck();
    }


    @Override
    public void onTextChanged(View view) {
        String username = usernameEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }

    }

    private void startCheck() {
        // Guards against double taps: a second click while a request is in flight does nothing.
        if (!checking) {
            checking = true;
            // Clears the previous attempt's results so onError does not act on stale values.
            errorCode = 0;
            networkErrorMessage = null;
            progressBar.setVisibility(View.VISIBLE);
            // The request runs synchronously inside subscribe on an io thread, and the callbacks
            // below run on the main thread because of observeOn.
            Flowable.create(new FlowableOnSubscribe<RelatedChild>() {
                @Override
                public void subscribe(FlowableEmitter<RelatedChild> e) throws Exception {
                    RelatedChild relatedChild = requestChild();
                    if (relatedChild != null) {
                        e.onNext(relatedChild);
                    } else {
                        // A null child covers both a server reply with no child and a thrown
                        // exception inside requestChild; the fields set there tell onError which
                        // case occurred.
                        e.onError(new Throwable("failed to check child!"));
                    }
                    // After onError the emitter is already terminated, so this call only takes
                    // effect on the success path, where it resets checking and hides the progress
                    // bar.
                    e.onComplete();
                }
            }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<RelatedChild>() {
                        @Override
                        public void onSubscribe(Subscription s) {
                            // Requests without limit; at most one item is ever emitted.
                            s.request(Long.MAX_VALUE);
                        }

                        @Override
                        public void onNext(RelatedChild relatedChild) {
                            openBindFragment(relatedChild);
                        }

                        @SuppressWarnings("ConstantConditions")
                        private void openBindFragment(RelatedChild child) {
                            // The result can arrive after the user has left, so the transaction is
                            // skipped when the activity is gone.
                            if (getActivity() == null || !isActivityAlive()) {
                                return;
                            }
                            //传递参数加上
                            Bundle arg = new Bundle();
                            String userName = usernameEdit.getText().toString();
                            String password = passwordEdit.getText().toString();
                            arg.putParcelable("key_related_child", child);
                            arg.putString("key_username", userName);
                            // The next screen receives the checked child together with the same
                            // credentials that were sent to the server.
                            arg.putString("key_password", password);
                            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction()
                                    .setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
                            RelatedBindFragment relatedBindFragment = new RelatedBindFragment();
                            //给下个Fragment绑定值
                            relatedBindFragment.setArguments(arg);
                            transaction.replace(R.id.fragment_container, relatedBindFragment);
                            // Added to the back stack so Back returns to this form.
                            transaction.addToBackStack("RelatedCheckFragment");
                            transaction.commit();
                        }

                        @Override
                        public void onError(Throwable t) {
                            // Resets state before the activity check so the form stays usable even
                            // if no message can be shown.
                            checking = false;
                            progressBar.setVisibility(View.GONE);
                            final FragmentActivity activity = getActivity();
                            if (activity == null || !isActivityAlive()) {
                                return;
                            }
                            // Server code 101 shows a two-button dialog; code 103 shows a
                            // one-button dialog; any other value, including 0 after a network
                            // failure, shows a toast.
                            if (errorCode == 101) {
                                final DialogBuilder dialog = new DialogBuilder(activity, R.style.LeTalk_Dialog);
                                dialog.withTitle(null).withTitleColor(R.color.color_ff333333).withDividerColor("#00000000")
                                        .withMessage(defaultMessage).withMessageColor(R.color.color_ff5a5a5a).withDialogColor("#FFFFFF").withCancelable(true)
                                        .withDuration(100).withEffect(DialogAnimation.Fadein)
                                        .withButton1Text(getText(R.string.related_check_dialog_known))
                                        .withButton2Text(getText(R.string.related_check_dialog_look))
                                        .setButton1Click(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .setButton2Click(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                                Intent intent = new Intent();
                                                // The entered username travels back as an extra on
                                                // the result intent.
                                                intent.putExtra("leke_num", usernameEdit.getText().toString());
                                                //noinspection ConstantConditions
                                                getActivity().getSupportFragmentManager().popBackStack();
                                                Fragment fragment = getTargetFragment();
                                                if (fragment != null) {
                                                    fragment.onActivityResult(100, Activity.RESULT_OK, intent);
                                                }
                                            }
                                        })
                                        .show();
                            } else if (errorCode == 103) {
                                final DialogBuilder dialog = new DialogBuilder(getActivity(), R.style.LeTalk_Dialog);
                                dialog.withTitle(null).withDividerColor("#00000000").withMessage(defaultMessage).withMessageColor(R.color.color_ff5a5a5a).withDialogColor("#FFFFFF").withCancelable(true)
                                        .withButtonTextColor(getResources().getColor(R.color.color_48bb7d))
                                        .withButtonDrawable(R.drawable.dialog_only_one_btn_bg).withButton1Text((CharSequence) getActivity().getString(R.string.common_me_know))
                                        .setButton1Click(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        });
                                dialog.show();
                            } else {
                                // 统一使用Toast进行错误提示
                                String message = TextUtils.isEmpty(networkErrorMessage) ? defaultMessage : networkErrorMessage;
                                // Example: when the request threw, networkErrorMessage is set and
                                // wins; when the server replied with an unknown code, it is empty
                                // and the server's message in defaultMessage is shown.
                                ToastUtils.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onComplete() {
                            // Runs only after a successful onNext, since onError ends the stream
                            // first.
                            checking = false;
                            progressBar.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Runs on the io thread and blocks on the network call; returns the child or null, and records
     * the server's message and code, or a network error text, in fields for onError to read.
     */
    private RelatedChild requestChild() {
        RelatedChild relatedChild = null;
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("_s", "user");
            map.put("type", "w");
            map.put("_m", "checkChild");
            map.put("device", "android");
            map.put("vercode", "2.9.1");
            String ticket = IMLoginManager.getInstance().getToken();
            map.put("ticket", ticket);
            String loginName = usernameEdit.getText().toString();
            String password = passwordEdit.getText().toString();
            Map<String, String> valueMap = new HashMap<>();
            valueMap.put("loginName", loginName);
            valueMap.put("password", password);
            // Credentials go as a JSON object inside a single form field named data, while the
            // remaining parameters go in the separate map argument to postBody.
            String data = JsonParser.toJson(valueMap);
            FormBody formBody = new FormBody.Builder().add("data", data).build();
            // execute performs the call synchronously, which is only acceptable because this
            // method runs off the main thread.
            Response response = HttpManager2.getInstance().apiRetrofit.create(HttpApi.class).
                    postBody("https://api.example/api/w/invoke.htm", map, formBody).execute();
            ResponseBody responseBody = (ResponseBody) response.body();
            // Decodes the body with the platform default charset rather than any charset declared
            // by the response.
            String result = new String(responseBody.bytes(), Charset.defaultCharset());
            RelatedChildResponse commonResponse = JsonParser.parseResult(result, RelatedChildResponse.class);
            defaultMessage = commonResponse.message;
            try {
                // The inner catch keeps a non-numeric code from discarding the parsed child;
                // errorCode then stays 0.
                if (!TextUtils.isEmpty(commonResponse.code)) {
                    // 这里可能是空，需要判断一下
                    errorCode = Integer.parseInt(commonResponse.code);
                }
            } catch (NumberFormatException e) {
                Debugger.e("RelatedCheckFragment", "getFindChildrenFromRemoteServer, NumberFormatException = " + e);
            }
            // Reached even when a code was set, so a reply can carry both a code and a child; only
            // a null child leads to onError.
            relatedChild = commonResponse.getChild();
        } catch (Exception e) {
            Debugger.e("RelatedCheckFragment", "getFindChildrenFromRemoteServer, Exception = " + e);
            // 判断当前网络状态
            if (NetworkUtils.isNetworkAvailable(getContext())) {
                networkErrorMessage = getString(R.string.network_timeout);
            } else {
                networkErrorMessage = getString(R.string.network_unavailable);
            }
        }
        // Null whenever the try block threw before the child was read.
        return relatedChild;
    }


}
