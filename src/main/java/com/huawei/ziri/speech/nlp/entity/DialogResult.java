/*
 * Dialog-type NLP result holding a question, an answer, a topic and an audio URL besides the
 * shared fields, written to a parcel after the TYPE_DIALOG tag. All four of its own fields start
 * null and are set only through setters or createFromParcel.
 */
package com.huawei.ziri.speech.nlp.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class DialogResult extends NlpResult {

    private String         mQuestion;
    private String         mAnwser;
    private String         mTopic;
    private String         mAudioUrl;

    public static final Parcelable.Creator<DialogResult> CREATOR = new Creator<DialogResult>() {

        @Override
        public DialogResult[] newArray(int size) {

            return new DialogResult[size];
        }

        @Override
        public DialogResult createFromParcel(Parcel source) {
            if (source == null) {
                return null;
            }
            // Reads run raw text, question, answer, topic, audio URL, tip, flag. The type tag is
            // not read here because NlpResult.CREATOR has already consumed it.
            DialogResult dialogResult = new DialogResult();
            dialogResult.setRawText(source.readString());
            dialogResult.setQuestion(source.readString());
            dialogResult.setAnswer(source.readString());
            dialogResult.setTopic(source.readString());
            dialogResult.setAudioUrl(source.readString());
            dialogResult.setTip(source.readString());
            // 0 on the wire means success, and any other int means failure.
            dialogResult.setSuccessful((source.readInt() == 0));

            return dialogResult;
        }
    };

    public String getTopic() {

        return mTopic;
    }

    public void setTopic(String topic) {

        this.mTopic = topic;
    }

    public String getAudioUrl() {

        return mAudioUrl;
    }

    public void setAudioUrl(String audioUrl) {

        this.mAudioUrl = audioUrl;
    }

    public String getQuestion() {
        return mQuestion;
    }

    public void setQuestion(String question) {
        this.mQuestion = question;
    }

    @Override
    public int getType() {

        return NlpResult.TYPE_DIALOG;
    }

    public String getAnswer() {

        return mAnwser;
    }

    public void setAnswer(String anwser) {

        this.mAnwser = anwser;
    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Layout: tag, raw text, question, answer, topic, audio URL, tip, flag. createFromParcel
        // reads the same order after the tag, so any reordering must be made in both places or
        // every later field shifts.
        dest.writeInt(NlpResult.TYPE_DIALOG);
        dest.writeString(getRawText());
        dest.writeString(mQuestion);
        dest.writeString(mAnwser);
        dest.writeString(mTopic);
        dest.writeString(mAudioUrl);
        dest.writeString(getTip());
        // Inverted flag: success is written as 0 and failure as 1.
        if (isSuccessful()) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
        }
    }

}
