/*
 * Parses "tutorInfo" into a UserDetail and "oaInfo" into an OaInfo, each optional and independent
 * of the other. The result can be carried in an Android Parcel. writeToParcel writes userDetail
 * and then oaInfo, and the Parcel constructor reads them back in that order.
 */
package com.fenvilin.letalk.http.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.contact.OaInfo;
import com.fenvilin.letalk.http.entity.contact.UserDetail;

public class UserInfoResponse extends BaseResponse implements Parcelable {
    private UserDetail userDetail;
    private OaInfo oaInfo;

    @Override
    public void parseJson(JsonElement jsonElement) {
        if (jsonElement == null || !jsonElement.isJsonObject()) {
            return;
        }

        JsonObject jsonObject = jsonElement.getAsJsonObject();
        if (jsonObject != null && jsonObject.has("tutorInfo")
                && jsonObject.get("tutorInfo").isJsonObject()) {
            userDetail = JsonParser.parseObject(jsonObject.get("tutorInfo"), UserDetail.class);
        }


        if (jsonObject != null && jsonObject.has("oaInfo")
                && jsonObject.get("oaInfo").isJsonObject()) {
            oaInfo = JsonParser.parseObject(jsonObject.get("oaInfo"), OaInfo.class);
        }
    }

    public OaInfo getOaInfo() {
        return oaInfo;
    }

    public UserDetail getUserDetail() {
        return userDetail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only these two fields go into the Parcel. Inherited fields such as code, message and
        // success come back with default values after unparcelling.
        dest.writeParcelable(this.userDetail, flags);
        dest.writeParcelable(this.oaInfo, flags);
    }

    /**
     * Declaring the Parcel constructor removes the implicit no-argument one, so it is written out
     * here for ordinary creation.
     */
    public UserInfoResponse() {
    }

    protected UserInfoResponse(Parcel in) {
        // These reads must mirror the order in writeToParcel, or each field would get the other's
        // type. Each class's own loader lets the Parcel resolve the concrete class.
        this.userDetail = in.readParcelable(UserDetail.class.getClassLoader());
        this.oaInfo = in.readParcelable(OaInfo.class.getClassLoader());
    }

    /**
     * Android rebuilds instances from a Parcel through this static CREATOR field, which delegates
     * to the protected constructor.
     */
    public static final Parcelable.Creator<UserInfoResponse> CREATOR = new Parcelable.Creator<UserInfoResponse>() {
        @Override
        public UserInfoResponse createFromParcel(Parcel source) {
            return new UserInfoResponse(source);
        }

        @Override
        public UserInfoResponse[] newArray(int size) {
            return new UserInfoResponse[size];
        }
    };
}
