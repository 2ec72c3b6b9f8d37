/*
 * Gson-bound student record that appears inside LoginDetails and Attendance. Each field reads the
 * JSON key named in its annotation.
 */
package com.normerix.app.network.models;

import com.google.gson.annotations.SerializedName;

public class Student {


    @SerializedName("_id")
    public String _id;

    @SerializedName("uuid")
    public String uuid;

    @SerializedName("pk")
    public String pk;

    @SerializedName("firstname")
    public String firstname;

    @SerializedName("lastname")
    public String lastname;

    @SerializedName("rollno")
    public String rollno;

    /**
     * "class" is a Java keyword, so the field is named _class and mapped back to the key "class".
     */
    @SerializedName("class")
    public String _class;

    @SerializedName("dob")
    public String dob;

    @SerializedName("fathersname")
    public String fathersname;

    @SerializedName("mothersname")
    public String mothersname;

    @SerializedName("contact")
    public String contact;

    @SerializedName("gender")
    public String gender;

    /**
     * The field name and the JSON key differ: token is read from "application_id".
     */
    @SerializedName("application_id")
    public String token;

    @SerializedName("created_at")
    public String createdAt;

    @SerializedName("school_uuid")
    public String schoolUuid;

    @SerializedName("profile_img")
    public String profile_img;
}
