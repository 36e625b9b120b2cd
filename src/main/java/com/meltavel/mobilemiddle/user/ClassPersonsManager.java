/*
 * Fills the roster with UserData from socket messages. register subscribes to four message types,
 * and each handler finds or creates the student, updates its flags, syncs the sublists and then
 * resorts and recounts. Online rows are read through the shared OnlineArrayUtils instance, which
 * each loop points at a row and sets back to null when it ends. A single eagerly created instance,
 * reached through get(), also holds the session's login reply and lesson data. A teacher must be
 * set through handleUserList before login or logout messages arrive, because those calls
 * dereference getTeacher().
 */
package com.meltavel.mobilemiddle.user;

import android.support.annotation.NonNull;

import com.meltavel.base.lekesocket.OnSocketCallback;
import com.meltavel.base.lekesocket.SocketManager;
import com.meltavel.mobilemiddle.socket.socketdata.login.bean.LoginEnterClassData;
import com.meltavel.mobilemiddle.socket.socketdata.login.response.SocketLoginFeedbackReply;
import com.meltavel.mobilemiddle.socket.socketdata.login.response.SocketPreLoadingReply;

import java.util.Comparator;

public class ClassPersonsManager extends BaseUserManager<UserData> {

    private static ClassPersonsManager sInstance = new ClassPersonsManager();

    public static ClassPersonsManager get() {
        return sInstance;
    }

    /**
     * The value maxCount() returns, which caps getHandUpCount().
     */
    private static final int MAX_COUNT = 1000;

    private SocketLoginFeedbackReply mLoginReply;

    private LoginEnterClassData mLessonData;

    /**
     * Wall-clock milliseconds of the last online update that applied at least one row; set by
     * handleOnline and setOnline(String[][]).
     */
    public long mRunTime;

    public SocketLoginFeedbackReply getLoginReply() {
        return mLoginReply;
    }

    public LoginEnterClassData getLessonData() {
        return mLessonData;
    }

    public void setLessonData(LoginEnterClassData lessonData) {
        mLessonData = lessonData;
    }

    public void setLoginReply(SocketLoginFeedbackReply loginReply) {
        mLoginReply = loginReply;

    }

    /**
     * Each addAction pairs a type code with the class that the switch later casts the object to,
     * so a code and its cast must stay matched. Codes not in the switch are ignored.
     */
    void register() {
        SocketManager.register(this, new OnSocketCallback() {
            @Override
            public void onCallback(@NonNull String type, @NonNull Object object) {
                switch (type) {
                    case "200":
                        handleUserLogin((UserLoginSocketResponse) object);
                        break;
                    case "201":
                        handleUserLogout((UserLogoutSocketResponse) object);
                        break;
                    case "205":
                        handleUserTalk((TalkSocketResponse) object);
                        break;
                    case "250":
                        handelUserHandUp((HandUpSocketResponse) object);
                        break;
                }
            }
        })
                .addAction("200", UserLoginSocketResponse.class)
                .addAction("201", UserLogoutSocketResponse.class)
                .addAction("205", TalkSocketResponse.class)
                .addAction("250", HandUpSocketResponse.class);
    }


    /**
     * A student who is not yet known is built from the message's online row and added unsorted,
     * because the sort and recount at the end cover it. Setting the user's flag first lets
     * UserData adjust its sort weight, so the resort sees the new position.
     */
    private void handelUserHandUp(HandUpSocketResponse response) {
        UserData user = getStudent(response.getId());
        if (user == null) {
            user = SocketPreLoadingReply.create(response.getOnline());
            addStudent(user.getId(), user, false);
        }
        user.setHandUp(response.isEnable());
        setHandUp(response.isEnable(), user);
        sort();
        handleStudentSize();

    }

