/*
 * Saves and restores the logged-in student's data in one private SharedPreferences file, turning
 * each object into JSON with Gson on write and back on read. Setters write through apply(), so a
 * value can be read at once in this process while the disk write finishes later. Getters return
 * null for a key that was never written, because Gson gives null for a null string. clear() wipes
 * every key, logged_in included.
 */
package com.normerix.app.user.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normerix.app.network.models.Schools;
import com.normerix.app.network.models.Slides;
import com.normerix.app.network.models.Student;
import com.normerix.app.network.models.Subjects;

import org.json.JSONArray;

import java.util.List;

/**
 * The stored login state: the student, the school, the home slides and the class's subjects, kept
 * as JSON in one SharedPreferences file.
 */
public class UserPreferences {

    /**
     * Every instance opens the file by this name, so two UserPreferences objects see the same
     * values.
     */
    private static final String PREFS = "user_preferences";
    private static final String LOGGED_IN = "logged_in";
    private static final String STUDENT = "student";
    private static final String SCHOOL = "school";
    private static final String SLIDES = "slides";
    private static final String SUBJECTS = "subjects";
    /**
     * Holds the subjects as raw JSON array text, separate from the Gson form kept under SUBJECTS.
     */
    private static final String SUBJECTS_JSON = "subjects_json";

    private final SharedPreferences mPreferences;
    private final Gson mGson = new Gson();

    public UserPreferences(Context context) {
        mPreferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isLoggedIn() {
        // False until setLoggedIn(true) is called, and false again after clear().
        return mPreferences.getBoolean(LOGGED_IN, false);
    }

    public void setLoggedIn(boolean loggedIn) {
        mPreferences.edit().putBoolean(LOGGED_IN, loggedIn).apply();
    }

    public Student getStudent() {
        return mGson.fromJson(mPreferences.getString(STUDENT, null), Student.class);
    }

    public void setStudent(Student student) {
        mPreferences.edit().putString(STUDENT, mGson.toJson(student)).apply();
    }

    public Schools.School getSchool() {
        return mGson.fromJson(mPreferences.getString(SCHOOL, null), Schools.School.class);
    }

    public void setSchool(Schools.School school) {
        mPreferences.edit().putString(SCHOOL, mGson.toJson(school)).apply();
    }

    public List<Slides> getSlides() {
        // The TypeToken keeps the element type, so the list holds Slides objects and not Gson's
        // generic maps.
        return mGson.fromJson(mPreferences.getString(SLIDES, null), new TypeToken<List<Slides>>() {
        }.getType());
    }

    public void setSlides(List<Slides> slides) {
        mPreferences.edit().putString(SLIDES, mGson.toJson(slides)).apply();
    }

    public Subjects getSubjects() {
        return mGson.fromJson(mPreferences.getString(SUBJECTS, null), Subjects.class);
    }

    public void setSubjects(Subjects subjects) {
        mPreferences.edit().putString(SUBJECTS, mGson.toJson(subjects)).apply();
    }

    /**
     * subjects must not be null, because its toString() is what gets stored.
     */
    public void setSubjectsJson(JSONArray subjects) {
        mPreferences.edit().putString(SUBJECTS_JSON, subjects.toString()).apply();
    }

    public void clear() {
        mPreferences.edit().clear().apply();
    }
}
