/*
 * Carries one image's metadata between Android components by writing its fields into a Parcel and
 * rebuilding them through CREATOR and the Parcel constructor. Tags travel as a String array, and
 * the like flag travels as a single byte.
 */
package com.evvirex.wallpapers.smartgallery.qhd.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageEntity implements Parcelable {
    public String id, name, simpleUrl, medUrl, fullUrl, author, catId;
    public String[] tags;
    public boolean isLiked;
    public int likeCount;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order that the Parcel constructor reads back in exactly
        // the same order. Adding or reordering a field here needs the same change there, or values
        // shift into the wrong fields.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.simpleUrl);
        dest.writeString(this.medUrl);
        dest.writeString(this.fullUrl);
        dest.writeString(this.author);
        dest.writeString(this.catId);
        dest.writeByte(this.isLiked ? (byte) 1 : (byte) 0);
        dest.writeInt(this.likeCount);
        dest.writeStringArray(this.tags);
    }

    public ImageEntity() {
    }

    public ImageEntity(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.simpleUrl = in.readString();
        this.medUrl = in.readString();
        this.fullUrl = in.readString();
        this.author = in.readString();
        this.catId = in.readString();
        // Only a byte of 1 restores true, matching the 1/0 that writeToParcel writes.
        this.isLiked = in.readByte() == 1;
        this.likeCount = in.readInt();
        this.tags = in.createStringArray();
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public ImageEntity createFromParcel(Parcel source) {
            return new ImageEntity(source);
        }

        @Override
        public ImageEntity[] newArray(int size) {
            return new ImageEntity[size];
        }
    };
}
