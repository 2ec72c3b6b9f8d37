/*
 * Fetches team members through Manager.Team, with params as query parameters, and passes either
 * the list or the RetrofitException to the single listener set in the constructor.
 */
package com.normerix.app.network.userapi;

import com.normerix.app.network.RetrofitApiClient;
import com.normerix.app.network.error.RetrofitException;
import com.normerix.app.network.interfaces.Manager;
import com.normerix.app.network.interfaces.RetrofitCallbackListener;
import com.normerix.app.network.models.TeamMembers;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

/**
 * Loads the team members of a school and reports to one fixed listener.
 */
public class TeamMembersApi {

    /**
     * Unlike the other listeners, these callbacks carry no requestMode, so the results of
     * overlapping calls cannot be told apart.
     */
    public interface TeamMembersListener {

        void onTeamMembersFetched(List<TeamMembers> teamMembers);

        void onTeamMembersFailure(RetrofitException exception);
    }

    private final TeamMembersListener mTeamMembersListener;

    public TeamMembersApi(TeamMembersListener teamMembersListener) {
        this.mTeamMembersListener = teamMembersListener;
    }

    /**
     * Nothing is returned; the outcome arrives later through the listener, which the enqueued
     * callback keeps a reference to until then.
     */
    public void getTeamMembers(HashMap<String, String> params) {

        Call<List<TeamMembers>> teamCall = RetrofitApiClient.createService(Manager.Team.class).getTeamMembers(params);

        teamCall.enqueue(new RetrofitCallbackListener<List<TeamMembers>>() {
            @Override
            public void success(List<TeamMembers> teamMembers) {
                mTeamMembersListener.onTeamMembersFetched(teamMembers);
            }

            @Override
            public void onFailure(RetrofitException exception) {
                mTeamMembersListener.onTeamMembersFailure(exception);
            }
        });
    }
}
