/*
 * Talks to the backend over HttpURLConnection. The blocking post sends raw bytes and parses the
 * JSON answer into a class. The callback form runs that on a new thread and hands the result back
 * on the main looper. Errors become BaseException, with the HTTP status as the code or -1 for I/O
 * failures. handleError turns them into a short toast.
 */
package com.zalbevia.student.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.zalbevia.network.BaseException;
import com.zalbevia.network.ResponseCallback;
import com.zalbevia.student.R;
import com.zalbevia.student.response.EntityCreateResponse;
import com.zalbevia.util.JsonUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend's client. Requests go off the UI thread and callbacks come back on it.
 */
public class NetworkManager {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public NetworkManager(Context context) {
        this.context = context;
    }

    /**
     * Appends path to the backend_url string resource as it stands, so callers pass paths that
     * begin with a slash.
     */
    public String backendUrl(String path) {
        return context.getString(R.string.backend_url) + path;
    }

    /**
     * Posts body and reads the JSON answer as cls; blocks, so it is for worker threads.
     */
    public <T> T post(String url, byte[] body, Class<T> cls) throws BaseException {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int code = connection.getResponseCode();
            // A status of 400 or more reads the error stream, so its body can go into the
            // exception message.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // A null stream gives an empty body.
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                answer.write(buffer, 0, n);
            }
            // Example: a 404 with body "not found" throws code 404 with that body as the message.
            if (code >= 400) {
                throw new BaseException(code, answer.toString("UTF-8"));
            }
            return JsonUtils.fromJson(answer.toString("UTF-8"), cls);
        } catch (IOException e) {
            // Any I/O failure, whether connecting, writing or reading, maps to code -1.
            throw new BaseException(-1, e.getMessage());
        }
    }

    /**
     * Starts one new thread per request. Success and failure both reach the callback on the main
     * thread, and on failure the same exception is passed as both arguments.
     */
    public <T> void post(final String url, final byte[] body, final Class<T> cls, final ResponseCallback<T> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final T response = post(url, body, cls);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCreateSuccess(response);
                        }
                    });
                } catch (final BaseException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCreateFailure(e, e);
                        }
                    });
                }
            }
        }).start();
    }

    public void createExercise(int bookId, int type, List<Integer> topicIds, List<Integer> entityIds,
                               ResponseCallback<EntityCreateResponse> callback) {
        Map<String, Object> request = new HashMap<>();
        request.put("bookId", bookId);
        request.put("type", type);
        request.put("topicIds", topicIds);
        request.put("entityIds", entityIds);
        // Posts the request as JSON to /exercise; the callback gets the parsed
        // EntityCreateResponse on the main thread.
        post(backendUrl("/exercise"), JsonUtils.toJson(request).getBytes(), EntityCreateResponse.class, callback);
    }

    /**
     * Tells the user what failed.
     */
    public void handleError(BaseException exception, Throwable throwable) {
        // Handles three cases. With no exception it shows the throwable's text. Code -1 gets a
        // fixed connection message. Any other code shows that code plus the server's message, e.g.
        // 500 and its body.
        String message = exception == null ? String.valueOf(throwable) : exception.getCode() == -1
                ? "网络连接失败" : "请求失败(" + exception.getCode() + ")：" + exception.getMessage();
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
