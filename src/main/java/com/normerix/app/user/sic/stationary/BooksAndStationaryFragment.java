/*
 * Fetches the books for the stored school and shows, in a two-column grid, only those whose class
 * name equals the stored student's class. onViewCreated builds the grid around mBooksList, which
 * the adapter shares by reference, and then calls callServer. BooksApi answers through
 * onBooksFetched or onBooksFailure, which fill the list or report an error. They also switch the
 * MultiStateView between content, empty and error states. A retry tap shows the loading state and
 * runs callServer again.
 */
package com.normerix.app.user.sic.stationary;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.normerix.app.network.error.RetrofitException;
import com.normerix.app.network.models.Books;
import com.normerix.app.network.models.Schools;
import com.normerix.app.network.models.Student;
import com.normerix.app.network.userapi.BooksApi;
import com.normerix.app.user.AppController;
import com.normerix.app.user.R;
import com.normerix.app.user.common.BaseFragment;
import com.normerix.app.user.utils.GridSpacingItemDecoration;
import com.normerix.app.user.utils.widgets.MultiStateView;
import com.normerix.app.util.NetworkUtil;
import com.normerix.app.util.Utils;
import com.normerix.app.util.glide.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class BooksAndStationaryFragment extends BaseFragment implements BooksApi.BooksListener, MultiStateView.ErrorClickListener {

    private static final String TAG = "Books & Stationary";
    /**
     * Sent with the request and handed back to the callbacks as requestMode.
     */
    private static final byte BOOKS = 1;

    private MultiStateView mMultiStateView;
    private BooksAdapter mBooksAdapter;
    private BooksApi mBooksApi;
    /**
     * The same list object is handed to BooksAdapter. It is cleared and refilled in place, never
     * replaced, so the adapter always reads the current rows.
     */
    private List<Books> mBooksList;

    public static BooksAndStationaryFragment newInstance() {
        return new BooksAndStationaryFragment();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mMultiStateView = view.findViewById(R.id.multiStateView);
        mMultiStateView.setRetryListener(this);

        AppCompatImageView imageViewTitle = view.findViewById(R.id.imageViewTitle);
        ImageUtil.loadFromDrawable(getActivity(), imageViewTitle, R.drawable.books);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);

        // Two columns per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, 15, true));

        mBooksList = new ArrayList<>();
        mBooksAdapter = new BooksAdapter(getActivity(), mBooksList);
        recyclerView.setAdapter(mBooksAdapter);

        mBooksApi = new BooksApi(this);
        callServer();
    }

    public void callServer() {

        // When offline, the no-internet state is shown and the toolbar is told the refresh ended,
        // without any request being made.
        if (!NetworkUtil.isConnectedToInternet(getActivity())) {
            mMultiStateView.setNoInternet();
            mUpdateToolbarListener.onRefreshed();
            return;
        }

        Schools.School school = AppController.getInstance().getUserPreferences().getSchool();

        // Without a school UUID there is nothing to ask for. A snackbar asks the user to log in
        // again, and the view state is left as it was.
        if (school == null || school.uuid == null) {
            Utils.showLoginSnackBar(getString(R.string.login_again_text), mRootView);
            return;
        }

        Log.e(TAG, "callServer: " + school.uuid);
        // BOOKS goes out as the request mode and comes back in the callbacks, which here do not
        // read it.
        mBooksApi.getBooks(school.uuid, BOOKS);
    }

    @Override
    public void onBooksFetched(List<Books> booksList, byte requestMode) {
        // An empty response shows the no-content state without touching mBooksList, so rows from
        // an earlier load stay in the list.
        if (booksList.size() > 0) {

            Student student = AppController.getInstance().getUserPreferences().getStudent();

            // The matches replace the rows shown before, so a refresh lists each book once.
            mBooksList.clear();
            for (Books item : booksList) {
                Log.e(TAG, "onBooksFetched: book.className " + item.className);
                Log.e(TAG, "onBooksFetched: student._class " + student._class);
                // The match is exact and case-sensitive: for class "5A", a book with className
                // "5A" is kept but "5a" is dropped. A book with a null className is also dropped,
                // since equals(null) is false.
                if (student._class.equals(item.className)) {
                    mBooksList.add(item);
                }
            }

            // When books arrived but none matched the student's class, the no-content state is
            // shown instead.
            if (mBooksList.size() > 0) {
                mMultiStateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
                mBooksAdapter.notifyDataSetChanged();
            } else {
                mMultiStateView.setNoContent();
            }

        } else {
            mMultiStateView.setNoContent();
        }

        // Reached after both branches, so the toolbar's refresh indicator always ends on success.
        mUpdateToolbarListener.onRefreshed();
    }

    @Override
    public void onBooksFailure(RetrofitException error, byte requestMode) {
        // The list and the adapter are left untouched; only the view state and its message change.
        mMultiStateView.setErrorView(R.drawable.placeholder, error.getMessage());
        mUpdateToolbarListener.onRefreshed();
    }

    @Override
    public void onRetryClicked() {
        mMultiStateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
        callServer();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_books_stationary;
    }

    @Override
    public String getToolbarTitle() {
        return TAG;
    }
}
