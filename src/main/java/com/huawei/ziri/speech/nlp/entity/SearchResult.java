/*
 * Search-type NLP result: a name, a URL and a search engine beside the shared raw text, tip and
 * success flag. It is written to a parcel after the TYPE_SEARCH tag, so NlpResult.CREATOR can
 * dispatch on it, and rebuilt by CREATOR from the fields that follow.
 */
package com.huawei.ziri.speech.nlp.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchResult extends NlpResult {

    /**
     * All three start null and are filled through the setters or by createFromParcel.
     */
    private String                                 mName;
    private String                                 mUrl;
    private String                                 mSearchEngine;

    public static final Parcelable.Creator<SearchResult> CREATOR = new Creator<SearchResult>() {

                                                                      @Override
                                                                      public SearchResult[] newArray(
                                                                              int size) {

                                                                          return new SearchResult[size];
                                                                      }

                                                                      @Override
                                                                      public SearchResult createFromParcel(
                                                                              Parcel source) {
                                                                          // A null parcel gives null, not an empty result.
                                                                          if (source == null) {
                                                                              return null;
                                                                          }

                                                                          SearchResult result = new SearchResult();
                                                                          // Read order is name, URL, engine, raw text, tip,
                                                                          // flag, matching writeToParcel after its tag.
                                                                          // Reading a single field out of place would shift
                                                                          // every later one, for example putting the URL into
                                                                          // mName.
                                                                          result.mName = source.readString();
                                                                          result.mUrl = source.readString();
                                                                          result.mSearchEngine = source.readString();
                                                                          result.setRawText(source.readString());
                                                                          result.setTip(source.readString());
                                                                          // 0 on the wire means success, and any other int
                                                                          // means failure.
                                                                          result.setSuccessful(source.readInt() == 0);
                                                                          return result;

                                                                      }
                                                                  };

    /**
     * Overrides NlpResult.getType without the annotation and returns the tag that writeToParcel
     * writes.
     */
    public int getType() {

        return NlpResult.TYPE_SEARCH;
    }

    public String getName() {

        return mName;
    }

    public void setName(String name) {

        this.mName = name;
    }

    public String getUrl() {

        return mUrl;
    }

    public void setUrl(String url) {

        this.mUrl = url;
    }

    public String getSearchEngine() {

        return mSearchEngine;
    }

    public void setSearchEngine(String searchEngine) {

        this.mSearchEngine = searchEngine;
    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The tag goes first so NlpResult.CREATOR can pick SearchResult.CREATOR, which begins
        // reading at mName.
        dest.writeInt(NlpResult.TYPE_SEARCH);
        dest.writeString(mName);
        dest.writeString(mUrl);
        dest.writeString(mSearchEngine);
        dest.writeString(getRawText());
        dest.writeString(getTip());
        // Inverted flag: success is written as 0 and failure as 1.
        if (isSuccessful()) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
        }

    }
    @Override
    public String toString() {
        // Null fields print as the text null through string concatenation, so this does not throw
        // on them.
        return "Search[status=" + isSuccessful() + ",name=" + mName + ",search=" + mSearchEngine
                + ",url=" + mUrl + ",tip=" + getTip() + ",rawtext=" + getRawText() + "]";

    }

}
