/*
 * Base for API calls: subclasses supply the URL, service, method, device, ticket and parameter
 * map, and sendGet or sendPost build a query string from them. GET carries the parameters as
 * URL-encoded JSON in a data query value, while POST sends that JSON as a form field. The response
 * JSON is unpacked into an ApiResponse. On success, parseData receives its datas text before the
 * listener is told; on failure, handleError receives the message if one exists. Results reach the
 * listener through a handler bound to the main looper, so onResult runs on the main thread.
 */
package com.fenvilin.player.strongclasslib.request;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenvilin.player.strongclasslib.entity.ApiResponse;
import com.fenvilin.player.strongclasslib.entity.HttpClientManager;
import com.fenvilin.player.strongclasslib.utils.JsonUtils;
import com.fenvilin.player.strongclasslib.utils.LogUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseRequest {
    /**
     * Every outcome ends as an empty message here: code 233333 is reported as true, 55555 as
     * false, and any other code is ignored. The listener field is read when the message is
     * handled, not when the request is sent, and with no listener the result is dropped.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                //成功
                case 233333:
                    if(listener != null){
                        listener.onResult(true,BaseRequest.this);
                    }
                    break;
                //失败
                case 55555:
                    if(listener != null){
                        listener.onResult(false,BaseRequest.this);
                    }
                    break;

            }
        }
    };
    /**
     * The hooks below default to empty strings or null, so the base class alone builds a URL made
     * of only the query part.
     */
    protected String getUrl(){
        return "";
    }

    protected String getService(){
        return "";
    }

    protected String getMethod(){
        return "";
    }

    protected String getDevice(){
        return "";
    }

    protected String getTicket() {
        return "";
    }

    /**
     * A null map means no parameters: sendGet then ends the URL with data= and nothing after it,
     * and sendPost posts an empty data field.
     */
    protected HashMap<String,Object> getParams(){
        return null;
    }

    /**
     * Called on the response callback's thread before the success message is posted, so fields set
     * here are ready when onResult(true) runs. Any exception thrown here is caught below and turns
     * the result into a failure.
     */
    protected void parseData(String datas){

    }

    /**
     * Called only when success is false and the response carried a message, just before the
     * failure is posted.
     */
    protected void handleError(String errorMessage){

    }

    private RequestListener listener;

    /**
     * Returns this so a request can be configured and sent in one chain.
     */
    public BaseRequest setListener(RequestListener listener) {
        this.listener = listener;
        return this;
    }

    public void sendGet(){
        String data="";
        // getParams is called twice here, once for the null test and once to serialize, so an
        // override runs twice per send. If encoding throws, data stays empty.
        try {
            if(getParams()!=null) {
                data = URLEncoder.encode(JsonUtils.toJson(getParams()), "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Example, assuming JsonUtils.toJson yields {"star":5}: ticket abc, device android,
        // service course and method addComment give
        // url?ticket=abc&device=android&_s=course&_m=addComment&data=%7B%22star%22%3A5%7D.
        String uri = getUrl()+"?"+
                "ticket="+getTicket()+
                "&device="+getDevice()+
                "&_s="+getService()+
                "&_m="+getMethod()+
                "&data="+data;

        // the ticket is masked so it does not end up in the log
        LogUtils.logDebug("strongClasslib http url:"+uri.replace("ticket="+getTicket()+"&", "ticket=***&"));

        // Both callbacks only post messages; the listener is never called directly from here.
        HttpClientManager.getInstance().get(uri, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(55555);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // A non-2xx status closes the body unread and reports failure without calling
                // parseData or handleError.
                if (!response.isSuccessful()) {
                    response.body().close();
                    handler.sendEmptyMessage(55555);
                } else if (response.isRedirect()) {
                    // Throws from onResponse rather than posting a message, so no listener result
                    // is sent for this case.
                    throw new IOException("Unexpected redirect!");
                } else {
                    try {
                        String json = response.body().string();
                        LogUtils.logDebug("strongClasslib http json:"+ json);
                        JSONObject jsonObject = new JSONObject(json);

                        ApiResponse apiResponse = new ApiResponse();
                        // A missing success key counts as false, so such a response takes the
                        // failure path.
                        if(jsonObject.has("success")){
                            apiResponse.success = jsonObject.getBoolean("success");
                            LogUtils.logDebug("success: true");
                        }else{
                            apiResponse.success = false;
                        }

                        if(jsonObject.has("message")){
                            apiResponse.message = jsonObject.getString("message");
                            LogUtils.logDebug("message:"+apiResponse.message);
                        }else{
                            apiResponse.message = null;
                        }

                        if(jsonObject.has("currentTime")){
                            apiResponse.currentTime = jsonObject.getLong("currentTime");
                            LogUtils.logDebug("currentTime:"+apiResponse.currentTime);
                        }else {
                            apiResponse.currentTime = 0;
                        }

                        // Missing keys fall back to null or 0, and a null datas is still passed to
                        // parseData on success.
                        if (jsonObject.has("datas")){
                            apiResponse.datas = jsonObject.getString("datas");
                            LogUtils.logDebug("datas:"+apiResponse.datas);
                        }else{
                            apiResponse.datas = null;
                        }

                        // parseData runs before the success message is posted. If it throws, the
                        // catch blocks below post a failure instead, so the listener never gets
                        // both.
                        if(apiResponse.success){
                            parseData(apiResponse.datas);
                            handler.sendEmptyMessage(233333);
                        }else{
                            if(apiResponse.message!=null){
                                handleError(apiResponse.message);
                            }
                            handler.sendEmptyMessage(55555);
                        }
                    } catch (Error e) {
                        // Errors and all exceptions, including JSON parse failures from a non-JSON
                        // body, become a failure result.
                        handler.sendEmptyMessage(55555);
                    } catch (JSONException e) {
                        handler.sendEmptyMessage(55555);
                    }
                    catch (Exception e){
                        handler.sendEmptyMessage(55555);
                    }
                }
            }
        });
    }

    public void sendPost(){
        // Same query as sendGet without the data value; the parameters travel as raw JSON in the
        // form body, where FormBody does the encoding.
        String data="";
        if(getParams()!=null){
            data = JsonUtils.toJson(getParams());
        }

        String uri = getUrl()+"?"+
                "ticket="+getTicket()+
                "&device="+getDevice()+
                "&_s="+getService()+
                "&_m="+getMethod();

        // the ticket is masked so it does not end up in the log
        LogUtils.logDebug("strongClasslib http url:"+uri.replace("ticket="+getTicket()+"&", "ticket=***&"));
        // Unlike the ticket in the URL, the posted data is logged in full.
        LogUtils.logDebug("strongClasslib http data:"+data);

        RequestBody body = buildBody(data);
        HttpClientManager.getInstance().post(uri, body, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(55555);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // From here the handling matches sendGet step for step: the same status checks,
                // ApiResponse unpacking, hook order and message codes.
                if (!response.isSuccessful()) {
                    response.body().close();
                    handler.sendEmptyMessage(55555);
                } else if (response.isRedirect()) {
                    throw new IOException("Unexpected redirect!");
                } else {
                    try {
                        String json = response.body().string();
                        LogUtils.logDebug("strongClasslib http json:"+ json);
                        JSONObject jsonObject = new JSONObject(json);

                        ApiResponse apiResponse = new ApiResponse();
                        if(jsonObject.has("success")){
                            apiResponse.success = jsonObject.getBoolean("success");
                            LogUtils.logDebug("success: true");
                        }else{
                            apiResponse.success = false;
                        }

                        if(jsonObject.has("message")){
                            apiResponse.message = jsonObject.getString("message");
                            LogUtils.logDebug("message:"+apiResponse.message);
                        }else{
                            apiResponse.message = null;
                        }

                        if(jsonObject.has("currentTime")){
                            apiResponse.currentTime = jsonObject.getLong("currentTime");
                            LogUtils.logDebug("currentTime:"+apiResponse.currentTime);
                        }else {
                            apiResponse.currentTime = 0;
                        }

                        if (jsonObject.has("datas")){
                            apiResponse.datas = jsonObject.getString("datas");
                            LogUtils.logDebug("datas:"+apiResponse.datas);
                        }else{
                            apiResponse.datas = null;
                        }

                        if(apiResponse.success){
                            parseData(apiResponse.datas);
                            handler.sendEmptyMessage(233333);
                        }else{
                            if(apiResponse.message!=null){
                                handleError(apiResponse.message);
                            }
                            handler.sendEmptyMessage(55555);
                        }
                    } catch (Error e) {
                        handler.sendEmptyMessage(55555);
                    } catch (JSONException e) {
                        handler.sendEmptyMessage(55555);
                    }
                    catch (Exception e){
                        handler.sendEmptyMessage(55555);
                    }
                }
            }
        });
    }

    /**
     * Wraps the JSON in a single form field named data; an empty string still yields the field, as
     * data=.
     */
    private RequestBody buildBody(String data){
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("data",data);
        return builder.build();
    }
}
