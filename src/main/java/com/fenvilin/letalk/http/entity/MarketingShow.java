/*
 * Describes one pop-up marketing item read from JSON that can pass between components as a
 * Parcelable and fetch its own image. loadImage decodes the image through Glide at a size capped
 * to the screen, stores the bitmap on the object and then calls MarketingShowDialog for the given
 * index, so the bitmap is present only after that callback. getIdentifier mixes the logged-in
 * user's id with the item id, so the same item gives different identifiers for different users.
 */
package com.fenvilin.letalk.http.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.annotations.SerializedName;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.ui.widget.dialog.MarketingShowDialog;
import com.fenvilin.letalk.utils.FrescoUtils;
import com.fenvilin.libs.device.DensityUtils;
import com.fenvilin.libs.graphics.ScreenUtil;

/**
 * 弹窗信息
 */

public class MarketingShow implements Parcelable {

    @SerializedName("id")
    private int id;
    @SerializedName("title")
    private String title;
    @SerializedName("position")
    private int position;
    @SerializedName("img_url")
    private String imgUrl;
    @SerializedName("url")
    private String url;
    @SerializedName("start_time")
    private String startTime;
    @SerializedName("end_time")
    private String endTime;

    /**
     * Transient, so Gson leaves it out, and writeToParcel skips it as well, so a copy rebuilt from
     * a Parcel has no bitmap until loadImage runs again.
     */
    private transient Bitmap bitmap;

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other shifts every later field.
     */
    private MarketingShow(Parcel in) {
        id = in.readInt();
        title = in.readString();
        position = in.readInt();
        imgUrl = in.readString();
        url = in.readString();
        startTime = in.readString();
        endTime = in.readString();
    }

    public static final Creator<MarketingShow> CREATOR = new Creator<MarketingShow>() {
        @Override
        public MarketingShow createFromParcel(Parcel in) {
            return new MarketingShow(in);
        }

        @Override
        public MarketingShow[] newArray(int size) {
            return new MarketingShow[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(title);
        parcel.writeInt(position);
        parcel.writeString(imgUrl);
        parcel.writeString(url);
        parcel.writeString(startTime);
        parcel.writeString(endTime);
    }

    @Override
    public String toString() {
        return "MarketingShow{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", position=" + position +
                ", img_url='" + imgUrl + '\'' +
                ", url='" + url + '\'' +
                ", start_time='" + startTime + '\'' +
                ", end_time='" + endTime + '\'' +
                ", identifier='" + getIdentifier() + '\'' +
                '}';
    }

    public String getTitle() {
        return title;
    }

    public int getPosition() {
        return position;
    }

    public String getUrl() {
        return url;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * A recycled bitmap can no longer be drawn, so both null and recycled count as unavailable.
     */
    public boolean isBitmapAvailable() {
        return bitmap != null && !bitmap.isRecycled();
    }

    public void loadImage(final Context context, final int index) {
        int width = context.getResources().getDimensionPixelOffset(R.dimen.dp_px_310);
        // Clamps the width on screens narrower than the dimension resource.
        if (width > ScreenUtil.getScreenWidth(context)) {
            width = ScreenUtil.getScreenWidth(context);
        }
        // Keeps a 3:4 portrait ratio with integer division: a width of 900 gives 1200, and 901
        // gives 1201 because 3604 / 3 rounds down.
        int height = width * 4 / 3;
        RequestOptions options = new RequestOptions();
        options.override(width, height).centerCrop();
        Glide.with(context)
                .asBitmap()
                .apply(options)
                .load(FrescoUtils.buildUri(Uri.parse(imgUrl), DensityUtils.getDensity(context)))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        // Assigns the bitmap before calling showMarketingDialog, so it is already
                        // set when that call runs.
                        MarketingShow.this.bitmap = bitmap;
                        MarketingShowDialog.showMarketingDialog(context, index);
                    }
                });
    }

    /**
     * Hashes the string made of login id, "_" and item id; for example, login 12 and item 5 hash
     * "12_5". toString also calls this, so printing an item reads the current login id.
     */
    public int getIdentifier() {
        return String.valueOf(IMLoginManager.getInstance().getLoginId())
                .concat("_")
                .concat(String.valueOf(id))
                .hashCode();
    }
}
