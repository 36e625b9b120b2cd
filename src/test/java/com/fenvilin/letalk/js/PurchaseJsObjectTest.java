package com.fenvilin.letalk.js;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.fenvilin.letalk.datebase.cache.LoginPrefs;
import com.fenvilin.letalk.http.entity.contact.ContactUser;
import com.fenvilin.letalk.http.entity.contact.UserChildInfo;
import com.fenvilin.letalk.http.entity.contact.UserDetail;
import com.fenvilin.letalk.http.entity.pay.PayCourseDetails;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.security.codec.StringCodec;
import com.fenvilin.letalk.ui.activity.pay.PayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PurchaseJsObjectTest {

    @Test
    public void aParentWithOneChildBuysTheCourseForThatChild() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoginPrefs.getInstance().init(app);
        IMLoginManager login = IMLoginManager.getInstance();
        login.setLastLoginTime(102);
        login.setLoginUser(new ContactUser(1L));
        UserDetail parent = new UserDetail();
        parent.userId = login.getPeerId();
        parent.childrenList.add(new UserChildInfo(42L, "小明", 0));
        LoginPrefs.getInstance().saveUserDetail(parent);
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();

        new PurchaseJsObject(page, null).payClick(StringCodec.base64Encode("{\"title\":\"数学\"}".getBytes("UTF-8")));

        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), started.getComponent().getClassName());
        PayCourseDetails details = started.getParcelableExtra("PAY_INFO");
        assertEquals("小明", details.subtitle);
        assertEquals(42L, details.createTime);
    }
}
