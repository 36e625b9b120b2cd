// Stand-in server data (the app's pay server cannot be had): course orders and their prepayments; nothing is ever paid here.
package com.fenvilin.stubserver;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * {@code pay.saveOrder} (data {@code {userId, createdBy, courseId, roleId, schoolId, schoolName}}): a new order of the course
 * for the buyer {@code userId}, datas {@code {orderId}} (8001 on). The course page's shop made order 7007.
 * {@code pay.apiPrepay} (data {@code {userId, orderId, payType, phoneOs}}; payType 1 Alipay, 2 WeChat):
 * a prepayment of an order held for the chosen way, which the pay apps (stand-ins here) never complete.
 */
public class PayStore {

    /** The orders, by id: the data they were made with. */
    private final Map<String, JsonObject> orders = new ConcurrentHashMap<>();
    private final AtomicLong lastOrderId = new AtomicLong(8000);

    /** The prepayments made, by order id: the pay type of the latest. */
    private final Map<String, Integer> prepays = new ConcurrentHashMap<>();

    public PayStore() {
        orders.put("7007", new JsonObject());
    }

    JsonObject saveOrder(JsonObject order) {
        long orderId = lastOrderId.incrementAndGet();
        orders.put(String.valueOf(orderId), order);
        JsonObject datas = new JsonObject();
        datas.addProperty("orderId", orderId);
        return datas;
    }

    /** The order with this id, or null. */
    public JsonObject order(String orderId) {
        return orderId == null ? null : orders.get(orderId);
    }

    /** A prepayment of an order held; datas: WeChat's {@code appid, partnerid, prepayid, noncestr, timestamp, sign}, Alipay's {@code orderInfo}, and {@code freePay}. */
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
