/*
 * Exercises the school screens opened from the home tiles (0 About Us, 2 Facilities, 3 Gallery, 4
 * Contact Us) against the stub server. Each test logs in afresh through TestSupport and often
 * edits the stored school or student first. It then opens a tile with open and polls with
 * waitUntil until the screen shows the expected rows, state or text. Network loss is simulated
 * through the shadow ConnectivityManager and geocoding through the OnePlaceGeocoder shadow. The
 * web geocoding fallback is a local HTTP server that the proxy port points at.
 */
package com.normerix.app.user;

import static com.normerix.app.user.TestSupport.STUDENT;
import static com.normerix.app.user.TestSupport.idleFor;
import static com.normerix.app.user.TestSupport.open;
import static com.normerix.app.user.TestSupport.texts;
import static com.normerix.app.user.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.normerix.app.network.models.Schools;
import com.normerix.app.network.models.Student;
import com.normerix.app.user.facilities.FacilitiesFragment;
import com.normerix.app.user.gallery.GalleryFragment;
import com.normerix.app.user.home.HomeActivity;
import com.normerix.app.user.home.tabs.AboutUsFragment;
import com.normerix.app.user.home.tabs.ContactUsFragment;
import com.normerix.app.user.utils.UserPreferences;
import com.normerix.app.user.utils.widgets.MultiStateView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SchoolScreensTest extends TestSupport {

    private HomeActivity mHome;

    private UserPreferences preferences() {
        return AppController.getInstance().getUserPreferences();
    }

    /**
     * This counts adapter items rather than laid-out children, so rows scrolled off screen count
     * too.
     */
    private static int rows(View screen) {
        return ((RecyclerView) screen.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    private static MultiStateView stateView(View screen) {
        return screen.findViewById(R.id.multiStateView);
    }

    @Test
    public void aboutUsShowsTheSchoolRefreshedWithItsTeamAndCallButton() {
        mHome = TestSupport.loginAndOpenHome(STUDENT);
        Schools.School school = preferences().getSchool();
        // A stale description is stored before opening. The wait below then proves the screen
        // fetched the school again and stored the fresh copy.
        school.description = "Old text";
        preferences().setSchool(school);
        View screen = open(mHome, 0, AboutUsFragment.class).getView();
        // The wait needs both the three team rows and the replaced description, since the list and
        // the stored school may update at different times.
        waitUntil(() -> rows(screen) == 3 && !"Old text".equals(preferences().getSchool().description));
        assertTrue(texts(screen).contains(preferences().getSchool().description));
        assertTrue(texts(screen).contains("Vice Principal"));

        screen.findViewById(R.id.callButton).performClick();
        Intent dial = shadowOf(mHome).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the stored phone unchanged, as a tel: URI.
        assertEquals("tel:080 4123 5678", dial.getData().toString());

        school = preferences().getSchool();
        // With no phone stored, the button shows a toast instead of starting the dialer.
        school.phone = null;
        preferences().setSchool(school);
        screen.findViewById(R.id.callButton).performClick();
        assertEquals("No Contact available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutUsOfflineShowsRetryWhichAsksAgain() {
        mHome = TestSupport.loginAndOpenHome(STUDENT);
        ConnectivityManager manager = (ConnectivityManager) mHome.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original network info is kept so it can be restored before the retry.
        NetworkInfo network = manager.getActiveNetworkInfo();
        // With no active network the screen shows its error text and retry button straight away,
        // so no wait is needed.
        shadowOf(manager).setActiveNetworkInfo(null);
        View screen = open(mHome, 0, AboutUsFragment.class).getView();
        View retry = screen.findViewById(R.id.buttonRetryError);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.errorTv).getVisibility());
        assertEquals(View.VISIBLE, retry.getVisibility());

        // The network is restored before the click, so the retry's request can succeed.
        shadowOf(manager).setActiveNetworkInfo(network);
        retry.performClick();
        waitUntil(() -> rows(screen) == 3);
        assertEquals(View.GONE, retry.getVisibility());
    }

    @Test
    public void contactUsShowsTheSchoolAndItsMarker() {
        mHome = TestSupport.loginAndOpenHome(STUDENT);
        View screen = open(mHome, 4, ContactUsFragment.class).getView();
        idleFor(500);
        assertTrue(texts(screen).containsAll(java.util.Arrays.asList(
                "12 Lake View Road, Koramangala, Bengaluru 560034", "080 4123 5678", "https://greenwood.example.org")));
        // The map is the first text collected under the screen. Its text gives the marker's title
        // and position and the camera's position and zoom, here taken from the school's stored
        // coordinates.
        String map = texts(screen).get(0);
        assertEquals("Map\nMarker: Greenwood Public School at 12.9352, 77.6245\nCamera: 12.9352, 77.6245 zoom 14.0", map);
    }

    /**
     * A geocoder that finds every address at sPlace, or fails when it is null, and notes the
     * thread that asked it.
     */
    @Implements(Geocoder.class)
    public static class OnePlaceGeocoder {
        /**
         * Volatile because the lookup runs on whichever thread the screen uses while the test
         * thread reads the field.
         */
        static volatile Thread sAsker;
        /**
         * Set by each test before the screen opens; null makes every lookup fail.
         */
        static volatile Address sPlace;

        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
            sAsker = Thread.currentThread();
            // Failing with IOException is what sends the screen on to the web lookup checked in
            // the next test.
            if (sPlace == null) throw new IOException("no geocoding service");
            // maxResults is ignored, so every lookup returns exactly this one address.
            return Collections.singletonList(sPlace);
        }
    }

    @Test
    @Config(shadows = OnePlaceGeocoder.class)
    public void contactUsWithoutStoredCoordinatesAsksTheGeocoderOffTheMainThread() {
        OnePlaceGeocoder.sPlace = new Address(Locale.ENGLISH);
        OnePlaceGeocoder.sPlace.setLatitude(12.93);
        OnePlaceGeocoder.sPlace.setLongitude(77.62);
        mHome = TestSupport.loginAndOpenHome(STUDENT);
        Schools.School school = preferences().getSchool();
        // Clearing only the latitude is enough to make the screen look the address up instead of
        // using the stored coordinates.
        school.lat = null;
        preferences().setSchool(school);
        View screen = open(mHome, 4, ContactUsFragment.class).getView();
        waitUntil(() -> texts(screen).get(0).contains("Marker: Greenwood Public School at 12.93, 77.62"));
        // The recorded thread proves the lookup did not block the main looper.
        assertNotSame(Looper.getMainLooper().getThread(), OnePlaceGeocoder.sAsker);
    }

    @Test
    @Config(shadows = OnePlaceGeocoder.class)
    public void contactUsAsksTheWebForTheWholeAddressWhenTheGeocoderFails() throws Exception {
        OnePlaceGeocoder.sPlace = null;
        mHome = TestSupport.loginAndOpenHome(STUDENT);
        // A copy-on-write list is used because the server's handler thread adds to it while the
        // test thread reads it.
        List<String> asked = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, which is read back below.
        HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().getRawQuery());
            // One result with a fixed location, which is the only part of the answer the marker
            // check depends on.
            byte[] body = "{\"results\":[{\"geometry\":{\"location\":{\"lat\":12.97,\"lng\":77.59}}}]}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        web.start();
        // The web's geocoding service, reached as the proxy for hosts outside this machine.
        System.setProperty("http.proxyPort", String.valueOf(web.getAddress().getPort()));
        try {
            View screen = open(mHome, 4, ContactUsFragment.class).getView();
            waitUntil(() -> texts(screen).get(0).contains("Marker: Greenwood Public School at 12.97, 77.59"));
            // Keeps the raw value of the address parameter. For example, "a=1&address=A%20B&k=2"
            // yields "A%20B", which decodes to "A B".
            String address = asked.get(0).replaceAll(".*address=([^&]*).*", "$1");
            assertEquals("12 Lake View Road, Koramangala, Bengaluru 560034", URLDecoder.decode(address, "UTF-8"));
        } finally {
            // Stopping the server and calling startServer again puts the proxy port back on the
            // stub for later tests.
            web.stop(0);
            TestSupport.startServer();
        }
    }

    @Test
    public void facilitiesListTheStoredOnesAndTheServersOnceOnRetry() {
        mHome = TestSupport.loginAndOpenHome(STUDENT);
        FacilitiesFragment facilities = open(mHome, 2, FacilitiesFragment.class);
        View screen = facilities.getView();
        // The stored facilities are shown at once, before any fetch has answered.
        assertEquals(2, rows(screen));
        assertTrue(texts(screen).contains("Science Lab"));
        // The retry fetches from the server. The unchanged count of 2 shows the rows were
        // replaced, not appended.
        facilities.onRetryClicked();
        waitUntil(() -> stateView(screen).getViewState() == MultiStateView.VIEW_STATE_CONTENT);
        assertEquals(2, rows(screen));

        // Offline, a pull says so and its spinner stops.
        ConnectivityManager manager = (ConnectivityManager) mHome.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        // pull turns the spinner on and calls onRefresh; offline, the screen must turn it off
        // during that same call.
        assertFalse(TestSupport.pull(mHome).isRefreshing());
        assertTrue(texts(stateView(screen)).contains(mHome.getString(R.string.no_internet_connection)));
    }

    @Test
    public void facilitiesAndGalleryOfASchoolWithoutThemShowNoContent() {
        // This student's school has neither facilities nor gallery images in the stub's data.
        mHome = TestSupport.loginAndOpenHome("STU2001");
        FacilitiesFragment facilities = open(mHome, 2, FacilitiesFragment.class);
        facilities.onRetryClicked();
        // An empty answer shows the error state with the no-content text rather than an empty
        // list.
        waitUntil(() -> stateView(facilities.getView()).getViewState() == MultiStateView.VIEW_STATE_ERROR);
        assertTrue(texts(stateView(facilities.getView())).contains(mHome.getString(R.string.no_content)));

        View gallery = open(mHome, 3, GalleryFragment.class).getView();
        waitUntil(() -> stateView(gallery).getViewState() == MultiStateView.VIEW_STATE_ERROR);
        assertTrue(texts(stateView(gallery)).contains(mHome.getString(R.string.no_content)));
    }

    @Test
    public void galleryOpensTheSlideshowAtTheTappedImage() {
        mHome = TestSupport.loginAndOpenHome(STUDENT);
        GalleryFragment gallery = open(mHome, 3, GalleryFragment.class);
        RecyclerView grid = gallery.getView().findViewById(R.id.recycler_view);
        waitUntil(() -> grid.getChildCount() == 3);
        View second = grid.getChildAt(1);
        // Equal tops show the first two cells share a row, so the tap at the second cell's centre
        // lands on the second image.
        assertEquals(grid.getChildAt(0).getTop(), second.getTop());
        // The coordinates are the centre of the second cell, relative to the grid, which is the
        // view receiving the events.
        TestSupport.tap(grid, second.getLeft() + second.getWidth() / 2f, second.getTop() + second.getHeight() / 2f);
        waitUntil(() -> gallery.getChildFragmentManager().findFragmentByTag("slideshow") != null
                && gallery.getChildFragmentManager().findFragmentByTag("slideshow").getView() != null);
        View slideshow = gallery.getChildFragmentManager().findFragmentByTag("slideshow").getView();
        TextView count = slideshow.findViewById(R.id.lbl_count);
        TextView title = slideshow.findViewById(R.id.title);
        // The counter is one-based, so tapping index 1 shows "2 of 3".
        assertEquals("2 of 3", count.getText().toString());
        assertEquals("Art Exhibition", title.getText().toString());
        ((ViewPager) slideshow.findViewById(R.id.viewpager)).setCurrentItem(2);
        assertEquals("3 of 3", count.getText().toString());
        assertEquals("Science Fair", title.getText().toString());
    }

    @Test
    public void galleryShowsTheServersMessageOnFailure() {
        mHome = TestSupport.loginAndOpenHome(STUDENT);
        Student student = preferences().getStudent();
        // An unknown school uuid makes the server answer with an error whose message the gallery
        // shows as it is.
        student.schoolUuid = "NO-SUCH-SCHOOL";
        preferences().setStudent(student);
        View gallery = open(mHome, 3, GalleryFragment.class).getView();
        waitUntil(() -> stateView(gallery).getViewState() == MultiStateView.VIEW_STATE_ERROR);
        assertTrue(texts(stateView(gallery)).contains("No school found with this id"));
    }
}
