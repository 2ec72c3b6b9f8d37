/*
 * Gson-bound slide entry with an id, a school UUID and a path. SlidesApi returns these as a list.
 */
package com.normerix.app.network.models;

import com.google.gson.annotations.SerializedName;

public class Slides {

    @SerializedName("_id")
    public String id;

    @SerializedName("school_uuid")
    public String schoolUUID;

    public String path;
}
