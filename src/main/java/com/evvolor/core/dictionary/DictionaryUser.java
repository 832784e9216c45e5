/*
 * Holds three string-to-string maps, exposed by Gson field names and by getters, and carries them
 * across Android parcels. The constructor starts all three as empty maps. writeToParcel writes the
 * maps in a fixed order, and the Parcel constructor reads them back in that same order through
 * CREATOR.
 */
package com.evvolor.core.dictionary;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

@Deprecated
public class DictionaryUser implements Parcelable {

    @SerializedName("hashDicEnglish")
    private HashMap<String, String> hashDicEnglish;

    @SerializedName("hashDicHebrewFrmale")
    private HashMap<String, String> hashDicHebrewFrmale;

    @SerializedName("hashDicMale")
    private HashMap<String, String> hashDicMale;

    public DictionaryUser(){
        this.hashDicEnglish = new HashMap<>();
        this.hashDicHebrewFrmale = new HashMap<>();
        this.hashDicMale = new HashMap<>();
    }

    /**
     * The getters return the live maps and not copies, so callers' edits change this object.
     */
    public HashMap<String, String> getHashDicEnglish() {
        return hashDicEnglish;
    }

    public HashMap<String, String> getHashDicHebrewFrmale() {
        return hashDicHebrewFrmale;
    }

    public HashMap<String, String> getHashDicMale() {
        return hashDicMale;
    }

    /**
     * Reads the three maps in the exact order writeToParcel writes them. Swapping either sequence
     * would put a map into the wrong field.
     */
    protected DictionaryUser(Parcel in) {
        hashDicEnglish = (HashMap<String, String>) in.readValue(HashMap.class.getClassLoader());
        hashDicHebrewFrmale = (HashMap<String, String>) in.readValue(HashMap.class.getClassLoader());
        hashDicMale = (HashMap<String, String>) in.readValue(HashMap.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(hashDicEnglish);
        dest.writeValue(hashDicHebrewFrmale);
        dest.writeValue(hashDicMale);
    }


    public static final Parcelable.Creator<DictionaryUser> CREATOR = new Parcelable.Creator<DictionaryUser>() {
        @Override
        public DictionaryUser createFromParcel(Parcel in) {
            return new DictionaryUser(in);
        }

        @Override
        public DictionaryUser[] newArray(int size) {
            return new DictionaryUser[size];
        }
    };
}
