/*
 * Team entry holding only a name; the school models keep these in their team lists.
 */
package com.normerix.app.network.models;

public class Team {

    public String name;
}
