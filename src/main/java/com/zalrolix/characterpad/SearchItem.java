package com.zalrolix.characterpad;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

/**
 * A character and its name, carried in a Parcel as two CharSequences.
 */
public class SearchItem implements Parcelable {

    /**
     * Search item constructor.
     * @param character The var character.
     * @param name The var name.
     */
    public SearchItem(CharSequence character, CharSequence name) {
        this.character = character;
        this.name = name;
    }

    /**
     * Search item constructor.
     * @param in the parcel.
     */
    private SearchItem(Parcel in) {
        // The read order has to match writeToParcel, character then name, or the two fields swap.
        character = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        name = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        // Character is written before name; the Parcel constructor reads them in that order.
        TextUtils.writeToParcel(this.character, parcel, flags);
        TextUtils.writeToParcel(this.name, parcel, flags);
    }

    /**
     * Gets the search item var character.
     * @return The var character.
     */
    public CharSequence getCharacter() {
        return character;
    }

    /**
     * Gets the search item var name.
     * @return The var name.
     */
    public CharSequence getName() {
        return name;
    }

    /**
     * Creator object.
     */
    public static final Parcelable.Creator<SearchItem> CREATOR
            = new Parcelable.Creator<SearchItem>() {
        public SearchItem createFromParcel(Parcel in) {
            return new SearchItem(in);
        }

        public SearchItem[] newArray(int size) {
            return new SearchItem[size];
        }
    };

    private CharSequence character;
    private CharSequence name;
}
