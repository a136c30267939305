/*
 * Message-type NLP result carrying message content and a list of contacts beside the shared
 * fields. writeToParcel and CREATOR move it through a Parcel after the TYPE_SMS tag.
 */
package com.huawei.ziri.speech.nlp.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MessageResult extends NlpResult {

    private String                                mContent;
    /**
     * This list starts null, unlike the lists in the other results. writeStringList(null) writes a
     * marker that createStringArrayList reads back as null, so the null survives a round trip and
     * getContacts can return null.
     */
    private ArrayList<String>                     mContacts = null;
    public static final Parcelable.Creator<MessageResult> CREATOR   = new Creator<MessageResult>() {

                                                                        @Override
                                                                        public MessageResult[] newArray(
                                                                                int size) {

                                                                            return new MessageResult[size];
                                                                        }

                                                                        @Override
                                                                        public MessageResult createFromParcel(
                                                                                Parcel source) {
                                                                            // A null parcel gives null, not an empty result.
                                                                            if (source == null) {
                                                                                return null;
                                                                            }
                                                                            MessageResult result = new MessageResult();
                                                                            // Content and contacts come before the shared raw
                                                                            // text, tip and flag, matching writeToParcel after
                                                                            // its tag.
                                                                            result.mContent = source.readString();
                                                                            result.mContacts = source.createStringArrayList();
                                                                            result.setRawText(source.readString());
                                                                            result.setTip(source.readString());

                                                                            // 0 on the wire means success, and any other int
                                                                            // means failure.
                                                                            result.setSuccessful((source.readInt() == 0));

                                                                            return result;
                                                                        }

                                                                    };

    public String getContent() {

        return mContent;
    }

    public void setContent(String content) {

        this.mContent = content;
    }

    public ArrayList<String> getContacts() {

        return mContacts;
    }

    public void setContacts(ArrayList<String> contacts) {

        // Stores the caller's list itself, so getContacts returns that same object.
        this.mContacts = contacts;
    }

    /**
     * Overrides NlpResult.getType without the annotation and returns the same tag that
     * writeToParcel writes.
     */
    public int getType() {

        return NlpResult.TYPE_SMS;
    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Layout: tag, content, contacts, raw text, tip, flag. The tag is read by
        // NlpResult.CREATOR, not by this class's CREATOR.
        dest.writeInt(NlpResult.TYPE_SMS);
        dest.writeString(mContent);
        dest.writeStringList(mContacts);
        dest.writeString(getRawText());
        dest.writeString(getTip());

        // Inverted flag: success is written as 0 and failure as 1.
        if (isSuccessful()) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
        }

    }

    /**
     * @return entity string
     */
    public String toString() {

        // String concatenation prints a null content or contacts list as the text null instead of
        // throwing.
        return "Sms[status=" + isSuccessful() + ",content=" + mContent + ",contacts="
                + mContacts + ",tip=" + getTip() + ",rawtext=" + getRawText() + "]";
    }

}
