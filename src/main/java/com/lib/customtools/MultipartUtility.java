/*
 * Streams a multipart/form-data POST body straight into an HttpURLConnection and returns the
 * response body. The constructor opens the connection and its output stream, so the request starts
 * when the object is created. addFormField and addFilePart then write parts in call order, and
 * finish writes the closing boundary and reads the answer. Text goes through the UTF-8 writer
 * while file bytes go to the raw outputStream. The writer is flushed before and after raw bytes so
 * the parts stay in order. Each instance serves one request.
 */
package com.lib.customtools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * multipart/form-data POST: form fields and files, then finish() sends the request and returns the answer
 */
public class MultipartUtility {
    /**
     * Multipart headers and boundaries must end with CRLF.
     */
    private static final String LINE_FEED = "\r\n";
    private final String boundary;
    private final HttpURLConnection connection;
    private final OutputStream outputStream;
    private final PrintWriter writer;

    public MultipartUtility(String requestURL) throws IOException {
        // The boundary comes from the current time and the "===" marks, and it must not occur
        // inside any part's data.
        boundary = "===" + System.currentTimeMillis() + "===";
        connection = (HttpURLConnection) new URL(requestURL).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // getOutputStream connects, so the timeouts and headers must be set before this line.
        outputStream = connection.getOutputStream();
        // Auto-flush acts only on println, so each part flushes the writer itself.
        writer = new PrintWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8), true);
    }

    public void addFormField(String name, String value) {
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_FEED);
        writer.append("Content-Type: text/plain; charset=UTF-8").append(LINE_FEED);
        writer.append(LINE_FEED);
        writer.append(value).append(LINE_FEED);
        writer.flush();
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(fieldName)
                .append("\"; filename=\"").append(uploadFile.getName()).append("\"").append(LINE_FEED);
        writer.append("Content-Type: application/octet-stream").append(LINE_FEED);
        writer.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
        writer.append(LINE_FEED);
        // Headers are flushed before file bytes go to the raw stream, or they would land after the
        // data.
        writer.flush();

        try (InputStream inputStream = new FileInputStream(uploadFile)) {
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
        }
        // The CRLF after the file bytes ends the part before the next boundary or the closing one.
        outputStream.flush();
        writer.append(LINE_FEED);
        writer.flush();
    }

    /**
     * Closes the request and reads the answer
     * @return the body of the answer
     * @throws IOException if the server answers with an error status
     */
    public byte[] finish() throws IOException {
        // "--boundary--" marks the end of the body.
        writer.append("--").append(boundary).append("--").append(LINE_FEED);
        // Closing the writer also closes outputStream, which completes the request before the
        // response code is read.
        writer.close();

        int status = connection.getResponseCode();
        // Only 200 counts as success, so 201 or 204 also raise an IOException.
        if (status != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new IOException("Server returned non-OK status: " + status);
        }
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        try (InputStream inputStream = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                answer.write(buffer, 0, bytesRead);
            }
        }
        connection.disconnect();
        return answer.toByteArray();
    }
}
