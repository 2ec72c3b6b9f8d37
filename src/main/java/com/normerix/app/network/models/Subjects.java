/*
 * Gson-bound class entry: the "name" key is read into className, and the "subjects" key holds
 * SubjectDetails entries. Both levels define equality as a case-insensitive match on pk. List
 * lookups such as contains or indexOf therefore match on pk alone.
 */
package com.normerix.app.network.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Subjects {

    @SerializedName("name")
    public String className;

    @SerializedName("pk")
    public String pk;

    @SerializedName("_id")
    public String id;

    @SerializedName("created_at")
    public String createdAt;

    @SerializedName("subjects")
    public List<SubjectDetails> subjects;

    @Override
    public boolean equals(Object object) {

        Subjects subject = (Subjects) object;

        // For example, pk "C1" equals pk "c1", whatever the names or ids are.
        return this.pk.equalsIgnoreCase(subject.pk);
    }

    @Override
    public String toString() {
        return className;
    }

    public static class SubjectDetails {

        @SerializedName("name")
        public String name;

        @SerializedName("pk")
        public String pk;

        @SerializedName("_id")
        public String id;

        @Override
        public String toString() {
            // Produces debug-style text, for example "Maths  pk s1   id 42".
            return name + "  pk " + pk + "   id " + id;
        }

        @Override
        public boolean equals(Object obj) {

            SubjectDetails details = (SubjectDetails) obj;
            return this.pk.equalsIgnoreCase(details.pk);
        }
    }

}
