package com.huawei.ziri.speech.nlp.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The weather information.
 */
public class WeatherResult extends NlpResult {
    public static final int TYPE_FUTURE = 5;
    public static final int TYPE_TODAY = 4;
    /**
     * Reads city, day of interest, raw text, tip and success flag, then an item count and that
     * many items. Returns null for a null parcel.
     */
    public static final Parcelable.Creator<WeatherResult> CREATOR =
            new Parcelable.Creator<WeatherResult>() {

                @Override
                public WeatherResult[]  newArray(int size) {
                    return new WeatherResult[size];
                }

                @Override
                public WeatherResult createFromParcel(Parcel source) {
                    WeatherResult mWeatherResult = null;
					if (source == null) {
						return mWeatherResult;
                    }
					mWeatherResult = new WeatherResult();
                    mWeatherResult.mCity = source.readString();
                    mWeatherResult.mInterestDay = source.readString();
                    mWeatherResult.setRawText(source.readString());
                    mWeatherResult.setTip(source.readString());
                    mWeatherResult.setSuccessful(source.readInt() == 0);
                    // A count of 0 or below leaves the item list empty.
                    int size = source.readInt();
                    if (size > 0) {
                        for (int i = 0; i < size; i++) {
                            // Items carry no type tag of their own; they are read back to back
                            // with ITEM_CREATOR.
                            mWeatherResult.mWeatherItems.add(WeatherItem.ITEM_CREATOR.createFromParcel(source));
                        }
                    }
					return mWeatherResult;
                }

            };

    private String mCity;
    private String mInterestDay;
    private ArrayList<WeatherItem> mWeatherItems = new ArrayList<WeatherItem>();

    /**
     * Get the city.
     *
     * @return The city.
     */
    public String getCity() {
        return mCity;
    }

    /**
     *Set the city.
     */
    public void setCity(String city) {
        this.mCity = city;
    }

    /**
     * Set the day is interest, like 3 days after.
     *
     * @param Day The day of interest.
     */
    public void setInterestDay(String Day) {
        this.mInterestDay = Day;
    }


    /**
     * Get the day is interest, like 3 days after.
     *
     * @return The day of interest.
     */
    public String getInterestDay() {
        return mInterestDay;
    }

    /**
     * Get the weather record.
     *
     * @return The weather record.
     */
    public ArrayList<WeatherItem> getWeatherItems() {
        // Returns the live list, so adding to it changes what writeToParcel sends.
        return mWeatherItems;
    }

