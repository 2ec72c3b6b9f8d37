/*
 * Names the byte ids of the home page and Student Information Center tiles, with one distinct
 * value from 0 to 11 per tile.
 */
package com.normerix.app.user.utils;

public interface Constants {

    /**
     * The ids of the home and Student Information Center tiles, as HomeActivity's
     * onHomePageItemClicked receives them.
     */
    interface HomePageItems {
        byte ABOUT_US = 0;
        byte STUDENT_INFORMATION_CENTER = 1;
        byte FACILITIES = 2;
        byte GALLERY = 3;
        byte CONTACT_US = 4;
        byte SCHEDULE = 5;
        byte PROFILE = 6;
        byte SCORE = 7;
        byte ATTENDANCE = 8;
        byte FACULTY = 9;
        byte BOOKS_AND_STATIONARY = 10;
        byte TASKS = 11;
    }
}
