/*
 * Schedule entry that Gson binds from JSON and that is Parcelable, so Android components can pass
 * it along. Only the seven string fields travel through the parcel, read and written in the same
 * order. createdDate and creationDateofTypeDate are not written, so they are null on an unparceled
 * copy. equals compares names ignoring case, and toString returns the name, so anything that
 * renders a Schedule through toString shows only its name.
 */
package com.normerix.app.network.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Schedule implements Parcelable {

    /**
     * Android rebuilds instances through this CREATOR, which calls the Parcel constructor.
     */
    public static final Creator<Schedule> CREATOR = new Creator<Schedule>() {
        @Override
        public Schedule createFromParcel(Parcel in) {
            return new Schedule(in);
        }

        @Override
        public Schedule[] newArray(int size) {
            return new Schedule[size];
        }
    };

    @SerializedName("_id")
    public String id;

    public String name;

    @SerializedName("class_name")
    public String className;

    public String subject;
    public String type;

    public String status;

    @SerializedName("date_time")
    public String date;

    @SerializedName("created_at")
    public String createdDate;

    /**
     * Neither constructor sets this field, and the parcel does not carry it.
     */
    public Date creationDateofTypeDate;

    public Schedule() {
    }

    public Schedule(String id, String name, String className, String subject, String type, String status, String date) {
        this.id = id;
        this.name = name;
        this.className = className;
        this.subject = subject;
        this.type = type;
        this.status = status;
        this.date = date;
    }

    protected Schedule(Parcel in) {
        id = in.readString();
        name = in.readString();
        className = in.readString();
        subject = in.readString();
        type = in.readString();
        status = in.readString();
        date = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(className);
        dest.writeString(subject);
        dest.writeString(type);
        dest.writeString(status);
        dest.writeString(date);
    }

    @Override
    public boolean equals(Object obj) {
        // Two schedules are equal when their names match ignoring case, for example "Maths" and
        // "MATHS". No other field is compared.
        return this.name.equalsIgnoreCase(((Schedule)obj).name);
    }

    @Override
    public String toString() {
        return name;
    }
}