    /**
     * Follows the same find-or-create steps as the hand-up handler. The pen colour is stored as
     * the talk location, and the talking list is synced from the flag just set on the user.
     */
    private void handleUserTalk(TalkSocketResponse response) {
        UserData user = getStudent(response.getId());
        if (user == null) {
            user = SocketPreLoadingReply.create(response.getOnline());
            addStudent(response.getId(), user, false);
        }
        user.setTalking(response.isEnable());
        setTalking(user.isTalking(), user);
        user.setMode(response.getMode());
        user.setTalkLocation(response.getPenColor());
        user.setCanPhoto(response.isCanPhoto());
        user.setCanVideo(response.isCanVideo());
        sort();
        handleStudentSize();
    }

    private void handleUserLogin(UserLoginSocketResponse response) {
        handleOnline(response.getOnlineCount(), response.getOnlines());
    }

    private void handleUserLogout(UserLogoutSocketResponse response) {
        handleOnline(response.getOnlineCount(), response.getLogouts());
    }

    /**
     * Skips any row whose accredit value does not decode as a student and whose id is not the
     * teacher's. The teacher gets only the online flag. A known student gets online, status and
     * likes from the row, and an unknown one is created from it; setOnline(UserData) then
     * reconciles the sublists for both. For example, a row marking a known student offline clears
     * that student's hand-up and talking and removes them from both lists.
     */
    private void handleOnline(long onlineCount, String[][] onlines) {
        boolean flag = false;
        for (String[] data : onlines) {
            OnlineArrayUtils.get().setStudent(data);
            if (isStudent(OnlineArrayUtils.get().getAccredit()) || isTeacher(OnlineArrayUtils.get().getUserId())) {
                if (isTeacher(OnlineArrayUtils.get().getUserId())) {
                    getTeacher().setOnline(OnlineArrayUtils.get().isOnline());
                    flag = true;
                } else {
                    UserData user = getStudent(OnlineArrayUtils.get().getUserId());
                    if (user != null) {
                        user.setOnline(OnlineArrayUtils.get().isOnline());
                        user.setStatus(OnlineArrayUtils.get().getAccredit());
                        user.setGoods(OnlineArrayUtils.get().getGiveLikeCount());
                    } else {
                        user = SocketPreLoadingReply.create(data);
                        addStudent(user.getId(), user, false);
                    }
                    setOnline(user);
                    flag = true;
                }

            }
        }
        // Releases the row, so later reads from the shared instance return defaults.
        OnlineArrayUtils.get().setStudent(null);
        // Resorts, recounts and stamps the time only when at least one row applied.
        if (flag) {
            sort();
            handleStudentSize();
            mRunTime = System.currentTimeMillis();

        }

    }


    /**
     * Needs a teacher; with none set, getTeacher() returns null and this throws.
     */
    private boolean isTeacher(long userId) {
        return getTeacher().getId() == userId;
    }

    /**
     * Clears only the lists and the login reply; the teacher, the lesson data and the cached
     * counts stay as they were.
     */
    void unRegister() {
        SocketManager.unRegister(this);
        get().clearAll();
        get().setLoginReply(null);

    }

    /**
     * Students are matched by id alone.
     */
    @Override
    protected boolean contains(UserData user, long id) {
        return user.getId() == id;
    }

    @Override
    protected boolean contains(UserData user, UserData value) {
        return false;
    }

    @Override
    protected boolean isHandUp(UserData user) {
        return user.isHandUp();
    }

    @Override
    protected boolean isTalking(UserData user) {
        return user.isTalking();
    }

    @Override
    protected boolean isOnline(UserData user) {
        return user.isOnline();
    }

    /**
     * Decodes bits 11 to 13 of the value. For example, 4096 gives (4096 >> 11) & 7 = 2, which
     * counts as a student.
     */
    @Override
    public boolean isStudent(int personType) {
        return PersonUtils.getPersonType(personType) == 2;
    }

    @Override
    protected Comparator<UserData> getComparator() {
        return mComparator;
    }

