/*
 * Looks up the logged-in student's attendance for a chosen day and shows whether the student was
 * present. The user picks a start date, and in subject mode also a subject, then taps Go, which
 * runs callServer to send the day and the student and school identifiers through AttendanceApi.
 * onAttendanceFetched then finds this student's entry, checks that its month matches the chosen
 * day and opens a dialog with the result. Subject mode comes from the isSubject argument read in
 * onViewCreated. mStartDate and mStudent are set before the request and read again in the
 * callback.
 */
package com.normerix.app.user.sic.attendance;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.normerix.app.network.error.RetrofitException;
import com.normerix.app.network.models.Attendance;
import com.normerix.app.network.models.Student;
import com.normerix.app.network.userapi.AttendanceApi;
import com.normerix.app.user.AppController;
import com.normerix.app.user.R;
import com.normerix.app.user.common.BaseFragment;
import com.normerix.app.user.common.DatePickerFragment;
import com.normerix.app.user.home.HomeActivity;
import com.normerix.app.user.utils.VolleyServerCall;
import com.normerix.app.util.NetworkUtil;
import com.normerix.app.util.StringUtil;
import com.normerix.app.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class AttendanceFragment extends BaseFragment implements View.OnClickListener,
        DatePickerFragment.DatePickerListener, AttendanceApi.AttendanceListener {
    private static final String TAG = "Attendance";
    private HomeActivity mHomeActivity;
    /**
     * Picker ids passed to DatePickerFragment and returned in onDateSelected, so that one callback
     * can tell which button a date belongs to.
     */
    private static final byte START_DATE = 1;
    private static final byte END_DATE = 2;
    private static final String SLASH = "/";
    private AppCompatButton mButtonStartDate, mButtonEndDate;
    private Date mStartDate, mEndDate;
    private AttendanceApi mAttendanceApi;
    private Dialog mProgressDialog;
    private Student mStudent;
    private Spinner spinnerSubject;
    /**
     * Read from the saved preferences when the fragment object is constructed, and used only for
     * the name and photo in the dialog; mStudent is read again on each request.
     */
    Student student = AppController.getInstance().getUserPreferences().getStudent();

    public static AttendanceFragment newInstance() {
        return new AttendanceFragment();
    }

    /**
     * Set only through getInstance, which keeps it as a fragment argument, so a recreated fragment
     * keeps its mode. An instance built through the no-arg constructor has false.
     */
    private boolean isSubject = false;
    private static final String IS_SUBJECT = "isSubject";

    /**
     * Both tabs of the attendance screen are created here, one with false and one with true.
     */
    public static Fragment getInstance(boolean isSubject) {
       AttendanceFragment attendanceFragment = new AttendanceFragment();
       Bundle arguments = new Bundle();
       arguments.putBoolean(IS_SUBJECT, isSubject);
       attendanceFragment.setArguments(arguments);
       return attendanceFragment;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mHomeActivity = (HomeActivity) context;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments, as with newInstance, the fragment runs in date mode with the subject
        // view hidden.
        isSubject = getArguments() != null && getArguments().getBoolean(IS_SUBJECT);
        if (!isSubject)
            view.findViewById(R.id.subjectView).setVisibility(View.GONE);
        else {
            ((TextView) view.findViewById(R.id.textView2)).setText("Select Subject");
        }
        mButtonStartDate = view.findViewById(R.id.buttonStartDate);
        mButtonEndDate = view.findViewById(R.id.buttonEndDate);
        AppCompatButton buttonGo = view.findViewById(R.id.buttonGo);
        buttonGo.setOnClickListener(this);

        mButtonStartDate.setOnClickListener(this);
        mButtonEndDate.setOnClickListener(this);
        spinnerSubject = view.findViewById(R.id.spinnerSubjects);
        // The subject names are copied into a new list, so addSubjectToList works on the copy
        // rather than on mHomeActivity.subjectList.
        List subjects = new ArrayList();

        subjects.addAll(mHomeActivity.subjectList);
        addSubjectToList(subjects);
        ArrayAdapter adapter = new ArrayAdapter(getActivity(), R.layout.spinner_subject, subjects);
        adapter.setDropDownViewResource(R.layout.spinner_subject);
        spinnerSubject.setAdapter(adapter);
        // The API is created once per view with this fragment as its listener, so results come
        // back to onAttendanceFetched or onAttendanceFailure.
        mAttendanceApi = new AttendanceApi(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonGo) {
            callServer();
        }
        else if (v.getId() == R.id.buttonStartDate) {
            DatePickerFragment.newInstance(this, START_DATE).show(getChildFragmentManager(), "datePicker");
        }
        else if (v.getId() == R.id.buttonEndDate) {
            DatePickerFragment.newInstance(this, END_DATE).show(getChildFragmentManager(), "datePicker");
        }
    }

    private void callServer() {
        if (NetworkUtil.isConnectedToInternet(getActivity())) {

            // Both the start button's text and the chosen date must be non-empty before a request
            // is made; otherwise an error snack bar is shown and nothing is sent.
            if (!StringUtil.isNotEmpty(mButtonStartDate.getText().toString().trim()) ||
                    !StringUtil.isNotEmpty(mStartDate.toString())) {
                Utils.showLongSnackBar(getString(R.string.error_start_date), mRootView);
            }
            else {

                // The start date is cut to midnight and formatted as weekday, month abbreviation,
                // day, year and 00:00:00, in the device's default zone, with English names
                // whatever the device's language.
                Calendar  calendar = toCalendar(mStartDate);
                SimpleDateFormat format = new SimpleDateFormat("E MMM dd yyyy HH:mm:ss", Locale.ENGLISH);
                format.setTimeZone(TimeZone.getTimeZone("IST"));
                format.setTimeZone(TimeZone.getDefault());
                String date = format.format(calendar.getTime());
                // The progress dialog opened here is closed by whichever callback answers the
                // request.
                mProgressDialog = Utils.showProgressDialog(getActivity());
                // mStudent is refreshed for each request and is what onAttendanceFetched matches
                // entries against.
                mStudent = AppController.getInstance().getUserPreferences().getStudent();
                HashMap paramMap = new HashMap<>();
                paramMap.put("school_uuid", mStudent.schoolUuid);
                try {
                    // the class pk is kept after the '&' in the gender field
                    paramMap.put("class_pk", mStudent.gender.split("&")[1]);
                }catch (Exception e){
                    // A gender value without '&' makes the index access throw; the error is
                    // printed and the request goes out without class_pk.
                    e.printStackTrace();
                }
                paramMap.put("uuid", mStudent.uuid);
                paramMap.put("month", date);
                if (isSubject)
                   paramMap.put("subject_pk", mHomeActivity.subjectModelList.get(spinnerSubject.getSelectedItemPosition()).pk);

                Log.e(TAG, "callServer: "+paramMap );
                // Request id 8 is carried to the callbacks, which do not check it.
                mAttendanceApi.getAttendance(paramMap, (byte) 8);
            }
        } else
            Utils.showLongSnackBar(getString(R.string.no_internet_connection), mRootView);
    }

    @Override
    public void onDateSelected(Date date, int year, int month, int day, int pickerId) {
        StringBuilder builder = new StringBuilder();
        // The button text is the day, month and year joined by slashes with no padding, using the
        // numbers exactly as the picker gives them, so day 5 and month 3 give text starting 5/3/.
        builder.append(day).append(SLASH).append(month).append(SLASH).append(year);
        if (pickerId == START_DATE) {
            mButtonStartDate.setText(builder.toString());
            mStartDate =date;
        } else if (pickerId == END_DATE) {
            mButtonEndDate.setText(builder.toString());
            mEndDate =date;
        }
        Log.e(TAG, "onDateSelected: "+date );
    }

    @Override
    public void onAttendanceFetched(List<Attendance> attendanceList, byte requestId) {
        Utils.hideProgressDialog(getActivity(), mProgressDialog);
        Log.e(TAG, "onAttendanceFetched: "+attendanceList.size() );
        // mStudent is set only in callServer; if it is null, the result is ignored apart from
        // closing the progress dialog.
        if (mStudent != null) {
            // If there is no entry for this student, the snack bar in the else branch is shown; an
            // entry for another date shows the toast instead.
            Attendance attendance = getStudentsAttendance(attendanceList);

            if (attendance != null) {
                // Both sides are written with the same pattern in the device's default zone, so
                // this compares the chosen day at midnight with the server month. A month of
                // T00:00:00 on that day matches, while one of T10:00:00 on the same day formats
                // differently and does not.
                Calendar  calendar = toCalendar(mStartDate);
                SimpleDateFormat format =  new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                String date = format.format(calendar.getTime());

                // Stays empty if parsing fails or the entry has no month, so the comparison below
                // fails and the toast is shown.
                String serverDate = "";
                try {
                     SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    Date parsed = sourceFormat.parse(attendance.attendance.month);
                     serverDate = format.format(parsed);
                } catch (ParseException | NullPointerException ex) {
                    ex.printStackTrace();
                }
                Log.e(TAG, "onAttendanceFetched: "+attendance.attendance.month+" "+serverDate);
                    if (attendance.attendance.month != null && date.equalsIgnoreCase( serverDate ))
                showDialog(attendance);
                    else Toast.makeText(getActivity(), "Not specified by the admin", Toast.LENGTH_SHORT).show();
            } else {
                Utils.showLongSnackBar("Not specified by the admin",getView());
            }
        }
    }

    private Attendance getStudentsAttendance(List<Attendance> attendanceList) {
        Log.e(TAG, "getStudentsAttendance: "+mStudent.uuid );
        // Returns the first entry whose student uuid equals mStudent.uuid; an empty list or no
        // match gives null.
        for (Attendance attendance : attendanceList) {

            if (mStudent.uuid.equals(attendance.student.uuid))
                return attendance;
            else continue;
        }
        return null;
    }

    @Override
    public void onAttendanceFailure(RetrofitException error, byte requestId) {
        Utils.hideProgressDialog(getActivity(), mProgressDialog);
        Utils.showLongSnackBar(error.getMessage(), mRootView);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_attendance;
    }

    @Override
    public String getToolbarTitle() {
        return TAG;
    }
    /**
     * Returns a calendar in the device's default zone on the same day as date, with the time set
     * to 00:00:00.000; date must not be null.
     */
    public static Calendar toCalendar(Date date){
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR, 00);
        cal.set(Calendar.HOUR_OF_DAY, 00);
        cal.set(Calendar.MINUTE, 00);
        cal.set(Calendar.SECOND, 00);
        cal.set(Calendar.MILLISECOND, 000);

        return cal;
    }

    private void showDialog(Attendance attendance){
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_attendance_details);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Day and full month name, for example 05 March, formatted by the platform in the device's
        // language.
        String s = getFromDate("dd",mStartDate)+" "+getFromDate("MMMM",mStartDate);
        TextView textViewFromDate = dialog.findViewById(R.id.textViewFromDate);
        textViewFromDate.setText(s);
        TextView textViewStudentName = dialog.findViewById(R.id.studentName);
        textViewStudentName.setText(student.firstname + " "+student.lastname);
        ImageView  profileImage = dialog.findViewById(R.id.profileImage);
        TextView  textViewPresent = dialog.findViewById(R.id.statusView);
        TextView statusView = dialog.findViewById(R.id.textViewStatus);
        // The photo path is appended to the server base URL, and the placeholder shows while the
        // image loads.
        Glide.with(getActivity())
                .load(VolleyServerCall.BASE_URL
                        + student.profile_img)
                .dontAnimate()
                .placeholder(R.drawable.profile_img_placeholder)
                .into(profileImage);

        dialog.findViewById(R.id.imageViewCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Only a presentDays of zero counts as absent; any other value shows Present.
        if (attendance.attendance.presentDays == 0){
            statusView.setText("Absent for the day.");
            textViewPresent.setText("Absent");
            textViewPresent.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.holo_red_dark));
        }else {
            statusView.setText("Present for the day.");
            textViewPresent.setText("Present");
            textViewPresent.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.holo_green_light));
        }
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The dialog takes six sevenths of the screen width in integer pixels, so 1080 becomes
        // 925, and is only as tall as its content.
        int width = (displayMetrics.widthPixels * 6 / 7);
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();

    }

    /**
     * Any formatting error yields an empty string, so the dialog text is shorter instead of the
     * dialog failing.
     */
    private String getFromDate(String pattern,Date dateFrom){
        String fromDate = "";
        try {
            fromDate = String.valueOf(DateFormat.format(pattern, dateFrom));
        }catch (Exception e){
            e.printStackTrace();
        }
        return fromDate;
    }
}
