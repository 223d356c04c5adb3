// Stand-in for xUtils 2's HttpUtils (com.lidroid.xutils), which no registry serves: sends a request through
// java.net.HttpURLConnection on a background thread (so the JVM's http.proxyHost setting applies) and
// answers its RequestCallBack on the main looper: a status from 300 up fails with that status, as in xUtils.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
    /**
     * An unbounded pool of daemon threads runs every request at once, however many are sent;
     * xUtils runs requests on a small, bounded pool.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "HttpUtils");
        thread.setDaemon(true);
        return thread;
    });

    private int timeout = 15000;

    public HttpUtils configTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public void send(final HttpMethod method, final String url, final RequestParams params,
            final RequestCallBack<String> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        callBack.onStart();
        EXECUTOR.execute(() -> {
            try {
                final ResponseInfo<String> info = execute(method, url, params, callBack, main);
                if (info.statusCode < 300) {
                    main.post(() -> callBack.onSuccess(info));
                } else {
                    main.post(() -> callBack.onFailure(new HttpException(info.statusCode, info.reasonPhrase, null), info.reasonPhrase));
                }
            } catch (final IOException e) {
                main.post(() -> callBack.onFailure(new HttpException(0, String.valueOf(e), e), String.valueOf(e)));
            }
        });
    }

    private ResponseInfo<String> execute(HttpMethod method, String url, RequestParams params,
            final RequestCallBack<String> callBack, Handler main) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        conn.setRequestMethod(method.name());
        byte[] body;
        if (params.isMultipart()) {
            String boundary = "----xutils" + System.nanoTime();
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            body = multipart(params.getBodyParams(), boundary);
        } else {
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            body = form(params.getBodyParams());
        }
        conn.setDoOutput(true);
        conn.setFixedLengthStreamingMode(body.length);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body);
        }
        final long total = body.length;
        // Progress is reported once, after the whole body is written, with current equal to total,
        // and never while the response downloads; xUtils reports upload progress step by step
        // while the body is being written.
        main.post(() -> callBack.onLoading(total, total, true));
        int status = conn.getResponseCode();
        String result = null;
        if (status < 300) {
            try (InputStream in = conn.getInputStream()) {
                result = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        ResponseInfo<String> info = new ResponseInfo<String>(status, conn.getResponseMessage(), result, false);
        conn.disconnect();
        return info;
    }

    private static byte[] form(Map<String, Object> fields) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] multipart(Map<String, Object> fields, String boundary) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(e.getKey()).append('"');
            if (e.getValue() instanceof File) {
                File file = (File) e.getValue();
                head.append("; filename=\"").append(file.getName()).append("\"\r\n")
                        .append("Content-Type: application/octet-stream\r\n\r\n");
                out.write(head.toString().getBytes(StandardCharsets.UTF_8));
                out.write(Files.readAllBytes(file.toPath()));
            } else {
                head.append("\r\n\r\n").append(e.getValue());
                out.write(head.toString().getBytes(StandardCharsets.UTF_8));
            }
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return out.toByteArray();
    }
}
