/*
 * Settings screen with three check boxes (message notification, sound and vibration), each bound
 * to a global user setting stored through the IM service's database helper. onCreate fetches the
 * IM service and pops the screen when it is missing. onViewCreated sets the title and binds the
 * boxes, which relies on rootView having been inflated in onCreateView.
 */
package com.fenvilin.letalk.ui.fragment.setting;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.cache.UserSettings;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.ui.helper.CheckBoxStoreBinder;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;

public class NewMessageNotification extends BaseFragment {

    private View rootView = null;
    private CheckBox acceptMessageBox;
    private CheckBox voiceBox;
    private CheckBox vibrationBox;
    private IMService imService;

    /**
     * Binds each check box to one stored setting; its data store is set in bindSettings before any
     * box is bound.
     */
    CheckBoxStoreBinder notifySettings = new CheckBoxStoreBinder();


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imService = IMProxy.getInstance().getIMService();
        if (imService == null) {
            getFragmentManager().popBackStack();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_newmessage_notifacation, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(android.view.View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    private void initView() {
        setTitle(getResources().getString(R.string.setting_message_notification));
        bindSettings();
    }

    private void bindSettings() {
        // With no service from onCreate there is nothing to bind. Otherwise the service is fetched
        // again, and a null result backs out of the screen.
        if (imService == null) {
            return;
        }
        imService = IMProxy.getInstance().getIMService();
        if (imService == null) {
            getActivity().onBackPressed();
            return;
        }

        // The database helper becomes the store the binder uses for all three boxes.
        notifySettings.setDataStore(imService.getDbHelper());

        acceptMessageBox = (CheckBox) rootView.findViewById(R.id.cb_accept_message);
        voiceBox = (CheckBox) rootView.findViewById(R.id.cb_voice);
        vibrationBox = (CheckBox) rootView.findViewById(R.id.cb_vibration);

        // All three boxes are bound under the same scope string Global, each with its own
        // UserSettings key.
        notifySettings.bindCheckBoxWithListener(acceptMessageBox, "Global", UserSettings.SettingKey.NOTIFICATION);
        notifySettings.bindCheckBoxWithListener(voiceBox, "Global", UserSettings.SettingKey.SOUND);
        notifySettings.bindCheckBoxWithListener(vibrationBox, "Global", UserSettings.SettingKey.VIBRATION);
    }

}
