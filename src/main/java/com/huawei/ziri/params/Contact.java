/*
 * Carries a contact's name and phone number across a Parcel: writeToParcel writes the two strings
 * and CREATOR reads them back in the same order.
 */
package com.huawei.ziri.params;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A contact the voice assistant names: display name and phone number.
 */
public class Contact implements Parcelable {
    private String mName;
    private String mNumber;

    public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first read gives the name and the
            // second the number, matching the order writeToParcel writes them.
            return new Contact(in.readString(), in.readString());
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };

    public Contact(String name, String number) {
        mName = name;
        mNumber = number;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mNumber);
    }
}
