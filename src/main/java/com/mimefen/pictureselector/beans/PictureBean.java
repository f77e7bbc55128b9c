/*
 * Carries one media item's path, name, type and checked flag between screens through a Parcel.
 * writeToParcel writes the three strings and then the flag in a fixed order, and the Parcel
 * constructor reads them back in that same order, so the two must change together. equals and
 * hashCode use only imagePath. That lets contains, indexOf and remove on lists find a copy that
 * came through a Parcel.
 */
package com.mimefen.pictureselector.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture or video of the media store. mimeType "Y" marks a video; checked marks the picture
 * the preview strip shows as current. Two beans are equal when their paths are.
 */
public class PictureBean implements Parcelable {

    public String imagePath;
    public String imageName;
    public String mimeType;
    /**
     * Not part of equals, so flipping it keeps the bean findable in lists.
     */
    public boolean checked;

    public PictureBean(String imagePath, String imageName, String mimeType) {
        this.imagePath = imagePath;
        this.imageName = imageName;
        this.mimeType = mimeType;
    }

    protected PictureBean(Parcel in) {
        imagePath = in.readString();
        imageName = in.readString();
        mimeType = in.readString();
        // Read as a byte because writeToParcel stores checked as 1 or 0.
        checked = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imagePath);
        dest.writeString(imageName);
        dest.writeString(mimeType);
        dest.writeByte((byte) (checked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PictureBean> CREATOR = new Creator<PictureBean>() {
        @Override
        public PictureBean createFromParcel(Parcel in) {
            return new PictureBean(in);
        }

        @Override
        public PictureBean[] newArray(int size) {
            return new PictureBean[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PictureBean)) return false;
        String path = ((PictureBean) o).imagePath;
        // Null-safe: two beans that both have a null path count as equal.
        return imagePath == null ? path == null : imagePath.equals(path);
    }

    @Override
    public int hashCode() {
        // Matches equals: the same path gives the same hash, and a null path hashes to 0.
        return imagePath == null ? 0 : imagePath.hashCode();
    }
}
