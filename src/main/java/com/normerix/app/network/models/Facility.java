/*
 * Gson-bound facility entry holding a name, a path and a selected flag. FacilitiesApi returns
 * these in lists, and the school models hold them too.
 */
package com.normerix.app.network.models;

import com.google.gson.annotations.SerializedName;

public class Facility {

    @SerializedName("name")
    public String name;

    @SerializedName("path")
    public String path;

    @SerializedName("selected")
    public boolean selected;
}
