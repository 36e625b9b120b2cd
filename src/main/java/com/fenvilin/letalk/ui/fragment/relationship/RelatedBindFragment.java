/*
 * Lets the user confirm binding a child account: the child record, login name and password come
 * from the fragment arguments, the view shows the child's details, and the confirm button enables
 * only once father, mother or other is picked. Confirm runs requestBind on an IO thread, which
 * posts a form request and reads success and a message from the response body. onBindResult then
 * runs on the main thread, shows a toast, posts BIND_CHILD_SUCCESS on EventBus after a success and
 * leaves the screen. The submitting flag and lastErrorMessage are the state shared between the
 * tap, the worker thread and the result handler.
 */
package com.fenvilin.letalk.ui.fragment.relationship;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.meltavel.log.watcher.Debugger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.HttpApi;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.relationship.RelatedChild;
import com.fenvilin.letalk.http.rsp.related.RelatedChildResponse;
import com.fenvilin.letalk.imservice.event.ChildBindState;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.ui.activity.DetailPortraitActivity;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.utils.FrescoUtils;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.libs.utils.DensityUtils;
import com.fenvilin.libs.spinkit.SpinKitView;
import com.fenvilin.libs.view.ToastUtils;

import de.greenrobot.event.EventBus;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.ResponseBody;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import retrofit2.Response;

