/*
 * Carries a payment order between screens: Gson fills the public fields from the page's JSON by
 * their serialized names, and the Parcelable methods move the five strings through a Parcel in one
 * fixed order so the object can travel in an Intent or Bundle.
 */
package com.fenvilin.letalk.http.entity.pay;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The order a web page hands over for payment through the CMBC (bank) app.
 */
public class PayCMBCInfo implements Parcelable {

    @SerializedName("appId")
    public String appId;
    @SerializedName("method")
    public String method;
    @SerializedName("requestData")
    public String requestData;
    @SerializedName("orderUrl")
    public String orderUrl;
    @SerializedName("toBuyUrl")
    public String toBuyUrl;

    /**
     * Reads in exactly the order writeToParcel writes; reordering either side shifts every later
     * field into the wrong slot.
     */
    protected PayCMBCInfo(Parcel in) {
        appId = in.readString();
        method = in.readString();
        requestData = in.readString();
        orderUrl = in.readString();
        toBuyUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appId);
        dest.writeString(method);
        dest.writeString(requestData);
        dest.writeString(orderUrl);
        dest.writeString(toBuyUrl);
    }

    @Override
    public int describeContents() {
        // Zero, because no file descriptors are packed.
        return 0;
    }

    public static final Creator<PayCMBCInfo> CREATOR = new Creator<PayCMBCInfo>() {
        @Override
        public PayCMBCInfo createFromParcel(Parcel in) {
            return new PayCMBCInfo(in);
        }

        @Override
        public PayCMBCInfo[] newArray(int size) {
            return new PayCMBCInfo[size];
        }
    };
}
