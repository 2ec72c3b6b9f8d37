/*
 * Fetches one school's books asynchronously through the StudentInformationCenter service. It
 * forwards either the list or the RetrofitException to the BooksListener given at construction,
 * and carries the requestMode byte through unchanged.
 */
package com.normerix.app.network.userapi;

import com.normerix.app.network.RetrofitApiClient;
import com.normerix.app.network.error.RetrofitException;
import com.normerix.app.network.interfaces.Manager;
import com.normerix.app.network.interfaces.RetrofitCallbackListener;
import com.normerix.app.network.models.Books;

import java.util.List;

import retrofit2.Call;

public class BooksApi {

    public interface BooksListener {

        void onBooksFetched(List<Books> booksList, byte requestMode);

        void onBooksFailure(RetrofitException exception, byte requestMode);
    }

    private BooksListener mBooksListener;

    public BooksApi(BooksListener booksListener) {
        this.mBooksListener = booksListener;
    }

    public void getBooks(String schoolUuid, final byte requestMode) {

        // The school UUID is handed to the service as is. The call is only built here; enqueue
        // sends it.
        Call<List<Books>> booksCall = RetrofitApiClient.createService(Manager.StudentInformationCenter.class).getBooks(schoolUuid);

        booksCall.enqueue(new RetrofitCallbackListener<List<Books>>() {
            @Override
            public void success(List<Books> books) {
                // This runs later, after getBooks has already returned.
                mBooksListener.onBooksFetched(books, requestMode);
            }

            @Override
            public void onFailure(RetrofitException exception) {
                mBooksListener.onBooksFailure(exception, requestMode);
            }
        });
    }
}
