/*
 * Notification settings screen with three checkboxes for whether messages notify, play a sound and
 * vibrate. loadSettings gives the service's ConfigStore to a ChatTopHelper and binds each box to
 * the "Global" entry of one NotifyType.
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
import com.fenvilin.letalk.datebase.config.ConfigStore;
import com.fenvilin.letalk.imservice.IMServiceManager;
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.ui.helper.ChatTopHelper;

/**
 * 新消息通知
 */
public class NewMessageNitifacation extends BaseFragment {

    /**
     * Inflated view kept so loadSettings can look up the checkboxes after onCreateView.
     */
    private View rootView = null;
    private IMService imService;
    /**
     * Helper that links each checkbox to a ConfigStore entry; loadSettings gives it the store
     * before any box is bound.
     */
    ChatTopHelper settingHelper = new ChatTopHelper();

    private CheckBox acceptMessageBox;
    private CheckBox voiceBox;
    private CheckBox vibrationBox;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imService = IMServiceManager.getInstance().getIMService();
        if (imService == null) {
            // Pops this fragment when no service is available. imService stays null, so
            // loadSettings then returns without binding.
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_newmessage_notifacation, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    private void initView(){
        setTitle(getResources().getString(R.string.setting_message_notification));
        loadSettings();
    }

    private void loadSettings(){
        // Nothing is bound when onCreate found no service, which leaves the boxes with their
        // layout defaults.
        if (imService == null) {
            return;
        } else {
            // The service is fetched again here because it may differ from the one seen in
            // onCreate. onCreate's going back does not stop this method from running.
            imService = IMServiceManager.getInstance().getIMService();
            if (imService == null) {
                getActivity().onBackPressed();
            } else {
                ConfigStore configStore = imService.getConfigStore();
                settingHelper.setConfigStore(configStore);
                // All three boxes use the same "Global" key and differ only in NotifyType:
                // NOTIFICATION, SOUND and VIBRATION.
                acceptMessageBox  = (CheckBox)rootView.findViewById(R.id.cb_accept_message);
                voiceBox =  (CheckBox)rootView.findViewById(R.id.cb_voice);
                vibrationBox =  (CheckBox)rootView.findViewById(R.id.cb_vibration);
                settingHelper.bindCheckBox(acceptMessageBox, "Global",ConfigStore.NotifyType.NOTIFICATION);
                settingHelper.bindCheckBox(voiceBox, "Global",ConfigStore.NotifyType.SOUND);
                settingHelper.bindCheckBox(vibrationBox, "Global",ConfigStore.NotifyType.VIBRATION);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
