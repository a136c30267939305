package com.huawei.ziri.speech.nlp.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stock information.
 */
public class StockResult extends NlpResult {
    /**
     * Rebuilds a stock result from a parcel. The leading type int that writeToParcel writes first
     * must already have been read. Returns null for a null parcel.
     */
    public static final Parcelable.Creator<StockResult> CREATOR =
            new Parcelable.Creator<StockResult>() {

                @Override
                public StockResult[] newArray(int size) {
                    return new StockResult[size];
                }

                @Override
                public StockResult createFromParcel(Parcel source) {
                    StockResult result = null;
					if (source == null) {
						return result;
                    }
					result = new StockResult();
                    // Fields are read in the exact order writeToParcel writes them after the type
                    // tag. Reordering either side shifts every later value.
                    result.mPrice = source.readDouble();
                    result.mClosingPrice = source.readDouble();
                    result.mTime = source.readLong();
                    result.mName = source.readString();
                    result.mCode = source.readString();
                    result.mDataUrl = source.readString();
                    result.mKLineChartUrl = source.readString();
                    result.setRawText(source.readString());
                    result.setTip(source.readString());
                    // All four flags here are stored inverted: 0 means true and 1 means false.
                    result.isKnown = (source.readInt() == 0);
                    result.isStockGrail = (source.readInt() == 0);
                    result.setSuccessful(source.readInt() == 0);
                    result.isImageAvai = (source.readInt() == 0);
                    // The image bytes are present only when the availability flag was 0. Reading
                    // them otherwise would consume data that belongs to whatever follows in the
                    // parcel.
                    if (result.isImageAvai) {
                        result.mImageByteArray = source.createByteArray();
                    }
					return result;
                }

            };

    private String mCode;
    private String mName;
    private String mDataUrl;
    private String mKLineChartUrl;
    private long mTime;
    private double mPrice;
    private double mClosingPrice;
    private byte[] mImageByteArray;
    private boolean isKnown;
    private boolean isStockGrail;
    private boolean isImageAvai;

    /**
     * Get the code.
     *
     * @return The code.
     */
    public String getCode() {
        return mCode;
    }

    /**
     * Set code
     *
     * @param code The code.
     */
    public void setCode(String code) {
        this.mCode = code;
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
     *
     * @param name The name.
     */
    public void setName(String name) {
        this.mName = name;
    }

    /**
     * Get the url to fetch data.
     *
     * @return The url to fetch data.
     */
    public String getDataUrl() {
        return mDataUrl;
    }

    public void setDataUrl(String url) {
        this.mDataUrl = url;
    }

    /**
     * Get whether the stock is known.
     *
     * @return Whether the stock is known,true for known.
     */
    public boolean isKnown() {
        return isKnown;
    }

    /**
     * Set stock known.
     *
     * @param bool True to known the stock; False to unknown it.
     */
    public void setKnown(boolean bool) {
        this.isKnown = bool;
    }

    /**
     * Get whether the result is the stock grail.
     *
     * @return Whether the result is the stock grail.
     */
    public boolean isStockGrail() {
        return isStockGrail;
    }

    /**
     * Set whether the result is the stock grail.
     *
     * @param bool True if the result is the stock grail.
     */
    public void setStockGrail(boolean bool) {
        this.isStockGrail = bool;
    }

    /**
     * The url of the stock chart.
     *
     * @param url The url of the K-line chart.
     */
    public void setKLineChartUrl(String url) {
        this.mKLineChartUrl = url;
    }

    public String getKLineChartUrl() {
        return mKLineChartUrl;
    }

    public void setTime(long time) {
        this.mTime = time;
    }

    public long getTime() {
        return mTime;
    }

    /**
     * Set the stock price.
     *
     * @param price The stock price.
     */
    public void setPrice(double price) {
        this.mPrice = price;
    }

    public double getPrice() {
        return mPrice;
    }

    public void setClosingPrice(double price) {
        this.mClosingPrice = price;
    }

    public double getClosingPrice() {
        return mClosingPrice;
    }

    /**
     * Set the byte array of image.
     *
     * @param imageByteArray The byte array of image.
     */
    public void setImageByteArray(byte[] imageByteArray) {
        this.mImageByteArray = imageByteArray;
    }

    /**
     * Get the byte array of image.
     *
     * @return The byte array of image.
     */
    public byte[] getImageByteArray() {
        return mImageByteArray;
    }

    /**
     * Set image available.
     *
     * @param bool True to available;False to unavailable.
     */
    public void setImageAvailable(boolean bool) {
        this.isImageAvai = bool;
    }

    /**
     * Get whether the image information is available.
     *
     * @return Whether the image information is available.
     */
    public boolean isImageAvailable() {
        return isImageAvai;
    }

    /**
     * Type code 2. writeToParcel writes the same value first, so the two must change together.
     */
    @Override
    public int getType() {
        return NlpResult.TYPE_STOCK;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This type tag equals getType(). CREATOR does not read it, so whoever reads the parcel
        // must take it off first.
        dest.writeInt(NlpResult.TYPE_STOCK);
        dest.writeDouble(mPrice);
        dest.writeDouble(mClosingPrice);
        dest.writeLong(mTime);
        dest.writeString(mName);
        dest.writeString(mCode);
        dest.writeString(mDataUrl);
        dest.writeString(mKLineChartUrl);
        dest.writeString(getRawText());
        dest.writeString(getTip());
        // Each flag is written as 0 for true and 1 for false, to match the reader's == 0 tests.
        if (isKnown) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
        }
        if (isStockGrail) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
        }
        if (isSuccessful()) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
        }
        // The image array follows only the 0 flag. If the flag is set but the array is null,
        // writeByteArray writes a -1 length and the reader gets null back.
        if (isImageAvai) {
            dest.writeInt(0);
            dest.writeByteArray(mImageByteArray);
        } else {
            dest.writeInt(1);
        }
    }

    /**
     * Prices, time and image bytes are left out of the text.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Stock[").append("status=").append(isSuccessful()).append(",name=").append(mName).append
                (",code=").append(mCode)
                .append(",url=").append(mDataUrl).append(",kline=").append(mKLineChartUrl).append(",isKnown=")
                .append(isKnown)
                .append(",isGrail=").append(isStockGrail).append(",tip=").append(getTip()).append(",rawtext=")
                .append(getRawText())
                .append("]");
        return builder.toString();
    }
}
