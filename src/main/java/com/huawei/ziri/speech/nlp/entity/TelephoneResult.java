/*
 * Carries a dialing result: the recognized raw text, a tip, a success flag and a list of contact
 * strings, and moves them across an Android Parcel. writeToParcel writes a TYPE_DIAL tag, then raw
 * text, tip, success and the list. CREATOR reads the same fields from the raw text onward, so the
 * tag must already have been read off before this creator runs.
 */
package com.huawei.ziri.speech.nlp.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The telephone information.
 */
public class TelephoneResult extends NlpResult {
    public static final Parcelable.Creator<TelephoneResult> CREATOR =
            new Parcelable.Creator<TelephoneResult>() {

                @Override
                public TelephoneResult[] newArray(int size) {
                    return new TelephoneResult[size];
                }

                @Override
                public TelephoneResult createFromParcel(Parcel source) {
                    TelephoneResult result = null;
					if (source == null) {
						return result;
                    }
					result = new TelephoneResult();
                    result.setRawText(source.readString());
                    result.setTip(source.readString());
                    // Success travels inverted: 0 means true and 1 means false, matching the
                    // encoding in writeToParcel.
                    result.setSuccessful(source.readInt() == 0);
                    // Appends into the ArrayList made by the field initializer, so a fresh result
                    // starts empty and ends holding just the parceled contacts.
                    source.readList(result.mContact, getClass().getClassLoader());
					return result;
                }

            };

    private List<String> mContact = new ArrayList<String>();

    /**
     * Get all the search result contacts.
     *
     * @return All the search result contacts,the type is string.
     */
    public List<String> getContacts() {
        return mContact;
    }

    /**
     * Set the contacts.
     *
     * @param contacts The contacts.
     */
    public void setContact(List<String> contacts) {
        // Stores the caller's list itself; later changes to it show in getContacts and in what
        // writeToParcel writes.
        this.mContact = contacts;
    }

    @Override
    public int getType() {
        return NlpResult.TYPE_DIAL;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Dial[").append("status=").append(isSuccessful()).append(",name=").append(mContact)
                .append(",tip=").append(getTip()).append(",rawtext=").append(getRawText()).append("]");
        return builder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(NlpResult.TYPE_DIAL);
        dest.writeString(getRawText());
        dest.writeString(getTip());
        if (isSuccessful()) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
        }
        dest.writeList(mContact);
    }
}
