/*
 * Base for the NLP result types. It holds the raw text, tip and success flag that results share,
 * defines an integer tag for each result kind, and provides the CREATOR that turns a parcel back
 * into the right subclass. A subclass's writeToParcel writes its tag first and then its own
 * fields. NlpResult.CREATOR reads that tag and hands the rest of the parcel to the subclass
 * CREATOR, which starts at the first field. A parcelled result must therefore be read through
 * NlpResult.CREATOR, or have its tag consumed first, for the field reads to line up.
 */
package com.huawei.ziri.speech.nlp.entity;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class NlpResult implements Parcelable {

    /**
     * Tags written as the first int of a parcelled result. Values 0 to 10 are consecutive, and
     * TYPE_TRANSCRIPTION sits apart at 99. The subclasses shown return from getType the same tag
     * they write.
     */
    public static final int                              TYPE_DIAL           = 0;
    public static final int                              TYPE_SMS            = 1;
    public static final int                              TYPE_STOCK          = 2;
    public static final int                              TYPE_WEBSITE        = 3;
    public static final int                              TYPE_WEATHER        = 4;
    public static final int                              TYPE_MAP            = 5;
    public static final int                              TYPE_SEARCH         = 6;
    public static final int                              TYPE_CONTACT        = 7;
    public static final int                              TYPE_DIALOG         = 8;
    public static final int                              TYPE_APP            = 9;
    public static final int                              TYPE_MUSIC          = 10;
    public static final int                              TYPE_TRANSCRIPTION  = 99;

    /**
     * Shared fields start as null, false and null. Subclasses set them through the final setters,
     * including while reading from a parcel.
     */
    private String                                       mRawText;
    private boolean                                      isSuccessful;
    private String                                       mTip;

    /**
     * Accessors are final, so every subclass shares one definition of these fields.
     */
    public final String getRawText() {

        return mRawText;
    }

    public final void setRawText(String rawText) {

        this.mRawText = rawText;
    }

    public final boolean isSuccessful() {

        return this.isSuccessful;
    }

    public final void setSuccessful(boolean isSuccessful) {

        this.isSuccessful = isSuccessful;
    }

    public final String getTip() {

        return mTip;
    }

    public final void setTip(String tip) {

        this.mTip = tip;
    }

    /**
     * Lets callers branch on the result kind without instanceof; the value matches the tag used in
     * the parcel.
     */
    public abstract int getType();

    public static final Parcelable.Creator<NlpResult> CREATOR = new Creator<NlpResult>() {

                                                                  @Override
                                                                  public NlpResult[] newArray(
                                                                          int size) {

                                                                      return new NlpResult[size];
                                                                  }

                                                                  @Override
                                                                  public NlpResult createFromParcel(
                                                                          Parcel source) {
                                                                      // Stays null for a null source or an unknown tag.
                                                                      NlpResult result = null;
                                                                      if (source != null) {
                                                                          // Reads exactly one int. For example, a parcel from
                                                                          // MapResult starts with 5, so this selects
                                                                          // MapResult.CREATOR, which then reads the operation
                                                                          // string next.
                                                                          switch (source.readInt()) {
                                                                              case TYPE_DIAL:
                                                                                  result = TelephoneResult.CREATOR.createFromParcel(source);
                                                                                  break;
                                                                              case TYPE_SMS:
                                                                                  result = MessageResult.CREATOR.createFromParcel(source);
                                                                                  break;
                                                                              case TYPE_STOCK:
                                                                                  result = StockResult.CREATOR.createFromParcel(source);
                                                                                  break;
                                                                              case TYPE_WEBSITE:
                                                                                  result = WebsiteResult.CREATOR.createFromParcel(source);
                                                                                  break;
                                                                              case TYPE_WEATHER:
                                                                                  result = WeatherResult.CREATOR.createFromParcel(source);
                                                                                  break;
                                                                              case TYPE_MAP:
                                                                                  result = MapResult.CREATOR.createFromParcel(source);
                                                                                  break;
                                                                              case TYPE_SEARCH:
                                                                                  result = SearchResult.CREATOR.createFromParcel(source);
                                                                                  break;
                                                                              case TYPE_CONTACT:
                                                                                  result = ContactsResult.CREATOR.createFromParcel(source);
                                                                                  break;
                                                                              case TYPE_DIALOG:
                                                                                  result = DialogResult.CREATOR.createFromParcel(source);
                                                                                  break;
                                                                              case TYPE_APP:
                                                                                  result = AppResult.CREATOR.createFromParcel(source);
                                                                                  break;
                                                                              case TYPE_MUSIC:
                                                                                  result = MusicResult.CREATOR.createFromParcel(source);
                                                                                  break;
                                                                              case TYPE_TRANSCRIPTION:
                                                                                  result = TranscriptionResult.CREATOR.createFromParcel(source);
                                                                                  break;
                                                                              // Unknown tag: null is returned with only the tag
                                                                              // consumed, and the rest of the parcel is left
                                                                              // unread.
                                                                              default:
                                                                                  break;
                                                                          }

                                                                      }
                                                                      return result;
                                                                  }
                                                              };

}
