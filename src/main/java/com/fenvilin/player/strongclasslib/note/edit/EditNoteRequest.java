/*
 * Updates an existing note record through the note service's editNote method and reads the lekeVal
 * and expVal numbers back from the reply. setNoteInfo fills the fields that getParams sends.
 * getParams also adds the current user id, read from CmakeGlobalData when the body is built.
 */
package com.fenvilin.player.strongclasslib.note.edit;

import com.google.gson.JsonObject;
import com.fenvilin.player.strongclasslib.common.CmakeGlobalData;
import com.fenvilin.player.strongclasslib.note.NoteRequest;
import com.fenvilin.player.strongclasslib.request.BaseRequest;
import com.fenvilin.player.strongclasslib.utils.JsonUtils;

import java.util.HashMap;

public class EditNoteRequest extends NoteRequest {

    private String imageUrl;
    private String audioUrl;
    private String content;
    private long noteRecordId;
    private boolean isImportant;
    /**
     * Both values start at 0, so the getters return 0 before any reply is parsed or when the reply
     * lacks these keys.
     */
    private int lekeValue = 0, expValue = 0;

    @Override
    protected String getMethod() {
        return "editNote";
    }

    /**
     * Only stores the values and returns this for chaining; getParams reads them later.
     */
    public BaseRequest setNoteInfo(String imageUrl, String audioUrl,
                                   String content, long noteRecordId,
                                   boolean isImportant) {

        this.imageUrl = imageUrl;
        this.audioUrl = audioUrl;
        this.content = content;
        this.noteRecordId = noteRecordId;
        this.isImportant = isImportant;

        return this;
    }

    public int getLekeValue() {
        return lekeValue;
    }

    public int getExpValue() {
        return expValue;
    }

    @Override
    protected HashMap<String, Object> getParams() {
        HashMap<String, Object> body = new HashMap<>();
        body.put("imageUrl", imageUrl);
        body.put("audioUrl", audioUrl);
        body.put("content", content);
        body.put("isImportant", isImportant);
        body.put("userId", CmakeGlobalData.getUserId());
        body.put("noteRecordId", noteRecordId);

        return body;
    }

    @Override
    protected void parseData(String result) {
        super.parseData(result);

        JsonObject json = JsonUtils.parseJsonObject(result);
        // Each key is handled separately: a missing key keeps the field's current value, and an
        // unreadable one such as the string "x" is caught and gives 0.
        if (json.has("lekeVal")) {
            try {
                lekeValue = json.get("lekeVal").getAsInt();
            } catch (Exception e) {
                lekeValue = 0;
            }
        }
        if (json.has("expVal")) {
            try {
                expValue = json.get("expVal").getAsInt();
            } catch (Exception e) {
                expValue = 0;
            }
        }
    }

}
