/*
 * Signs a user in by ID. initViews binds the input and submit button, and onActivityStarted
 * creates the LoginApi with this activity as its listener. onClick checks connectivity and a
 * non-blank ID, then shows a progress dialog and sends the request, and both callbacks close that
 * dialog. Only a reply with both student and school details is saved to the user preferences,
 * marks the user logged in, starts AppRegService, opens home and finishes this screen; every other
 * outcome shows a snackbar and keeps the user here.
 */
package com.normerix.app.user.login;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.AppCompatEditText;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.normerix.app.network.error.RetrofitException;
import com.normerix.app.network.models.LoginDetails;
import com.normerix.app.network.userapi.LoginApi;
import com.normerix.app.user.AppController;
import com.normerix.app.user.R;
import com.normerix.app.user.common.BaseActivity;
import com.normerix.app.user.services.AppRegService;
import com.normerix.app.user.utils.UserPreferences;
import com.normerix.app.user.utils.UserUtils;
import com.normerix.app.util.NetworkUtil;
import com.normerix.app.util.StringUtil;
import com.normerix.app.util.SystemUtil;
import com.normerix.app.util.Utils;
import com.normerix.app.util.glide.ImageUtil;

public class LoginActivity extends BaseActivity implements LoginApi.LoginApiListener, View.OnClickListener {

    private static final String TAG = "LoginActivity";
    private Dialog mProgressDialog;
    private AppCompatEditText mEditTextStudentId;
    private static byte LOGIN = 1;
    private static final byte REFRESH = 2;

    /**
     * Taken from the application singleton when the activity object is built, before any lifecycle
     * callback.
     */
    private UserPreferences mUserPreferences = AppController.getInstance().getUserPreferences();

    private LoginApi mLoginApi;
    private FrameLayout mRootView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initViews() {
        mEditTextStudentId = findViewById(R.id.edittext_student_id);
        mRootView = findViewById(R.id.rootView);
        findViewById(R.id.buttonSubmit).setOnClickListener(this);
    }

    @Override
    protected void onActivityStarted() {
        ImageUtil.loadFromDrawable(this, findViewById(R.id.imageViewBg), R.drawable.home_bg);
        // onClick relies on this having run, because it calls createLogin on this instance.
        mLoginApi = new LoginApi(this);
    }

    @Override
    public void onClick(View view) {
        // Connectivity is checked before the view id, so any click while offline only shows the
        // snackbar.
        if (!NetworkUtil.isConnectedToInternet(getApplicationContext())) {
            Utils.showLongSnackBar(getString(R.string.no_internet_connection), mRootView);
            return;
        }
        if (view.getId() == R.id.buttonSubmit) {
            // Trimming makes an ID of only spaces count as empty, so it gets the invalid-ID
            // message and no request.
            String userId = mEditTextStudentId.getText().toString().trim();
            if (StringUtil.isNotEmpty(userId)) {
                SystemUtil.hideKeyboard(this);
                // Kept in a field so that whichever callback fires can close this same dialog.
                mProgressDialog = Utils.showProgressDialog(this);
                // The request code is handed back to the callbacks, but neither of them reads it.
                mLoginApi.createLogin(userId, LOGIN);
            } else {
                Utils.showLongSnackBar(getString(R.string.invalid_id), mRootView);
            }
        }
    }

    @Override
    public void onSuccess(LoginDetails loginDetails, byte requestCode) {
        Log.d("LoginDetails", "" + loginDetails);
        Utils.hideProgressDialog(this, mProgressDialog);
        // The checks run in order (null reply, then missing student, then missing school), and
        // only the first failing one is reported.
        if (loginDetails == null) {
            Utils.showLongSnackBar(getString(R.string.invalid_id), mRootView);
        } else if (loginDetails.student == null) {
            Utils.showIntermediateSnackbar(getString(R.string.user_details_error), mRootView);
        } else if (loginDetails.school == null) {
            Utils.showIntermediateSnackbar(getString(R.string.school_details_error), mRootView);
        } else {
            // Preferences are written before the service and home screen start, so both can read
            // the stored student and school.
            mUserPreferences.setLoggedIn(true);
            mUserPreferences.setStudent(loginDetails.student);
            mUserPreferences.setSchool(loginDetails.school);
            startService(new Intent(this, AppRegService.class));
            UserUtils.startHomeActivity(this);
            // Finishing removes login from the back stack, so Back from home does not return here.
            finish();
        }
    }

    @Override
    public void onFailure(RetrofitException e, byte requestCode) {
        Utils.hideProgressDialog(this, mProgressDialog);
        // The exception's own message is shown as the snackbar text.
        Utils.showLongSnackBar(e.getMessage(), mRootView);
    }
}
