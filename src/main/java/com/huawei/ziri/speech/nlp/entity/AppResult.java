/*
 * Holds an app-request NLP result (names, search URL, operation) on top of the fields NlpResult
 * shares. writeToParcel puts the TYPE_APP tag before the fields, and CREATOR.createFromParcel
 * expects that tag to be consumed already, as NlpResult.CREATOR does before delegating here.
 */
package com.huawei.ziri.speech.nlp.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * NLP result for app requests. The parceled form carries the type tag, the name list, the search
 * URL, the operation, raw text, tip and success flag.
 */
public class AppResult extends NlpResult {

    /**
     * Starts as an empty list, but setNames and createFromParcel replace the reference. A null
     * list written to the parcel reads back as null.
     */
    private ArrayList<String> mNames = new ArrayList<String>();
    private String            mSearchUrl;
    private String            mOperation;

    public void setNames(ArrayList<String> name) {
        mNames = name;
    }

    public ArrayList<String> getNames() {
        return mNames;
    }

    public void setSearchUrl(String searchUrl) {
        mSearchUrl = searchUrl;
    }

    public String getSearchUrl() {
        return mSearchUrl;
    }

    public void setOperation(String operation) {
        mOperation = operation;
    }

    public String getOperation() {
        return mOperation;
    }

    /**
     * Own string fields start empty rather than null, while the raw text and tip inherited from
     * NlpResult still start null.
     */
    public AppResult() {
        this.mSearchUrl = "";
        this.mOperation = "";
    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(NlpResult.TYPE_APP);
        dest.writeStringList(mNames);
        dest.writeString(mSearchUrl);
        dest.writeString(mOperation);
        dest.writeString(getRawText());
        dest.writeString(getTip());
        // Success is stored inverted: 0 for success and 1 for failure, and createFromParcel maps 0
        // back to true.
        if (isSuccessful()) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
        }
    }

    public static final Parcelable.Creator<AppResult> CREATOR = new Creator<AppResult>() {

        @Override
        public AppResult[] newArray(int size) {

            return new AppResult[size];
        }

        @Override
        public AppResult createFromParcel(Parcel source) {
            if (source == null) {
                return null;
            }
            AppResult result = new AppResult();
            // Reading starts at the name list because the caller already read the type tag. For
            // example, for a parcel holding 9, a list, a URL, an operation and so on, this method
            // is entered just after the 9.
            result.mNames = source.createStringArrayList();
            result.mSearchUrl = source.readString();
            result.mOperation = source.readString();
            result.setRawText(source.readString());
            result.setTip(source.readString());
            result.setSuccessful(source.readInt() == 0);

            return result;
        }
    };

    @Override
    public int getType() {

        return NlpResult.TYPE_APP;
    }
}
