/*
 * Shows a single checkbox that mutes or unmutes the system message session. onCreate backs out
 * when no IM service is running; onViewCreated then runs initViews, which sets the title and reads
 * the current shield state for the session key built from -1003 and 8 to tick the box. Each tap
 * sends a shield request for -1003 with 1 when ticked and 0 when not.
 */
package com.fenvilin.letalk.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.imservice.manager.IMSessionManager;
import com.fenvilin.letalk.protobuf.helper.SessionKeyBuilder;

public class SysMessageSettingFragment extends BaseFragment{

    private CheckBox noDisturbBox;

    private void initViews(View view){
        // Skips all setup when the fragment is no longer attached, since getString and getActivity
        // need a host.
        if(isAdded()){
            setTitle(getString(R.string.sys_message_setting));
            noDisturbBox = (CheckBox)view.findViewById(R.id.cb_nodisturbing);
            if(IMSessionManager.getInstance()==null){
                getActivity().onBackPressed();
            }else{
                // 系统消息会话
                String sessionKey = SessionKeyBuilder.buildSessionKey(-1003L,8);
                // The box starts in the session manager's stored shield state for this key.
                boolean nodisturbing = IMSessionManager.getInstance().isShielded(sessionKey);
                noDisturbBox.setChecked(nodisturbing);
                noDisturbBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(IMSessionManager.getInstance()!=null){
                            // The request follows the box's state after the click, so a tap that
                            // ticks it sends 1.
                            int nodisturbing = noDisturbBox.isChecked()?1:0;
                            IMSessionManager.getInstance().sendShieldRequest(-1003L, nodisturbing);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns to the previous screen at once when no IM service is running.
        if(IMProxy.getInstance().getIMService()==null){
            getActivity().onBackPressed();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sys_message_setting,container,false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }
}
