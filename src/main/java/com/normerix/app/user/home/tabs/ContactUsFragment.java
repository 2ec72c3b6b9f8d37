/*
 * Shows the Contact Us tab for the school stored in UserPreferences: address, phone and website
 * text, and a map with one school marker. The marker is placed first from the stored lat and lan
 * values, then moved to the position found by geocoding the address. Geocoding runs on a worker
 * thread with the platform Geocoder; if that throws, FetchLatLongFromService asks the Google
 * geocoding web service instead. Every result reaches the map through setMap on the main thread,
 * which clears the map and redraws the one shared marker.
 */
package com.normerix.app.user.home.tabs;

import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.normerix.app.network.models.Schools;
import com.normerix.app.user.AppController;
import com.normerix.app.user.R;
import com.normerix.app.user.common.BaseFragment;
import com.normerix.app.user.utils.WorkaroundMapFragment;
import com.normerix.app.util.Utils;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contact Us Tab
 */
public class ContactUsFragment extends BaseFragment {

    private static final String TAG = "Contact Us";
    //View references
    private TextView mTextViewAddress;
    private TextView mTextViewPhone;
    private TextView mTextViewWebsite;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    /**
     * Read once in onViewCreated; later changes to the stored school are not picked up until the
     * view is created again.
     */
    private Schools.School mSchool;
    private WorkaroundMapFragment mMapFragment;
    /**
     * Built on the first setMap and reused, so its title is the school name at that time and only
     * its position changes afterwards.
     */
    private MarkerOptions mMarker;

    public ContactUsFragment() {
    }

    public static ContactUsFragment newInstance() {
        return new ContactUsFragment();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTextViewAddress = view.findViewById(R.id.textViewAddress);
        mTextViewPhone = view.findViewById(R.id.textViewPhone);
        mTextViewWebsite = view.findViewById(R.id.textViewWebsite);
        mCollapsingToolbarLayout = view.findViewById(R.id.collapsing);
        mSchool = AppController.getInstance().getUserPreferences().getSchool();
        // The map is a child fragment declared in the layout, so it is looked up through the child
        // fragment manager.
        mMapFragment = (WorkaroundMapFragment) getChildFragmentManager().findFragmentById(R.id.mapFragment);
        mMapFragment.setListener(new WorkaroundMapFragment.OnTouchListener() {
            @Override
            public void onTouch() {
                // Keeps the collapsing toolbar from taking over the gesture, so drags on the map
                // move the map instead of collapsing the header.
                mCollapsingToolbarLayout.requestDisallowInterceptTouchEvent(true);
            }
        });
        setContactUs();
    }

