/*
 * Issues the tasks GET through Manager.Task, with params as query parameters, and relays the body
 * or the wrapped failure to the listener fixed at construction.
 */
package com.normerix.app.network.userapi;

import com.normerix.app.network.RetrofitApiClient;
import com.normerix.app.network.error.RetrofitException;
import com.normerix.app.network.interfaces.Manager;
import com.normerix.app.network.interfaces.RetrofitCallbackListener;
import com.normerix.app.network.models.Tasks;

import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * Loads the tasks of a class, optionally of one subject, and reports to one fixed listener.
 */
public class TasksApi {

    public interface TasksListener {

        void onTasksFetched(List<Tasks> tasksList, byte requestMode);

        void onTasksFailure(RetrofitException exception, byte requestMode);
    }

    private final TasksListener mTasksListener;

    public TasksApi(TasksListener tasksListener) {
        this.mTasksListener = tasksListener;
    }

    /**
     * The callback captures requestMode and returns it unchanged with either outcome; a response
     * with no body reaches onTasksFetched as null.
     */
    public void getTasks(Map<String, String> params, final byte requestMode) {

        // A new service proxy is made for each call, backed by the shared Retrofit instance.
        Call<List<Tasks>> tasksCall = RetrofitApiClient.createService(Manager.Task.class).getTasks(params);

        tasksCall.enqueue(new RetrofitCallbackListener<List<Tasks>>() {
            @Override
            public void success(List<Tasks> tasks) {
                mTasksListener.onTasksFetched(tasks, requestMode);
            }

            @Override
            public void onFailure(RetrofitException exception) {
                mTasksListener.onTasksFailure(exception, requestMode);
            }
        });
    }
}
