/*
 * Stand-in for the Google Drive v3 service that the real Drive client (google-api-services-drive)
 * talks to when the system property drive.rootUrl points it here. It listens on 127.0.0.1 at a free
 * port and keeps files for real (metadata in memory, contents as files in a folder): list with the
 * q forms the app sends, create (folders, and files by resumable upload in chunks), update with content,
 * move between folders, download and delete. Every request needs a bearer token. Tests start and
 * stop it.
 */
package localdrive;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public final class LocalDriveServer implements AutoCloseable {
    public static final String FOLDER = "application/vnd.google-apps.folder";
    /** The id the "root" alias stands for. */
    public static final String ROOT = "0AlocalRoot";
    static final int PAGE = 100;

    /** One file or folder. */
    public static final class Item {
        public String id, name, mimeType;
        public final List<String> parents = new ArrayList<>();
        public final Map<String, String> appProperties = new LinkedHashMap<>();
        long modified;
    }

    private final HttpServer server;
    private final File dir;
    private final Map<String, Item> items = new LinkedHashMap<>();
    private final Map<String, JsonObject> uploads = new LinkedHashMap<>();
    private int next;
    /** "METHOD path" of every request, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** When not 0, every request is answered with this HTTP status and an error body. */
    public volatile int failWith;
    /** When set, requests whose "METHOD path" starts with it are answered 503. */
    public volatile String failOn;
    /** When set, requests wait until it opens (10 s at most). */
    public volatile CountDownLatch gate;

    /** Serves the files kept in dir. */
    public LocalDriveServer(File dir) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The value for the drive.rootUrl setting. */
    public String rootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** The items named name, newest first. */
    public synchronized List<Item> find(String name) {
        List<Item> found = new ArrayList<>();
        for (Item item : items.values()) {
            if (item.name.equals(name)) found.add(item);
        }
        found.sort((a, b) -> Long.compare(b.modified, a.modified));
        return found;
    }

    public synchronized byte[] content(Item item) throws IOException {
        return Files.readAllBytes(new File(dir, item.id).toPath());
    }

    /** Adds an item as another client would; content null makes a folder. */
    public synchronized Item add(String parent, String name, Map<String, String> appProperties, byte[] content) throws IOException {
        Item item = newItem(name, content == null ? FOLDER : "application/zip", parent);
        if (appProperties != null) item.appProperties.putAll(appProperties);
        if (content != null) Files.write(new File(dir, item.id).toPath(), content);
        return item;
    }

    /** New content and appProperties for an item, as another client's update would give. */
    public synchronized void replace(Item item, Map<String, String> appProperties, byte[] content) throws IOException {
        item.appProperties.putAll(appProperties);
        Files.write(new File(dir, item.id).toPath(), content);
        item.modified = ++next;
    }

    private Item newItem(String name, String mimeType, String parent) {
        Item item = new Item();
        item.id = "f" + (++next);
        item.name = name;
        item.mimeType = mimeType;
        if (parent != null) item.parents.add("root".equals(parent) ? ROOT : parent);
        item.modified = next;
        items.put(item.id, item);
        return item;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            if (method == null) method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            requests.add(method + " " + path);
            CountDownLatch hold = gate;
            if (hold != null) hold.await(10, TimeUnit.SECONDS);
            InputStream in = ex.getRequestBody();
            if ("gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding"))) in = new GZIPInputStream(in);
            byte[] body = in.readAllBytes();
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String refused = failOn;
            int fail = failWith != 0 ? failWith : refused != null && (method + " " + path).startsWith(refused) ? 503 : 0;
            // Any Authorization value that starts with "Bearer " is accepted here, while Drive
            // checks that the token is valid.
            if (fail != 0 || auth == null || !auth.startsWith("Bearer ")) {
                int code = fail != 0 ? fail : 401;
                send(ex, code, "{\"error\":{\"code\":" + code + ",\"message\":\"refused\"}}");
                return;
            }
            synchronized (this) {
                serve(ex, method, path, query, body);
            }
        } catch (RuntimeException | InterruptedException e) {
            send(ex, 400, "{\"error\":{\"code\":400,\"message\":\"" + e + "\"}}");
        } finally {
            ex.close();
        }
    }

    private void serve(HttpExchange ex, String method, String path, Map<String, String> query, byte[] body) throws IOException {
        String upload = query.get("upload_id");
        if (upload != null && method.equals("PUT")) {
            // The bytes come in order, a chunk a request ("Content-Range: bytes first-last/total", the
            // total "*" until the last one); each but the last is answered 308 with the range held.
            File part = new File(dir, upload);
            String range = ex.getRequestHeaders().getFirst("Content-Range");
            Matcher m = RANGE.matcher(range != null ? range : "");
            boolean chunk = m.matches();
            if (chunk && Long.parseLong(m.group(1)) != part.length()) throw new IllegalArgumentException("chunk out of order: " + range);
            Files.write(part.toPath(), body, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            if (chunk && (m.group(2).equals("*") || part.length() < Long.parseLong(m.group(2)))) {
                ex.getResponseHeaders().add("Range", "bytes=0-" + (part.length() - 1));
                send(ex, 308, "");
                return;
            }
            JsonObject session = uploads.remove(upload);
            Item item = session.has("fileId") ? items.get(session.get("fileId").getAsString()) : null;
            if (item == null) {
                JsonArray parents = session.has("parents") ? session.getAsJsonArray("parents") : new JsonArray();
                item = newItem(null, null, parents.size() > 0 ? parents.get(0).getAsString() : "root");
            }
            apply(item, session, query(session.get("query").getAsString()));
            Files.move(part.toPath(), new File(dir, item.id).toPath(), StandardCopyOption.REPLACE_EXISTING);
            item.modified = ++next;
            send(ex, 200, json(item).toString());
            return;
        }
        if (path.startsWith("/upload/drive/v3/files")) {
            // Starts a resumable upload: the metadata is kept until the bytes come.
            JsonObject session = body.length > 0 ? JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject() : new JsonObject();
            String id = path.length() > "/upload/drive/v3/files/".length() ? path.substring("/upload/drive/v3/files/".length()) : null;
            if (id != null) {
                if (!items.containsKey(id)) { notFound(ex); return; }
                session.addProperty("fileId", id);
            }
            session.addProperty("query", ex.getRequestURI().getRawQuery());
            String key = "u" + (++next);
            uploads.put(key, session);
            ex.getResponseHeaders().add("Location", rootUrl() + path.substring(1) + "?uploadType=resumable&upload_id=" + key);
            send(ex, 200, "");
            return;
        }
        if (!path.startsWith("/drive/v3/files")) { notFound(ex); return; }
        String id = path.length() > "/drive/v3/files/".length() ? path.substring("/drive/v3/files/".length()) : null;
        if (id == null && method.equals("GET")) {
            list(ex, query);
            return;
        }
        if (id == null && method.equals("POST")) {
            JsonObject meta = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonArray parents = meta.has("parents") ? meta.getAsJsonArray("parents") : new JsonArray();
            Item item = newItem(null, null, parents.size() > 0 ? parents.get(0).getAsString() : "root");
            apply(item, meta, query);
            send(ex, 200, json(item).toString());
            return;
        }
        if ("root".equals(id)) id = ROOT;
        Item item = items.get(id);
        if (item == null && !ROOT.equals(id)) { notFound(ex); return; }
        switch (method) {
            case "GET":
                if ("media".equals(query.get("alt"))) {
                    byte[] data = content(item);
                    ex.getResponseHeaders().add("Content-Type", "application/octet-stream");
                    ex.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
                    ex.getResponseBody().write(data);
                } else {
                    JsonObject root = new JsonObject();
                    root.addProperty("id", ROOT);
                    send(ex, 200, (item == null ? root : json(item)).toString());
                }
                return;
            case "PATCH":
                apply(item, body.length > 0 ? JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject() : new JsonObject(), query);
                send(ex, 200, json(item).toString());
                return;
            case "DELETE":
                delete(id);
                ex.sendResponseHeaders(204, -1);
                return;
            default:
                notFound(ex);
        }
    }

    /**
     * Sets name, mimeType and appProperties (null removes a key), and moves between parents. Only
     * new content changes the modified time.
     */
    private void apply(Item item, JsonObject meta, Map<String, String> query) {
        if (meta.has("name")) item.name = meta.get("name").getAsString();
        if (meta.has("mimeType")) item.mimeType = meta.get("mimeType").getAsString();
        if (item.mimeType == null) item.mimeType = "application/octet-stream";
        if (meta.has("appProperties")) {
            for (Map.Entry<String, JsonElement> e : meta.getAsJsonObject("appProperties").entrySet()) {
                if (e.getValue().isJsonNull()) item.appProperties.remove(e.getKey());
                else item.appProperties.put(e.getKey(), e.getValue().getAsString());
            }
        }
        if (query.containsKey("removeParents")) item.parents.removeAll(List.of(query.get("removeParents").split(",")));
        if (query.containsKey("addParents")) {
            for (String p : query.get("addParents").split(",")) {
                if (!item.parents.contains(p)) item.parents.add(p);
            }
        }
    }

    private void delete(String id) {
        items.remove(id);
        new File(dir, id).delete();
        for (Item child : new ArrayList<>(items.values())) {
            if (child.parents.contains(id)) delete(child.id);
        }
    }

    /** A chunk's Content-Range: its first byte and the total ("*" while unknown). */
    static final Pattern RANGE = Pattern.compile("bytes (\\d+)-\\d+/(\\d+|\\*)");
    static final Pattern NAME = Pattern.compile("name = '((?:\\\\.|[^'\\\\])*)'");
    static final Pattern MIME = Pattern.compile("mimeType = '([^']*)'");
    static final Pattern PARENT = Pattern.compile("'([^']*)' in parents");
    static final Pattern PROPERTY = Pattern.compile("appProperties has \\{ ?key='((?:\\\\.|[^'\\\\])*)' and value='((?:\\\\.|[^'\\\\])*)' ?\\}");

    private void list(HttpExchange ex, Map<String, String> query) throws IOException {
        String q = query.getOrDefault("q", "");
        // Each supported q form is found by its pattern, and only its first match is used; all the
        // matches are combined as "and". Drive also honours "or", "not", "contains" and other
        // terms, which this stub ignores.
        Matcher name = NAME.matcher(q), mime = MIME.matcher(q), parent = PARENT.matcher(q), property = PROPERTY.matcher(q);
        String wantName = name.find() ? unescape(name.group(1)) : null;
        String wantMime = mime.find() ? mime.group(1) : null;
        String wantParent = parent.find() ? ("root".equals(parent.group(1)) ? ROOT : parent.group(1)) : null;
        String wantKey = null, wantValue = null;
        if (property.find()) {
            wantKey = unescape(property.group(1));
            wantValue = unescape(property.group(2));
        }
        List<Item> found = new ArrayList<>();
        for (Item item : items.values()) {
            if ((wantName == null || wantName.equals(item.name)) && (wantMime == null || wantMime.equals(item.mimeType))
                    && (wantParent == null || item.parents.contains(wantParent))
                    && (wantKey == null || wantValue.equals(item.appProperties.get(wantKey)))) {
                found.add(item);
            }
        }
        // The stub always sorts newest first and ignores orderBy. Pages are always PAGE items long
        // whatever pageSize asks for, and each page token is a plain offset. Drive, by contrast,
        // honours orderBy and pageSize.
        found.sort((a, b) -> Long.compare(b.modified, a.modified));
        int from = query.containsKey("pageToken") ? Integer.parseInt(query.get("pageToken")) : 0;
        int to = Math.min(found.size(), from + PAGE);
        JsonArray files = new JsonArray();
        for (Item item : found.subList(from, to)) files.add(json(item));
        JsonObject result = new JsonObject();
        result.add("files", files);
        // Like Drive, the next page token is only given when the fields ask for it.
        if (to < found.size() && query.getOrDefault("fields", "").contains("nextPageToken")) {
            result.addProperty("nextPageToken", String.valueOf(to));
        }
        send(ex, 200, result.toString());
    }

    /** Id, name and, when it has any, appProperties (Drive leaves out an empty map). */
    private static JsonObject json(Item item) {
        JsonObject o = new JsonObject();
        o.addProperty("id", item.id);
        o.addProperty("name", item.name);
        if (!item.appProperties.isEmpty()) {
            JsonObject props = new JsonObject();
            item.appProperties.forEach(props::addProperty);
            o.add("appProperties", props);
        }
        return o;
    }

    private static String unescape(String s) {
        return s.replaceAll("\\\\(.)", "$1");
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "{\"error\":{\"code\":404,\"message\":\"File not found\"}}");
    }

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(data);
        }
    }
}
