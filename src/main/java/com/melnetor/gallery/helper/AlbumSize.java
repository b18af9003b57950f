/*
 * Width and height pair that can be sent through a Parcel. writeToParcel writes width then height,
 * and the Parcel constructor must read them back in that same order.
 */
package com.melnetor.gallery.helper;

import android.os.Parcel;
import android.os.Parcelable;

public class AlbumSize implements Parcelable {
    public static final Creator<AlbumSize> CREATOR = new Creator<AlbumSize>() {
        @Override
        public AlbumSize createFromParcel(Parcel in) {
            return new AlbumSize(in);
        }

        @Override
        public AlbumSize[] newArray(int size) {
            return new AlbumSize[size];
        }
    };
    private int width;
    private int height;
    public AlbumSize(int width, int height){
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
    }

    /**
     * Leaves width and height at 0.
     */
    public AlbumSize(){

    }

    protected AlbumSize(Parcel in) {
        width = in.readInt();
        height = in.readInt();
    }
}
