/*
 * Stand-in for the app's backend servers, which can't be had: an HTTP server on loopback that
 * records every request it receives so that a run can read them back. Tests and examples start
 * it and point the app's server settings at url().
 * The ad exchange server's endpoints (/confme/slot, /confme/sls, /confme/sls_error, /report) speak
 * its protocol: {"data": payload} both ways, the payload AES-encrypted under the key setting
 * adx.aes.key. /confme/slot serves the slot config of stubs/backend/slot-config.json, /confme/sls
 * issues new temporary SLS credentials, /confme/bid answers the requested slot's bids of
 * stubs/backend/bids.json, and /media/ serves the bids' images and video from stubs/backend/media.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BackendStandIn {

    /** One request as the server received it. */
    public static final class Received {
        public final String method;
        public final String path;
        public final String body;

        Received(String method, String path, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + body;
        }

        /** The decrypted payload of a {"data": ...} body. */
        public String data() throws GeneralSecurityException {
            return decrypt(JsonParser.parseString(body).getAsJsonObject().get("data").getAsString());
        }
    }

    private final HttpServer server;
    private final List<Received> received = new ArrayList<>();
    private final Set<String> failing = new HashSet<>();

    private BackendStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static BackendStandIn start() throws IOException {
        return new BackendStandIn();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        synchronized (received) {
            received.add(new Received(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), body));
            received.notifyAll();
        }
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/media/")) {
            media(exchange, path);
            return;
        }
        boolean fails;
        synchronized (failing) {
            fails = failing.contains(path);
        }
        byte[] answer = (fails ? "{}" : answer(path, body)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(fails ? 500 : 200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private String answer(String path, String body) throws IOException {
        JsonObject data = new JsonObject();
        switch (path) {
            case "/confme/slot":
                return sealed(new String(Files.readAllBytes(Paths.get("stubs/backend/slot-config.json")), StandardCharsets.UTF_8));
            case "/confme/sls":
                data.addProperty("access_key_id", "STS." + UUID.randomUUID().toString().replace("-", ""));
                data.addProperty("access_key_secret", UUID.randomUUID().toString().replace("-", ""));
                data.addProperty("token", UUID.randomUUID().toString());
                data.addProperty("current_time", System.currentTimeMillis() / 1000);
                data.addProperty("token_expire_time", 3600);
                return sealed(data.toString());
            case "/confme/bid":
                return bids(body);
            case "/confme/sls_error":
            case "/report":
                return "{\"code\":1}";
            default:
                return "{}";
        }
    }

    /** The bids of the requested slot in stubs/backend/bids.json (none for a slot it doesn't name), media URLs on this server. */
    private String bids(String body) throws IOException {
        try {
            String slot = JsonParser.parseString(new Received("POST", "/confme/bid", body).data()).getAsJsonObject().get("slotId").getAsString();
            JsonObject all = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/backend/bids.json")), StandardCharsets.UTF_8)
                    .replace("${server}", url())).getAsJsonObject();
            JsonObject answer = new JsonObject();
            answer.add("bids", all.has(slot) ? all.get(slot) : new JsonArray());
            return sealed(answer.toString());
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** Serves a file of stubs/backend/media, 404 for a name it doesn't have. */
    private static void media(HttpExchange exchange, String path) throws IOException {
        Path file = Paths.get("stubs/backend/media").resolve(Paths.get(path).getFileName());
        if (!Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = Files.readAllBytes(file);
        exchange.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : path.endsWith(".mp4") ? "video/mp4" : "text/html");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String sealed(String payload) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 1);
        answer.addProperty("data", encrypt(payload));
        return answer.toString();
    }

    /** Makes path answer HTTP 500 from now on. */
    public void fail(String path) {
        synchronized (failing) {
            failing.add(path);
        }
    }

    private static Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException {
        byte[] key = MessageDigest.getInstance("SHA-256")
                .digest(System.getProperty("adx.aes.key", "lannevel-adx").getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    private static String encrypt(String text) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(iv, iv.length + sealed.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decrypt(String data) throws GeneralSecurityException {
        byte[] in = Base64.getDecoder().decode(data);
        return new String(cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(in, 16)).doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
    }

    /** The requests received on path so far. */
    public List<Received> received(String path) {
        List<Received> result = new ArrayList<>();
        synchronized (received) {
            for (Received r : received) {
                if (r.path.equals(path)) {
                    result.add(r);
                }
            }
        }
        return result;
    }

    /** Waits up to timeoutMs until path has received count requests, then returns them. */
    public List<Received> await(String path, int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (received) {
            while (received(path).size() < count && System.currentTimeMillis() < end) {
                received.wait(Math.max(1, end - System.currentTimeMillis()));
            }
        }
        return received(path);
    }

    public void stop() {
        server.stop(0);
    }
}
