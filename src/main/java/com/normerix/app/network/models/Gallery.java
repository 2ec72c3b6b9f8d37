/*
 * Gallery item that Gson binds from JSON and that is also Parcelable, so Android components can
 * pass it in intents or bundles. The Parcel constructor reads the four strings in the same order
 * that writeToParcel writes them. CREATOR is the static hook Android uses to rebuild instances.
 */
package com.normerix.app.network.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Gallery implements Parcelable {

    @SerializedName("_id")
    public String id;
    public String name;
    public String path;

    @SerializedName("school_uuid")
    public String schoolUuid;

    public Gallery() {
    }

    public Gallery(String id, String name, String path, String schoolUuid) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.schoolUuid = schoolUuid;
    }

    /**
     * Reads id, name, path and schoolUuid in exactly the write order. A new field must go at the
     * same position in both this constructor and writeToParcel.
     */
    protected Gallery(Parcel in) {
        id = in.readString();
        name = in.readString();
        path = in.readString();
        schoolUuid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(schoolUuid);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    public static final Creator<Gallery> CREATOR = new Creator<Gallery>() {
        @Override
        public Gallery createFromParcel(Parcel in) {
            return new Gallery(in);
        }

        @Override
        public Gallery[] newArray(int size) {
            return new Gallery[size];
        }
    };
}
