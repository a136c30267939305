/*
 * Holds a plain transcription result with only the shared raw text, tip and success flag, and
 * parcels them in that order after a TYPE_TRANSCRIPTION tag. CREATOR starts reading at the raw
 * text, so the leading tag must be read off before it is called.
 */
package com.huawei.ziri.speech.nlp.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The transcription information.
 */
public class TranscriptionResult extends NlpResult {
    public static final Parcelable.Creator<TranscriptionResult> CREATOR =
            new Parcelable.Creator<TranscriptionResult>() {

                @Override
                public TranscriptionResult[] newArray(int size) {
                    return new TranscriptionResult[size];
                }

                @Override
                public TranscriptionResult createFromParcel(Parcel source) {
                    TranscriptionResult result = null;
					if (source == null) {
						return result;
                    }
					result = new TranscriptionResult();
                    result.setRawText(source.readString());
                    result.setTip(source.readString());
                    // A stored 0 means success and 1 means failure, the inverse of the usual
                    // boolean mapping.
                    result.setSuccessful(source.readInt() == 0);
					return result;
                }

            };

    @Override
    public int getType() {
        return NlpResult.TYPE_TRANSCRIPTION;
    }

    @Override
    public String toString() {
        // Shows only the raw text; the tip and success flag are left out.
        return "TranscriptionResult[raw=" + getRawText() + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(NlpResult.TYPE_TRANSCRIPTION);
        dest.writeString(getRawText());
        dest.writeString(getTip());
        if (isSuccessful()) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
        }
    }
}
