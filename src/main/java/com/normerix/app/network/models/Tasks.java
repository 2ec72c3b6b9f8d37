/*
 * Gson-bound task record holding a class, a subject, the detail text, an img string and two date
 * strings. Each field is read from the JSON key named in its annotation.
 */
package com.normerix.app.network.models;

import com.google.gson.annotations.SerializedName;

public class Tasks {

    @SerializedName("_id")
    public String id;

    @SerializedName("date_time")
    public String date;

    @SerializedName("class_name")
    public String className;

    @SerializedName("school_uuid")
    public String schoolUuid;

    @SerializedName("subject")
    public String subject;

    @SerializedName("task_detail")
    public String taskDetail;

    @SerializedName("img")
    public String img;

    @SerializedName("created_at")
    public String creationDate;
}
