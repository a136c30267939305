/*
 * Holds a website result: a site name, its url and a known flag, next to the shared raw text, tip
 * and success flag, and moves them across a Parcel. writeToParcel writes a TYPE_WEBSITE tag, then
 * name, url, raw text, tip, success and known. CREATOR reads from the name onward, so the tag must
 * already have been read off. Both flags are coded with 0 for true and 1 for false.
 */
package com.huawei.ziri.speech.nlp.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Website result
 */
public class WebsiteResult extends NlpResult {
    public static final Parcelable.Creator<WebsiteResult> CREATOR =
            new Parcelable.Creator<WebsiteResult>() {

                @Override
                public WebsiteResult[] newArray(int size) {
                    return new WebsiteResult[size];
                }

                @Override
                public WebsiteResult createFromParcel(Parcel source) {
                    WebsiteResult result = null;
					// A null parcel yields null rather than an empty result.
					if (source == null) {
						return result;
                    }
					result = new WebsiteResult();
                    result.mName = source.readString();
                    result.mUrl = source.readString();
                    result.setRawText(source.readString());
                    result.setTip(source.readString());
                    result.setSuccessful(source.readInt() == 0);
                    result.isKnown = source.readByte() == 0;
					return result;
                }

            };

    private String mName;
    private String mUrl;
    /**
     * Stays false until it is set or read from a parcel.
     */
    private boolean isKnown;

    /**
     * Get url.
     *
     * @return The url.
     */
    public String getUrl() {
        return mUrl;
    }

    /**
     * Set url.
     */
    public void setUrl(String url) {
        // Stored as given with no check; a null url is kept and later written as a null string.
        this.mUrl = url;
    }

    /**
     * Get the name.
     *
     * @return The name.
     */
    public String getName() {
        return mName;
    }

    /**
     * Set the name.
     */
    public void setName(String name) {
        this.mName = name;
    }

    /**
     * Get whether the site is known.
     *
     * @return Website is known.true for known.
     */
    public boolean isKnown() {
        return isKnown;
    }

    /**
     * Set the website is known.
     *
     * @param known Whether the website is known.
     */
    public void setKnown(boolean known) {
        this.isKnown = known;
    }

    @Override
    public int getType() {
        return NlpResult.TYPE_WEBSITE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(NlpResult.TYPE_WEBSITE);
        dest.writeString(mName);
        dest.writeString(mUrl);
        dest.writeString(getRawText());
        dest.writeString(getTip());
        // The order of these writes is the order CREATOR reads them in; adding or moving a field
        // means changing both together.
        if (isSuccessful()) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
        }
        if (isKnown) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Lists the booleans as true or false rather than as their 0 and 1 parcel codes.
        builder.append("Website[").append("status=").append(isSuccessful()).append(",").append("name=")
                .append(mName).append(",url=").append(mUrl).append(",isKnown=").append(isKnown).append
                (",tip=").append(getTip())
                .append(",rawtext=").append(getRawText()).append("]");
        return builder.toString();
    }

}
