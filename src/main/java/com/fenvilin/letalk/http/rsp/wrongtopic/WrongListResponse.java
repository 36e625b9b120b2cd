package com.fenvilin.letalk.http.rsp.wrongtopic;

import com.meltavel.log.watcher.Debugger;
import com.google.gson.c.a_2;
import com.google.gson.f_2;
import com.google.gson.i_2;
import com.google.gson.l;
import com.google.gson.o;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.wrongtopic.WrongInfo;
import com.fenvilin.letalk.http.entity.wrongtopic.WrongListInfo;
import com.fenvilin.letalk.http.entity.wrongtopic.WrongResVoInfo;
import com.fenvilin.letalk.http.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class WrongListResponse extends BaseResponse {

    private List<WrongListInfo> wrongList = new ArrayList();

    @Override
    public void parseJson(l jsonElement) {
        if (jsonElement == null) {
            Debugger.w("WrongChooseAllResponse", "parseJson, jsonElement is illegal!");
        } else {
            o jsonObj = jsonElement.m();
            i_2 dataJo = jsonObj.c("data");

            // Items are built only when data has entries; otherwise wrongList stays empty.
            if (dataJo != null && dataJo.a() > 0) {
                for (int i = 0; i < dataJo.a(); i++) {
                    l itemEl = dataJo.a(i);
                    WrongInfo info = null;
                    WrongResVoInfo wrongResVoInfo = null;
                    o item = itemEl.m();
                    o wrongEl = item.d("wrong");
                    o wrongResEl = item.d("wrongResVo");

                    info = JsonParser.fromJsonElement(wrongEl, WrongInfo.class);
                    wrongResVoInfo = JsonParser.fromJsonElement(wrongResEl, WrongResVoInfo.class);
                    // Each of these three string fields is parsed again with a List<String> type.
                    if (wrongResVoInfo != null) {
                        String keyStr = wrongResVoInfo.keyPoint;
                        String solStr = wrongResVoInfo.solution;
                        String contentStr = wrongResVoInfo.stemContent;

                        List<String> keyPointisStr = new f_2().a(keyStr, new a_2<List<String>>() {
                        }.getType());
                        List<String> solutionStr = new f_2().a(solStr, new a_2<List<String>>() {
                        }.getType());
                        List<String> contentUrl = new f_2().a(contentStr, new a_2<List<String>>() {
                        }.getType());

                        // The mapping is keyPoint to options, solution to video URLs, stemContent
                        // to image URLs.
                        wrongResVoInfo.setOptions(keyPointisStr);
                        wrongResVoInfo.setVideoUrls(solutionStr);
                        wrongResVoInfo.setImageUrls(contentUrl);
                    }

                    // An entry is added for every item, even when wrongResVoInfo is null.
                    wrongList.add(new WrongListInfo(info, wrongResVoInfo));
                }
            }
        }
    }

    public List<WrongListInfo> getWrongList() {
        return wrongList;
    }
}
