/*
 * Keeps CheckBox states in step with per-key values in a UserSettings store. Binding reads the
 * stored value into the box, and each click writes the box's new state back. One path uses the
 * session-top set for pinning recent contacts. The other uses a switch addressed by key and
 * setting key; for session keys whose category is not 1, it also pushes the new state to the group
 * service. setDataStore must be called first, or the bind calls leave the box untouched.
 */
package com.fenvilin.letalk.ui.helper;

import android.view.View;
import android.widget.CheckBox;

import com.fenvilin.letalk.datebase.cache.UserSettings;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.protobuf.helper.SessionKeyBuilder;

import java.util.HashSet;

/**
 * <p/>
 * 组件和数据存储的绑定
 */
public class CheckBoxStoreBinder {
    /**
     * Null until setDataStore is called. Both click listeners read it when clicked, not when
     * bound.
     */
    private UserSettings dataStore;

    public CheckBoxStoreBinder() {

    }

    public void setDataStore(UserSettings dataStore) {
        this.dataStore = dataStore;
    }

    /**
     * 最近联系人 置顶功能
     *
     * @param checkBox
     */
    public void bindCheckBox(final CheckBox checkBox, final String key) {
        if (dataStore == null || checkBox == null) {
            return;
        }
        // The key counts as pinned only if the set is non-null and contains it; a null or empty
        // set unchecks the box.
        HashSet<String> sessionTopSet = dataStore.getSessionTopSet();
        if (sessionTopSet != null && sessionTopSet.size() > 0 && sessionTopSet.contains(key)) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        setItemClickListener(checkBox, key);
    }

    /**
     * 按设置项绑定开关
     *
     * @param checkBox
     */
    public void bindCheckBoxWithListener(final CheckBox checkBox, final String key, final UserSettings.SettingKey settingKey) {
        // The listener is attached first. setChecked in applyCheckState does not fire an
        // OnClickListener, so binding never writes the stored value back.
        attachClickListener(checkBox, key, settingKey);
        applyCheckState(checkBox, key, settingKey);
    }

    /**
     * 应用显示状态
     *
     * @param checkBox
     * @param key
     * @param settingKey
     */
    private void applyCheckState(final CheckBox checkBox, final String key, final UserSettings.SettingKey settingKey) {
        if (dataStore == null) {
            return;
        }
        boolean isEnabled = dataStore.getSwitch(key, settingKey);
        checkBox.setChecked(isEnabled);
    }

    /**
     * 为复选框附加点击事件
     *
     * @param checkBox
     * @param key
     * @param settingKey
     */
    private void attachClickListener(final CheckBox checkBox, final String key, final UserSettings.SettingKey settingKey) {
        if (checkBox == null || dataStore == null) {
            return;
        }
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //保存设置
                dataStore.setSwitch(key, settingKey, checkBox.isChecked());
                //执行额外的操作，如果需要的话
                String[] splittedItems = SessionKeyBuilder.splitSessionKey(key);
                // A CheckBox toggles itself before its OnClickListener runs, so isChecked above is
                // the state the user just chose. Only keys that split into exactly two parts get
                // the extra sync: the first part is the category, the second the group id.
                if (splittedItems.length == 2) {
                    int categoryId = Integer.parseInt(splittedItems[0]);
                    if (categoryId != 1) {
                        //同步群消息提醒设置
                        long groupId = Long.parseLong(splittedItems[1]);
                        // Shield status is the inverse of the switch: a checked box gives flag 1
                        // and sends 0, an unchecked one sends 1.
                        int flag = checkBox.isChecked() ? 1 : 0;
                        IMProxy.getInstance().getGroupService().updateShieldStatus(groupId, 1 - flag);
                    }
                }
            }
        });
    }


    /**
     * 设置消息的点击事件
     *
     * @param checkBox
     */
    private void setItemClickListener(final CheckBox checkBox, final String key) {
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataStore.setSessionTop(key, checkBox.isChecked());
            }
        });
    }


}
