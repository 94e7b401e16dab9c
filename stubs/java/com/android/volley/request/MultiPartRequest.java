// Stand-in for VolleyPlus's com.android.volley.request.MultiPartRequest: a Google Volley request
// whose body is multipart/form-data built from its string and file parts, and whose parsed
// response goes to the listener. Parts are added with addStringParam and addFile.
package com.android.volley.request;

import com.android.volley.Request;
import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public abstract class MultiPartRequest<T> extends Request<T> {

    private final String boundary = "----" + UUID.randomUUID();
    private final Map<String, String> stringParts = new LinkedHashMap<>();
    private final Map<String, String> fileParts = new LinkedHashMap<>();
    private final Response.Listener<T> listener;

    public MultiPartRequest(int method, String url, Response.Listener<T> listener,
            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    public MultiPartRequest<T> addStringParam(String name, String value) {
        stringParts.put(name, value);
        return this;
    }

    public MultiPartRequest<T> addFile(String name, String filePath) {
        fileParts.put(name, filePath);
        return this;
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, String> part : stringParts.entrySet()) {
                write(body, "--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + part.getKey() + "\"\r\n\r\n"
                        + part.getValue() + "\r\n");
            }
            for (Map.Entry<String, String> part : fileParts.entrySet()) {
                File file = new File(part.getValue());
                write(body, "--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + part.getKey()
                        + "\"; filename=\"" + file.getName() + "\"\r\n"
                        + "Content-Type: application/octet-stream\r\n\r\n");
                body.write(Files.readAllBytes(file.toPath()));
                write(body, "\r\n");
            }
            write(body, "--" + boundary + "--\r\n");
        } catch (IOException e) {
            // Volley turns an exception from getBody into an error for the error listener.
            throw new UncheckedIOException(e);
        }
        return body.toByteArray();
    }

    private static void write(ByteArrayOutputStream body, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        body.write(bytes, 0, bytes.length);
    }
}
