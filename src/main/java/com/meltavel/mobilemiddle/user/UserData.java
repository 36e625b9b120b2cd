/*
 * Holds one participant's profile and class state, and keeps an int sort weight in step with the
 * talking, hand-up and online flags. Each flag setter changes the weight only by the difference
 * from the old flag, while setStatus and setMySelf add to it directly. ClassPersonsManager orders
 * its lists by this weight, highest first.
 */
package com.meltavel.mobilemiddle.user;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserData {

    private long roleId;
    private long id;
    private String name;
    private String photoUrl;
    private boolean talkAutor;
    private boolean isOnline;
    private boolean isStudent;
    private int talkLocation;
    private String firstChar;
    private int drawColor;
    private int goods;
    private int sex;
    private boolean isHandUp;
    private boolean isTalking;
    private boolean canPhoto;
    private boolean canVideo;
    private int clientType;
    private int mode = 0;
    /**
     * Weights are talking 10000, hand up 1000, online 100 and self 100000, so a user who is
     * talking and online has 10100.
     */
    private int sort;
    private int expVal;
    private long levelVal;
    private long redFlower;
    private int subjectAbility;


    public UserData() {
    }

    /**
     * Expects at least nine entries: 0 the student flag, 1 the id, 2 the name, 3 the photo URL, 7
     * a JSON object with expVal, redFlower and levelVal, and 8 the talking flag. The id is parsed
     * as an int, so text or a value outside int range throws NumberFormatException. Only the JSON
     * part is caught, and its fields stay 0 when it fails to parse.
     */
    public UserData(List<String> data) {
        isStudent = Boolean.parseBoolean(data.get(0));
        // 100 for students, 101 otherwise.
        roleId = isStudent ? 100 : 101;
        id = Integer.parseInt(data.get(1));
        name = data.get(2);
        photoUrl = data.get(3);
        isTalking = Boolean.parseBoolean(data.get(8));
        sort += isTalking ? 10000 : 0;
        try {
            JSONObject object = new JSONObject(data.get(7));
            expVal = object.optInt("expVal");
            redFlower = object.optLong("redFlower");
            levelVal = object.optLong("levelVal");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public long getRoleId() {
        return roleId;
    }

    public void setRoleId(long roleId) {
        this.roleId = roleId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public boolean isTalkAutor() {
        return talkAutor;
    }

    public void setTalkAutor(boolean talkAutor) {
        this.talkAutor = talkAutor;
    }

    public boolean isOnline() {
        return isOnline;
    }

    /**
     * setSort runs before the field is assigned because it compares the new flag with the old one;
     * in the other order the weight would never move. setHandUp and setTalking follow the same
     * order.
     */
    public void setOnline(boolean online) {
        setSort(online, 2);
        isOnline = online;
    }

    public boolean isStudent() {
        return isStudent;
    }

    public void setStudent(boolean student) {
        isStudent = student;
    }

    public int getTalkLocation() {
        return talkLocation;
    }

    public void setTalkLocation(int talkLocation) {
        this.talkLocation = talkLocation;
    }

    public String getFirstChar() {
        return firstChar;
    }

    public void setFirstChar(String firstChar) {
        this.firstChar = firstChar;
    }

    public int getDrawColor() {
        return drawColor;
    }

    public void setDrawColor(int drawColor) {
        this.drawColor = drawColor;
    }

    public int getGoods() {
        return goods;
    }

    public void setGoods(int goods) {
        this.goods = goods;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public boolean isHandUp() {
        return isHandUp;
    }

    public void setHandUp(boolean handUp) {
        setSort(handUp, 1);
        isHandUp = handUp;
    }

    public boolean isTalking() {
        return isTalking;
    }

    public void setTalking(boolean talking) {
        setSort(talking, 0);
        isTalking = talking;
    }

    public boolean isCanPhoto() {
        return canPhoto;
    }

    public void setCanPhoto(boolean canPhoto) {
        this.canPhoto = canPhoto;
    }

    public boolean isCanVideo() {
        return canVideo;
    }

    public void setCanVideo(boolean canVideo) {
        this.canVideo = canVideo;
    }

    public int getClientType() {
        return clientType;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getExpVal() {
        return expVal;
    }

    public void setExpVal(int expVal) {
        this.expVal = expVal;
    }

    public long getLevelVal() {
        return levelVal;
    }

    public void setLevelVal(long levelVal) {
        this.levelVal = levelVal;
    }

    public long getRedFlower() {
        return redFlower;
    }

    public void setRedFlower(long redFlower) {
        this.redFlower = redFlower;
    }

    public int getSubjectAbility() {
        return subjectAbility;
    }

    public void setSubjectAbility(int subjectAbility) {
        this.subjectAbility = subjectAbility;
    }

    /**
     * Adds 100000, which is more than the 11100 the three flag setters can add; each call adds it
     * again.
     */
    public void setMySelf() {
        sort += 100000;
    }

    /**
     * Reads mask 4 as hand up, 8 as talking, 16 as photo and 32 as video, then the platform and
     * mode fields. The two flags are written directly, not through setSort, and their weights are
     * added. For example, status 12 sets both flags and adds 11000.
     */
    public void setStatus(int status) {
        isHandUp = PersonUtils.getStatus(status, 4);
        sort += isHandUp ? 1000 : 0;
        isTalking = PersonUtils.getStatus(status, 8);
        sort += isTalking ? 10000 : 0;
        canPhoto = PersonUtils.getStatus(status, 16);
        canVideo = PersonUtils.getStatus(status, 32);
        clientType = PersonUtils.getPlatformType(status);
        mode = PersonUtils.getMode(status);
    }


    /**
     * field picks the flag: 0 talking, 1 hand up, 2 online. The weight moves only when the flag
     * actually changes, so setting a flag already set leaves it alone. For example, a user at 1100
     * (hand up, online) who goes offline drops to 1000.
     */
    private void setSort(boolean flag, int field) {
        if (field == 0) {
            if (isTalking && !flag) {
                sort -= 10000;
            } else if (!isTalking && flag) {
                sort += 10000;
            }
        } else if (field == 1) {
            if (isHandUp && !flag) {
                sort -= 1000;
            } else if (!isHandUp && flag) {
                sort += 1000;
            }
        } else if (field == 2) {
            if (isOnline && !flag) {
                sort -= 100;
            } else if (!isOnline && flag) {
                sort += 100;
            }
        }
    }


    public int getSort() {
        return sort;
    }
}
