package com.qiniu.standin;

import android.util.Base64;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Qiniu's form-upload service (the cloud can't be reached here): a loopback HTTP
 * server on 127.0.0.1 that takes the SDK's multipart POST (fields token, key, file), stores the
 * file under its key and answers 200 {"hash":..., "key":...} like the service; without a token
 * it answers 401. Point the SDK at "127.0.0.1:" + getPort() with a FixedZone and useHttps(false).
 */
public class QiniuUploadServer {

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private ServerSocket serverSocket;

    public void start() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try (Socket socket = serverSocket.accept()) {
                    handle(socket);
                } catch (Exception e) {
                    if (!serverSocket.isClosed()) e.printStackTrace();
                }
            }
        }, "qiniu-standin");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    /** The stored uploads, by key. */
    public Map<String, byte[]> getFiles() {
        return files;
    }

    private void handle(Socket socket) throws Exception {
        InputStream in = socket.getInputStream();
        String head = readHead(in);
        String contentType = header(head, "content-type");
        String length = header(head, "content-length");
        byte[] body;
        if (length != null) {
            body = readFully(in, Integer.parseInt(length.trim()));
        } else if ("chunked".equalsIgnoreCase(header(head, "transfer-encoding"))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int size;
            while ((size = Integer.parseInt(readLine(in).trim(), 16)) > 0) {
                out.write(readFully(in, size));
                readLine(in);
            }
            readLine(in);
            body = out.toByteArray();
        } else {
            body = new byte[0];
        }
        Map<String, String> fields = new ConcurrentHashMap<>();
        byte[] file = null;
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b >= 0) {
            String boundary = "--" + contentType.substring(b + 9).replace("\"", "").trim();
            // ISO-8859-1 maps bytes one to one, so the file part survives the split unchanged
            for (String part : new String(body, StandardCharsets.ISO_8859_1).split(boundary)) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) continue;
                String partHead = part.substring(0, split);
                String value = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
                int n = partHead.indexOf("name=\"");
                if (n < 0) continue;
                String name = partHead.substring(n + 6, partHead.indexOf('"', n + 6));
                if ("file".equals(name)) {
                    file = value.getBytes(StandardCharsets.ISO_8859_1);
                } else {
                    fields.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }
        JSONObject json = new JSONObject();
        int code;
        // Any non-empty token is accepted here, whereas Qiniu's service checks the upload token's
        // signature and answers 401 when it does not verify, so a wrongly signed token still gets
        // its file stored by this stub.
        if (fields.get("token") == null || fields.get("token").isEmpty()) {
            code = 401;
            json.put("error", "token not specified");
        } else if (file == null) {
            code = 400;
            json.put("error", "file is empty");
        } else {
            String hash = etag(file);
            String key = fields.containsKey("key") ? fields.get("key") : hash;
            files.put(key, file);
            code = 200;
            json.put("hash", hash);
            json.put("key", key);
        }
        byte[] answer = json.toString().getBytes(StandardCharsets.UTF_8);
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.1 " + code + (code == 200 ? " OK" : " Error") + "\r\n"
                + "Content-Type: application/json\r\n"
                + "X-Reqid: " + UUID.randomUUID().toString().replace("-", "") + "\r\n"
                + "Content-Length: " + answer.length + "\r\n"
                + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(answer);
        out.flush();
    }

    /** Qiniu's etag of a file under 4 MB: url-safe base64 of 0x16 followed by the SHA-1. */
    private static String etag(byte[] data) throws Exception {
        // The single-block form is used for every size, whereas Qiniu hashes a file over 4 MB
        // block by block with a 0x96 prefix, so for a large upload this hash differs from the one
        // the service would return.
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(data);
        byte[] tag = new byte[sha1.length + 1];
        tag[0] = 0x16;
        System.arraycopy(sha1, 0, tag, 1, sha1.length);
        return Base64.encodeToString(tag, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    private static String header(String head, String name) {
        for (String line : head.split("\r\n")) {
            int c = line.indexOf(':');
            if (c > 0 && line.substring(0, c).trim().equalsIgnoreCase(name)) {
                return line.substring(c + 1).trim();
            }
        }
        return null;
    }

    private static String readHead(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        String line;
        while (!(line = readLine(in)).isEmpty()) {
            sb.append(line).append("\r\n");
        }
        return sb.toString();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') out.write(c);
        }
        return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static byte[] readFully(InputStream in, int size) throws IOException {
        byte[] data = new byte[size];
        int read = 0;
        while (read < size) {
            int r = in.read(data, read, size - read);
            if (r < 0) throw new IOException("body ended early");
            read += r;
        }
        return data;
    }
}
