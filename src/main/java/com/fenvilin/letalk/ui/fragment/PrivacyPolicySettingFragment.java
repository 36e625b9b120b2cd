/*
 * Shows two settings rows that each open a fixed web page through UrlJumpProtocol, the service
 * agreement or the privacy policy, and titles the page from the "LEFT_TITLE" argument when the
 * caller supplied one.
 */
package com.fenvilin.letalk.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.media.UrlJumpProtocol;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;

/**
 * 隐私政策 (from the settings list): the user service agreement and the privacy policy, each
 * opened as the page the login policy dialog links to. The title is the "LEFT_TITLE" argument.
 */
public class PrivacyPolicySettingFragment extends BaseFragment {
    private static final String SERVICE_URL = "http://static.demo.example/pages/mobile/service/index.html";
    private static final String PRIVACY_URL = "http://static.demo.example/pages/mobile/accept/index.html";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout must contain rl_service_agreement and rl_privacy_agreement, because
        // onViewCreated looks both up and sets listeners on them without a null check.
        return inflater.inflate(R.layout.fragment_privacy_policy_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, or without that key, the title is left as the host set it.
        if (args != null && args.containsKey("LEFT_TITLE")) {
            setTitle(args.getString("LEFT_TITLE"));
        }
        view.findViewById(R.id.rl_service_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new protocol object is built on each tap and given the current activity to
                // navigate from.
                new UrlJumpProtocol(SERVICE_URL).jumpTo(getActivity());
            }
        });
        view.findViewById(R.id.rl_privacy_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new UrlJumpProtocol(PRIVACY_URL).jumpTo(getActivity());
            }
        });
    }
}
