// Stand-in for com.byteshaft.requests.HttpRequest, which no registry here serves: sends a
// FormData over HttpURLConnection on a background thread and reports back on the main thread,
// with only the members that RegisteraClient calls.
package com.byteshaft.requests;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class HttpRequest {

    public static final int STATE_DONE = 4;

    private static final short ERROR_CONNECTION = 1;

    public interface OnReadyStateChangeListener {
        void onReadyStateChange(HttpRequest request, int readyState);
    }

    public interface OnErrorListener {
        void onError(HttpRequest request, int readyState, short error, Exception exception);
    }

    private final Handler mainThread;
    private OnReadyStateChangeListener stateListener;
    private OnErrorListener errorListener;
    private String method;
    private String url;
    private int status;
    private String responseText;

    public HttpRequest(Context context) {
        mainThread = new Handler(context.getMainLooper());
    }

    public void setOnReadyStateChangeListener(OnReadyStateChangeListener listener) {
        stateListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void open(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public void send(final FormData formData) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod(method);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type",
                            "multipart/form-data; boundary=" + FormData.BOUNDARY);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(formData.toBytes());
                    }
                    status = connection.getResponseCode();
                    InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                    Scanner scanner = in == null ? null : new Scanner(in, "UTF-8").useDelimiter("\\A");
                    responseText = scanner != null && scanner.hasNext() ? scanner.next() : "";
                    connection.disconnect();
                    report(null);
                } catch (final IOException e) {
                    report(e);
                }
            }
        }).start();
    }

    private void report(final Exception error) {
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                // Only STATE_DONE is delivered, once per send, on the main looper. The library's
                // request follows XMLHttpRequest and also reports the earlier ready states, which
                // a listener here never sees.
                if (error != null && errorListener != null) {
                    errorListener.onError(HttpRequest.this, STATE_DONE, ERROR_CONNECTION, error);
                } else if (error == null && stateListener != null) {
                    stateListener.onReadyStateChange(HttpRequest.this, STATE_DONE);
                }
            }
        });
    }

    public int getStatus() {
        return status;
    }

    public String getResponseText() {
        return responseText;
    }
}