    private void setContactUs() {
        // Without a stored school the screen stays empty.
        if (mSchool != null) {
            // Places a first marker from the stored coordinates, when both are there and numeric.
            try {
                // A null or non-numeric field throws before setMap is reached; the catch skips
                // only this first marker, and the text fields are still filled.
                setMap(new LatLng(Double.parseDouble(mSchool.lat), Double.parseDouble(mSchool.lan)));
            } catch (NullPointerException | NumberFormatException e) {
                e.printStackTrace();
            }
            mTextViewAddress.setText(mSchool.address);
            mTextViewPhone.setText(mSchool.phone);
            mTextViewWebsite.setText(mSchool.website);
            // Runs after the text is set, so the address is shown even while the lookup is pending
            // or if it fails.
            getLatLongFromPlace(mSchool.address); //place is the school address
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_contact_us;
    }

    @Override
    public String getToolbarTitle() {
        return TAG;
    }

    public void getLatLongFromPlace(final String place) {
        // Created on the calling thread with the fragment's activity, so the worker never calls
        // getActivity.
        final Geocoder geocoder = new Geocoder(getActivity());
        // The geocoder blocks on the network, so it is asked on a worker thread; the snackbar, the
        // marker and the web lookup are then handed to the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Asks for at most five matches but uses only the first.
                    List<Address> addresses = geocoder.getFromLocationName(place, 5);
                    // A null list shows a snackbar; an empty list is not checked here, so get(0)
                    // throws and the catch below falls back to the web lookup.
                    if (addresses == null) {
                        mRootView.post(new Runnable() {
                            @Override
                            public void run() {
                                Utils.showLongSnackBar(getString(R.string.no_address_available), mRootView);
                            }
                        });
                    } else {
                        // For example, a first match at 40.0, -3.0 moves the marker there and
                        // animates the camera to it at zoom level 14.
                        Address location = addresses.get(0);
                        double latitude = location.getLatitude();
                        double longitude = location.getLongitude();
                        final LatLng latLng = new LatLng(latitude, longitude);
                        mRootView.post(new Runnable() {
                            @Override
                            public void run() {
                                setMap(latLng);
                            }
                        });
                    }
                } catch (Exception ex) {
                    // Any failure hands the lookup to FetchLatLongFromService, started from the
                    // main thread through post, as AsyncTask requires.
                    ex.printStackTrace();
                    mRootView.post(new Runnable() {
                        @Override
                        public void run() {
                            // The address goes to the web lookup as it is, spaces included.
                            new FetchLatLongFromService(place).execute();
                        }
                    });
                }
            }
        }).start();
    }

    private void setMap(final LatLng latLng) {
        // The map may not be ready yet, so the marker is placed in the callback; the callback that
        // runs last decides where the marker ends up.
        mMapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // Clearing first removes the earlier marker, so the map holds one school marker at
                // a time.
                googleMap.clear();
                try {
                    BitmapDescriptor schoolIcon = BitmapDescriptorFactory.fromResource(R.drawable.school);
                    if (mMarker == null)
                        mMarker = new MarkerOptions().
                                position(latLng).
                                title(mSchool.name).
                                draggable(true).icon(schoolIcon);

                    mMarker.position(latLng);

                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14.0f));
                    googleMap.addMarker(mMarker);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    public class FetchLatLongFromService extends AsyncTask<Void, Void, StringBuilder> {
        /**
         * Set only by the constructor; the empty default is replaced at once.
         */
        String place = "";

        public FetchLatLongFromService(String place) {
            this.place = place;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            cancel(true);

        }

        @Override
        protected StringBuilder doInBackground(Void... params) {
            HttpURLConnection conn = null;
            try {
                StringBuilder jsonResults = new StringBuilder();
                // URLEncoder turns spaces into plus signs and escapes other reserved characters,
                // so the whole address fits in one query parameter.
                String googleMapUrl = "http://maps.googleapis.com/maps/api/geocode/json?address="
                        + URLEncoder.encode(place, "UTF-8") + "&sensor=false";

                URL url = new URL(googleMapUrl);
                conn = (HttpURLConnection) url.openConnection();
                InputStreamReader in = new InputStreamReader(conn.getInputStream());
                int read;
                // Reads the body in 1024-character chunks until the reader returns -1 at end of
                // stream.
                char[] buff = new char[1024];
                while ((read = in.read(buff)) != -1) {
                    jsonResults.append(buff, 0, read);
                }
                return jsonResults;

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Closes the connection, and its stream, whether or not the request succeeded.
                if (conn != null) conn.disconnect();
            }
            // Reached only when the request or the read threw; onPostExecute treats null as a
            // failed request.
            return null;

        }

        @Override
        protected void onPostExecute(StringBuilder s) {
            super.onPostExecute(s);
            // The request failed
            if (s == null) {
                return;
            }
            try {
                // Takes results[0].geometry.location; a reply with an empty results array throws
                // JSONException, which leaves the map unchanged.
                JSONObject location = new JSONObject(s.toString()).getJSONArray("results").getJSONObject(0)
                        .getJSONObject("geometry").getJSONObject("location");

                double lat = Double.valueOf(location.getString("lat"));
                double lng = Double.valueOf(location.getString("lng"));
                LatLng p = new LatLng(lat, lng);
                Log.e(TAG, "onPostExecute: " + p.latitude);
                Log.e(TAG, "onPostExecute: " + p.longitude);
                setMap(p);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
