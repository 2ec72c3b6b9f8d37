/*
 * Gson-bound response that pairs one attendance record with a student. The nested
 * AttendanceDetails class holds the record's fields, and each field is read from the snake_case
 * JSON key named in its annotation.
 */
package com.normerix.app.network.models;

import com.google.gson.annotations.SerializedName;

public class Attendance {

    @SerializedName("attendance")
    public AttendanceDetails attendance;

    @SerializedName("student")
    public Student student;

    public static class AttendanceDetails {

        @SerializedName("_id")
        public String id;

        @SerializedName("class_pk")
        public String classPk;

        @SerializedName("month")
        public String month;

        @SerializedName("student_uuid")
        public String studentUuid;

        @SerializedName("created_at")
        public String createdAt;

        /**
         * Days marked present, out of totalDays. Both are primitive ints, so each reads 0 when its
         * key is missing from the JSON.
         */
        @SerializedName("present_days")
        public int presentDays;

        @SerializedName("total_days")
        public int totalDays;

        @SerializedName("teacher_uuid")
        public String teacherUuid;

    }
}
