// Stand-in server data (the app's log server cannot be had): the log archives uploaded and the mails forwarded about them.
package com.fenvilin.stubserver;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * {@code /api/w/upload/file/binary.htm} (multipart part "file"): the archive is held under a url
 * of its own, datas {@code {url}}; {@code /padlog/forword.htm?subject&content}: the mail is kept.
 */
public class LogStore {

    public static class Mail {
        public final String subject;
        public final String content;

        Mail(String subject, String content) {
            this.subject = subject;
            this.content = content;
        }
    }

    /** The urls of the archives held, in the order they came. */
    public final List<String> archives = new CopyOnWriteArrayList<>();
    public final List<Mail> mails = new CopyOnWriteArrayList<>();

    JsonObject upload(String body, String contentType, String baseUrl) {
        Matcher file = Pattern.compile("name=\"file\"; filename=\"([^\"]+)\"").matcher(body);
        if (contentType == null || !contentType.startsWith("multipart/") || !file.find()) {
            return ApiServer.failure("400", "no file");
        }
        String url = baseUrl + "/logs/" + archives.size() + "/" + file.group(1);
        archives.add(url);
        JsonObject datas = new JsonObject();
        datas.addProperty("url", url);
        return ApiServer.success(datas);
    }

    JsonObject forward(String subject, String content) {
        if (subject == null || subject.isEmpty() || content == null || !archives.contains(content.split("\r\n")[0])) {
            return ApiServer.failure("400", "no archive named");
        }
        mails.add(new Mail(subject, content));
        return ApiServer.success(new JsonObject());
    }
}
