/*
 * Stand-in for the broker server (sign-in, payments, analytics), which can't be had here: an HTTP
 * server on 127.0.0.1 that speaks the app's wire format with the private halves of key entries 0 and
 * 1 (stubs/keys). It decrypts each request and answers in the reply format:
 * - sessions: a request whose header carries no token this broker issued gets a new sessionToken and
 *   sessionTokenExpiry; one carrying a live token it issued gets the same back; an expired one ends
 *   the session, and the reply's header carries no token;
 * - encryptedPaymentDetails come back, decrypted and encrypted again on their own stream;
 * - .../analytics answers seqNum, the highest event id it received;
 * - any other path answers the decrypted request settings under "request".
 * Each decrypted request is kept in requests, for tests.
 */
package com.belsavik.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public final class BrokerStandIn {

    /** The decrypted requests: {"path", "settings", and "paymentDetails" when they came}. */
    public final List<JSONObject> requests = new ArrayList<JSONObject>();

    private final Map<String, Long> sessions = new HashMap<String, Long>();
    private final long tokenLifetimeMillis;
    private final BigInteger[] bodyKey;
    private final BigInteger[] paymentKey;
    private HttpServer server;

    public BrokerStandIn(long tokenLifetimeMillis) throws IOException {
        this.tokenLifetimeMillis = tokenLifetimeMillis;
        this.bodyKey = readKey("stubs/keys/entry-0.properties");
        this.paymentKey = readKey("stubs/keys/entry-1.properties");
    }

    /** Starts on a free port of 127.0.0.1 and returns the base URL. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                byte[] reply = answer(exchange.getRequestURI().getPath(), readAll(exchange.getRequestBody()));
                exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                exchange.sendResponseHeaders(200, reply.length);
                exchange.getResponseBody().write(reply);
            } catch (Exception e) {
                exchange.sendResponseHeaders(400, -1);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized byte[] answer(String path, byte[] body) throws Exception {
        Stream request = Stream.open(body, bodyKey);
        JSONObject settings = new JSONObject(new String(request.message, "UTF-8"));
        JSONObject record = new JSONObject().put("path", path).put("settings", settings);
        JSONObject reply = new JSONObject();
        reply.put("header", session(settings.optJSONObject("header")));

        if (settings.has("encryptedPaymentDetails")) {
            Stream details = Stream.open(Base64.getDecoder().decode(settings.getString("encryptedPaymentDetails")), paymentKey);
            record.put("paymentDetails", new String(details.message, "UTF-8"));
            reply.put("encryptedPaymentDetails", Base64.getEncoder().encodeToString(details.seal(details.message)));
        }
        if (path.endsWith("/analytics")) {
            int seqNum = 0;
            for (Iterator<String> keys = settings.keys(); keys.hasNext();) {
                String key = keys.next();
                if (key.matches("\\d+")) {
                    seqNum = Math.max(seqNum, Integer.parseInt(key));
                }
            }
            reply.put("seqNum", seqNum);
        } else {
            JSONObject echo = new JSONObject(settings.toString());
            echo.remove("encryptedPaymentDetails");
            reply.put("request", echo);
        }
        requests.add(record);
        return request.seal(reply.toString().getBytes("UTF-8"));
    }

    private JSONObject session(JSONObject header) throws Exception {
        JSONObject answer = new JSONObject();
        String token = header == null ? null : header.optString("sessionToken", null);
        long now = System.currentTimeMillis();
        Long expiry = token == null ? null : sessions.get(token);
        if (expiry != null && expiry.longValue() <= now) {
            sessions.remove(token);
            return answer;
        }
        if (expiry == null) {
            token = UUID.randomUUID().toString();
            expiry = Long.valueOf(now + tokenLifetimeMillis);
            sessions.put(token, expiry);
        }
        return answer.put("sessionToken", token).put("sessionTokenExpiry", expiry.longValue());
    }

    /**
     * One encrypted request part: RSA(0x00 . IV . C[0..95)) . C[95..], where C is AES-256-CFB under key IV
     * of len . message . padding . tag. A reply continues its cipher stream.
     */
    private static final class Stream {
        byte[] key;
        byte[] lastBlock;
        byte[] message;

        static Stream open(byte[] data, BigInteger[] rsa) throws Exception {
            byte[] head = toBlock(new BigInteger(1, Arrays.copyOf(data, 128)).modPow(rsa[1], rsa[0]));
            ByteArrayOutputStream cipherText = new ByteArrayOutputStream();
            cipherText.write(head, 33, 95);
            cipherText.write(data, 128, data.length - 128);
            byte[] sealed = cipherText.toByteArray();

            Stream stream = new Stream();
            stream.key = Arrays.copyOfRange(head, 1, 33);
            stream.lastBlock = Arrays.copyOfRange(sealed, sealed.length - 16, sealed.length);
            byte[] plain = aes(Cipher.DECRYPT_MODE, stream.key, new byte[16]).doFinal(sealed);
            int length = new java.io.DataInputStream(new java.io.ByteArrayInputStream(plain)).readInt();
            stream.message = Arrays.copyOfRange(plain, 4, 4 + length);
            return stream;
        }

        /** len . reply, zero-padded to whole blocks, encrypted as the continuation of this stream. */
        byte[] seal(byte[] reply) throws Exception {
            ByteArrayOutputStream plain = new ByteArrayOutputStream();
            new DataOutputStream(plain).writeInt(reply.length);
            plain.write(reply);
            plain.write(new byte[(16 - plain.size() % 16) % 16]);
            return aes(Cipher.ENCRYPT_MODE, key, lastBlock).doFinal(plain.toByteArray());
        }
    }

    private static Cipher aes(int mode, byte[] key, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    private static byte[] toBlock(BigInteger value) {
        byte[] bytes = value.toByteArray();
        byte[] block = new byte[128];
        int length = Math.min(bytes.length, 128);
        System.arraycopy(bytes, bytes.length - length, block, 128 - length, length);
        return block;
    }

    /** {modulus, private exponent} */
    private static BigInteger[] readKey(String file) throws IOException {
        Properties key = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            key.load(in);
        }
        return new BigInteger[] {new BigInteger(key.getProperty("n"), 16), new BigInteger(key.getProperty("d"), 16)};
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1;) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