public class RelatedBindFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private Button mConfirmButton;
    private SpinKitView progressBar;
    private RelatedChild relatedChild;
    private String username;
    private String password;
    private TextView fatherText;
    private TextView motherText;
    private TextView otherText;
    /**
     * Relation code sent as the data field "type": 1 for father, 2 for mother, 8 for other, as set
     * in onClick; it is 0 until a row is tapped.
     */
    private int relationType;
    /**
     * Set when a request starts and cleared in onComplete or onError, so a second confirm tap
     * during a request is ignored.
     */
    private boolean submitting = false;
    /**
     * Written by requestBind on the IO thread and read by onBindResult on the main thread; when
     * empty, the generic failure text is shown instead.
     */
    private String lastErrorMessage;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            relatedChild = arguments.getParcelable("key_related_child");
            username = arguments.getString("key_username");
            password = arguments.getString("key_password");
        }
        // Without a child record there is nothing to bind, so the host Activity is closed;
        // onViewCreated also returns early because the view may still be created before the finish
        // takes effect.
        if (relatedChild == null && getActivity() != null) {
            getActivity().finish();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_related_bind, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (relatedChild == null) {
            return;
        }
        setTitle(getString(R.string.related_bind_child));
        progressBar = (SpinKitView) rootView.findViewById(R.id.progress_bar);
        TextView nameText = (TextView) rootView.findViewById(R.id.tv_name);
        TextView schoolText = (TextView) rootView.findViewById(R.id.tv_school);
        TextView classText = (TextView) rootView.findViewById(R.id.tv_class);
        TextView lekeNumberText = (TextView) rootView.findViewById(R.id.tv_le_number);
        TextView tipsText = (TextView) rootView.findViewById(R.id.tv_tips);
        lekeNumberText.setText(getString(R.string.related_leke_num_format, relatedChild.getLekeId()));
        classText.setText(relatedChild.getClassName());
        nameText.setText(relatedChild.getUserName());
        schoolText.setText(relatedChild.getSchoolName());
        tipsText.setText(getString(R.string.related_bind_prompt, relatedChild.getUserName()));

        SimpleDraweeView portraitView = (SimpleDraweeView) rootView.findViewById(R.id.sdv_portrait);

        String avatarUrl = null;
        // The portrait is tappable only when the child has a picture; otherwise avatarUrl stays
        // null and FrescoUtils receives null together with the child's sex.
        if (!TextUtils.isEmpty(relatedChild.getPicture())) {
            // The avatar URL is requested at 48dp converted to pixels for the current screen
            // density.
            avatarUrl = ChatUiHelper.getResizedAvatarUrl(DensityUtils.dpToPx(getContext(), 48f), relatedChild.getPicture());
            // Copied into a final local so the anonymous listener can capture it.
            final String clickUrl = avatarUrl;
            portraitView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), DetailPortraitActivity.class);
                    intent.putExtra("key_avatar_url", clickUrl);
                    intent.putExtra("is_image_contact_avatar", true);
                    // getContext() is checked again at click time, because the fragment may have
                    // been detached since the listener was set.
                    if (getContext() != null) {
                        getContext().startActivity(intent);
                    }
                }
            });
        }
        FrescoUtils.setAvatarImage(getContext(),portraitView,avatarUrl,relatedChild.getSex());


        mConfirmButton = (Button) rootView.findViewById(R.id.btn_confirm);
        mConfirmButton.setOnClickListener(this);
        // Disabled until a relation row is chosen, so a bind cannot be submitted before
        // relationType is set.
        mConfirmButton.setEnabled(false);

        View fatherView = rootView.findViewById(R.id.rl_father);
        View motherView = rootView.findViewById(R.id.rl_mother);
        View otherView = rootView.findViewById(R.id.rl_other);

        fatherView.setOnClickListener(this);
        motherView.setOnClickListener(this);
        otherView.setOnClickListener(this);

        fatherText = (TextView) rootView.findViewById(R.id.tv_father);
        motherText = (TextView) rootView.findViewById(R.id.tv_mother);
        otherText = (TextView) rootView.findViewById(R.id.tv_other);
    }

    @Override
    public void onClick(View v) {
        // Each relation row selects its own label and clears the other two, so the selected label
        // always matches the relationType that will be sent.
        switch (v.getId()) {
            case R.id.btn_confirm:
                bindChild(relatedChild);
                break;
            case R.id.rl_father:
                fatherText.setSelected(true);
                motherText.setSelected(false);
                otherText.setSelected(false);
                mConfirmButton.setEnabled(true);
                relationType = 1;
                break;
            case R.id.rl_mother:
                fatherText.setSelected(false);
                motherText.setSelected(true);
                otherText.setSelected(false);
                mConfirmButton.setEnabled(true);
                relationType = 2;
                break;
            case R.id.rl_other:
                fatherText.setSelected(false);
                motherText.setSelected(false);
                otherText.setSelected(true);
                mConfirmButton.setEnabled(true);
                relationType = 8;
                break;
        }
    }

    private void bindChild(final RelatedChild child) {
        if (!submitting) {
            submitting = true;

            progressBar.setVisibility(View.VISIBLE);
            Flowable.create(new FlowableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(FlowableEmitter<Boolean> emitter) throws Exception {
                    // requestBind makes a blocking network call, so it runs on Schedulers.io();
                    // its single Boolean reaches onNext on the main thread.
                    emitter.onNext(requestBind(child));
                    emitter.onComplete();
                }
            }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Boolean>() {
                @Override
                public void onSubscribe(Subscription s) {
                    // Only one value is ever emitted, so requesting everything just lets it
                    // through without any backpressure limit.
                    s.request(Long.MAX_VALUE);
                }

                @Override
                public void onNext(Boolean isBindSuccess) {
                    onBindResult(isBindSuccess);
                }

                @Override
                public void onError(Throwable t) {
                    // An error ends the stream without onComplete, so the same reset happens here
                    // and the outcome is reported as a failed bind.
                    submitting = false;
                    progressBar.setVisibility(View.GONE);
                    onBindResult(false);
                }

                @Override
                public void onComplete() {
                    // Runs after onNext has handled the result, so the spinner hides and new taps
                    // are accepted only after the toast and navigation.
                    submitting = false;
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    private void onBindResult(boolean isBindSuccess) {
        // The result can arrive after the user has left the screen; these checks skip the toast
        // and navigation when there is no live host.
        if (!isActivityAlive()) {
            return;
        }
        Activity activity = getActivity();
        if (null == activity) {
            return;
        }
        if (isBindSuccess) {
            ToastUtils.makeText(activity, getText(R.string.related_bind_child_success), Toast.LENGTH_SHORT).show();
            EventBus.getDefault().post(ChildBindState.BIND_CHILD_SUCCESS);
            // Chooses where to return: a back stack entry named RelatedChildFragment means this
            // screen was pushed on top of it, so the stack is popped through it; otherwise the
            // Activity is finished.
            FragmentManager fragmentManager = getFragmentManager();
            boolean isHome = true;
            if (fragmentManager != null) {
                int count = fragmentManager.getBackStackEntryCount();
                for (int index = 0; index < count; index++) {
                    FragmentManager.BackStackEntry backEntry = fragmentManager.getBackStackEntryAt(index);
                    String name = backEntry.getName();
                    if (name.equalsIgnoreCase("RelatedChildFragment")) {
                        isHome = false;
                        break;
                    }
                }
            }
            if (isHome) {
                activity.finish();
            } else {
                // POP_BACK_STACK_INCLUSIVE removes the named entry as well as everything above it.
                fragmentManager.popBackStack("RelatedChildFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }

        } else {
            // Prefers the message that requestBind took from the server or chose for a network
            // failure over the generic failure string.
            ToastUtils.makeText(activity, TextUtils.isEmpty(lastErrorMessage) ?
                    getText(R.string.related_bind_child_failure).toString() : lastErrorMessage, Toast.LENGTH_SHORT).show();

        }
    }

    private boolean requestBind(RelatedChild relatedChild) {
        boolean isBindSuccess;
        // A missing child fails the bind without sending any request.
        if (relatedChild == null) {
            Debugger.e("RelatedBindFragment", "cancelRelatedChildFromRemoteServer, relatedChild is null!");
            isBindSuccess = false;
        } else {
            // The query parameters name the remote method and the client, and carry the login
            // ticket from IMLoginManager.
            Map<String, Object> requestParams = new HashMap<>();
            requestParams.put("_s", "user");
            requestParams.put("type", "w");
            requestParams.put("_m", "relateChild");
            requestParams.put("device", "android");
            requestParams.put("vercode", "2.9.1");
            requestParams.put("ticket", IMLoginManager.getInstance().getToken());

            // The bind payload is sent as one JSON form field named data, holding the child's user
            // id, the relation code and the login name and password from the arguments.
            Map<String, Object> dataParams = new HashMap<>();
            dataParams.put("sId", relatedChild.getUserId());
            dataParams.put("type", relationType);
            dataParams.put("loginName", username);
            dataParams.put("password", password);
            FormBody formBody = new FormBody.Builder().add("data", JsonParser.toJson(dataParams)).build();

            try {
                HttpApi httpApi = HttpManager2.getInstance().retrofit.create(HttpApi.class);
                // execute() is synchronous, which is why this whole method must run off the main
                // thread.
                Response<ResponseBody> response = httpApi.postBody("https://api.vendor.example/api/w/invoke.htm", requestParams, formBody).execute();
                boolean successful = response.isSuccessful();
                if (successful) {
                    // HTTP 200 can still carry a refusal (e.g. a wrong password) in the body
                    RelatedChildResponse result = JsonParser.parseResult(new String(response.body().bytes(), Charset.defaultCharset()), RelatedChildResponse.class);
                    // The server's verdict and message replace the HTTP result; a non-2xx status
                    // skips parsing and gives false with lastErrorMessage left as it was.
                    successful = result.success;
                    lastErrorMessage = result.message;
                }
                isBindSuccess = successful;
            } catch (Exception e) {
                Debugger.e("RelatedBindFragment", "getFindChildrenFromRemoteServer, Exception = " + e);
                // Any exception, including a parsing failure, becomes a failed bind; whether the
                // device currently reports a network decides between the timeout and the
                // unavailable message.
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    lastErrorMessage = getString(R.string.network_timeout);
                } else {
                    lastErrorMessage = getString(R.string.network_unavailable);
                }
                isBindSuccess = false;
            }
        }
        return isBindSuccess;
    }
}
