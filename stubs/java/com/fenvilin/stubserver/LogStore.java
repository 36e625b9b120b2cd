// Stand-in server data (the app's log server cannot be had): the log archives uploaded, served back, and the mails forwarded about them.
package com.fenvilin.stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * {@code /api/w/upload/file/binary.htm} (multipart part "file"): the archive is held under a url
 * of its own, datas {@code {url}}, where a GET gives it back; {@code /padlog/forword.htm?subject&content}: the mail is kept.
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
    /** The archives' bytes, by the path they are served under. */
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final List<Mail> mails = new CopyOnWriteArrayList<>();

    JsonObject upload(String body, String contentType, String baseUrl) {
        Matcher file = Pattern.compile("name=\"file\"; filename=\"([^\"]+)\".*?\r\n\r\n", Pattern.DOTALL).matcher(body);
        int boundary = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (boundary < 0 || !contentType.startsWith("multipart/") || !file.find()) {
            return ApiServer.failure("400", "no file");
        }
        int end = body.indexOf("\r\n--" + contentType.substring(boundary + "boundary=".length()), file.end());
        String path = "/logs/" + archives.size() + "/" + file.group(1);
        files.put(path, body.substring(file.end(), end < 0 ? body.length() : end).getBytes(StandardCharsets.ISO_8859_1));
        String url = baseUrl + path;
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
