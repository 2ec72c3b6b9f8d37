/*
 * Value object for a grid tile, plus two factories that build the fixed home and Student
 * Information Center tile lists from string and drawable resources. Implementing
 * Constants.HomePageItems lets the tile ids be written unqualified.
 */
package com.normerix.app.user.common;

import android.content.Context;

import com.normerix.app.user.R;
import com.normerix.app.user.utils.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One tile of the home or Student Information Center grid: its name, icon (a drawable id) and the
 * id it reports when tapped.
 */
public class HomeItem implements Constants.HomePageItems {

    public final String name;
    public final int image;
    public final byte position;

    /**
     * position is a byte, matching the byte itemId that HomePageClicksListener receives.
     */
    public HomeItem(String name, int image, byte position) {
        this.name = name;
        this.image = image;
        this.position = position;
    }

    /**
     * Returns a new, resizable list on each call, in the order written here, so callers may add or
     * remove tiles without affecting later calls.
     */
    public static List<HomeItem> getHomeItems(Context context) {
        return new ArrayList<>(Arrays.asList(
                new HomeItem(context.getString(R.string.about_us), R.drawable.ic_about_us, ABOUT_US),
                new HomeItem(context.getString(R.string.sic), R.drawable.ic_sic, STUDENT_INFORMATION_CENTER),
                new HomeItem(context.getString(R.string.facilities), R.drawable.ic_facilities, FACILITIES),
                new HomeItem(context.getString(R.string.gallery), R.drawable.ic_gallery, GALLERY),
                new HomeItem(context.getString(R.string.contact_us), R.drawable.ic_contact_us, CONTACT_US),
                new HomeItem(context.getString(R.string.schedule), R.drawable.ic_schedule, SCHEDULE)));
    }

    /**
     * Same pattern for the Student Information Center tiles; strings are resolved from the given
     * context at call time, so they follow its current resources.
     */
    public static List<HomeItem> getSICHomeItems(Context context) {
        return new ArrayList<>(Arrays.asList(
                new HomeItem(context.getString(R.string.profile), R.drawable.ic_profile, PROFILE),
                new HomeItem(context.getString(R.string.score), R.drawable.ic_score, SCORE),
                new HomeItem(context.getString(R.string.attendance), R.drawable.ic_attendance, ATTENDANCE),
                new HomeItem(context.getString(R.string.faculty), R.drawable.ic_faculty, FACULTY),
                new HomeItem(context.getString(R.string.books_stationary), R.drawable.books, BOOKS_AND_STATIONARY),
                new HomeItem(context.getString(R.string.tasks), R.drawable.ic_assignments_icn, TASKS)));
    }
}
