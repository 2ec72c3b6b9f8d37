/*
 * Holds one exam's name with its marks as a Serializable value, and the fields of the nested Marks
 * map to JSON keys through Gson's SerializedName. Two scores count as equal when their exam names
 * match regardless of case.
 */
package com.normerix.app.user.db;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

public class ExamScore implements Serializable {
    public String examName;

    public Marks markses;

    @Override
    public String toString() {
        return examName + "\n" + markses;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ExamScore)) return false;
        ExamScore other = (ExamScore) o;
        return other.examName.equalsIgnoreCase(examName);
    }

    @Override
    public int hashCode() {
        // Lowercasing with Locale.ROOT keeps this in step with equals: "Final" and "FINAL" are
        // equal and also hash alike, so they land on the same key in a set or map.
        return examName == null ? 0 : examName.toLowerCase(Locale.ROOT).hashCode();
    }

    public static class Marks implements Serializable {
        public String subject;

        @SerializedName("out_of_marks")
        public String outOfMarks;

        @SerializedName("eaxm_date")
        public String examDate;

        @SerializedName("total_marks")
        public String totalMarks;

        @SerializedName("exam")
        public String exam;

        public String subject_pk;

        @Override
        public String toString() {
            return outOfMarks + "  " + totalMarks + "  " + subject_pk;
        }
    }

}
