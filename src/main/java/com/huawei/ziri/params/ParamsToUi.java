package com.huawei.ziri.params;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.ziri.speech.nlp.entity.NlpResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Message from the model service to the UI. The manager reads only the command type, display type,
 * model state and display content; the lists and NLP result travel with it.
 */
public class ParamsToUi implements Parcelable {
    public static final Parcelable.Creator<ParamsToUi> CREATOR = new Parcelable.Creator<ParamsToUi>() {
        public ParamsToUi createFromParcel(Parcel source) {
            return new ParamsToUi(source);
        }

        public ParamsToUi[] newArray(int size) {
            return new ParamsToUi[size];
        }
    };

    /**
     * Command values are not contiguous and share numbers with ParamsFromUi codes; compare only
     * against these constants.
     */
    public static final int COMMAND_TYPE_INVALID = 0;
    public static final int COMMAND_TYPE_MODEL_CALL = 1;
    public static final int COMMAND_TYPE_MODEL_MESSAGE = 2;
    public static final int COMMAND_TYPE_MODEL_HELP = 3;
    public static final int COMMAND_TYPE_MODEL_INCOMING_CALL = 4;
    public static final int COMMAND_TYPE_SERVICE_INITIALIZED = 5;
    public static final int COMMAND_TYPE_MODEL_APP = 6;
    public static final int COMMAND_TYPE_MODEL_MUSIC = 7;
    public static final int COMMAND_TYPE_MODEL_RESTAURANT = 8;
    public static final int COMMAND_TYPE_MODEL_WEATHER = 108;
    public static final int COMMAND_TYPE_MODEL_WEBSITE = 109;
    public static final int COMMAND_TYPE_MODEL_LOCATION = 110;
    public static final int COMMAND_TYPE_MODEL_STOCK = 112;
    public static final int COMMAND_TYPE_VOICE_NOTIFY_VLAUE = 113;
    public static final int COMMAND_TYPE_VOICE_BROADCAST_VLAUE = 114;
    public static final int COMMAND_TYPE_VOICE_WAKEUP_VALUE = 115;
    public static final int COMMAND_TYPE_BLUETOOTH_SCO_STATE = 116;
    public static final int COMMAND_TYPE_MODEL_DIALOG = 118;
    public static final int COMMAND_TYPE_MODEL_DICTATION = 301;
    
    public static final int COMMAND_TYPE_MODEL_SEARCH = 111;
    public static final int COMMAND_TYPE_CURRENT_SESSION_END = 103;
    public static final int COMMAND_TYPE_CARMODE = 100;

    public static final int COMMAND_TYPE_REPORT_AGAIN = 101;
    public static final int COMMAND_TYPE_NOTIFY_STATE_CHANGE = 102;
    public static final int COMMAND_TYPE_INCOMING_PREPARED_OK = 201;
    public static final int COMMAND_TYPE_INCOMING_CALL_BROADCAST_END = 202;
    public static final int COMMAND_TYPE_INCOMING_CALL_ANSWER = 203;
    public static final int COMMAND_TYPE_INCOMING_CALL_HANGUP = 204;
    public static final int COMMAND_TYPE_INCOMING_ASSISTANT_CANCEL = 205;

    // for human side
    public static final int DISPLAY_TYPE_INVALID = 0;
    public static final int DISPLAY_TYPE_HUMAN_CONTENT = 1;
    // for robot side
    public static final int DISPLAY_TYPE_ROBOT_CONTENT = 2;

    // To display all contacts on UI
    public static final int DISPLAY_TYPE_MUTI_CONTACTS = 3;
    // To display contact content and send SMS
    public static final int DISPLAY_TYPE_EDITABLE_CONTENT = 4;
    // Interrupt display renew to display clear
    public static final int DISPLAY_TYPE_INTERRUPT_RENEW = 5;
    // display readed SMS content and clear contacts
    public static final int DISPLAY_TYPE_SMS_READ_CONTENT = 6;
    // display incoming sms content in call assistant
    public static final int DISPLAY_TYPE_SMS_CONTENT = 7;
    // display sms content but no reply operation
    public static final int DISPLAY_TYPE_SMS_CONTENT_NO_REPLY = 8;
    // display sms content but no calling operation
    public static final int DISPLAY_TYPE_SMS_CONTENT_NO_CALLING = 9;

    // Interrupt display while be interrupted
    public static final int DISPLAY_TYPE_INTERRUPT_ANSWERED = 10;
    // Quickly jump into ZiRi help view
    public static final int DISPLAY_TYPE_JUMP_INTO_HELP_VIEW = 11;
    // Notify the broadcast is finished
    public static final int DISPLAY_TYPE_BROCADCAST_FINISH = 12;
    // Go into main view
    public static final int DISPLAY_TYPE_JUMP_INTO_MAIN_VIEW = 13;
    // To display selected contact as phone call's contant.
    public static final int DISPLAY_TYPE_CONTACTS_SELECTED_INDEX = 14;
    // for item select in listview
    public static final int DISPLAY_TYPE_MUTI_SELECTION = 16;
    /**
     * Display type values are not in declaration order; 15 is declared after 16.
     */
    public static final int DISPLAY_TYPE_SELECTION_SELECTED_INDEX = 15;
    // for send sms error
    public static final int DISPLAY_TYPE_SEND_ERROR = 17;

