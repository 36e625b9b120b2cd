package com.fenvilin.letalk.ui.entity.setting;

/**
 * One share channel offered on the share panel: its platform id, icon and label resources, and
 * whether it can be used (the client app is installed).
 */
public class ThirdShare {

    public int platformId;
    public int titleResId;
    public int name;
    public boolean enabled;

    public ThirdShare(int platformId, int titleResId, int name, boolean enabled) {
        this.platformId = platformId;
        this.titleResId = titleResId;
        this.name = name;
        this.enabled = enabled;
    }
}
