/*
 * Describes one form widget as read from JSON and lets it travel between Android components as a
 * Parcelable. The Parcel constructor and writeToParcel handle the same fields in the same order,
 * and that order is the whole contract: Parcel data has no keys, so a mismatch shifts every later
 * field. With no no-argument constructor, Gson creates instances without running one, so a key
 * missing from the JSON leaves its field null or false.
 */
package com.fenvilin.letalk.http.entity.oa.form;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WidgetInfo implements Parcelable {

    @SerializedName(value = "anchor")
    private String anchor;

    @SerializedName(value = "content")
    private String content;

    @SerializedName(value = "endTitle")
    private String endTitle;

    @SerializedName(value = "format")
    private String format;

    @SerializedName(value = "id")
    private String id;

    @SerializedName(value = "mode")
    private String mode;

    /**
     * name, specification, showInAudit, actionName, durationTitle, type and the three interval
     * strings have no getter here, yet they are still written to and read from the Parcel.
     */
    @SerializedName(value = "name")
    private String name;

    /**
     * Null when the JSON has no options key, since there is no field initializer.
     */
    @SerializedName(value = "options")
    private List<FormOption> options;

    @SerializedName(value = "placeholder")
    private String placeholder;

    @SerializedName(value = "required")
    private boolean required;

    @SerializedName(value = "specification")
    private String specification;

    @SerializedName(value = "startTitle")
    private String startTitle;

    @SerializedName(value = "title")
    private String title;

    @SerializedName(value = "unit")
    private String unit;

    @SerializedName(value = "amountInWords")
    private boolean amountInWords;

    @SerializedName(value = "showInAudit")
    private boolean showInAudit;

    @SerializedName(value = "actionName")
    private String actionName;

    @SerializedName(value = "durationTitle")
    private String durationTitle;

    /**
     * 具体类型
     */
    @SerializedName(value = "type")
    private String type;

    /**
     * 文本内容
     */
    @SerializedName(value = "text")
    private String text;

    @SerializedName(value = "searchTimeInterval")
    private String searchTimeInterval;

    /**
     * 开始时间
     */
    @SerializedName(value = "startTimeInterval")
    private String startTimeInterval;

    /**
     * 结束时间
     */
    @SerializedName(value = "endTimeInterval")
    private String endTimeInterval;

    /**
     * 开始时间显示文本
     */
    @SerializedName(value = "startText")
    private String startText;

    /**
     * 结束时间显示文本
     */
    @SerializedName(value = "endText")
    private String endText;

    /**
     * 用于显示图片
     */
    @SerializedName(value = "imageList")
    private List<String> imageList;

    @SerializedName(value = "widget")
    private String widget;


    /**
     * Reads fields in exactly the order writeToParcel wrote them; a new field needs its read here
     * and its write there at the same position.
     */
    protected WidgetInfo(Parcel in) {
        id = in.readString();
        title = in.readString();
        name = in.readString();
        // Booleans travel as one byte, 1 for true and 0 for false, so any nonzero byte reads back
        // as true.
        required = in.readByte() != 0;
        placeholder = in.readString();
        specification = in.readString();
        unit = in.readString();
        amountInWords = in.readByte() != 0;
        format = in.readString();
        startTitle = in.readString();
        endTitle = in.readString();
        mode = in.readString();
        content = in.readString();
        anchor = in.readString();
        showInAudit = in.readByte() != 0;
        actionName = in.readString();
        durationTitle = in.readString();
        type = in.readString();
        text = in.readString();
        searchTimeInterval = in.readString();
        startTimeInterval = in.readString();
        endTimeInterval = in.readString();
        startText = in.readString();
        endText = in.readString();
        // createStringArrayList rebuilds the list written by writeStringList and returns null if a
        // null list was written.
        imageList = in.createStringArrayList();
        // readArrayList restores elements written by writeList, using FormOption's class loader to
        // find their class; a null list comes back as null.
        options = in.readArrayList(FormOption.class.getClassLoader());
        widget = in.readString();
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild instances and arrays from
     * a Parcel.
     */
    public static final Creator<WidgetInfo> CREATOR = new Creator<WidgetInfo>() {
        @Override
        public WidgetInfo createFromParcel(Parcel in) {
            return new WidgetInfo(in);
        }

        @Override
        public WidgetInfo[] newArray(int size) {
            return new WidgetInfo[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isRequired() {
        return required;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public String getUnit() {
        return unit;
    }

    public boolean isAmountInWords() {
        return amountInWords;
    }

    public List<FormOption> getOptions() {
        return options;
    }

    /**
     * This and the other setters store references as given; values set through them are included
     * by writeToParcel.
     */
    public void setOptions(List<FormOption> options) {
        this.options = options;
    }

    public String getFormat() {
        return format;
    }

    public String getStartTitle() {
        return startTitle;
    }

    public String getEndTitle() {
        return endTitle;
    }

    public String getMode() {
        return mode;
    }

    public String getContent() {
        return content;
    }

    public String getAnchor() {
        return anchor;
    }

    public String getWidget() {
        return widget;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getStartText() {
        return startText;
    }

    public void setStartText(String startText) {
        this.startText = startText;
    }

    public String getEndText() {
        return endText;
    }

    public void setEndText(String endText) {
        this.endText = endText;
    }

    public List<String> getImageList() {
        return imageList;
    }

    public void setImageList(List<String> imageList) {
        this.imageList = imageList;
    }

    /**
     * 0 because no file descriptors are written.
     */
    @Override public int describeContents() {
        return 0;
    }

    /**
     * The flags argument i is not used; every field is written unconditionally, strings and lists
     * possibly as null.
     */
    @Override public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(title);
        parcel.writeString(name);
        parcel.writeByte((byte) (required ? 1 : 0));
        parcel.writeString(placeholder);
        parcel.writeString(specification);
        parcel.writeString(unit);
        parcel.writeByte((byte) (amountInWords ? 1 : 0));
        parcel.writeString(format);
        parcel.writeString(startTitle);
        parcel.writeString(endTitle);
        parcel.writeString(mode);
        parcel.writeString(content);
        parcel.writeString(anchor);
        parcel.writeByte((byte) (showInAudit ? 1 : 0));
        parcel.writeString(actionName);
        parcel.writeString(durationTitle);
        parcel.writeString(type);
        parcel.writeString(text);
        parcel.writeString(searchTimeInterval);
        parcel.writeString(startTimeInterval);
        parcel.writeString(endTimeInterval);
        parcel.writeString(startText);
        parcel.writeString(endText);
        // These two list writes pair with createStringArrayList and readArrayList at the same
        // point in the constructor.
        parcel.writeStringList(imageList);
        // writeList writes each element with writeValue, so FormOption must be a type writeValue
        // supports, such as Parcelable or Serializable.
        parcel.writeList(options);
        parcel.writeString(widget);
    }
}
