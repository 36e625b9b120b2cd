/*
 * Holds a saved login name, password and remember-password flag, and passes them between Android
 * components as a Parcelable. The parcel constructor reads the fields in the same order that
 * writeToParcel writes them, and equality and hashing use all three fields.
 */
package com.fenvilin.letalk.DB.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.a.a.c_2;

public class AccountInfoEntity implements Parcelable{

    /** 保存的账号和密码*/

    @c_2(a = "name")
    public String name;
    @c_2(a = "password")
    public String password;


    @c_2(a = "rememberPassword")
    public boolean rememberPassword = true; //是否记住密码


    /**
     * The read order must match writeToParcel: name, then password, then one byte for the flag,
     * where any non-zero byte means true.
     */
    protected AccountInfoEntity(Parcel in) {
        this.name = in.readString();
        this.password = in.readString();
        this.rememberPassword = in.readByte()!=0;
    }

    public AccountInfoEntity(String name,String password,boolean remember){
        this.name = name;
        this.password = password;
        this.rememberPassword = remember;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(password);
        dest.writeByte((byte)(rememberPassword ? 1 : 0));
    }

    public static final Parcelable.Creator<AccountInfoEntity> CREATOR = new Parcelable.Creator<AccountInfoEntity>() {
        @Override
        public AccountInfoEntity createFromParcel(Parcel source) {
            return new AccountInfoEntity(source);
        }

        @Override
        public AccountInfoEntity[] newArray(int size) {
            return new AccountInfoEntity[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        AccountInfoEntity that = (AccountInfoEntity)o;

        // A null name or password is equal only to another null.
        if (rememberPassword != that.rememberPassword)
            return false;
        if (name != null ? !name.equals(that.name) : that.name != null)
            return false;
        return !(password != null ? !password.equals(that.password) : that.password != null);

    }

    @Override
    public int hashCode() {
        // Example: name "a" (hash 97), a null password and rememberPassword true give 97, then
        // 31*97+0 = 3007, then 31*3007+1 = 93218.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (password != null ? password.hashCode() : 0);
        result = 31 * result + (rememberPassword ? 1 : 0);
        return result;
    }

}
