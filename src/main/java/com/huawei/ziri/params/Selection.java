/*
 * Carries the text of one choice across a Parcel as a single string, written by writeToParcel and
 * read back by CREATOR.
 */
package com.huawei.ziri.params;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One item of a list the voice assistant offers to choose from.
 */
public class Selection implements Parcelable {
    private String mText;

    public static final Parcelable.Creator<Selection> CREATOR = new Parcelable.Creator<Selection>() {
        @Override
        public Selection createFromParcel(Parcel in) {
            // Reads back the single string writeToParcel writes, so the text comes through
            // unchanged, null included.
            return new Selection(in.readString());
        }

        @Override
        public Selection[] newArray(int size) {
            return new Selection[size];
        }
    };

    public Selection(String text) {
        mText = text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mText);
    }
}
