/*
 * Contacts NLP result: a list of contact strings plus the shared raw text, tip and success flag,
 * written to a parcel after the TYPE_CONTACT tag and read back by CREATOR, which starts after that
 * tag.
 */
package com.huawei.ziri.speech.nlp.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ContactsResult extends NlpResult {

    public static final Parcelable.Creator<ContactsResult> CREATOR = new Creator<ContactsResult>() {

        @Override
        public ContactsResult[] newArray(int size) {

            return new ContactsResult[size];
        }

        @Override
        public ContactsResult createFromParcel(Parcel source) {
            if (source == null) {
                return null;
            }
            ContactsResult contactResult = new ContactsResult();
            contactResult.setRawText(source.readString());
            contactResult.setTip(source.readString());
            // 0 on the wire means success, matching writeToParcel.
            contactResult.setSuccessful((source.readInt() == 0));
            contactResult.mContacts = source.createStringArrayList();
            return contactResult;
        }

    };

    /**
     * Empty by default. setContact stores the given list itself, so later changes the caller makes
     * to that list show through getContacts.
     */
    private List<String> mContacts = new ArrayList<String>();

    @Override
    public int getType() {

        return NlpResult.TYPE_CONTACT;
    }

    public List<String> getContacts() {

        return mContacts;
    }

    public void setContact(List<String> contacts) {

        this.mContacts = contacts;
    }

    @Override
    public String toString() {
        return "ContactResult[status=" + isSuccessful() + ",name=" + mContacts + ",tip="
                + getTip() + ",rawtext=" + getRawText() + "]";
    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Here the list goes last: tag, raw text, tip, flag, contacts. createFromParcel reads the
        // same order without the tag, so both methods must change together.
        dest.writeInt(NlpResult.TYPE_CONTACT);
        dest.writeString(getRawText());
        dest.writeString(getTip());
        if (isSuccessful()) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
        }
        dest.writeStringList(mContacts);
    }

}
