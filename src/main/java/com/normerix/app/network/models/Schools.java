/*
 * Wrapper whose schools field holds one nested School; SchoolApi.getWithinSchool receives this
 * shape, while SchoolApi.getSchool receives the nested School directly. The nested class maps each
 * JSON key through its annotation and keeps phone as a String. Its toString joins _id, address and
 * name.
 */
package com.normerix.app.network.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Schools {

    public School schools;

    public static class School {

        @SerializedName("_id")
        public String _id;

        @SerializedName("pk")
        public String pk;

        @SerializedName("uuid")
        public String uuid;

        @SerializedName("phone")
        public String phone;

        @SerializedName("website")
        public String website;

        @SerializedName("description")
        public String description;

        @SerializedName("logo")
        public String logo;

        @SerializedName("adminId")
        public String adminId;

        @SerializedName("name")
        public String name;

        @SerializedName("address")
        public String address;

        @SerializedName("active")
        public boolean active;

        public String createdAt;

        @SerializedName("classes")
        public List<String> classes;

        @SerializedName("team")
        public List<Team> team;

        @SerializedName("lat")
        public String lat;

        @SerializedName("lan")
        public String lan;

        @SerializedName("faculties")
        public List<Faculty> faculties;

        /**
         * The key is spelled "facilites", the same as the field, so the JSON must use that
         * spelling.
         */
        @SerializedName("facilites")
        public List<Facility> facilites;

        @Override
        public String toString() {
            // The parts are joined with two spaces and then one, for example "a1  Main St Central
            // School".
            return (_id + "  " + address +" "+name);
        }
    }
}
