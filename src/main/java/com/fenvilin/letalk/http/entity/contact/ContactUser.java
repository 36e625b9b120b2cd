/*
 * Models a contact user as a session entry. Gson fills the annotated fields from JSON keys of the
 * same names, and the 11-argument constructor builds one from values already held, also setting
 * the peerId, mainName, avatar, created and updated fields inherited from SessionEntity. Getters
 * and setters read and write the fields directly, with no checks or copies. equals and hashCode
 * use the same thirteen fields declared here, so equal users get equal hashes; the inherited
 * fields and pwdMd5 play no part in either. getType reports the fixed session type 4.
 */
package com.fenvilin.letalk.http.entity.contact;

import com.google.gson.annotations.SerializedName;
import com.fenvilin.letalk.datebase.entity.SessionEntity;
import com.fenvilin.letalk.http.entity.lesson.RoleInfo;
import com.fenvilin.letalk.http.entity.lesson.SchoolInfo;
import com.fenvilin.letalk.imservice.entity.SearchElement;
import com.fenvilin.letalk.utils.pinyin.PinyinHelper.PinyinElement;

import java.util.ArrayList;
import java.util.List;

public class ContactUser extends SessionEntity {

    @SerializedName(value = "leId")
    private String leId;
    @SerializedName(value = "name")
    private String name;
    @SerializedName(value = "sex")
    private int sex;
    @SerializedName(value = "qrCodeUrl")
    private String qrCodeUrl;

    @SerializedName(value = "schools")
    private SchoolInfo schools;
    @SerializedName(value = "roles")
    private ArrayList<RoleInfo> roles = new ArrayList<>();
    @SerializedName(value = "phone")
    private String phone;
    @SerializedName(value = "isEnable")
    private int isEnable;
    @SerializedName(value = "email")
    private String email;
    @SerializedName(value = "curRole")
    private RoleInfo curRole;
    @SerializedName(value = "pwdMd5")
    private String pwdMd5;

    /**
     * Has no SerializedName key and starts as a fresh element. It still counts in equals and
     * hashCode, so two users with the same parsed data but different pinyin state are unequal.
     */
    private PinyinElement pinyinElement = new PinyinElement();

    private SearchElement searchElement = new SearchElement();

    /**
     * Read from the JSON key mStatus. It is exposed through getStatus and setStatus and filled by
     * the status argument of the long constructor.
     */
    @SerializedName(value = "mStatus")
    private int mStatus;

    public ContactUser() {
    }

    /**
     * schools, phone, email, isEnable and pwdMd5 are not assigned here, so they keep null or 0,
     * and roles stays an empty list.
     */
    public ContactUser(long peerId, String mainName, String avatar, int created, int updated, String qrCodeUrl, int sex, String name, String leId, RoleInfo curRole, int status) {
        this.peerId = peerId;
        this.mainName = mainName;
        this.avatar = avatar;
        this.created = created;
        this.updated = updated;
        this.qrCodeUrl = qrCodeUrl;
        this.sex = sex;
        this.name = name;
        this.leId = leId;
        this.curRole = curRole;
        this.mStatus = status;
    }

    /**
     * Sets only the inherited id, and every field declared in this class keeps its default.
     * Because equals ignores id, two users built this way with different ids compare equal.
     */
    public ContactUser(Long id) {
        this.id = id;
    }

    public String getLeId() {
        return leId;
    }

    public void setLeId(String leId) {
        this.leId = leId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setQrCodeUrl(String qrCodeUrl) {
        this.qrCodeUrl = qrCodeUrl;
    }

    public SchoolInfo getSchools() {
        return schools;
    }

    public void setSchools(SchoolInfo schools) {
        this.schools = schools;
    }

    public List<RoleInfo> getRoles() {
        return roles;
    }

    /**
     * Stores the given list itself, not a copy. Passing null makes getRoles return null, and
     * equals and hashCode then treat roles as absent.
     */
    public void setRoles(ArrayList<RoleInfo> roles) {
        this.roles = roles;
    }

    public void setIsEnable(int isEnable) {
        this.isEnable = isEnable;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public RoleInfo getCurRole() {
        return curRole;
    }

    public void setCurRole(RoleInfo curRole) {
        this.curRole = curRole;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    public String getPwdMd5() {
        return pwdMd5;
    }

    public void setPwdMd5(String pwdMd5) {
        this.pwdMd5 = pwdMd5;
    }

    public PinyinElement getPinyinElement() {
        return pinyinElement;
    }

    /**
     * Requires exactly the same class, then compares primitives by value and objects null-safely:
     * two nulls match, while a null and a non-null differ. For example, two users that agree on
     * all thirteen fields but differ in pwdMd5 or in inherited id are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ContactUser user = (ContactUser) o;

        if (sex != user.sex) return false;
        if (isEnable != user.isEnable) return false;
        if (leId != null ? !leId.equals(user.leId) : user.leId != null) return false;
        if (name != null ? !name.equals(user.name) : user.name != null) return false;
        if (qrCodeUrl != null ? !qrCodeUrl.equals(user.qrCodeUrl) : user.qrCodeUrl != null)
            return false;
        if (phone != null ? !phone.equals(user.phone) : user.phone != null) return false;
        if (email != null ? !email.equals(user.email) : user.email != null) return false;
        if (roles != null ? !roles.equals(user.roles) : user.roles != null) return false;
        if (schools != null ? !schools.equals(user.schools) : user.schools != null) return false;
        if (curRole != null ? !curRole.equals(user.curRole) : user.curRole != null) return false;
        if (mStatus != user.mStatus) return false;
        if (pinyinElement != null ? !pinyinElement.equals(user.pinyinElement) : user.pinyinElement != null)
            return false;
        return searchElement != null ? searchElement.equals(user.searchElement) : user.searchElement == null;
    }

    /**
     * Folds the same fields that equals compares, in a fixed order. Each step multiplies the
     * running value by 31 and adds the next field's hash, using 0 for a null field, so the int may
     * wrap on overflow.
     */
    @Override
    public int hashCode() {
        int result = leId != null ? leId.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + sex;
        result = 31 * result + (qrCodeUrl != null ? qrCodeUrl.hashCode() : 0);
        result = 31 * result + (phone != null ? phone.hashCode() : 0);
        result = 31 * result + (email != null ? email.hashCode() : 0);
        result = 31 * result + isEnable;
        result = 31 * result + (roles != null ? roles.hashCode() : 0);
        result = 31 * result + (schools != null ? schools.hashCode() : 0);
        result = 31 * result + (curRole != null ? curRole.hashCode() : 0);
        result = 31 * result + mStatus;
        result = 31 * result + (pinyinElement != null ? pinyinElement.hashCode() : 0);
        result = 31 * result + (searchElement != null ? searchElement.hashCode() : 0);
        return result;
    }

    /**
     * Returns the constant 4 as this entity's session type, whatever the field values are.
     */
    @Override
    public int getType() {
        return 4;
    }
}
