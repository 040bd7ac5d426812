/*
 * Retrofit interface for the backend: paged record listing filtered by date range and result,
 * multipart upload of a record image with its result and interpretation time, a token request, and
 * feedback submission. Every method is asynchronous and hands the parsed body to its callback.
 * Paths resolve against the endpoint set in LorroToApp.getApi.
 */
package com.lorroto.services;

import com.lorroto.models.BaseResult;
import com.lorroto.models.RecordResult;
import com.lorroto.models.Token;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

public interface LorroToApi {
    final String PATH_TOKEN = "/oauth/token.json";
    final String PATH_FEEDBACKS = "/api/feedbacks.json";
    final String PATH_RECORDS = "/api/records.json";

    @GET(PATH_RECORDS)
    void listRecords(
        @Query("page") int page,
        @Query("begin") String begin,
        @Query("end") String end,
        @Query("result") String result,
        Callback<RecordResult> callback
    );

    @POST(PATH_RECORDS)
    @Multipart
    void addRecord(
        @Part("image") TypedFile image,
        @Part("device_uuid") String deviceUuid,
        @Part("result") String result,
        @Part("interpretation_time") String interpretationTime,
        Callback<BaseResult> callback
    );

    /**
     * The token and feedback maps are serialized as the request body.
     */
    @POST(PATH_TOKEN)
    void token(@Body HashMap<String, String> params, Callback<Token> callback);

    @POST(PATH_FEEDBACKS)
    void addFeedback(
            @Body HashMap<String, String> params,
            Callback<BaseResult> callback
    );
}
