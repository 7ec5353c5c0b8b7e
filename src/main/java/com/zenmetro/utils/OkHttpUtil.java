/*
 * Sends GET, JSON, form and multipart upload requests asynchronously: each public method builds a
 * Request and passes it to enqueue, which runs it on the one client this instance owns. Answers
 * reach the Callback on OkHttp's worker threads, not the caller's, so callers must move UI work to
 * the main thread themselves.
 */
package com.zenmetro.utils;

import android.content.Context;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.File;
import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Map;

/**
 * Asynchronous OkHttp requests; one client per instance, which keeps the server's session cookie
 * between calls.
 */
public class OkHttpUtil {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType STREAM = MediaType.parse("application/octet-stream");
    private OkHttpClient mOkHttpClient = new OkHttpClient();

    public OkHttpUtil(Context context) {
        // A CookieManager with a null store keeps cookies in memory, and ACCEPT_ALL keeps every
        // one, so a session cookie lasts as long as this instance.
        mOkHttpClient.setCookieHandler(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
    }

    public void getRequest(String url, Callback callback) throws IOException {
        enqueue(new Request.Builder().url(url).build(), callback);
    }

    public void postRequest(String url, String json, Callback callback) {
        // A null json becomes an empty JSON body.
        enqueue(new Request.Builder().url(url).post(RequestBody.create(JSON, json == null ? "" : json)).build(), callback);
    }

    public void postTextRequest(String url, Map<String, String> param, Callback callback) throws IOException {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        // Each map entry becomes one url-encoded form field.
        for (Map.Entry<String, String> entry : param.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        enqueue(new Request.Builder().url(url).post(builder.build()).build(), callback);
    }

    public void uploadFilesRequest(String url, String buyerId, String delPhoto, File file, Callback callback) {
        // A null delPhoto goes as an empty field; the file part carries the file's own name and
        // the octet-stream type.
        RequestBody body = new MultipartBuilder().type(MultipartBuilder.FORM)
                .addFormDataPart("buyerId", buyerId)
                .addFormDataPart("delPhoto", delPhoto == null ? "" : delPhoto)
                .addFormDataPart("file", file.getName(), RequestBody.create(STREAM, file))
                .build();
        enqueue(new Request.Builder().url(url).post(body).build(), callback);
    }

    private void enqueue(Request request, Callback callback) {
        mOkHttpClient.newCall(request).enqueue(callback);
    }
}
