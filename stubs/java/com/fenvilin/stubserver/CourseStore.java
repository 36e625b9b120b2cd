// Stand-in for the course player's servers (course, resource, file, note, incentive and homework services; they cannot be had): holds a sample course and does the work of the player's calls.
package com.fenvilin.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * One course, "分数的初步认识" (id 501, the student's course id stuCid 1): chapter 2 holds the page
 * lesson 301 (two timed pages over one mp3, pictures, slides named by {@code json_info.txt})
 * and chapter 3 the quiz 302 (a select and an input question) and the
 * video lesson 303 (HLS), then the quiz 304 of the other kinds of question (pair, cloze, group, and the CK2 select, true/false, reading, input, multiple select, cloze, group, text pair, combination, check-error, select-image, image pair and oral; and the older combination). A section's package ({@code /cmake/pack/CWID.zip}) holds its XML pages,
 * mp3 or HLS playlist, images and {@code json_info.txt}; the same files are served one by one under
 * {@code /cmake/res/CWID/NAME}. A page's time is when it ends. Single courseware files ({@code fs.getFiles}): {@code f-mp3},
 * {@code f-doc}, {@code f-ppt}, {@code f-img}, {@code f-mp4}. The server keeps each user's study
 * state, answer records, ratings, rewards, notes, questions and replies, homework times and homework lessons played through.
 */
public class CourseStore {

    public static final long COURSE_ID = 501;
    public static final long STU_CID = 1;
    public static final long SUBJECT_ID = 2;
    public static final long LESSON = 301, QUIZ = 302, VIDEO = 303, KINDS = 304;
    /** The course is paid for; the player rewards passing only a paid course's sections. */
    public static final double PRICE = 19.9;

    /** A section: its chapter, name, kind (2 video, else pages) and the files of its package. */
    static class Section {
        final long gcId, cwId;
        final String name;
        final int cwType;
        final Map<String, byte[]> files = new LinkedHashMap<>();
        final String txt, audio;

        Section(long gcId, long cwId, String name, int cwType, String txt, String audio) {
            this.gcId = gcId;
            this.cwId = cwId;
            this.name = name;
            this.cwType = cwType;
            this.txt = txt;
            this.audio = audio;
        }
    }

    private final List<Section> sections = new ArrayList<>();
    /** "userId/cwId" → study state (1 not started, 2 studying, 3 done). */
    private final Map<String, Integer> studyStates = new ConcurrentHashMap<>();
    public final List<JsonObject> answerRecords = new CopyOnWriteArrayList<>();
    public final List<JsonObject> comments = new CopyOnWriteArrayList<>();
    public final Map<Long, JsonObject> notes = new ConcurrentHashMap<>();
    public final List<JsonObject> questions = new CopyOnWriteArrayList<>();
    public final List<JsonObject> workTimes = new CopyOnWriteArrayList<>();
    public final List<JsonObject> recordPlays = new CopyOnWriteArrayList<>();
    public final List<JsonObject> incentives = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> scores = new ConcurrentHashMap<>();
    private long nextId = 1;

    public CourseStore() {
        Section lesson = new Section(2, LESSON, "认识几分之一", 3, "lesson.xml", "lesson.mp3");
        lesson.files.put("lesson.xml", utf8("<pages version=\"2\" time=\"12\">"
                + "<p index=\"0\" time=\"0:10\" type=\"0\">"
                + text(50, 30, "认识几分之一")
                + "<e type=\"6\" x=\"50\" y=\"120\" w=\"360\" h=\"300\"><url>BASE/cmake/res/301/pizza.png</url></e></p>"
                + "<p index=\"1\" time=\"0:12\" type=\"0\">"
                + text(50, 30, "把一个披萨平均分成2份，每份是它的二分之一")
                + "<e type=\"6\" x=\"50\" y=\"120\" w=\"360\" h=\"300\"><url>BASE/cmake/res/301/half.png</url></e>"
                + "<e type=\"29\" x=\"450\" y=\"120\" w=\"400\" h=\"300\" total=\"2\"><no>1</no><baseUrl></baseUrl>"
                + "<list>{\"0\":\"0:10\",\"1\":\"0:11\"}</list></e></p>"
                + "</pages>"));
        lesson.files.put("lesson.mp3", mp3(12));
        lesson.files.put("pizza.png", png(0xE8A33C));
        lesson.files.put("half.png", png(0xC0392B));
        lesson.files.put("slide1_0.png", png(0x2E86C1));
        lesson.files.put("slide1_1.png", png(0x28B463));
        lesson.files.put("json_info.txt", utf8("{\"id\":\"f-301\",\"name\":\"认识几分之一\",\"pageCount\":1,"
                + "\"pages\":[{\"index\":1,\"paths\":[\"slide1_0.png\",\"slide1_1.png\"]}]}"));
        sections.add(lesson);

        Section quiz = new Section(3, QUIZ, "分数练习", 3, "quiz.xml", "quiz.mp3");
        quiz.files.put("quiz.xml", utf8("<pages version=\"2\" time=\"20\">"
                + "<p index=\"0\" time=\"0:03\" type=\"0\">" + text(50, 30, "分数练习：两道题") + "</p>"
                + "<p index=\"1\" time=\"0:06\" type=\"2\" anst=\"60\">"
                + text(50, 30, "把一个苹果平均分成4份，每份是它的&lt;font size=\"14px\"&gt;几分之几&lt;/font&gt;？")
                + "<e type=\"2\" x=\"50\" y=\"150\" w=\"300\" h=\"50\" sty=\"1\"><content>四分之一</content></e>"
                + "<e type=\"2\" x=\"50\" y=\"220\" w=\"300\" h=\"50\" sty=\"2\"><content>二分之一</content></e>"
                + "<detail>平均分成4份，每份是四分之一。</detail></p>"
                + "<p index=\"2\" time=\"0:09\" type=\"1\" anst=\"60\">"
                + text(50, 30, "二分之一写作分数是：")
                + "<e type=\"14\" x=\"50\" y=\"150\" w=\"200\" h=\"50\"><content>1/2</content><result>1/2</result></e>"
                + "<detail>分子1，分母2。</detail></p>"
                + "</pages>"));
        quiz.files.put("quiz.mp3", mp3(20));
        quiz.files.put("json_info.txt", utf8("{\"id\":\"f-302\",\"name\":\"分数练习\",\"pageCount\":0,\"pages\":[]}"));
        sections.add(quiz);

        Section kinds = new Section(3, KINDS, "分数闯关", 3, "kinds.xml", "kinds.mp3");
        kinds.files.put("kinds.xml", utf8("<pages version=\"2\" time=\"20\">"
                + "<p index=\"0\" time=\"0:01\" type=\"0\">" + text(50, 30, "分数闯关") + "</p>"
                + "<p index=\"1\" time=\"0:02\" type=\"4\" anst=\"60\">" + text(50, 30, "把分数和它的读法连起来")
                + "<e type=\"12\" x=\"50\" y=\"150\" w=\"600\" h=\"50\"><l>1/2</l><r>二分之一</r></e>"
                + "<e type=\"12\" x=\"50\" y=\"220\" w=\"600\" h=\"50\"><l>1/4</l><r>四分之一</r></e>"
                + "<detail>分母是几就读作几分之。</detail></p>"
                + "<p index=\"2\" time=\"0:03\" type=\"12\" anst=\"60\">"
                + "<e type=\"9\" x=\"50\" y=\"100\" w=\"800\" h=\"200\"><content>把披萨平均分成[4]份，每份是它的[四分之一]</content></e>"
                + "<detail>平均分成4份，每份是四分之一。</detail></p>"
                + "<p index=\"3\" time=\"0:04\" type=\"3\" anst=\"60\">"
                + "<e type=\"11\" x=\"50\" y=\"100\" w=\"400\" h=\"200\"><title>真分数</title><item code=\"1/2\"/><item code=\"3/4\"/></e>"
                + "<e type=\"11\" x=\"450\" y=\"100\" w=\"400\" h=\"200\"><title>假分数</title><item code=\"5/4\"/></e>"
                + "<detail>分子比分母小的是真分数。</detail></p>"
                + "<p index=\"4\" time=\"0:05\" type=\"100\" anst=\"60\"><title>下面哪个是真分数？</title>"
                + "<items><key right=\"0\">5/4</key><key right=\"1\">3/5</key></items></p>"
                + "<p index=\"5\" time=\"0:06\" type=\"108\" anst=\"60\"><title>判断对错</title>"
                + "<items><key right=\"1\">二分之一比四分之一大</key><key right=\"0\">三分之一比二分之一大</key></items></p>"
                + "<p index=\"6\" time=\"0:07\" type=\"110\" anst=\"60\"><title>小明把一张饼平均分成8块，吃了3块。</title>"
                + "<items><item><itemTitle>吃了这张饼的几分之几？</itemTitle><key right=\"0\">1/8</key><key right=\"1\">3/8</key>"
                + "<key right=\"0\">2/3</key><key right=\"0\">3/4</key></item>"
                + "<item><itemTitle>还剩几分之几？</itemTitle><key right=\"0\">1/4</key>"
                + "<key right=\"1\">5/8</key><key right=\"0\">7/8</key></item></items></p>"
                + "<p index=\"7\" time=\"0:08\" type=\"102\" anst=\"60\"><title>1/2 = ( )/4</title>"
                + "<items><key index=\"0\">2</key></items></p>"
                + "<p index=\"8\" time=\"0:09\" type=\"101\" anst=\"60\"><title>哪些是真分数？</title>"
                + "<items><key right=\"1\">1/3</key><key right=\"0\">7/4</key><key right=\"1\">2/5</key></items></p>"
                + "<p index=\"9\" time=\"0:10\" type=\"106\" anst=\"60\"><title>三个[1/3]合起来是[1]</title></p>"
                + "<p index=\"10\" time=\"0:11\" type=\"107\" anst=\"60\">"
                + "<items title=\"比1/2大\"><key>2/3</key><key>3/4</key></items><items title=\"比1/2小\"><key>1/5</key></items></p>"
                + "<p index=\"11\" time=\"0:12\" type=\"104\" anst=\"60\">"
                + "<items><key left=\"1/3\" right=\"三分之一\"/><key left=\"2/5\" right=\"五分之二\"/></items></p>"
                + "<p index=\"12\" time=\"0:13\" type=\"13\" anst=\"60\">" + text(50, 30, "把1/3的读法按顺序组合起来")
                + "<e type=\"9\" x=\"50\" y=\"100\" w=\"800\" h=\"200\"><content>[三][分][之][一]</content></e></p>"
                + "<p index=\"13\" time=\"0:14\" type=\"109\" anst=\"60\"><title>[2/3][大于][1/2]</title></p>"
                + "<p index=\"14\" time=\"0:15\" type=\"111\" anst=\"60\"><title>找出错处并改正：把蛋糕分成3份，每分是它的三分之一。</title>"
                + "<items><key index=\"0\" left=\"分成\" right=\"平均分成\"/><key index=\"1\" left=\"每分\" right=\"每份\"/></items></p>"
                + "<p index=\"15\" time=\"0:16\" type=\"103\" anst=\"60\"><title>哪幅图表示1/4？</title>"
                + "<items><key right=\"0\">BASE/cmake/res/304/half.png</key><key right=\"1\">BASE/cmake/res/304/quarter.png</key></items></p>"
                + "<p index=\"16\" time=\"0:17\" type=\"105\" anst=\"60\"><items>"
                + "<key><text>一半</text><url>BASE/cmake/res/304/half.png</url></key>"
                + "<key><text>四分之一</text><url>BASE/cmake/res/304/quarter.png</url></key></items></p>"
                + "<p index=\"17\" time=\"0:18\" type=\"112\" anst=\"60\"><title>one half</title><trans>二分之一</trans><mode>1</mode></p>"
                + "</pages>"));
        kinds.files.put("half.png", png(0xC0392B));
        kinds.files.put("quarter.png", png(0x2E86C1));
        kinds.files.put("kinds.mp3", mp3(20));
        kinds.files.put("json_info.txt", utf8("{\"id\":\"f-304\",\"name\":\"分数闯关\",\"pageCount\":0,\"pages\":[]}"));

        Section video = new Section(3, VIDEO, "比较分数的大小", 2, "video.xml", "video.m3u8");
        video.files.put("video.xml", utf8("<pages version=\"2\" time=\"10\"></pages>"));
        video.files.put("video.m3u8", utf8("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n"
                + "#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:10.0,\nvideo0.ts\n#EXT-X-ENDLIST\n"));
        video.files.put("video0.ts", new byte[188 * 4]);
        video.files.put("poster.png", png(0x7D3C98));
        video.files.put("json_info.txt", utf8("{\"id\":\"f-303\",\"name\":\"比较分数的大小\",\"pageCount\":1,"
                + "\"pages\":[{\"index\":0,\"paths\":[\"video.m3u8\"]}]}"));
        sections.add(video);
        sections.add(kinds);
    }

    /** The player's {@code invoke.htm} calls, for the user of the ticket; "null" is the resource server's {@code {m, p}} call. */
    JsonObject invoke(String call, long userId, JsonObject request, String base) {
        JsonObject datas;
        switch (call) {
            case "null":
                return resourceCall(userId, request, base);
            case "course.getStudentCourse4Pad":
                return ApiServer.success(studentCourses(userId, base));
            case "course.addComment":
                return ApiServer.success(addComment(userId, request));
            case "resource.findVodNodeList":
                datas = vodNodeList(userId, request.get("courseId").getAsLong(), base);
                break;
            case "resource.getShareInfo":
                datas = shareInfo(request.get("courseId").getAsLong(), base);
                break;
            case "resource.downVodPack":
                datas = downVodPack(request.get("cwId").getAsLong(), base);
                break;
            case "fs.getFiles":
                return ApiServer.success(files(request.getAsJsonArray("ids"), base));
            case "incentive.queryIncentiveResult":
                return ApiServer.success(incentive(userId, request));
            case "homework.submitWorkTime":
                datas = submitWorkTime(userId, request);
                break;
            case "homework.upHwFileInfoForRecordPlay":
                datas = recordPlay(userId, request);
                break;
            case "note.saveNote":
                datas = saveNote(userId, request);
                break;
            case "note.editNote":
                datas = editNote(userId, request);
                break;
            default:
                datas = question(userId, request, call.equals("resource.reply"));
                break;
        }
        return datas == null ? ApiServer.failure("1", "参数错误") : ApiServer.success(datas);
    }

    private static String text(int x, int y, String content) {
        return "<e type=\"1\" x=\"" + x + "\" y=\"" + y + "\" w=\"800\" h=\"60\"><content>" + content + "</content></e>";
    }

    private Section section(long cwId) {
        for (Section section : sections) {
            if (section.cwId == cwId) {
                return section;
            }
        }
        return null;
    }

    private int state(long userId, long cwId) {
        Integer state = studyStates.get(userId + "/" + cwId);
        return state == null ? 1 : state;
    }

    /** The course's summary, as the course list and the detail's head read it. */
    private JsonObject course(long userId, String base) {
        JsonObject course = new JsonObject();
        course.addProperty("courseId", COURSE_ID);
        course.addProperty("courseName", "分数的初步认识");
        course.addProperty("imageUrl", base + "/cmake/res/" + LESSON + "/pizza.png");
        course.addProperty("expiredDate", "2027-12-31");
        course.addProperty("stuCid", STU_CID);
        course.addProperty("subjectId", SUBJECT_ID);
        course.addProperty("drag", 1);
        course.addProperty("isRepeatPlay", 1);
        course.addProperty("type", 0);
        course.addProperty("price", PRICE);
        course.addProperty("schoolId", ApiServer.SCHOOL_ID);
        int done = 0;
        for (Section section : sections) {
            done += state(userId, section.cwId) == 3 ? 1 : 0;
        }
        course.addProperty("totalCount", sections.size());
        course.addProperty("doneCount", done);
        return course;
    }

    /** {@code course.getStudentCourse4Pad}: datas {@code {list: [course]}}. */
    public JsonObject studentCourses(long userId, String base) {
        JsonArray list = new JsonArray();
        list.add(course(userId, base));
        JsonObject datas = new JsonObject();
        datas.add("list", list);
        return datas;
    }

    /** {@code resource.findVodNodeList}: the course with its chapters and sections, or null for another course. */
    public JsonObject vodNodeList(long userId, long courseId, String base) {
        if (courseId != COURSE_ID) {
            return null;
        }
        JsonObject course = course(userId, base);
        JsonArray chapters = new JsonArray();
        String[] names = {"第一单元 分数的意义", "第二单元 练习与比较"};
        for (long gcId = 2; gcId <= 3; gcId++) {
            JsonObject chapter = new JsonObject();
            chapter.addProperty("gcId", gcId);
            chapter.addProperty("gcName", names[(int) gcId - 2]);
            JsonArray cwList = new JsonArray();
            for (Section section : sections) {
                if (section.gcId == gcId) {
                    JsonObject cw = new JsonObject();
                    cw.addProperty("cwId", section.cwId);
                    cw.addProperty("cwName", section.name);
                    cw.addProperty("studyStatus", state(userId, section.cwId));
                    cw.addProperty("mp3Url", base + "/cmake/res/" + section.cwId + "/" + section.audio);
                    cw.addProperty("txtUrl", base + "/cmake/res/" + section.cwId + "/" + section.txt);
                    cw.addProperty("csId", section.cwId);
                    cw.addProperty("cwType", section.cwType);
                    cw.addProperty("free", 1);
                    cw.addProperty("fileId", "f-" + section.cwId);
                    cwList.add(cw);
                }
            }
            chapter.add("cwList", cwList);
            chapters.add(chapter);
        }
        course.add("gcList", chapters);
        return course;
    }

    /** {@code resource.getShareInfo}: price, share url and number of lessons; null for another course. */
    public JsonObject shareInfo(long courseId, String base) {
        if (courseId != COURSE_ID) {
            return null;
        }
        JsonObject info = new JsonObject();
        info.addProperty("price", PRICE);
        info.addProperty("url", base + "/cmake/course/" + courseId);
        info.addProperty("num", sections.size());
        return info;
    }

    /** {@code course.addComment}: one rating of 1 to 5 stars a user; datas {@code {flag, message}}. */
    public JsonObject addComment(long userId, JsonObject request) {
        JsonObject answer = new JsonObject();
        int star = request.has("star") ? request.get("star").getAsInt() : 0;
        for (JsonObject comment : comments) {
            if (comment.get("userId").getAsLong() == userId && comment.get("courseId").equals(request.get("courseId"))) {
                answer.addProperty("flag", false);
                answer.addProperty("message", "您已评价过该课程");
                return answer;
            }
        }
        if (star < 1 || star > 5) {
            answer.addProperty("flag", false);
            answer.addProperty("message", "请选择星级");
            return answer;
        }
        JsonObject comment = request.deepCopy();
        comment.addProperty("userId", userId);
        comments.add(comment);
        answer.addProperty("flag", true);
        return answer;
    }

    /** {@code resource.downVodPack}: where the section's package is and its size; null for an unknown section. */
    public JsonObject downVodPack(long cwId, String base) {
        byte[] pack = pack(cwId, base);
        if (pack == null) {
            return null;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("url", base + "/cmake/pack/" + cwId + ".zip");
        answer.addProperty("size", pack.length);
        return answer;
    }

    /** The section's package: its files in one zip. */
    public byte[] pack(long cwId, String base) {
        Section section = section(cwId);
        if (section == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> file : section.files.entrySet()) {
                zip.putNextEntry(new ZipEntry(file.getKey()));
                zip.write(content(section, file.getKey(), base));
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A file of a section, its pages naming this server. */
    private static byte[] content(Section section, String name, String base) {
        byte[] file = section.files.get(name);
        return file == null || !name.endsWith(".xml") ? file : utf8(new String(file, StandardCharsets.UTF_8).replace("BASE", base));
    }

    /** A section's package or one of its files, or a single courseware file, by its path; null when there is none. */
    public byte[] file(String path, String base) {
        String[] parts = path.split("/");
        if (path.startsWith("/cmake/pack/") && parts.length == 4) {
            return pack(Long.parseLong(parts[3].replace(".zip", "")), base);
        }
        if (path.startsWith("/cmake/res/") && parts.length == 5) {
            Section section = section(Long.parseLong(parts[3]));
            return section == null ? null : content(section, parts[4], base);
        }
        if (path.startsWith("/cmake/file/") && parts.length == 4) {
            return parts[3].endsWith(".png") ? png(0x5D6D7E) : parts[3].endsWith(".mp3") ? mp3(5) : new byte[188 * 4];
        }
        return null;
    }

    /**
     * The resource server's {@code {m, p}} calls: {@code r_loadCourseware_request} (p {@code {cwId}};
     * datas {@code {cwContent, coursewareName, voicePath, fileId}}) and
     * {@code r_saveStudyAnswerRecord_request} (p {@code {gcId, cwId, userId, rightRate, isComplete}};
     * datas {@code {answerDTO: {beatRate, averageRate}}}). The answer is {@code {p: {success, datas}}}.
     */
    public JsonObject resourceCall(long userId, JsonObject request, String base) {
        String method = request.has("m") ? request.get("m").getAsString() : "";
        JsonObject p = request.has("p") ? request.getAsJsonObject("p") : new JsonObject();
        JsonObject datas = null;
        String message = "";
        if (method.equals("r_loadCourseware_request")) {
            Section section = section(p.get("cwId").getAsLong());
            if (section == null) {
                message = "课件不存在";
            } else {
                datas = new JsonObject();
                datas.addProperty("cwContent", new String(content(section, section.txt, base), StandardCharsets.UTF_8));
                datas.addProperty("coursewareName", section.name);
                datas.addProperty("voicePath", base + "/cmake/res/" + section.cwId + "/" + section.audio);
                datas.addProperty("fileId", "f-" + section.cwId);
            }
        } else if (method.equals("r_saveStudyAnswerRecord_request")) {
            Section section = section(Long.parseLong(p.get("cwId").getAsString()));
            if (section == null || section.gcId != Long.parseLong(p.get("gcId").getAsString())) {
                message = "章节与课件不符";
            } else {
                JsonObject record = p.deepCopy();
                record.addProperty("userId", userId);
                answerRecords.add(record);
                if (p.get("isComplete").getAsBoolean()) {
                    studyStates.put(userId + "/" + section.cwId, 3);
                }
                int rate = p.get("rightRate").getAsInt();
                int beaten = 0;
                int sum = 0;
                int count = 0;
                for (JsonObject other : answerRecords) {
                    if (other.get("cwId").equals(record.get("cwId"))) {
                        sum += other.get("rightRate").getAsInt();
                        count++;
                        beaten += other.get("rightRate").getAsInt() < rate ? 1 : 0;
                    }
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("beatRate", beaten * 100 / count);
                answer.addProperty("averageRate", sum / count);
                datas = new JsonObject();
                datas.add("answerDTO", answer);
            }
        } else {
            message = "unknown request " + method;
        }
        JsonObject inner = new JsonObject();
        inner.addProperty("success", datas != null);
        inner.addProperty("message", message);
        inner.addProperty("currentTime", System.currentTimeMillis());
        if (datas != null) {
            inner.add("datas", datas);
        }
        JsonObject answer = new JsonObject();
        answer.add("p", inner);
        return answer;
    }

    /** {@code fs.getFiles} (data {@code {ids}}): datas {@code {files: [{id, name, pageCount, poster, pages: [{index, paths}]}]}}, unknown ids left out. */
    public JsonObject files(JsonArray ids, String base) {
        JsonArray files = new JsonArray();
        for (JsonElement id : ids) {
            String fileId = id.getAsString();
            Section section = fileId.startsWith("f-3") ? section(Long.parseLong(fileId.substring(2))) : null;
            JsonObject file = new JsonObject();
            JsonArray pages = new JsonArray();
            file.addProperty("id", fileId);
            if (section != null) {
                file.addProperty("name", section.name);
                file.addProperty("poster", base + "/cmake/res/" + section.cwId + "/poster.png");
                if (section.cwId == LESSON) {
                    pages.add(page(1, base + "/cmake/res/" + LESSON + "/slide1_0.png", base + "/cmake/res/" + LESSON + "/slide1_1.png"));
                }
            } else if (fileId.equals("f-mp3")) {
                file.addProperty("name", "分数儿歌");
                pages.add(page(1, base + "/cmake/file/song.mp3"));
            } else if (fileId.equals("f-doc") || fileId.equals("f-ppt")) {
                file.addProperty("name", fileId.equals("f-doc") ? "分数讲义" : "分数课件");
                pages.add(page(1, base + "/cmake/file/" + fileId + "-1.png"));
                pages.add(page(2, base + "/cmake/file/" + fileId + "-2a.png", base + "/cmake/file/" + fileId + "-2b.png"));
            } else if (fileId.equals("f-img")) {
                file.addProperty("name", "分数图示");
                pages.add(page(1, base + "/cmake/file/picture.png"));
            } else if (fileId.equals("f-mp4")) {
                file.addProperty("name", "分数动画");
                pages.add(page(1, base + "/cmake/file/movie.mp4"));
            } else {
                continue;
            }
            file.addProperty("pageCount", pages.size());
            file.add("pages", pages);
            files.add(file);
        }
        JsonObject datas = new JsonObject();
        datas.add("files", files);
        return datas;
    }

    private static JsonObject page(int index, String... paths) {
        JsonObject page = new JsonObject();
        page.addProperty("index", index);
        JsonArray list = new JsonArray();
        for (String path : paths) {
            list.add(path);
        }
        page.add("paths", list);
        return page;
    }

    /**
     * {@code incentive.queryIncentiveResult} (data {@code {code, detail, roleId, subCode, time}}): a
     * detail earns 2 coins once, a repeated one nothing (limited); a star and a ladder step for each
     * 10 coins; datas {@code {result: {score, nScore, scoreLimit, nScoreLimit, scoreChange,
     * lekeValChange, stars, nStars, ladderNum, nLadderNum, starRaise, gradeName}}}.
     */
    public JsonObject incentive(long userId, JsonObject request) {
        String detail = request.has("detail") ? request.get("detail").getAsString() : "";
        boolean repeated = false;
        for (JsonObject earlier : incentives) {
            repeated |= earlier.get("userId").getAsLong() == userId && earlier.get("detail").getAsString().equals(detail);
        }
        JsonObject record = request.deepCopy();
        record.addProperty("userId", userId);
        incentives.add(record);
        int before = scores.containsKey("" + userId) ? scores.get("" + userId) : 0;
        int change = repeated ? 0 : 2;
        int after = before + change;
        scores.put("" + userId, after);
        JsonObject result = new JsonObject();
        result.addProperty("score", before);
        result.addProperty("nScore", after);
        result.addProperty("scoreLimit", (before / 10 + 1) * 10);
        result.addProperty("nScoreLimit", (after / 10 + 1) * 10);
        result.addProperty("scoreChange", change);
        result.addProperty("lekeValChange", change);
        result.addProperty("stars", before / 10);
        result.addProperty("nStars", after / 10);
        result.addProperty("ladderNum", before / 10 + 1);
        result.addProperty("nLadderNum", after / 10 + 1);
        result.addProperty("starRaise", after / 10 > before / 10);
        result.addProperty("gradeName", "学童");
        result.addProperty("nGradeName", "学童");
        result.addProperty("scoreLimited", repeated);
        result.addProperty("lekeLimited", repeated);
        JsonObject datas = new JsonObject();
        datas.add("result", result);
        return datas;
    }

    /** {@code homework.submitWorkTime} (data {@code {homeworkId, homeworkDtlId, usedTime}}). */
    public JsonObject submitWorkTime(long userId, JsonObject request) {
        if (!request.has("homeworkId") || request.get("homeworkId").getAsLong() <= 0) {
            return null;
        }
        JsonObject record = request.deepCopy();
        record.addProperty("userId", userId);
        workTimes.add(record);
        return new JsonObject();
    }

    /**
     * {@code homework.upHwFileInfoForRecordPlay} (data {@code {userId, homeworkDtlId}}): the user's
     * homework lesson played through, kept; datas {@code {isIncentive}}, true the first time only.
     */
    public JsonObject recordPlay(long userId, JsonObject request) {
        if (!request.has("homeworkDtlId") || request.get("homeworkDtlId").getAsLong() <= 0) {
            return null;
        }
        JsonObject record = request.deepCopy();
        record.addProperty("userId", userId);
        boolean first = !recordPlays.contains(record);
        recordPlays.add(record);
        JsonObject datas = new JsonObject();
        datas.addProperty("isIncentive", first);
        return datas;
    }

    /** {@code note.saveNote}: a note with its first record; datas {@code {noteRecordId, lekeVal, expVal}}. */
    public synchronized JsonObject saveNote(long userId, JsonObject request) {
        JsonObject record = request.getAsJsonObject("record");
        if (record == null || blank(record, "content") && blank(record, "imageUrl") && blank(record, "audioUrl") && blank(request, "title")) {
            return null;
        }
        long id = nextId++;
        JsonObject note = request.deepCopy();
        note.addProperty("userId", userId);
        notes.put(id, note);
        JsonObject datas = new JsonObject();
        datas.addProperty("noteRecordId", id);
        datas.addProperty("lekeVal", 1);
        datas.addProperty("expVal", 1);
        return datas;
    }

    /** {@code note.editNote}: replaces the record's content, picture and memo; null for another user's or no note. */
    public JsonObject editNote(long userId, JsonObject request) {
        JsonObject note = notes.get(request.get("noteRecordId").getAsLong());
        if (note == null || note.get("userId").getAsLong() != userId) {
            return null;
        }
        JsonObject record = note.getAsJsonObject("record");
        for (String key : new String[]{"content", "imageUrl", "audioUrl", "isImportant"}) {
            if (request.has(key)) {
                record.add(key, request.get(key));
            }
        }
        JsonObject datas = new JsonObject();
        datas.addProperty("lekeVal", 0);
        datas.addProperty("expVal", 0);
        return datas;
    }

    /**
     * {@code resource.addQuestion} and {@code resource.reply} (data {@code {content, courseId, nodeId,
     * queId, replyId}}): a reply names an asked question; datas {@code {queId, replyId, lekeVal, expVal}}.
     */
    public synchronized JsonObject question(long userId, JsonObject request, boolean reply) {
        if (blank(request, "content")) {
            return null;
        }
        long queId = request.has("queId") ? request.get("queId").getAsLong() : 0;
        if (reply && !asked(queId)) {
            return null;
        }
        long id = nextId++;
        JsonObject entry = request.deepCopy();
        entry.addProperty("userId", userId);
        entry.addProperty(reply ? "replyId" : "queId", id);
        if (reply) {
            entry.addProperty("queId", queId);
            entry.addProperty("replyToId", request.has("replyId") ? request.get("replyId").getAsLong() : 0);
        }
        questions.add(entry);
        JsonObject datas = new JsonObject();
        datas.addProperty("queId", reply ? queId : id);
        if (reply) {
            datas.addProperty("replyId", id);
        }
        datas.addProperty("lekeVal", 1);
        datas.addProperty("expVal", 1);
        return datas;
    }

    private boolean asked(long queId) {
        for (JsonObject entry : questions) {
            if (!entry.has("replyToId") && entry.get("queId").getAsLong() == queId) {
                return true;
            }
        }
        return false;
    }

    private static boolean blank(JsonObject object, String key) {
        return !object.has(key) || object.get(key).isJsonNull() || object.get(key).getAsString().trim().isEmpty();
    }

    private static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /** Silent MPEG-1 layer III frames (128 kbit/s, 44.1 kHz) lasting about the given seconds. */
    static byte[] mp3(int seconds) {
        int frames = seconds * 44100 / 1152;
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0x44;
        ByteBuffer out = ByteBuffer.allocate(frame.length * frames);
        for (int i = 0; i < frames; i++) {
            out.put(frame);
        }
        return out.array();
    }

    /** A 64 x 48 PNG of one colour. */
    static byte[] png(int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < 48; y++) {
                raw.write(0);
                for (int x = 0; x < 64; x++) {
                    raw.write(rgb >> 16);
                    raw.write(rgb >> 8);
                    raw.write(rgb);
                }
            }
            ByteArrayOutputStream deflated = new ByteArrayOutputStream();
            try (DeflaterOutputStream zip = new DeflaterOutputStream(deflated)) {
                zip.write(raw.toByteArray());
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(64).putInt(48).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
            chunk(png, "IDAT", deflated.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        png.write(ByteBuffer.allocate(4).putInt(data.length).array());
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        png.write(typeBytes);
        png.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
