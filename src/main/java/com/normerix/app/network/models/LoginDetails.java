/*
 * Login response that LoginApi returns, holding a school and a student together.
 */
package com.normerix.app.network.models;

public class LoginDetails {

    public Schools.School school;

    public Student student;
}
