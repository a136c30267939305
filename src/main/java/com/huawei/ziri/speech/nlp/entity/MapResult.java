/*
 * Map-type NLP result: an operation string, a URL and a list of point strings. It is written to a
 * parcel after the TYPE_MAP tag together with the shared raw text, tip and success flag, and
 * CREATOR rebuilds it starting just after that tag.
 */
package com.huawei.ziri.speech.nlp.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MapResult extends NlpResult {

    /**
     * Named operation values. setOperation and createFromParcel store any string without checking
     * it against these.
     */
    public static final String                  OPERATION_TYPE_LOCATE = "locate";
    public static final String                  OPERATION_TYPE_ROUTE  = "route";

    private String                              mUrl;
    /**
     * Empty list by default. setPoints and createFromParcel replace the reference, and a null list
     * written to a parcel reads back as null.
     */
    private ArrayList<String>                   mPoints               = new ArrayList<String>();
    private String                              mOperation;

    public static final Parcelable.Creator<MapResult> CREATOR               = new Creator<MapResult>() {

                                                                                @Override
                                                                                public MapResult[] newArray(
                                                                                        int size) {

                                                                                    return new MapResult[size];
                                                                                }

                                                                                @Override
                                                                                public MapResult createFromParcel(
                                                                                        Parcel source) {
                                                                                    // A null parcel gives null, not an empty result.
                                                                                    if (source == null) {
                                                                                        return null;
                                                                                    }
                                                                                    MapResult mapsResult = new MapResult();
                                                                                    // Operation and URL come first, before the shared
                                                                                    // fields, and the points list comes last, mirroring
                                                                                    // writeToParcel. Moving any read shifts every field
                                                                                    // after it.
                                                                                    mapsResult.mOperation = source.readString();
                                                                                    mapsResult.mUrl = source.readString();
                                                                                    mapsResult.setRawText(source.readString());
                                                                                    mapsResult.setTip(source.readString());
                                                                                    // 0 on the wire means success, and any other int
                                                                                    // means failure.
                                                                                    mapsResult.setSuccessful((source.readInt() == 0));
                                                                                    mapsResult.mPoints = source.createStringArrayList();
                                                                                    return mapsResult;
                                                                                }
                                                                            };

    @Override
    public int getType() {

        return NlpResult.TYPE_MAP;
    }

    public String getUrl() {

        return mUrl;
    }

    public void setUrl(String url) {

        this.mUrl = url;
    }

    public ArrayList<String> getPoints() {

        return mPoints;
    }

    public void setPoints(ArrayList<String> points) {

        // Stores the caller's list itself, so getPoints returns that same object.
        this.mPoints = points;
    }

    /**
     * @return operation
     */
    public String getOperation() {

        return mOperation;
    }

    /**
     * @param operation
     */
    public void setOperation(String operation) {

        this.mOperation = operation;
    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Layout: tag, operation, URL, raw text, tip, flag, points. NlpResult.CREATOR switches on
        // the tag, and this class's CREATOR starts reading after it.
        dest.writeInt(NlpResult.TYPE_MAP);
        dest.writeString(mOperation);
        dest.writeString(mUrl);
        dest.writeString(getRawText());
        dest.writeString(getTip());
        // Inverted flag: success is written as 0 and failure as 1.
        if (isSuccessful()) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
        }
        dest.writeStringList(mPoints);

    }

    @Override
    public String toString() {

        // Builds a one-line debug form from status, points, operation, URL, tip and raw text.
        // mPoints is dereferenced directly, so it must be non-null when this runs.
        return "Map[status=" + isSuccessful() + "points=" + mPoints.toString() + ",operation="
                + mOperation + ", url=" + mUrl + ",tip=" + getTip() + ", rawText=" + getRawText()
                + "]";
    }
}
