/*
 * Parcelable pair of a page index and an item index, so both ints can travel in an Intent or
 * Bundle. writeToParcel and the Parcel constructor must keep the same order, page index first and
 * item index second.
 */
package com.minovex.sandbox.ui.achievement.util;

import android.os.Parcel;
import android.os.Parcelable;

public class StartTarget implements Parcelable {
    public int pageIndex, itemIndex;

    public StartTarget(int pageIndex, int itemIndex) {
        this.pageIndex = pageIndex;
        this.itemIndex = itemIndex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pageIndex);
        dest.writeInt(itemIndex);
    }

    public static final Parcelable.Creator<StartTarget> CREATOR = new Parcelable.Creator<StartTarget>() {
        @Override
        public StartTarget createFromParcel(Parcel source) {
            return new StartTarget(source);
        }

        @Override
        public StartTarget[] newArray(int size) {
            return new StartTarget[size];
        }
    };

    /**
     * Reads in the order writeToParcel wrote, so swapping these two reads would swap page and item
     * on the receiving side.
     */
    protected StartTarget(Parcel in) {
        pageIndex = in.readInt();
        itemIndex = in.readInt();
    }
}
