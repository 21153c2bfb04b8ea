// Stand-in for com.byteshaft.requests.FormData, which no registry here serves: text fields
// written as a multipart/form-data body, with only the members that RegisteraClient calls.
package com.byteshaft.requests;

import java.nio.charset.StandardCharsets;

public class FormData {

    public static final int TYPE_CONTENT_TEXT = 1;

    static final String BOUNDARY = "FormDataBoundary5b3f8e";

    private final StringBuilder body = new StringBuilder();

    /** Adds a text field; a null value is sent as an empty one. */
    public void append(int type, String name, String value) {
        body.append("--").append(BOUNDARY).append("\r\n")
                .append("Content-Disposition: form-data; name=\"").append(name).append("\"\r\n")
                .append("Content-Type: text/plain; charset=UTF-8\r\n\r\n")
                .append(value == null ? "" : value).append("\r\n");
    }

    byte[] toBytes() {
        return (body + "--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8);
    }
}
