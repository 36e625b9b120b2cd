// Stand-in server data (the app's pay server cannot be had): the prepayments of course orders; nothing is ever paid here.
package com.fenvilin.stubserver;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * {@code pay.apiPrepay} (data {@code {userId, orderId, payType, phoneOs}}; payType 1 Alipay, 2 WeChat):
 * a prepayment of the order for the chosen way, which the pay apps (stand-ins here) never complete.
 */
public class PayStore {

    /** The prepayments made, by order id: the pay type of the latest. */
    private final Map<String, Integer> prepays = new ConcurrentHashMap<>();

    /** datas: WeChat's {@code appid, partnerid, prepayid, noncestr, timestamp, sign}, Alipay's {@code orderInfo}, and {@code freePay}. */
    JsonObject prepay(String orderId, int payType) {
        prepays.put(orderId, payType);
        String prepayId = "prepay-" + orderId + "-" + payType;
        JsonObject datas = new JsonObject();
        datas.addProperty("freePay", false);
        datas.addProperty("appid", "YOUR_WECHAT_APP_ID");
        datas.addProperty("partnerid", "stub");
        datas.addProperty("prepayid", prepayId);
        datas.addProperty("noncestr", Integer.toHexString(prepayId.hashCode()));
        datas.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        datas.addProperty("sign", Integer.toHexString((prepayId + payType).hashCode()));
        datas.addProperty("orderInfo", "out_trade_no=" + orderId + "&prepay_id=" + prepayId);
        return datas;
    }

    /** The pay type of the order's latest prepayment, or 0 when none was asked for. */
    public int prepaidWith(String orderId) {
        return prepays.getOrDefault(orderId, 0);
    }
}