    /**
     * Orders by descending sort weight, so talking comes before a raised hand and that before
     * being online. For example, 11100 (talking, hand up, online) sorts ahead of 1100 (hand up,
     * online).
     */
    private Comparator<UserData> mComparator = new Comparator<UserData>() {
        @Override
        public int compare(UserData lhs, UserData rhs) {
            return rhs.getSort() - lhs.getSort();
        }
    };

    /**
     * Returns an empty string, not null, for an id with no matching student; the teacher is not in
     * the student list, so the teacher's id is not found here.
     */
    @Override
    public String getName(long publisherId) {
        UserData user = getStudent(publisherId);
        return user != null ? user.getName() : "";
    }

    @Override
    public int maxCount() {
        return MAX_COUNT;
    }

    /**
     * Takes the same find-or-create steps as the socket handler; student is the row used when the
     * user has to be created.
     */
    @Override
    public void setHandUp(long userId, boolean isHandUp, String[] student) {
        UserData user = getStudent(userId);
        if (user == null) {
            user = SocketPreLoadingReply.create(student);
            addStudent(user.getId(), user, false);
        }
        user.setHandUp(isHandUp);
        setHandUp(isHandUp, user);
        sort();
        handleStudentSize();
    }

    /**
     * Like handleOnline, but handles students only and marks every known student online whatever
     * the row's own online field says.
     */
    @Override
    public void setOnline(String[][] strings) {
        boolean flag = false;
        for (String[] data : strings) {
            OnlineArrayUtils.get().setStudent(data);
            if (isStudent(OnlineArrayUtils.get().getAccredit())) {
                UserData user = getStudent(OnlineArrayUtils.get().getUserId());
                if (user != null) {
                    user.setOnline(true);
                    user.setStatus(OnlineArrayUtils.get().getAccredit());
                    user.setGoods(OnlineArrayUtils.get().getGiveLikeCount());
                } else {
                    user = SocketPreLoadingReply.create(data);
                    addStudent(user.getId(), user, false);
                }
                setOnline(user);
                flag = true;
            }
        }
        OnlineArrayUtils.get().setStudent(null);
        if (flag) {
            sort();
            handleStudentSize();
            mRunTime = System.currentTimeMillis();

        }

    }

    /**
     * Going offline clears the user's talking and hand-up flags, which lowers its sort weight, and
     * then removes it from both lists. A user who stays online has the lists made to match its
     * current flags.
     */
    @Override
    protected void setOnline(UserData user) {
        if (!user.isOnline()) {
            user.setTalking(false);
            user.setHandUp(false);
            setHandUp(user.isHandUp(), user);
            setTalking(user.isTalking(), user);
        } else {
            setHandUp(user.isHandUp(), user);
            setTalking(user.isTalking(), user);
        }
    }


    /**
     * Ignores unknown ids, and neither resorts the student list nor recounts.
     */
    @Override
    public void setTalking(long userId, boolean flag) {
        UserData user = getStudent(userId);
        if (user != null) {
            user.setTalking(flag);
            setTalking(flag, user);
        }

    }


    /**
     * clearHandsUp calls this for each listed user before emptying the list, so only the flag
     * needs changing here.
     */
    @Override
    protected void resetHandUp(UserData user) {
        user.setHandUp(false);

    }


    /**
     * Does nothing for null or empty ids and skips unknown ones; it resorts and recounts only if
     * at least one id matched.
     */
    @Override
    public void setOffline(long... ids) {
        if (ids != null && ids.length > 0) {
            boolean flag = false;
            for (long id : ids) {
                UserData user = getStudent(id);
                if (user != null) {
                    flag = true;
                    user.setOnline(false);
                    user.setTalking(false);
                    user.setHandUp(false);
                    setTalking(false, user);
                    setHandUp(false, user);
                }
            }
            if (flag) {
                sort();
                handleStudentSize();
            }
        }

    }
}
