/*
 * Holds a name with an optional description and can be written to a Parcel or serialized. The
 * CREATOR rebuilds an entry through the private Parcel constructor, which reads the two strings in
 * the order writeToParcel writes them. Equality and hashing use the name only, while toString
 * returns the description.
 */
package com.ixvono.pixelADI;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ListEntry implements Parcelable, Serializable {
    /**
     * The Creator is raw, so its methods return Object and Object[]; the typed helper methods
     * below do the actual work.
     */
    public static final Parcelable.Creator<ListEntry> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public Object[] newArray(int size) {
            return newTypedArray(size);
        }

        public ListEntry readFromParcel(Parcel in) {
            return new ListEntry(in);
        }

        public ListEntry[] newTypedArray(int size) {
            return new ListEntry[size];
        }
    };
    private String name;
    /**
     * Defaults to an empty string, so an entry built from a name alone has a non-null description.
     */
    private String description = "";

    /**
     * Must read name and then description, the same order writeToParcel uses, or the two values
     * are swapped.
     */
    private ListEntry(Parcel in) {
        name = in.readString();
        description = in.readString();
    }

    public ListEntry(String name) {
        this.name = name;
    }

    public ListEntry(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Expects a ListEntry argument; entries with equal names are equal even when their
        // descriptions differ, which matches hashCode.
        return ((ListEntry) o).getName().equals(getName());
    }

    @Override
    public int hashCode() {
        return getName().hashCode();
    }

    @Override
    public String toString() {
        // Returns the description, which is empty for entries built from a name alone.
        return getDescription();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(description);
    }
}
