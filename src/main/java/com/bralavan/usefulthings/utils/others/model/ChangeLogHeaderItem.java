/*
 * Parcelable version header row whose toString is the text the changes list shows above that
 * version's changes.
 */
package com.bralavan.usefulthings.utils.others.model;

import android.os.Parcel;

/**
 * A version header of the change log: its name and code.
 */
public class ChangeLogHeaderItem implements Item {

    private final String name;
    private final String code;

    public ChangeLogHeaderItem(String name, String code) {
        this.name = name;
        this.code = code;
    }

    @Override
    public String toString() {
        // Name 1.1 and code 11 give "1.1 (11)"; a null part prints as null.
        return name + " (" + code + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as name then code; CREATOR reads them back in the same order, relying on
        // left-to-right argument evaluation.
        dest.writeString(name);
        dest.writeString(code);
    }

    public static final Creator<ChangeLogHeaderItem> CREATOR = new Creator<ChangeLogHeaderItem>() {
        @Override
        public ChangeLogHeaderItem createFromParcel(Parcel in) {
            return new ChangeLogHeaderItem(in.readString(), in.readString());
        }

        @Override
        public ChangeLogHeaderItem[] newArray(int size) {
            return new ChangeLogHeaderItem[size];
        }
    };
}
