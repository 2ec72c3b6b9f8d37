/*
 * Plain field holder for school data with no Gson annotations. Compared with Schools.School, it
 * keeps phone as an int, and it also holds lists of team, faculties and facilites.
 */
package com.normerix.app.network.models;

import java.util.List;

public class School {

    public String _id;

    public String pk;

    public String uuid;

    public int phone;

    public String website;

    public String description;

    public String logo;

    public String adminId;

    public String name;

    public String address;

    public boolean active;

    public String createdAt;

    public List<String> classes;

    public List<Team> team;

    public String lat;

    public String lan;

    public List<Faculty> faculties;

    public List<Facility> facilites;
}