    /**
     * To save the weather record.
     *
     * @param weatherItems The weather records.
     */
    public void setWeatherItems(ArrayList<WeatherItem> weatherItems) {
        // Keeps the caller's list itself rather than a copy.
        this.mWeatherItems = weatherItems;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Always writes TYPE_TODAY, the same value getType() returns. CREATOR does not read this
        // tag.
        dest.writeInt(TYPE_TODAY);
        dest.writeString(mCity);
        dest.writeString(mInterestDay);
        dest.writeString(getRawText());
        dest.writeString(getTip());
        if (isSuccessful()) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
        }
        // Writes the count first, then each item's own fields; an empty list writes just the 0
        // count. For example, 3 items give a 3 followed by three records of seven values each.
        int size = mWeatherItems.size();
        if (size > 0) {
            dest.writeInt(size);
            for (WeatherItem item : mWeatherItems) {
                item.writeToParcel(dest, flags);
            }
        } else {
            dest.writeInt(0);
        }
    }

    /**
     * The weather information.
     */
    public static class WeatherItem implements Parcelable {
        /**
         * This creator is named ITEM_CREATOR, not CREATOR, so readParcelable and similar calls
         * that look up CREATOR cannot rebuild a WeatherItem. The outer creator calls this one
         * directly.
         */
        public static final Parcelable.Creator<WeatherItem> ITEM_CREATOR =
                new Parcelable.Creator<WeatherItem>() {

                    @Override
                    public WeatherItem[] newArray(int size) {
                        return new WeatherItem[size];
                    }

                    @Override
                    public WeatherItem createFromParcel(Parcel source) {
                        WeatherItem mWeatherItem = null;
						if (source == null) {
							return mWeatherItem;
                        }
						mWeatherItem = new WeatherItem();
                        // Same order as WeatherItem.writeToParcel: three temperatures, icon id,
                        // date, description, then the interest flag.
                        mWeatherItem.mLowTemperature = source.readInt();
                        mWeatherItem.mHighTemperature = source.readInt();
                        mWeatherItem.mCurrentTemperature = source.readInt();
                        mWeatherItem.mWeatherIconId = source.readInt();
                        mWeatherItem.mDate = source.readString();
                        mWeatherItem.mDescription = source.readString();
                        // 0 means this is the day of interest.
                        mWeatherItem.isInterestDay = source.readInt() == 0;
						return mWeatherItem;
                    }

                };
        // Marks the current temperature as not set.
        private static final int ABSOLUTE_ZERO = -274;
        private int mLowTemperature;
        private int mHighTemperature;
        /**
         * Starts at the not-set marker, so isValidCurrentTemperature() is false until a value is
         * set or read from a parcel.
         */
        private int mCurrentTemperature = ABSOLUTE_ZERO;
        private String mDate;
        private String mDescription;
        private boolean isInterestDay;
        /**
         * Stays -1 until setWeatherIcon is called.
         */
        private int mWeatherIconId = -1;

        /**
         * Get Low Temperature.
         *
         * @return The Low Temperature.
         */
        public int getLowTemperature() {
            return mLowTemperature;
        }

        /**
         * Set low temperature.
         *
         * @param temperature The low temperature.
         */
        public void setLowTemperature(int temperature) {
            this.mLowTemperature = temperature;
        }

        /**
         * Get high temperature.
         *
         * @return High temperature.
         */
        public int getHighTemperature() {
            return mHighTemperature;
        }

        /**
         * Set high temperature.
         *
         * @param temperature The high temperature.
         */
        public void setHighTemperature(int temperature) {
            this.mHighTemperature = temperature;
        }

        /**
         * Get the current temperature.
         *
         * @return The current temperature.
         */
        public int getCurrentTemperature() {
            return this.mCurrentTemperature;
        }

        /**
         * Set the current temperature.
         *
         * @param temperature The current temperature.
         */
        public void setCurrentTemperature(int temperature) {
            this.mCurrentTemperature = temperature;
        }

        /**
         * Whether the current temperature is standard.
         *
         * @return True is standard and false do not standard.
         */
        public boolean isValidCurrentTemperature() {
            // The test is strictly greater, so the marker -274 itself is invalid and -273 is
            // already valid.
            return mCurrentTemperature > ABSOLUTE_ZERO;
        }

        /**
         * Get the date.
         *
         * @return The weather date.
         */
        public String getDate() {
            return mDate;
        }

        public void setDate(String date) {
            this.mDate = date;
        }

        /**
         * Get a description of the weather.
         *
         * @return The description of the weather.
         */
        public String getDescription() {
            return mDescription;
        }

        /**
         * Set the description of the weather.
         *
         * @param desc The description of the weather.
         */
        public void setDescription(String desc) {
            this.mDescription = desc;
        }

        /**
         * Set for interest day. like 3 days from now.
         *
         * @param interestDay Whether this is the day of interest.
         */
        public void setInterestDay(boolean interestDay) {
            this.isInterestDay = interestDay;
        }

        /**
         * Get image ID.
         *
         * @return The image ID.
         */
        public int getWeatherIconId() {
            return mWeatherIconId;
        }

        /**
         * Set the image ID.
         */
        public void setWeatherIcon(int iconId) {
            this.mWeatherIconId = iconId;
        }

        /**
         * Judgment is not interested days.
         *
         * @return Is the interest days.True is interest false is not interest.
         */
        public boolean isInterestDay() {
            return isInterestDay;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mLowTemperature);
            dest.writeInt(mHighTemperature);
            // The not-set marker -274 is sent as it is, so the receiving side still sees it as not
            // set.
            dest.writeInt(mCurrentTemperature);
            dest.writeInt(mWeatherIconId);
            dest.writeString(mDate);
            dest.writeString(mDescription);
            // 0 stands for true and 1 for false.
            if (isInterestDay) {
                dest.writeInt(0);
            } else {
                dest.writeInt(1);
            }
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("WeatherItem[").append("temp=").append(mCurrentTemperature).append(",")
                    .append("range=").append(mLowTemperature).append("~").append(mHighTemperature)
                    .append(",description=").append(mDescription).append(",date=").append(mDate).append(",interest=")
                    .append(isInterestDay).append("]");
            return builder.toString();
        }
    }

    /**
     * Always TYPE_TODAY. TYPE_FUTURE is never returned here.
     */
    @Override
    public int getType() {
        return TYPE_TODAY;
    }

    /**
     * Each item appears as [index:item] inside the detail field.
     */
    @Override
    public String toString() {
        StringBuilder mStringBuilder = new StringBuilder();
        for (int i = 0; i < mWeatherItems.size(); i++) {
            mStringBuilder.append("[").append(i).append(":")
                    .append(mWeatherItems.get(i).toString()).append("]");
        }
        StringBuilder builder = new StringBuilder();
        builder.append("Weather[").append("status").append(isSuccessful()).append(",city=").append(mCity)
                .append(",tip=").append(getTip()).append(",detail=").append(mStringBuilder.toString())
                .append(",rawtext=").append(getRawText()).append("]");
        return builder.toString();
    }

}
