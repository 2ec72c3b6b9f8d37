/*
 * Gson-bound team member record. image reads the "img" key, while name, contact and email carry no
 * annotation.
 */
package com.normerix.app.network.models;

import com.google.gson.annotations.SerializedName;

public class TeamMembers {

    @SerializedName("_id")
    public String id;

    public String name;

    public String contact;

    public String email;

    @SerializedName("designation")
    public String designation;

    @SerializedName("img")
    public String image;
}
