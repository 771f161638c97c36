/*
 * Parcelable change row whose toString is the text the changes list shows for it.
 */
package com.bralavan.usefulthings.utils.others.model;

import android.os.Parcel;
import android.text.TextUtils;

/**
 * One change of the change log: its type, which may be empty, and its title.
 */
public class CChangeLogItem implements Item {

    private final String type;
    private final String title;

    public CChangeLogItem(String type, String title) {
        this.type = type;
        this.title = title;
    }

    @Override
    public String toString() {
        // An empty or null type shows the title alone, for example "Faster start"; type new with
        // title Dark theme gives "[new] Dark theme".
        return TextUtils.isEmpty(type) ? title : "[" + type + "] " + title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in CREATOR: type, then title.
        dest.writeString(type);
        dest.writeString(title);
    }

    public static final Creator<CChangeLogItem> CREATOR = new Creator<CChangeLogItem>() {
        @Override
        public CChangeLogItem createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first string read becomes the type.
            return new CChangeLogItem(in.readString(), in.readString());
        }

        @Override
        public CChangeLogItem[] newArray(int size) {
            return new CChangeLogItem[size];
        }
    };
}
