/*
 * Keeps a class roster of one teacher and a student list, with hand-up and talking sublists and
 * cached student and online counts. Subclasses supply the identity checks, the flag readers, the
 * comparator and the updates that come from the socket. This class keeps the sublists in step with
 * each user's flags and resorts a list after each change to it. The usual order is handleUserList
 * to load the roster, then addStudent, setHandUp or setTalking for each event, then sort() and
 * handleStudentSize() so that order and counts match the flags.
 */
package com.meltavel.mobilemiddle.user;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

abstract class BaseUserManager<T> {

    /**
     * Kept apart from the students: addStudent refuses the teacher's id, and setHandUp and
     * setTalking return early for the teacher.
     */
    protected T mTeacher;
    protected List<T> mStudentList = new ArrayList<>();
    protected List<T> mHandUpList = new ArrayList<>();
    protected List<T> mTalkingList = new ArrayList<>();
    /**
     * Cached totals that only handleStudentSize and the setters below refresh; adding or removing
     * list entries does not change them.
     */
    protected int studentCount = 0;
    protected int onlineCount = 0;

    protected BaseUserManager() {
    }

    public T getTeacher() {
        return mTeacher;
    }

    /**
     * Returns the live list, so a caller that modifies it changes the manager's state without
     * touching the cached counts.
     */
    public List<T> getStudentList() {
        return mStudentList;
    }

    public List<T> getHandUpList() {
        return mHandUpList;
    }

    public List<T> getTalkingList() {
        return mTalkingList;
    }

    /**
     * Returns null, not an empty list, when the cached onlineCount is 0; otherwise it returns the
     * students that pass isOnline, in list order.
     */
    public List<T> getOnlineList() {
        List<T> onlineUser = null;
        if (onlineCount > 0) {
            onlineUser = new ArrayList<>();
            for (T user : getStudentList()) {
                if (isOnline(user)) {
                    onlineUser.add(user);
                }
            }
        }
        return onlineUser;
    }

    /**
     * Searches the list by id through contains(user, id) and returns null when nothing matches;
     * getHandUp and getTalking do the same over their sublists.
     */
    public T getStudent(long id) {
        for (T user : getStudentList()) {
            if (contains(user, id)) {
                return user;
            }
        }
        return null;
    }

    public T getHandUp(long id) {
        for (T user : mHandUpList) {
            if (contains(user, id)) {
                return user;
            }
        }
        return null;
    }

    public T getTalking(long id) {
        for (T user : mTalkingList) {
            if (contains(user, id)) {
                return user;
            }
        }
        return null;
    }

    /**
     * Raising a hand adds the user only when contains(u, user) finds no entry for it, and lowering
     * removes it through the list's equals test. Both branches resort, so the sublist stays in
     * comparator order.
     */
    protected void setHandUp(boolean flag, T user) {
        if (contains(mTeacher, user)) {
            return;
        }
        if (flag) {
            boolean isContain = false;
            for (T u : mHandUpList) {
                if (contains(u, user)) {
                    isContain = true;
                    break;
                }
            }
            if (!isContain) {
                mHandUpList.add(user);
                sort(mHandUpList);
            }
        } else {
            mHandUpList.remove(user);
            sort(mHandUpList);
        }
    }

    /**
     * Follows the same rules as setHandUp, applied to the talking list.
     */
    protected void setTalking(boolean flag, T user) {
        if (contains(mTeacher, user)) {
            return;
        }
        if (flag) {
            boolean isContain = false;
            for (T u : mTalkingList) {
                if (contains(u, user)) {
                    isContain = true;
                    break;
                }
            }
            if (!isContain) {
                mTalkingList.add(user);
                sort(mTalkingList);
            }
        } else {
            mTalkingList.remove(user);
            sort(mTalkingList);
        }
    }


