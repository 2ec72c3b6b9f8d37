/*
 * Gson-bound faculty response: a total count plus the list read from the "teachers" key, where
 * each entry is a FacultyDetails record. FacultyApi delivers one of these objects per request.
 */
package com.normerix.app.network.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Faculty {

    @SerializedName("total")
    public int total;

    /**
     * The JSON key is "teachers" while the field is named faculties, so changing either side
     * breaks the mapping.
     */
    @SerializedName("teachers")
    public List<FacultyDetails> faculties;

    public static class FacultyDetails {

        @SerializedName("_id")
        public String id;

        @SerializedName("school_uuid")
        public String schoolUuid;

        @SerializedName("first_name")
        public String firstName;

        @SerializedName("email")
        public String email;

        @SerializedName("phone")
        public String phone;

        @SerializedName("subjects")
        public List<String> subjects;

        @SerializedName("classes")
        public List<String> classes;

        /**
         * This is a plain int, so it reads 0 when the key is absent.
         */
        @SerializedName("access_level")
        public int accessLevel;

        @SerializedName("profile_img")
        public String profileImg;

    }

}
