/*
 * Stand-in for the Firebase servers that cannot be had here, for the tests and the start: one port
 * on localhost, one in-memory JSON tree.
 * - Realtime Database over the legacy client's websocket protocol (listen, put, merge).
 * - REST: GET /<path>.json answers the JSON at that path, or null.
 * - Storage: PUT /storage/<path> keeps the bytes, GET /storage/<path> serves them back.
 * - FCM: POST /fcm/send with "Authorization: key=..." and JSON {to, data} is kept for the device
 *   named in "to"; no key or no "to" fails.
 * It sets the system property SETTING to its address; the Google stand-ins in stubs/ read it.
 */
package server;

import com.fasterxml.jackson.databind.ObjectMapper;

import fi.iki.elonen.NanoWSD;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInServer extends NanoWSD {
    public static final String SETTING = "standin.server";
    private static final ObjectMapper JSON = new ObjectMapper();

    private Object root;
    private final List<Connection> connections = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, List<Map<String, Object>>> pushes = new ConcurrentHashMap<>();

    public StandInServer() throws IOException {
        super("localhost", 0);
        start(0, false);
        System.setProperty(SETTING, url());
    }

    public String url() {
        return "http://localhost:" + getListeningPort() + "/";
    }

    /** The data of every push sent to this device. */
    public List<Map<String, Object>> pushes(String device) {
        return pushes.getOrDefault(device, Collections.<Map<String, Object>>emptyList());
    }

    // ---- the JSON tree ----

    private static List<String> keys(String path) {
        List<String> keys = new ArrayList<>(Arrays.asList(path.split("/")));
        keys.removeAll(Collections.singleton(""));
        return keys;
    }

    public synchronized Object get(String path) {
        Object node = root;
        for (String key : keys(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    public void set(String path, Object value) {
        synchronized (this) {
            root = put(root, keys(path), 0, value);
        }
        for (Connection connection : connections) {
            connection.changed(path);
        }
    }

    /** Puts value under keys[i..] of node; empty maps are removed, as the database keeps none. */
    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> keys, int i, Object value) {
        if (i == keys.size()) {
            return value;
        }
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new HashMap<String, Object>();
        Object child = put(map.get(keys.get(i)), keys, i + 1, value);
        if (child == null || child instanceof Map && ((Map<?, ?>) child).isEmpty()) {
            map.remove(keys.get(i));
        } else {
            map.put(keys.get(i), child);
        }
        return map.isEmpty() ? null : map;
    }

    private static boolean within(String path, String ancestor) {
        List<String> a = keys(ancestor), p = keys(path);
        return p.size() >= a.size() && p.subList(0, a.size()).equals(a);
    }

    // ---- HTTP: REST reads, storage, FCM ----

    @Override
    public Response serve(IHTTPSession session) {
        Response response = super.serve(session);
        if (response.getStatus() == Response.Status.SWITCH_PROTOCOL) {
            // The legacy client looks these two up case-sensitively.
            response.addHeader("Upgrade", "websocket");
            response.addHeader("Connection", "Upgrade");
        }
        return response;
    }

    @Override
    protected Response serveHttp(IHTTPSession session) {
        String uri = session.getUri();
        try {
            if (uri.startsWith("/storage/")) {
                String name = uri.substring("/storage/".length());
                if (session.getMethod() == Method.GET) {
                    byte[] bytes = files.get(name);
                    return bytes == null ? newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "")
                            : newFixedLengthResponse(Response.Status.OK, "application/octet-stream", new java.io.ByteArrayInputStream(bytes), bytes.length);
                }
                files.put(name, body(session));
                return newFixedLengthResponse(Response.Status.OK, "application/json", "{}");
            }
            if (uri.equals("/fcm/send") && session.getMethod() == Method.POST) {
                return push(session);
            }
            if (uri.endsWith(".json") && session.getMethod() == Method.GET) {
                String json;
                synchronized (this) {
                    // Query parameters such as shallow, orderBy or auth are ignored here; the
                    // whole node at the path is answered.
                    json = JSON.writeValueAsString(get(uri.substring(0, uri.length() - 5)));
                }
                return newFixedLengthResponse(Response.Status.OK, "application/json", json);
            }
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "");
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, e.toString());
        }
    }

    @SuppressWarnings("unchecked")
    private Response push(IHTTPSession session) throws IOException {
        String key = session.getHeaders().get("authorization");
        // Any non-empty key after "key=" is accepted here; FCM checks the server key and answers
        // 401 for a wrong one.
        if (key == null || !key.startsWith("key=") || key.length() == 4) {
            return newFixedLengthResponse(Response.Status.UNAUTHORIZED, MIME_PLAINTEXT, "no key");
        }
        Map<String, Object> message = JSON.readValue(body(session), Map.class);
        // Only "to" names a target here, kept as a plain name even for a /topics/ name; FCM also
        // takes registration_ids and fans topic messages out to subscribers.
        Object to = message.get("to");
        if (to == null || to.toString().isEmpty()) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "no \"to\"");
        }
        pushes.computeIfAbsent(to.toString(), k -> new CopyOnWriteArrayList<>()).add((Map<String, Object>) message.get("data"));
        // FCM's reply also carries multicast_id, canonical_ids and per-target results with message
        // ids; only the counts are given here.
        return newFixedLengthResponse(Response.Status.OK, "application/json", "{\"success\":1,\"failure\":0}");
    }

    private static byte[] body(IHTTPSession session) throws IOException {
        byte[] bytes = new byte[Integer.parseInt(session.getHeaders().getOrDefault("content-length", "0"))];
        new DataInputStream(session.getInputStream()).readFully(bytes);
        return bytes;
    }

    // ---- the database's websocket protocol ----

    @Override
    protected WebSocket openWebSocket(IHTTPSession handshake) {
        return new Connection(handshake);
    }

    private class Connection extends WebSocket {
        private final List<String> listens = new CopyOnWriteArrayList<>();
        private StringBuilder pieces;
        private int piecesLeft;

        Connection(IHTTPSession handshake) {
            super(handshake);
        }

        @Override
        protected void onOpen() {
            connections.add(this);
            Map<String, Object> hello = new HashMap<>();
            hello.put("ts", System.currentTimeMillis());
            hello.put("v", "5");
            hello.put("h", getHandshakeRequest().getHeaders().get("host"));
            hello.put("s", Integer.toHexString(hashCode()));
            send(frame("c", map("t", "h", "d", hello)));
        }

        @Override
        protected void onClose(WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
            connections.remove(this);
        }

        @Override
        protected void onMessage(WebSocketFrame message) {
            String text = message.getTextPayload();
            if (piecesLeft > 0) {
                pieces.append(text);
                if (--piecesLeft == 0) {
                    request(pieces.toString());
                }
            } else if (text.matches("\\d{1,6}")) {
                // A long request comes as its count of pieces, then the pieces; "0" is a keepalive.
                pieces = new StringBuilder();
                piecesLeft = Integer.parseInt(text);
            } else {
                request(text);
            }
        }

        @SuppressWarnings("unchecked")
        private void request(String text) {
            try {
                Map<String, Object> d = (Map<String, Object>) JSON.readValue(text, Map.class).get("d");
                String action = String.valueOf(d.get("a"));
                Map<String, Object> b = (Map<String, Object>) d.get("b");
                String path = b != null && b.get("p") != null ? b.get("p").toString() : "";
                if (action.equals("q")) {
                    // Query parameters in b are ignored, so a listener always gets the whole node,
                    // where the database would order and limit it.
                    listens.add(path);
                    data(path);
                } else if (action.equals("n")) {
                    listens.remove(path);
                } else if (action.equals("p")) {
                    set(path, b.get("d"));
                } else if (action.equals("m")) {
                    // Each child is set on its own, so a listener above the path gets one data
                    // frame per child, where the database sends one merge.
                    for (Map.Entry<String, Object> child : ((Map<String, Object>) b.get("d")).entrySet()) {
                        set(path + "/" + child.getKey(), child.getValue());
                    }
                }
                // Every request, auth and unknown actions included, gets status ok; the database
                // answers permission_denied where its rules refuse.
                send(frame("d", map("r", d.get("r"), "b", map("s", "ok", "d", new HashMap<>()))));
            } catch (IOException e) {
                onException(e);
            }
        }

        /** Tells this connection of a write at path, where it listens above or below it. */
        void changed(String path) {
            for (String listen : listens) {
                if (within(path, listen)) {
                    data(path);
                } else if (within(listen, path)) {
                    data(listen);
                }
            }
        }

        private void data(String path) {
            send(frame("d", map("a", "d", "b", map("p", path, "d", get(path)))));
        }

        private void send(Map<String, Object> frame) {
            try {
                String text;
                synchronized (StandInServer.this) {
                    text = JSON.writeValueAsString(frame);
                }
                send(text);
            } catch (IOException e) {
                onException(e);
            }
        }

        @Override
        protected void onPong(WebSocketFrame pong) {
        }

        @Override
        protected void onException(IOException exception) {
            connections.remove(this);
        }
    }

    private static Map<String, Object> frame(String type, Map<String, Object> d) {
        return map("t", type, "d", d);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
