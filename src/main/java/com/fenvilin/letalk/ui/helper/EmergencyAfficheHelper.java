/*
 * Shows pending emergency notices one at a time. loadAffiche takes the first notice queued in
 * UnreadMsgManager and requests its detail. onResult shows the detail in a dialog, marks the
 * notice read on the server and drops it from the queue; confirming the dialog loads the next one.
 * The afficheRequested flag allows one detail request in flight and is cleared on a request error
 * or a confirm. Both requests go through HttpManager2 with this object as callback, each with its
 * own key so the responses can be told apart.
 */
package com.fenvilin.letalk.ui.helper;

import android.content.Context;

import com.google.gson.JsonObject;
import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.http.ApiResponse;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.affiche.AfficheDetail;
import com.fenvilin.letalk.http.entity.affiche.EmergencyAffiche;
import com.fenvilin.letalk.imservice.manager.UnreadMsgManager;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.ui.widget.dialog.AfficheDetailDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 紧急公告
 */
public class EmergencyAfficheHelper implements HttpManager2.ResultCallback, AfficheDetailDialog.ConfirmListener {
    /**
     * True from the moment a detail request is sent until an error or a confirm, so repeated
     * loadAffiche calls do not request or show the same notice twice.
     */
    private boolean afficheRequested = false;
    private AfficheDetailDialog afficheDialog;
    private Context context;

    public EmergencyAfficheHelper(Context context) {
        this.context = context;
        afficheDialog = new AfficheDetailDialog(context);
        afficheDialog.setConfirmListener(this);
    }

    /**
     * 展示公告
     */
    public void loadAffiche() {
        if (!afficheRequested) {
            LinkedList<EmergencyAffiche> emergencyAffiches = UnreadMsgManager.getInstance().getEmergencyAffiches();
            if (emergencyAffiches != null && !emergencyAffiches.isEmpty()) {
                // peekFirst leaves the notice in the queue; it is removed only after its detail
                // has been shown.
                EmergencyAffiche affiche = emergencyAffiches.peekFirst();
                requestAffiche(affiche.id);
                afficheRequested = true;
            }
        }
    }

    @Override
    public void onResult(HttpManager2.KeyedItem item, ApiResponse apiResponse) {
        if (item == null || apiResponse == null) {
            return;
        }
        long key = item.key;
        // Only the detail request's key is handled. Responses to the read-mark request, sent with
        // key 0x4008, pass through with nothing done.
        if (key == 0x4007) {
            JsonObject datas = apiResponse.datas;
            if (datas != null && datas.has("affiche") && datas.get("affiche").isJsonObject()) {
                AfficheDetail detail = JsonParser.fromJsonElement(datas.get("affiche"), AfficheDetail.class);
                //弹窗
                afficheDialog.showDetail(detail);
                //标记已读
                markAfficheRead(detail.id);
                //去除内存中的公告
                UnreadMsgManager.getInstance().removeEmergencyAffiche(detail.id);
            }
        }
    }

    @Override
    public void onResultError(HttpManager2.KeyedItem item, String msg) {
        afficheRequested = false;
    }

    @Override
    public void onConfirm() {
        //用户点击了确认
        afficheRequested = false;
        // The shown notice was already removed from the queue in onResult, so this call asks for
        // the next queued one or does nothing if none is left.
        loadAffiche();
    }


    private void requestAffiche(String id) {
        // SystemConfig is set up on demand because the web URL below is read from it.
        if (!SystemConfig.getInstance().isInitialized()) {
            SystemConfig.getInstance().init(context.getApplicationContext());
        }
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("id", id);
        String json = JsonParser.toJson(hashMap);
        // onResult checks this key, 0x4007, to recognise the detail response.
        HttpManager2.KeyedItem item = new HttpManager2.KeyedItem(0x4007, null);
        String mySsid = IMProxy.getInstance().getIMService().getUserInfoManager().getToken();
        String webUrl = SystemConfig.getInstance().getConfigString(SystemConfig.SystemConfigKey.WEB_URL);
        try {
            HttpManager2.getInstance().requestParsed(webUrl, mySsid, "notice", "getAffiche", json, item, this);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void markAfficheRead(String afficheId) {
        if (!SystemConfig.getInstance().isInitialized()) {
            SystemConfig.getInstance().init(context.getApplicationContext());
        }
        Map<String, Object> hashMap = new HashMap<>();
        List<String> afficheIds = new ArrayList<>();
        afficheIds.add(afficheId);
        // The server takes a list of ids; here it always holds just the one notice that was shown.
        hashMap.put("list", afficheIds);
        String json = JsonParser.toJson(hashMap);
        String mySsid = IMProxy.getInstance().getIMService().getUserInfoManager().getToken();
        HttpManager2.KeyedItem item = new HttpManager2.KeyedItem(0x4008, null);
        String webUrl = SystemConfig.getInstance().getConfigString(SystemConfig.SystemConfigKey.WEB_URL);
        try {
            HttpManager2.getInstance().requestParsed(webUrl, mySsid, "notice", "readAffiche", json, item, this);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
