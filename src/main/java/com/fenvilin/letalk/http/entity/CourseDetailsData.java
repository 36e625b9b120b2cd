/*
 * Holds a course's detail data, including a description, original and final prices, a count, and
 * image and link strings, read from JSON by Gson and passed as a Parcelable.
 */
package com.fenvilin.letalk.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * @ desc 课程详情
 */
public class CourseDetailsData implements Parcelable {
  @SerializedName("courseId")
  public int courseId;
  @SerializedName("courseName")
  public String courseName;
  @SerializedName("courseDesc")
  public String courseDesc; // 内容详情
  /**
   * Mapped from the JSON key original_price; subtitle, category and updateTime have no annotation,
   * so Gson matches them by their field names.
   */
  @SerializedName("original_price")
  public double originalPrice;
  @SerializedName("price")
  public double price; // 最终价格
  public String subtitle;
  public String category;
  @SerializedName("count")
  public int count;
  @SerializedName("img")
  public String img;
  @SerializedName("url")
  public String url;
  public long updateTime;

  public CourseDetailsData() {
  }

  /**
   * Reads the eleven fields in exactly writeToParcel's order; prices travel as raw doubles, so no
   * rounding happens between write and read.
   */
  protected CourseDetailsData(Parcel in) {
    courseId = in.readInt();
    courseName = in.readString();
    courseDesc = in.readString();
    originalPrice = in.readDouble();
    price = in.readDouble();
    subtitle = in.readString();
    category = in.readString();
    count = in.readInt();
    img = in.readString();
    url = in.readString();
    updateTime = in.readLong();
  }

  public static final Creator<CourseDetailsData> CREATOR = new Creator<CourseDetailsData>() {
    @Override
    public CourseDetailsData createFromParcel(Parcel in) {
      return new CourseDetailsData(in);
    }

    @Override
    public CourseDetailsData[] newArray(int size) {
      return new CourseDetailsData[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * A new field has to be written at the same position the constructor reads it from, or every
   * later value is read from the wrong bytes.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(courseId);
    dest.writeString(courseName);
    dest.writeString(courseDesc);
    dest.writeDouble(originalPrice);
    dest.writeDouble(price);
    dest.writeString(subtitle);
    dest.writeString(category);
    dest.writeInt(count);
    dest.writeString(img);
    dest.writeString(url);
    dest.writeLong(updateTime);
  }
}
