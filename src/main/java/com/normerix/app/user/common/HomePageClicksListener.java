/*
 * Callback for tile taps on the home and Student Information Center grids.
 */
package com.normerix.app.user.common;

public interface HomePageClicksListener {

    /**
     * itemId is the tile's HomeItem.position (Constants.HomePageItems).
     */
    void onHomePageItemClicked(byte itemId);
}
