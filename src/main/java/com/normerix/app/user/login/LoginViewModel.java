/*
 * Declares an empty class with no fields or methods.
 */
package com.normerix.app.user.login;

public class LoginViewModel {

}
