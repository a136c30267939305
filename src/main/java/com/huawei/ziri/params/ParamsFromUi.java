/*
 * A Parcelable command that travels from the UI to the model service. It carries a command type,
 * one integer argument whose meaning depends on the command, an SMS body and a contact.
 * writeToParcel and the Parcel constructor must agree on field order (command, argument, body,
 * contact), because the reader has no markers to resynchronise with. A null contact is written as
 * an empty Contact, so the reader always has a contact record to read.
 */
package com.huawei.ziri.params;

import android.os.Parcel;
import android.os.Parcelable;

public class ParamsFromUi implements Parcelable {

    /**
     * These are codes for commands sent to the service. They are separate from the ParamsToUi
     * codes, although some numbers appear in both sets.
     */
    public static final int COMMAND_TYPE_STOP_TTS = 1;
    public static final int COMMAND_TYPE_CHOOSE_SELECT_ITEM = 2;
    public static final int COMMAND_START_BUTTON_PRESS = 3;
    public static final int COMMAND_TYPE_SEND_MESSAGE = 4;
    public static final int COMMAND_CANCEL_SEND_MESSAGE = 5;
    public static final int COMMAND_INTERRUPT_RENEW_CONTINUE = 6;
    public static final int COMMAND_INTERRUPT_RENEW_CANCEL = 7;
    public static final int COMMAND_TYPE_EDIT = 8;
    public static final int COMMAND_TYPE_CANCEL = 9;
    public static final int COMMAND_TYPE_REPLY = 10;
    public static final int COMMAND_TYPE_CALL = 11;
    public static final int COMMAND_TYPE_READ_AGAIN = 12;
    public static final int COMMAND_TYPE_READ = 13;
    public static final int COMMAND_TYPE_START_TTS = 14;
    public static final int COMMAND_TYPE_BLUETOOTH_SCO_START = 15;
    public static final int COMMAND_TYPE_CHOOSE_SELECTION_ITEM = 16;

    public static final int COMMAND_TYPE_BLUETOOTH_SCO_STOP = 17;
    public static final int COMMAND_TYPE_SELECT_APP = 18;
    public static final int COMMAND_TYPE_MUSIC = 19;

    public static final int COMMAND_TYPE_INCOMING_CALL_BROADCAST = 102;
    public static final int COMMAND_TYPE_INCOMING_CALL_FIRST_START = 101;
    public static final int COMMAND_TYPE_INCOMING_CALL_END = 103;
    // for new session call
    public static final int COMMAND_TYPE_NEW_SESSION_CALL = 201;
    public static final int COMMAND_TYPE_NEW_SESSION_SMS = 202;
    public static final int COMMAND_TYPE_INCOMING_CALL_ANSWERED = 104;
    // for new dictation
    public static final int COMMAND_TYPE_NEW_DICTATION = 301;
    private int mCmdType;
    private int mSelectItemIndex;
    private String mSmsBody;
    private Contact mContact;
    /** The creator is used to get instance with parcelable object. */
    public static final Parcelable.Creator<ParamsFromUi> CREATOR
        = new Parcelable.Creator<ParamsFromUi>() {

        @Override
        public ParamsFromUi createFromParcel(Parcel source) {
            return new ParamsFromUi(source);
        }

        @Override
        public ParamsFromUi[] newArray(int size) {
            return new ParamsFromUi[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Changing the order in only one
     * of the two would shift every later field.
     */
    public ParamsFromUi(Parcel in) {
        mCmdType = in.readInt();
        mSelectItemIndex = in.readInt();
        mSmsBody = in.readString();
        mContact = Contact.CREATOR.createFromParcel(in);
    }

    /**
     * The contact and the SMS body may be null. The manager passes both as null for its control
     * commands.
     */
    public ParamsFromUi(int cmdType, int itemSelectNum, Contact contact, String smsBody) {
        mCmdType = cmdType;
        mSelectItemIndex = itemSelectNum;
        mSmsBody = smsBody;
        mContact = contact;
    }

    public int getCmdType() {
        return mCmdType;
    }

    public void setCmdType(int cmdType) {
        mCmdType = cmdType;
    }

    public int getmSelectItemIndex() {
        return mSelectItemIndex;
    }

    public void setSelectItemIndex(int selectItemIndex) {
        mSelectItemIndex = selectItemIndex;
    }

    public Contact getContact() {
        return mContact;
    }

    public void setContact(Contact contact) {
        this.mContact = contact;
    }

    public String getSmsBody() {
        return mSmsBody;
    }

    public void setSmsBody(String smsBody) {
        this.mSmsBody = smsBody;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mCmdType);
        dest.writeInt(mSelectItemIndex);
        dest.writeString(mSmsBody);
        // Writes the contact's own parcel layout directly, with no presence flag, so the reader's
        // Contact.CREATOR must read exactly what Contact writes.
        if (null != mContact) {
            mContact.writeToParcel(dest, 0);
        } else {
            // The reader always reads a contact: an empty one stands for none.
            new Contact(null, null).writeToParcel(dest, 0);
        }
    }

}
