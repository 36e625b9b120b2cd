/*
 * Stores a saved login name, password and remember-password flag, mapped to JSON and passed
 * through Parcels. The flag is parceled as a single byte. equals and hashCode cover all three
 * fields, so two entries match only when name, password and flag all agree.
 */
package com.fenvilin.letalk.http.entity.setting;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 保存过的用户名，用户密码的实体
 */
public class AccountInfoEntity implements Parcelable {
    @SerializedName("name")
    public String name;// 用户名称
    @SerializedName("password")
    public String password;// 用户密码
    @SerializedName("rememberPassword")
    public boolean rememberPassword = true;// 登陆的时候是否自动勾选记住密码

    /**
     * 写入Parcel
     *
     * @param dest  Parcel对象
     * @param flags flags标识
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is the Parcel format. The Parcel constructor must read name,
        // then password, then the flag byte, in this same order.
        dest.writeString(this.name);
        dest.writeString(this.password);
        dest.writeByte(this.rememberPassword ? (byte) 1 : (byte) 0);
    }

    /**
     * 创建AccountInfoEntity对象
     *
     * @param in 内容
     */
    protected AccountInfoEntity(Parcel in) {
        this.name = in.readString();
        this.password = in.readString();
        // Any non-zero byte reads as true; writeToParcel only ever writes 1 or 0.
        this.rememberPassword = in.readByte() != 0;
    }

    /**
     * 内容的描述符
     *
     * @return 描述内容
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 静态Creator
     */
    public static final Creator<AccountInfoEntity> CREATOR = new Creator<AccountInfoEntity>() {
        @Override
        public AccountInfoEntity createFromParcel(Parcel source) {
            return new AccountInfoEntity(source);
        }

        @Override
        public AccountInfoEntity[] newArray(int size) {
            return new AccountInfoEntity[size];
        }
    };

    public AccountInfoEntity(String name, String password, boolean rememberPassword) {
        this.name = name;
        this.password = password;
        this.rememberPassword = rememberPassword;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass check means subclass instances never match, and null is rejected.
        if (o == null || getClass() != o.getClass()) return false;

        AccountInfoEntity that = (AccountInfoEntity) o;

        return rememberPassword == that.rememberPassword
                && (name != null ? name.equals(that.name) : that.name == null)
                && (password != null ? password.equals(that.password) : that.password == null);
    }

    @Override
    public int hashCode() {
        // Example: a null name and null password with the flag on give 31*(31*0+0)+1 = 1.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (password != null ? password.hashCode() : 0);
        result = 31 * result + (rememberPassword ? 1 : 0);
        return result;
    }
}
