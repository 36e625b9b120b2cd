/*
 * Creates a note through the note service's saveNote method and reads back the new noteRecordId
 * along with lekeVal and expVal. setNoteInfo stores the note data. getParams nests the image,
 * audio, content and creation time in a "record" map inside the body, and adds the current user id
 * and name from CmakeGlobalData. The three getters return 0 until a reply carrying those keys has
 * been parsed.
 */
package com.fenvilin.player.strongclasslib.note.edit;

import com.google.gson.JsonObject;
import com.fenvilin.player.strongclasslib.common.CmakeGlobalData;
import com.fenvilin.player.strongclasslib.note.NoteRequest;
import com.fenvilin.player.strongclasslib.request.BaseRequest;
import com.fenvilin.player.strongclasslib.utils.JsonUtils;

import java.util.HashMap;

public class SaveNoteRequest extends NoteRequest {

    private long relId;
    private long subjectId;
    private String imageUrl;
    private String audioUrl;
    private String content;
    private String relName;
    private String title;
    private long recordCreatedOn;
    private long noteRecordId;
    private int lekeValue = 0, expValue = 0;

    @Override
    protected String getMethod() {
        return "saveNote";
    }

    public BaseRequest setNoteInfo(long subjectId, long relId,
                                   String imageUrl, String audioUrl,
                                   String content, String relName,
                                   String title, long recordCreatedOn) {
        this.subjectId = subjectId;
        this.relId = relId;
        this.imageUrl = imageUrl;
        this.audioUrl = audioUrl;
        this.content = content;
        this.relName = relName;
        this.title = title;
        this.recordCreatedOn = recordCreatedOn;

        return this;
    }

    @Override
    protected HashMap<String, Object> getParams() {
        HashMap<String, Object> body = new HashMap<>();
        body.put("subjectId", subjectId);
        // noteType 1 and idType 4 are sent unchanged on every save; relId and relName go out under
        // the keys csId and csName.
        body.put("noteType", 1);
        body.put("idType", 4);
        body.put("title", title);
        body.put("csId", relId);
        body.put("csName", relName);
        body.put("userId", CmakeGlobalData.getUserId());
        body.put("userName", CmakeGlobalData.getUserName());
// record parameters
        HashMap<String, Object> record = new HashMap<>();
        // The record always marks the entry as neither memo nor important; only image, audio,
        // content and recordCreatedOn come from the caller.
        record.put("isMemo", false);
        record.put("isImportant", false);
        record.put("imageUrl", imageUrl);
        record.put("audioUrl", audioUrl);
        record.put("content", content);
        record.put("recordCreatedOn", recordCreatedOn);
        body.put("record", record);

        return body;
    }

    @Override
    protected void parseData(String result) {

        JsonObject json = JsonUtils.parseJsonObject(result);
        // Each key is read separately: a missing key keeps the field's current value, and a value
        // Gson cannot read as a number, such as "abc", is caught and sets the field to 0.
        if (json.has("noteRecordId")) {
            try {
                noteRecordId = json.get("noteRecordId").getAsLong();
            } catch (Exception e) {
                noteRecordId = 0;
            }
        }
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

    public long getNoteRecordId() {
        return noteRecordId;
    }

    public int getLekeValue() {
        return lekeValue;
    }

    public int getExpValue() {
        return expValue;
    }
}
