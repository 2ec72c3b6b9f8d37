/*
 * Holds network-side constants; its only member is the empty Params interface.
 */
package com.normerix.app.network.utils;

public interface Constants {

    /**
     * Implemented by the classes that build request parameters. It declares no members.
     */
    interface Params {
    }
}
