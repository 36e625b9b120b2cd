// Stand-in server data (the ERP and web login servers cannot be had): logins of a web page by a QR code that the app's user scans and confirms.
package com.fenvilin.stubserver;

import com.fenvilin.letalk.zbar.crypto.AesCipher;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Two kinds, as the app's scanner tells them apart:
 * <ul>
 * <li>an ERP code (QR type 3, its {@code erp_id}): {@code POST /app/updateQrCodeStatus} and then
 * {@code /app/confirmLogin}, form field {@code data} = the AES-encrypted JSON {@code {erp_id, leke_no, ...}};
 * the answer's {@code message} is what the app shows. Confirming needs the same user's scan first.</li>
 * <li>a web login (QR type 4, the scanned text as its id): {@code tutor.nofityCodeScan},
 * {@code tutor.confirmScanLogin}, {@code tutor.cancelScanLogin}, data = the bare id; the answer is
 * {@code {success, code: 200, data: {state, error}}}, state 1 scanned, 4 logged in, 5 cancelled.
 * Confirming needs a scan first.</li>
 * </ul>
 */
public class ScanLoginStore {

    static final int SCANNED = 1;
    static final int LOGGED_IN = 4;
    static final int CANCELLED = 5;

    /** Each login's state, and for ERP codes the account that scanned it, as "state/account". */
    private final Map<String, String> logins = new ConcurrentHashMap<>();

    /** The ERP calls. */
    JsonObject erp(String path, String data) {
        JsonObject request = new JsonParser().parse(AesCipher.decrypt(data)).getAsJsonObject();
        String id = "erp:" + request.get("erp_id").getAsString();
        String account = request.get("leke_no").getAsString();
        if (path.endsWith("/updateQrCodeStatus")) {
            logins.put(id, SCANNED + "/" + account);
            return ApiServer.success(new JsonObject());
        }
        if (path.endsWith("/confirmLogin")) {
            if (!(SCANNED + "/" + account).equals(logins.get(id))) {
                return ApiServer.failure("1", "二维码已失效");
            }
            logins.put(id, LOGGED_IN + "/" + account);
            JsonObject answer = ApiServer.success(new JsonObject());
            answer.addProperty("message", "登录成功");
            return answer;
        }
        return ApiServer.failure("404", "no such path: " + path);
    }

    /** The web-login calls of the {@code tutor} service. */
    JsonObject web(String method, String id) {
        String state = logins.get("web:" + id);
        switch (method) {
            case "nofityCodeScan":
                state = String.valueOf(SCANNED);
                break;
            case "confirmScanLogin":
                state = String.valueOf(SCANNED).equals(state) ? String.valueOf(LOGGED_IN) : state;
                break;
            case "cancelScanLogin":
                state = String.valueOf(CANCELLED);
                break;
            default:
                return ApiServer.failure("404", "unknown call tutor." + method);
        }
        JsonObject data = new JsonObject();
        data.addProperty("state", state);
        data.addProperty("error", String.valueOf(LOGGED_IN).equals(state) || method.equals("nofityCodeScan") ? "" : "二维码已失效");
        if (state != null) {
            logins.put("web:" + id, state);
        }
        JsonObject answer = ApiServer.success(new JsonObject());
        answer.addProperty("code", 200);
        answer.add("data", data);
        return answer;
    }

    /** The login's state (1 scanned, 4 logged in, 5 cancelled; 0 none); an ERP code's is for the account given. */
    public int state(String id, String account) {
        String found = logins.get(account == null ? "web:" + id : "erp:" + id);
        if (found == null || account != null && !found.endsWith("/" + account)) {
            return 0;
        }
        return Integer.parseInt(found.split("/")[0]);
    }
}
