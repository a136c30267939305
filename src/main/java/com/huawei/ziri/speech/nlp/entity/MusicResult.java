/*
 * Music-type NLP result: a singer, a song list, a music list, an operation and a music resource
 * beside the shared fields, written to a parcel after the TYPE_MUSIC tag. Strings start empty and
 * lists start empty, but the setters and createFromParcel replace them, so null values can still
 * appear.
 */
package com.huawei.ziri.speech.nlp.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MusicResult extends NlpResult {
    private String                                mSinger         = "";
    private ArrayList<String>                     mSong           = new ArrayList<String>();
    private String                                mOperation      = "";
    private String                                mMusicResource  = "";
    /**
     * Second list, reachable only through setmMusicList and getmMusicList. In the parcel it comes
     * right after the song list.
     */
    private List<String>                          mMusicList=new ArrayList<String>();

    public void setSinger(String singer) {
        this.mSinger = singer;
    }

    public String getSinger() {
        return mSinger;
    }

    public void setSong(ArrayList<String> song) {
        this.mSong = song;
    }

    public ArrayList<String> getSong() {
        return mSong;
    }

    public void setOperation(String operation) {
        this.mOperation = operation;
    }

    public String getOperation() {
        return mOperation;
    }

    public void setMusicResource(String musicResource) {
        this.mMusicResource = musicResource;
    }

    public String getMusicResource() {
        return mMusicResource;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Wire layout: type tag, singer, song list, music list, operation, music resource, raw
        // text, tip, success flag. createFromParcel reads the same order after the tag.
        dest.writeInt(NlpResult.TYPE_MUSIC);
        dest.writeString(mSinger);
        // Two string lists in a row: swapping these writes without swapping the reads in
        // createFromParcel would silently exchange songs and the music list.
        dest.writeStringList(mSong);
        dest.writeStringList(mMusicList); 
        dest.writeString(mOperation);
        dest.writeString(mMusicResource);
        dest.writeString(getRawText());
        dest.writeString(getTip());
        if (isSuccessful()) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
        }
    }

    public static final Parcelable.Creator<MusicResult> CREATOR = new Creator<MusicResult>() {

        @Override
        public MusicResult createFromParcel(Parcel source) {
            // A null parcel gives null, not an empty result.
            if (source == null) {
                return null;
            }

            MusicResult result = new MusicResult();
            result.setSinger(source.readString());
            // Lists are assigned directly, bypassing setters, while the strings go through setters
            // that only store the value.
            result.mSong = source.createStringArrayList();
            result.mMusicList=source.createStringArrayList();
            result.setOperation(source.readString());
            result.setMusicResource(source.readString());
            result.setRawText(source.readString());
            result.setTip(source.readString());
            // 0 on the wire means success, and any other int means failure.
            result.setSuccessful(source.readInt() == 0);
            return result;
        }

        @Override
        public MusicResult[] newArray(int size) {
            return new MusicResult[size];
        }
    };

    @Override
    public int getType() {
        return NlpResult.TYPE_MUSIC;
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes show through
     * getmMusicList.
     */
    public void setmMusicList(List<String> musicList) {
        this.mMusicList = musicList;
    }

    public List<String> getmMusicList() {
        return mMusicList;
    }
}
