/*
 * Gson-bound record for one book entry, with each field read from the JSON key named in its
 * annotation. BooksApi delivers these as a list.
 */
package com.normerix.app.network.models;

import com.google.gson.annotations.SerializedName;

public class Books {
    @SerializedName("_id")
    public String id;

    @SerializedName("school_uuid")
    public String schoolUuid;

    @SerializedName("name")
    public String name;

    @SerializedName("cover")
    public String cover;

    @SerializedName("teacher")
    public String teacher;

    @SerializedName("class_name")
    public String className;
}
