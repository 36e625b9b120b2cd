package com.fenvilin.letalk.ui.activity.pay;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.security.codec.StringCodec;
import com.fenvilin.letalk.ui.activity.LeTalkCommonWebActivity;
import com.fenvilin.player.strongclasslib.CourseDriver;
import com.fenvilin.stubserver.CourseStore;

/** The course page's "buy" call (PurchaseJsObject.payClick), the app started by the page's link with this user logged in. */
class PurchaseDriver {

    static void buy(String account, String password) throws Exception {
        LeTalkCommonWebActivity web = CourseDriver.openCoursePage(account, password);
        String course = "{\"courseId\":" + CourseStore.COURSE_ID + ",\"courseName\":\"分数的初步认识\",\"price\":" + CourseStore.PRICE + ",\"originalPrice\":29.9}";
        CourseDriver.call(CourseDriver.bridge(web.findViewById(R.id.webView), "CourseDetails"), "payClick",
                StringCodec.base64Encode(course.getBytes("UTF-8")));
    }
}
