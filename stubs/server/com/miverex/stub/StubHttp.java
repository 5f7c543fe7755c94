/*
 * Parses one JDK HTTP server request into a Req and writes answers back. The raw query is split on
 * '&' and '=' and percent-decoded with '+' kept. The body is read whole and parsed as multipart
 * when the Content-Type says so, else as a form. The session value is taken from the Cookie header
 * under the name StubServer gives. Multipart sections with a filename become Parts; the rest join
 * the params map as text, so p, has and all read query, form and multipart fields alike. png
 * builds a solid-colour image in memory: unfiltered RGB rows deflated into one IDAT chunk, each
 * chunk closed by its CRC32.
 */
package com.miverex.stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * HTTP plumbing of the stub server (stands for the app's backend, see StubServer): one request
 * read the way the app sends it, and the answers written back.
 */
class StubHttp {

    /** One uploaded part of a multipart body. */
    static class Part {
        String name, fileName, contentType;
        byte[] bytes;
    }

    /** A request as the app sends it: GET query not URL-encoded, POST as a form or multipart. */
    static class Req {
        final HttpExchange ex;
        final String method, path;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final List<Part> parts = new ArrayList<>();
        final String cookie;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getRawPath();
            // The app appends its query text without encoding; the client percent-encodes only
            // what a URI cannot hold, so '+' stays a plus here.
            parse(ex.getRequestURI().getRawQuery(), false);
            byte[] body = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) {
                multipart(body, type);
            } else if (body.length > 0) {
                parse(new String(body, StandardCharsets.UTF_8), true);
            }
            cookie = cookieValue(ex.getRequestHeaders().get("Cookie"), StubServer.COOKIE);
        }

        /** First value of a key; "" when absent. The text "null" the publish forms send is "". */
        String p(String key) {
            List<String> v = params.get(key);
            if (v == null || v.isEmpty() || v.get(0) == null || "null".equals(v.get(0))) {
                return "";
            }
            return v.get(0).trim();
        }

        boolean has(String key) {
            return params.containsKey(key);
        }

        List<String> all(String key) {
            List<String> out = new ArrayList<>();
            for (String s : params.getOrDefault(key, new ArrayList<>())) {
                if (s != null && !s.isEmpty() && !"null".equals(s)) {
                    out.add(s);
                }
            }
            return out;
        }

        private void parse(String text, boolean form) {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                k = decode(k, form);
                params.computeIfAbsent(k, x -> new ArrayList<>()).add(decode(v, form));
            }
        }

        private void multipart(byte[] body, String type) {
            String boundary = null;
            for (String s : type.split(";")) {
                s = s.trim();
                if (s.startsWith("boundary=")) {
                    boundary = s.substring(9).replace("\"", "");
                }
            }
            if (boundary == null) {
                return;
            }
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                start += 2; // CRLF after the boundary
                int next = indexOf(body, delim, start);
                if (next < 0) {
                    break;
                }
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headEnd > 0 && headEnd < next) {
                    String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                    Part part = new Part();
                    for (String line : head.split("\r\n")) {
                        String low = line.toLowerCase();
                        if (low.startsWith("content-disposition:")) {
                            part.name = attr(line, "name");
                            part.fileName = attr(line, "filename");
                        } else if (low.startsWith("content-type:")) {
                            part.contentType = line.substring(13).trim();
                        }
                    }
                    int dataStart = headEnd + 4;
                    int dataEnd = next - 2; // CRLF before the next boundary
                    part.bytes = Arrays.copyOfRange(body, dataStart, Math.max(dataStart, dataEnd));
                    if (part.fileName != null) {
                        parts.add(part);
                    } else if (part.name != null) {
                        params.computeIfAbsent(part.name, x -> new ArrayList<>())
                                .add(new String(part.bytes, StandardCharsets.UTF_8));
                    }
                }
                pos = next;
            }
        }
    }

    static String decode(String s, boolean form) {
        try {
            if (form) {
                return URLDecoder.decode(s, "UTF-8");
            }
            // Percent-decoding only: a plus sign the app wrote stays a plus sign.
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String attr(String line, String name) {
        for (String s : line.split(";")) {
            s = s.trim();
            if (s.startsWith(name + "=")) {
                return s.substring(name.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static String cookieValue(List<String> headers, String name) {
        if (headers == null) {
            return null;
        }
        for (String h : headers) {
            for (String c : h.split(";")) {
                c = c.trim();
                if (c.startsWith(name + "=")) {
                    return c.substring(name.length() + 1).replace("\"", "");
                }
            }
        }
        return null;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    /** A small PNG of one solid colour, the colour taken from the name so images differ. */
    static byte[] png(String name, int w, int h) {
        int hash = name.hashCode();
        int r = 60 + (hash & 0x7f), g = 60 + ((hash >> 8) & 0x7f), b = 60 + ((hash >> 16) & 0x7f);
        byte[] raw = new byte[h * (1 + w * 3)];
        int i = 0;
        for (int y = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) r;
                raw[i++] = (byte) g;
                raw[i++] = (byte) b;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2)
                .put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }
}
