/*
 * A ClassPage that posts a CountInfo built with 1 to the default EventBus each time it is
 * reloaded.
 */
package com.fenvilin.player.strongclasslib.player.pages;

import android.content.Context;
import android.util.AttributeSet;

import com.fenvilin.player.strongclasslib.player.data.CountInfo;

import de.greenrobot.event.EventBus;

public class AutoPausePage extends ClassPage {
    public AutoPausePage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoPausePage(Context context) {
        super(context);
    }

    @Override
    public void reloadPage() {
        super.reloadPage();
        // Posted after super.reloadPage(), so elements are already rebuilt and stopped when
        // subscribers receive it.
        EventBus.getDefault().post(new CountInfo(1));
    }
}
