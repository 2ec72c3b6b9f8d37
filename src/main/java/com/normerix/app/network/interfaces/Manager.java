/*
 * Declares the Retrofit service interfaces that RetrofitApiClient.createService turns into
 * proxies. Each method returns a Call that has not run yet; the userapi classes enqueue it with a
 * RetrofitCallbackListener. Path segments come from @Path, URL query entries from @Query and
 * @QueryMap, and the two POST endpoints send their maps as a form-encoded body.
 */
package com.normerix.app.network.interfaces;

import com.normerix.app.network.models.Books;
import com.normerix.app.network.models.Facility;
import com.normerix.app.network.models.Faculty;
import com.normerix.app.network.models.Gallery;
import com.normerix.app.network.models.LoginDetails;
import com.normerix.app.network.models.Attendance;
import com.normerix.app.network.models.Schedule;
import com.normerix.app.network.models.Schools;
import com.normerix.app.network.models.Slides;
import com.normerix.app.network.models.Subjects;
import com.normerix.app.network.models.Tasks;
import com.normerix.app.network.models.TeamMembers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The school server's REST endpoints, grouped by the screens that use them. Paths are relative to
 * RetrofitApiClient.BASE_URL.
 */
public interface Manager {

    interface Login {
        /**
         * The token travels as the uuid query parameter.
         */
        @GET("students/validate")
        Call<LoginDetails> validateStudent(@Query("uuid") String token);
    }

    interface Home {
        @GET("schools/{school_uuid}/facilities")
        Call<List<Facility>> getFacilities(@Path("school_uuid") String schoolUuid);

        @GET("schools/{school_uuid}/gallery")
        Call<List<Gallery>> getGallery(@Path("school_uuid") String schoolUuid);

        /**
         * Each map entry becomes one query parameter; Retrofit rejects null keys or values in a
         * query map.
         */
        @GET("schedules")
        Call<List<Schedule>> getExamSchedule(@QueryMap Map<String, String> params);

        /**
         * Returns a single Schools.School, whereas getWithinSchool returns the Schools wrapper.
         */
        @GET("schools/{school_uuid}")
        Call<Schools.School> getSchool(@Path("school_uuid") String schoolUuid);

        @GET("schools/{school_uuid}/within")
        Call<Schools> getWithinSchool(@Path("school_uuid") String schoolUuid);

        @GET("schools/{school_uuid}/slides")
        Call<List<Slides>> getSchoolSlides(@Path("school_uuid") String schoolUuid);
    }

    interface StudentInformationCenter {
        /**
         * The map goes in the request body as form fields, not in the URL.
         */
        @FormUrlEncoded
        @POST("attendance")
        Call<List<Attendance>> getAttendance(@FieldMap HashMap<String, String> params);

        @GET("schools/{school_uuid}/books")
        Call<List<Books>> getBooks(@Path("school_uuid") String schoolUuid);

        @GET("schools/{school_uuid}/teachers")
        Call<Faculty> getFaculty(@Path("school_uuid") String schoolUuid);

        /**
         * Same Schedule model as getExamSchedule, but read from the exams path.
         */
        @GET("exams")
        Call<List<Schedule>> getExams(@QueryMap Map<String, String> params);
    }

    interface Subject {
        /**
         * Values are Objects, turned into form text by Retrofit's string conversion, which by
         * default is toString().
         */
        @FormUrlEncoded
        @POST("classes")
        Call<List<Subjects>> getSubjects(@FieldMap Map<String, Object> params);
    }

    interface Task {
        @GET("tasks")
        Call<List<Tasks>> getTasks(@QueryMap Map<String, String> params);
    }

    interface Team {
        @GET("team_members")
        Call<List<TeamMembers>> getTeamMembers(@QueryMap HashMap<String, String> params);
    }
}