    /**
     * Clears each user's flag through resetHandUp before emptying the list, so flags and list
     * agree afterwards.
     */
    public final void clearHandsUp() {
        if (mHandUpList.size() > 0) {
            for (T user : mHandUpList) {
                resetHandUp(user);
            }
            mHandUpList.clear();
        }
    }


    /**
     * Only empties the list; unlike clearHandsUp, it leaves the users' talking flags as they are.
     */
    public void clearTalking() {
        if (mTalkingList.size() > 0) {
            mTalkingList.clear();
        }
    }

    public int getStudentCount() {
        return studentCount;
    }

    public int getOnlineCount() {
        return onlineCount;
    }

    public void setStudentCount(int studentCount) {
        this.studentCount = studentCount;
    }

    public void setOnlineCount(int onlineCount) {
        this.onlineCount = onlineCount;
    }

    /**
     * Caps the reported size at maxCount(). With a limit of 1000 and 1200 raised hands it returns
     * 1000, while the list still holds all 1200.
     */
    public int getHandUpCount() {
        return mHandUpList.size() > maxCount() ? maxCount() : mHandUpList.size();
    }

    public int getTalkingCount() {
        return mTalkingList.size();
    }


    /**
     * Returns true only when the user was added, which needs an id that is not the teacher's and
     * not already a student. With isSort false the caller must call sort() and handleStudentSize()
     * itself.
     */
    public boolean addStudent(long userId, T user, boolean isSort) {
        boolean flag = false;
        if (!contains(mTeacher, userId) && getStudent(userId) == null) {
            flag = true;
            mStudentList.add(user);
            if (isSort) {
                sort();
                handleStudentSize();
            }
        }
        return flag;
    }


    /**
     * Empties the three lists but keeps the teacher and the cached counts.
     */
    public void clearAll() {
        if (mStudentList.size() > 0) {
            mStudentList.clear();
        }
        if (mHandUpList.size() > 0) {
            mHandUpList.clear();
        }
        if (mTalkingList.size() > 0) {
            mTalkingList.clear();
        }
    }


    /**
     * Replaces the whole roster. The teacher is set first so the teacher checks in setHandUp and
     * setTalking see it, then the sublists are rebuilt from each user's flags. The counts are not
     * recomputed here.
     */
    public void handleUserList(T teacher, List<T> userList) {
        this.mTeacher = teacher;
        clearAll();
        this.mStudentList.addAll(userList);
        for (T user : userList) {
            setUpdateOnline(user);
        }
        sort(mStudentList);
    }

    protected void setUpdateOnline(T user) {
        if (isHandUp(user)) {
            setHandUp(true, user);
        }
        if (isTalking(user)) {
            setTalking(true, user);
        }
    }

    public final void sort(List<T> userList) {
        Collections.sort(userList, getComparator());
    }

    protected final void sort() {
        Collections.sort(mStudentList, getComparator());

    }

    /**
     * Recounts the students and those of them online once the list or a flag has changed.
     */
    protected final void handleStudentSize() {
        // With three students, two of them online, this sets studentCount to 3 and onlineCount to
        // 2.
        int online = 0;
        for (T user : mStudentList) {
            if (isOnline(user)) {
                online++;
            }
        }
        studentCount = mStudentList.size();
        onlineCount = online;
    }

    protected abstract boolean contains(T user, long value);

    protected abstract boolean contains(T user, T value);

    protected abstract boolean isHandUp(T user);

    protected abstract boolean isTalking(T user);

    protected abstract boolean isOnline(T user);

    protected abstract Comparator<T> getComparator();

    public abstract String getName(long publisherId);

    public abstract boolean isStudent(int webRtcEnterResponseMedia);

    public abstract int maxCount();

    protected abstract void setHandUp(long id, boolean isHandUp, String[] student);

    protected abstract void setOnline(T user);

    public abstract void setOffline(long... ids);

    protected abstract void resetHandUp(T user);

    protected abstract void setTalking(long userId, boolean flag);

    protected abstract void setOnline(String[][] strings);

}
