/*
 * Keeps bitmaps in memory as PNG-encoded byte arrays keyed by string, and can be sent in a Parcel
 * or serialized as a whole. putBitmap encodes the image, and getBitmap decodes a new Bitmap on
 * each call. The Parcel form writes and reads the whole map as one value.
 */
package com.ixvono.pixelADI.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.HashMap;

public class IconCache implements Parcelable, Serializable {
    public static final Parcelable.Creator<IconCache> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        @Override
        public Object[] newArray(int size) {
            return newArrayOf(size);
        }

        public IconCache fromParcel(Parcel in) {
            return new IconCache(in);
        }

        public IconCache[] newArrayOf(int size) {
            return new IconCache[size];
        }


    };
    private HashMap<String, byte[]> bitmaps = new HashMap<>();

    IconCache() {
    }

    protected IconCache(Parcel in) {
        // Reads back the map that writeToParcel wrote; the unchecked cast assumes the value is
        // that HashMap.
        this.bitmaps = (HashMap<String, byte[]>) in.readValue(HashMap.class.getClassLoader());
    }

    public Bitmap getBitmap(String key) {
        byte[] bytes = bitmaps.get(key);
        // A missing key gives null bytes and a NullPointerException on length, so check hasBitmap
        // first.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public void putBitmap(String key, Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] bytes = stream.toByteArray();
        bitmaps.put(key, bytes);
    }

    public boolean hasBitmap(String key) {
        return bitmaps.containsKey(key);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.bitmaps);
    }
}