    /**
     * Command type.
     * */
    private int mCmdType;
    private int mDisplayType;
    private List<Selection> mSelectionList;
    private NlpResult mNlpResult;
    /**
     * Model state.
     */
    private int mModelState;
    /**
     * Display content.
     */
    private String mDisplayContent;
    /**
     * Contact list
     */
    private List<Contact> mContactList;

    /**
     * Layout, matching writeToParcel: command, display type, model state, content, contact count
     * and contacts, selection count and selections, then the NLP result. A count of zero or less
     * leaves the list null, so an empty list sent across arrives as null. A missing NLP result
     * is written as an unknown type tag and arrives as null.
     */
    public ParamsToUi(Parcel in) {
        mCmdType = in.readInt();
        mDisplayType = in.readInt();
        mModelState = in.readInt();
        mDisplayContent = in.readString();
        int size = in.readInt();
        if (size > 0) {
            mContactList = new ArrayList<Contact>(size);
            for (int i = 0; i < size; i++) {
                mContactList.add(Contact.CREATOR.createFromParcel(in));
            }
        }
        int sizeNum = in.readInt();
        if (sizeNum > 0) {
            mSelectionList = new ArrayList<Selection>(sizeNum);
            for (int i = 0; i < sizeNum; i++) {
                mSelectionList.add(Selection.CREATOR.createFromParcel(in));
            }
        }
        mNlpResult = NlpResult.CREATOR.createFromParcel(in);
    }

    /**
     * Selection list and NLP result stay null.
     */
    public ParamsToUi(int cmdType, int dispalyType, int modelState, String displayContent,
        List<Contact> contactList) {
        mCmdType = cmdType;
        mDisplayType = dispalyType;
        mModelState = modelState;
        mDisplayContent = displayContent;
        mContactList = contactList;
    }

    /**
     * NLP result stays null.
     */
    public ParamsToUi(int cmdType, int dispalyType, int modelState, String displayContent,
        List<Contact> contactList, List<Selection> selectionList) {
        mCmdType = cmdType;
        mDisplayType = dispalyType;
        mModelState = modelState;
        mDisplayContent = displayContent;
        mContactList = contactList;
        mSelectionList = selectionList;
    }

    /**
     * Selection list stays null. The NLP result has no setter, so this constructor and the parcel
     * are the only ways to set it.
     */
    public ParamsToUi(int cmdType, int dispalyType, int modelState, String displayContent,
        List<Contact> contactList, NlpResult nlpResult) {
        mCmdType = cmdType;
        mDisplayType = dispalyType;
        mModelState = modelState;
        mDisplayContent = displayContent;
        mContactList = contactList;
        mNlpResult = nlpResult;
    }

    public int getCmdType() {
        return mCmdType;
    }

    public void setCmdType(int cmdType) {
        mCmdType = cmdType;
    }

    public int getDisplayType() {
        return mDisplayType;
    }

    public void setDisplayType(int displayType) {
        mDisplayType = displayType;
    }

    public int getModelState() {
        return mModelState;
    }

    public void setModelState(int modelState) {
        mModelState = modelState;
    }

    public String getDisplayContent() {
        return mDisplayContent;
    }

    public void setDisplayContent(String displayContent) {
        mDisplayContent = displayContent;
    }

    public List<Contact> getContactList() {
        return mContactList;
    }

    public void setContactList(List<Contact> contactList) {
        mContactList = contactList;
    }

    public List<Selection> getSelectionList() {
        return mSelectionList;
    }

    public void setSelectionList(List<Selection> selectionList) {
        mSelectionList = selectionList;
    }

    /**
     * @return the NLP result of dialog module.
     */
    public NlpResult getNlpResult() {
        return mNlpResult;
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mCmdType);
        dest.writeInt(mDisplayType);
        dest.writeInt(mModelState);
        dest.writeString(mDisplayContent);
        // A null list is written as count 0, the same as an empty one, so the reader cannot tell
        // them apart.
        if (null != mContactList) {
            dest.writeInt(mContactList.size());
            for (int i = 0; i < mContactList.size(); i++) {
                mContactList.get(i).writeToParcel(dest, 0);
            }
        } else {
            dest.writeInt(0);
        }
        if (null != mSelectionList) {
            dest.writeInt(mSelectionList.size());
            for (int i = 0; i < mSelectionList.size(); i++) {
                mSelectionList.get(i).writeToParcel(dest, 0);
            }
        } else {
            dest.writeInt(0);
        }
        if (null != mNlpResult) {
            mNlpResult.writeToParcel(dest, 0);
        } else {
            // No NLP result: a type tag that no result has, which NlpResult.CREATOR reads as null.
            dest.writeInt(-1);
        }
    }
}
