/*
 * Stand-in for the drive's API server, which cannot be had here: a small working server on 127.0.0.1 for runs and tests.
 *
 * Plain JDK only. It keeps real state (accounts, sessions, folders, files, uploads) in memory, seeded fresh on
 * every start; upload temp files live in a temp directory that is removed on stop(). All state is guarded by one lock.
 * Every answer is JSON ({"error":{"code":N,"message":"..."}} on failure) except file downloads and thumbnails.
 */
package host.drive;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DriveServer {
    public static final String SEED_EMAIL = "demo@example.com";
    public static final String SEED_PASSWORD = "demo-pass-1";
    public static final String TWOFA_EMAIL = "secure@example.com";
    public static final String TWOFA_PASSWORD = "secure-pass-1";
    public static final String TWOFA_CODE = "246810";
    public static final String TWOFA_PHONE = "+1 555 0100";

    static final String SEED_PHONE = "+1 555 0199";
    static final String PLAN = "OpenDrive Basic"; // the plan text the client expects, verbatim
    static final String ROOT_NAME = "My files";
    static final int PAGE = 100;
    static final int MAX_BODY = 64 * 1024 * 1024;

    static { System.setProperty("java.awt.headless", "true"); }

    // ---------------------------------------------------------------- state

    static final class User {
        String email, password, phone, code, firstName, lastName, company, lang;
        Node root;
        final List<Long> resetRequests = new ArrayList<>();
    }

    static final class Session {
        final String id; final User user; boolean active;
        Session(String id, User user, boolean active) { this.id = id; this.user = user; this.active = active; }
    }

    /** A folder or a file. Files are pending (not listed) until their upload is closed. */
    static final class Node {
        final String id; final User owner; final boolean folder;
        Node parent; String name; String access = "1";
        boolean trashed, closed;
        long modified, changed;           // seconds; changed = folder's DirUpdateTime
        int version = 1, downloads;
        byte[] data = new byte[0];
        String token; Path temp;          // upload state of a pending file
        Node(String id, User owner, boolean folder) { this.id = id; this.owner = owner; this.folder = folder; }
    }

    static final class ApiError extends RuntimeException {
        final int code;
        ApiError(int code, String message) { super(message); this.code = code; }
    }

    record Resp(int status, String type, byte[] body, Map<String, String> headers) {}

    record Part(String name, String filename, String type, byte[] data) {}

    /** One request: path arguments after the fixed route prefix, merged query + form parameters, raw body. */
    static final class Req {
        final HttpExchange ex; final List<String> args; final Map<String, List<String>> params; final byte[] body;
        Req(HttpExchange ex, List<String> args, Map<String, List<String>> params, byte[] body) {
            this.ex = ex; this.args = args; this.params = params; this.body = body;
        }
        String p(String name) { List<String> v = params.get(name); return v == null || v.isEmpty() ? null : v.get(0); }
        List<String> all(String name) { return params.getOrDefault(name, List.of()); }
        String arg(int i) { return args.get(i); }
    }

    interface Handler { Resp handle(Req r) throws Exception; }

    record Route(String method, List<String> prefix, int nargs, Handler h) {}

    private final Object lock = new Object();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new HashMap<>();       // by lower-case email
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Node> nodes = new HashMap<>();       // every folder and file except the roots
    private final List<Route> routes = new ArrayList<>();
    private long nextId = 1000;

    private final HttpServer http;
    private final ExecutorService pool;
    private final Path tempDir;
    private final String base;

    private DriveServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        tempDir = Files.createTempDirectory("drive-server");
        pool = Executors.newFixedThreadPool(8);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        defineRoutes();
        seed();
    }

    public static DriveServer start(int port) throws IOException {
        DriveServer s = new DriveServer(port);
        s.http.start();
        return s;
    }

    public String url() { return base + "/"; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        try (var walk = Files.walk(tempDir)) {
            walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) { }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        DriveServer s = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("Drive server running at " + s.url());
        System.out.println("  account:     " + SEED_EMAIL + " / " + SEED_PASSWORD);
        System.out.println("  2FA account: " + TWOFA_EMAIL + " / " + TWOFA_PASSWORD + "  (code " + TWOFA_CODE + ")");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- routing

    private void defineRoutes() {
        route("POST", "api/v1/session/login.json", 0, this::login);
        route("GET", "api/v1/users/authylogin.json", 2, this::authyLogin);
        route("GET", "api/v1/users/authytokenviamessage.json", 1, this::authySms);
        route("POST", "api/v1/session/logout.json", 0, this::logout);
        route("POST", "api/v1/users/forgotpassword.json", 0, this::forgotPassword);
        route("POST", "api/v1/users.json", 0, this::signUp);
        route("GET", "api/v1/users/info.json", 1, this::info);
        route("GET", "api/v1/folder/list.json", 2, this::listFolder);
        route("POST", "api/v1/folder.json", 0, this::createFolder);
        route("POST", "api/v1/folder/rename.json", 0, this::renameFolder);
        route("POST", "api/v1/folder/trash.json", 0, this::trashFolder);
        route("POST", "api/v1/file/rename.json", 0, this::renameFile);
        route("POST", "api/v1/file/trash.json", 0, this::trashFile);
        route("GET", "api/v1/file/thumb.json", 1, this::thumb);
        route("POST", "api/v1/upload/create_file.json", 0, this::createFile);
        route("POST", "api/v1/upload/open_file_upload.json", 0, this::openUpload);
        route("POST", "api/v1/upload/upload_file_chunk.json", 0, this::uploadChunk);
        route("POST", "api/v1/upload/close_file_upload.json", 0, this::closeUpload);
        route("POST", "api/v1/upload/checkfileexistsbyname.json", 1, this::checkExists);
        route("GET", "api/v1/download/file.json", 1, this::download);
        route("GET", "api/download/file.json", 1, this::download);
    }

    private void route(String method, String prefix, int nargs, Handler h) {
        routes.add(new Route(method, List.of(prefix.split("/")), nargs, h));
    }

    private void handle(HttpExchange ex) {
        Resp resp;
        try {
            resp = dispatch(ex);
        } catch (ApiError e) {
            resp = error(e.code, e.getMessage());
        } catch (Throwable t) {
            resp = error(500, "Internal server error: " + t);
        }
        try {
            send(ex, resp);
        } catch (IOException ignored) {
        } finally {
            ex.close();
        }
    }

    private Resp dispatch(HttpExchange ex) throws Exception {
        List<String> segs = new ArrayList<>();
        for (String s : ex.getRequestURI().getRawPath().split("/")) if (!s.isEmpty()) segs.add(decode(s));
        String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        for (Route rt : routes) {
            int n = rt.prefix.size();
            if (!rt.method.equals(method) || segs.size() != n + rt.nargs || !segs.subList(0, n).equals(rt.prefix)) continue;
            byte[] body = readBody(ex);
            Map<String, List<String>> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.toLowerCase(Locale.ROOT).contains("application/x-www-form-urlencoded"))
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            Req r = new Req(ex, segs.subList(n, segs.size()), params, body);
            synchronized (lock) { return rt.h.handle(r); }
        }
        throw new ApiError(404, "Not found");
    }

    private static byte[] readBody(HttpExchange ex) throws IOException {
        byte[] b = ex.getRequestBody().readNBytes(MAX_BODY + 1);
        if (b.length > MAX_BODY) throw new ApiError(400, "Request too large");
        return b;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new ApiError(400, "Malformed URL encoding");
        }
    }

    private static void parseForm(String text, Map<String, List<String>> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            into.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    private static void send(HttpExchange ex, Resp r) throws IOException {
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", r.type);
        if (r.headers != null) r.headers.forEach(h::set);
        byte[] body = r.body;
        if (body.length == 0) { // a zero-length entity still needs an explicit length (0 would mean chunked)
            ex.sendResponseHeaders(r.status, -1);
        } else {
            ex.sendResponseHeaders(r.status, body.length);
            ex.getResponseBody().write(body);
        }
    }

    // ---------------------------------------------------------------- JSON

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String toJson(Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object o) {
        if (o == null) {
            sb.append("null");
        } else if (o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else if (o instanceof Map<?, ?> m) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : m.entrySet()) {
                if (!first) sb.append(',');
                first = false;
                quote(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (o instanceof Collection<?> c) {
            sb.append('[');
            boolean first = true;
            for (Object x : c) {
                if (!first) sb.append(',');
                first = false;
                write(sb, x);
            }
            sb.append(']');
        } else {
            quote(sb, o.toString());
        }
    }

    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"' -> sb.append("\\\"");
                case '\\' -> sb.append("\\\\");
                case '\n' -> sb.append("\\n");
                case '\r' -> sb.append("\\r");
                case '\t' -> sb.append("\\t");
                default -> {
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
                }
            }
        }
        sb.append('"');
    }

    static Resp json(Object o) { return json(200, o); }

    static Resp json(int status, Object o) {
        return new Resp(status, "application/json; charset=utf-8", toJson(o).getBytes(StandardCharsets.UTF_8), null);
    }

    static Resp error(int code, String message) {
        return json(code, map("error", map("code", code, "message", message)));
    }

    // ---------------------------------------------------------------- helpers

    private static long now() { return System.currentTimeMillis() / 1000; }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    private String newId() { return String.valueOf(nextId++); }

    private static boolean blank(String s) { return s == null || s.isBlank(); }

    /** An active (logged-in, second factor done) session, else 401. */
    private User need(String sessionId) {
        Session s = sessionId == null ? null : sessions.get(sessionId);
        if (s == null || !s.active) throw new ApiError(401, "Session expired");
        return s.user;
    }

    /** Live = not trashed, no trashed ancestor, and (for files) upload closed. */
    private static boolean live(Node n) {
        for (Node x = n; x != null; x = x.parent) if (x.trashed) return false;
        return n.folder || n.closed;
    }

    private Node folder(User u, String id) {
        if ("0".equals(id)) return u.root;
        Node n = id == null ? null : nodes.get(id);
        if (n == null || n.owner != u || !n.folder || !live(n)) throw new ApiError(404, "Folder not found");
        return n;
    }

    private Node file(User u, String id) {
        Node n = id == null ? null : nodes.get(id);
        if (n == null || n.owner != u || n.folder || !live(n)) throw new ApiError(404, "File not found");
        return n;
    }

    private Node pendingFile(User u, String id) {
        Node n = id == null ? null : nodes.get(id);
        if (n == null || n.owner != u || n.folder || n.closed || n.trashed) throw new ApiError(404, "File not found");
        return n;
    }

    private List<Node> children(Node parent) {
        List<Node> out = new ArrayList<>();
        for (Node n : nodes.values()) if (n.parent == parent && !n.trashed && (n.folder || n.closed)) out.add(n);
        out.sort(Comparator.comparing((Node n) -> n.name, String.CASE_INSENSITIVE_ORDER).thenComparing(n -> n.id));
        return out;
    }

    static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 || dot == name.length() - 1 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    static String mime(String ext) {
        return switch (ext) {
            case "txt" -> "text/plain";
            case "pdf" -> "application/pdf";
            case "png" -> "image/png";
            case "jpg", "jpeg" -> "image/jpeg";
            case "gif" -> "image/gif";
            case "bmp" -> "image/bmp";
            case "mp3" -> "audio/mpeg";
            case "wav" -> "audio/wav";
            case "mp4" -> "video/mp4";
            case "json" -> "application/json";
            case "xml" -> "text/xml";
            case "zip" -> "application/zip";
            default -> "application/octet-stream";
        };
    }

    private Map<String, Object> folderJson(Node f) {
        return map("FolderID", f.id, "Name", f.name, "DateModified", String.valueOf(f.modified),
                "Access", f.access, "Link", base + "/folder/" + f.id);
    }

    private Map<String, Object> fileJson(Node f) {
        return map("FileId", f.id, "Name", f.name, "GroupID", 0, "Extension", extension(f.name),
                "Size", String.valueOf(f.data.length), "Views", "0", "Version", String.valueOf(f.version),
                "Downloads", String.valueOf(f.downloads), "DateModified", String.valueOf(f.modified),
                "Access", f.access, "Link", base + "/file/" + f.id,
                "DownloadLink", base + "/api/v1/download/file.json/" + f.id,
                "StreamingLink", base + "/api/download/file.json/" + f.id,
                "TempStreamingLink", base + "/api/download/file.json/" + f.id,
                "ThumbLink", base + "/api/v1/file/thumb.json/" + f.id,
                "Password", "", "EditOnline", 0);
    }

    private Node addFolder(User u, Node parent, String name, String access) {
        Node f = new Node(newId(), u, true);
        f.parent = parent; f.name = name; f.access = access; f.closed = true;
        f.modified = f.changed = now();
        nodes.put(f.id, f);
        parent.changed = now();
        return f;
    }

    private Node addFile(User u, Node parent, String name, byte[] data, String access) {
        Node f = new Node(newId(), u, false);
        f.parent = parent; f.name = name; f.access = access; f.closed = true; f.data = data;
        f.modified = now();
        nodes.put(f.id, f);
        parent.changed = now();
        return f;
    }

    private User addUser(String email, String password, String phone, String code) {
        User u = new User();
        u.email = email; u.password = password; u.phone = phone; u.code = code;
        Node root = new Node("0", u, true);
        root.name = ROOT_NAME; root.closed = true; root.modified = root.changed = now();
        u.root = root;
        users.put(email.toLowerCase(Locale.ROOT), u);
        return u;
    }

    // ---------------------------------------------------------------- session & users

    private Resp login(Req r) {
        String name = r.p("username");
        User u = name == null ? null : users.get(name.trim().toLowerCase(Locale.ROOT));
        if (u == null || !u.password.equals(r.p("passwd"))) throw new ApiError(400, "Incorrect username or password");
        Session s = new Session(hex(16), u, u.code == null);
        sessions.put(s.id, s);
        return json(map("SessionID", s.id, "UserName", u.email, "Active2fa", u.code == null ? "0" : "1"));
    }

    private Session anySession(String id) {
        Session s = sessions.get(id);
        if (s == null) throw new ApiError(401, "Session expired");
        return s;
    }

    private Resp authyLogin(Req r) {
        Session s = anySession(r.arg(0));
        if (s.user.code == null || !s.user.code.equals(r.arg(1))) throw new ApiError(400, "Invalid authentication code");
        s.active = true;
        return json(map());
    }

    private Resp authySms(Req r) {
        Session s = anySession(r.arg(0));
        if (blank(s.user.phone)) throw new ApiError(400, "No phone number on this account");
        return json(map("Success", true, "Cellphone", s.user.phone));
    }

    private Resp logout(Req r) {
        need(r.p("session_id"));
        sessions.remove(r.p("session_id"));
        return json(map("Result", true));
    }

    private Resp forgotPassword(Req r) {
        String name = r.p("username");
        User u = name == null ? null : users.get(name.trim().toLowerCase(Locale.ROOT));
        if (u == null) throw new ApiError(404, "No account for this email");
        u.resetRequests.add(System.currentTimeMillis());
        return json(map("Success", true));
    }

    private Resp signUp(Req r) {
        String name = r.p("username"), pw = r.p("passwd");
        if (blank(name) || blank(pw)) throw new ApiError(400, "Username and password are required");
        if (!pw.equals(r.p("verify_passwd"))) throw new ApiError(400, "Passwords do not match");
        name = name.trim();
        if (users.containsKey(name.toLowerCase(Locale.ROOT)))
            throw new ApiError(400, "An account with this email already exists");
        User u = addUser(name, pw, r.p("phone"), null);
        u.firstName = r.p("first_name"); u.lastName = r.p("last_name");
        u.company = r.p("company_name"); u.lang = r.p("lang");
        return json(map("Result", true));
    }

    private Resp info(Req r) {
        User u = need(r.arg(0));
        long used = 0;
        for (Node n : nodes.values()) if (n.owner == u && !n.folder && live(n)) used += n.data.length;
        return json(map("Email", u.email, "UserPlan", PLAN, "StorageUsed", String.valueOf(used)));
    }

    // ---------------------------------------------------------------- folders

    private Resp listFolder(Req r) {
        User u = need(r.arg(0));
        Node f = folder(u, r.arg(1));
        String q = r.p("search_query");
        List<Node> items = new ArrayList<>();
        for (Node n : children(f)) if (n.folder) items.add(n);
        for (Node n : children(f)) if (!n.folder) items.add(n);
        if (!blank(q)) {
            String needle = q.toLowerCase(Locale.ROOT);
            items.removeIf(n -> !n.name.toLowerCase(Locale.ROOT).contains(needle));
        }
        long offset;
        try {
            offset = Math.max(0, Long.parseLong(r.p("offset") == null ? "0" : r.p("offset").trim()));
        } catch (NumberFormatException e) {
            offset = 0;
        }
        List<Object> folders = new ArrayList<>(), files = new ArrayList<>();
        for (long i = offset; i < Math.min(items.size(), offset + PAGE); i++) {
            Node n = items.get((int) i);
            if (n.folder) folders.add(folderJson(n)); else files.add(fileJson(n));
        }
        return json(map("DirUpdateTime", String.valueOf(f.changed), "Name", f.name,
                "ParentFolderID", f.parent == null ? "" : f.parent.id,
                "DirectFolderLink", base + "/folder/" + f.id, "ResponseType", 0,
                "Folders", folders, "Files", files));
    }

    private void checkFolderName(Node parent, String name, Node self) {
        for (Node n : children(parent))
            if (n.folder && n != self && n.name.equalsIgnoreCase(name))
                throw new ApiError(400, "A folder with this name already exists");
    }

    private Resp createFolder(Req r) {
        User u = need(r.p("session_id"));
        String name = r.p("folder_name");
        if (blank(name)) throw new ApiError(400, "Folder name is required");
        Node parent = folder(u, r.p("folder_sub_parent"));
        name = name.trim();
        checkFolderName(parent, name, null);
        String pub = r.p("folder_is_public");
        return json(folderJson(addFolder(u, parent, name, pub == null || "1".equals(pub.trim()) ? "1" : "0")));
    }

    private Resp renameFolder(Req r) {
        User u = need(r.p("session_id"));
        if ("0".equals(r.p("folder_id"))) throw new ApiError(400, "The root folder cannot be renamed");
        Node f = folder(u, r.p("folder_id"));
        String name = r.p("folder_name");
        if (blank(name)) throw new ApiError(400, "Folder name is required");
        name = name.trim();
        checkFolderName(f.parent, name, f);
        f.name = name;
        f.modified = f.changed = f.parent.changed = now();
        return json(folderJson(f));
    }

    private Resp trashFolder(Req r) {
        User u = need(r.p("session_id"));
        if ("0".equals(r.p("folder_id"))) throw new ApiError(400, "The root folder cannot be trashed");
        Node f = folder(u, r.p("folder_id"));
        f.trashed = true;
        f.parent.changed = now();
        return json(map("FolderID", f.id));
    }

    // ---------------------------------------------------------------- files

    private Resp renameFile(Req r) {
        User u = need(r.p("session_id"));
        Node f = file(u, r.p("file_id"));
        String name = r.p("new_file_name");
        if (blank(name)) throw new ApiError(400, "File name is required");
        f.name = name.trim();
        f.version++;
        f.modified = f.parent.changed = now();
        return json(fileJson(f));
    }

    private Resp trashFile(Req r) {
        User u = need(r.p("session_id"));
        Node f = file(u, r.p("file_id"));
        f.trashed = true;
        f.parent.changed = now();
        return json(map("FileId", f.id));
    }

    private Resp thumb(Req r) {
        User u = need(r.p("session_id"));
        Node f = file(u, r.arg(0));
        String ext = extension(f.name);
        if (!List.of("png", "jpg", "jpeg", "gif", "bmp").contains(ext))
            throw new ApiError(404, "No thumbnail for this file");
        return new Resp(200, mime(ext), f.data, null);
    }

    // ---------------------------------------------------------------- upload

    private Resp createFile(Req r) {
        User u = need(r.p("session_id"));
        Node parent = folder(u, r.p("folder_id"));
        String name = r.p("file_name");
        if (blank(name)) throw new ApiError(400, "File name is required");
        Node f = new Node(newId(), u, false);
        f.parent = parent; f.name = name.trim(); f.token = hex(16); f.modified = now();
        nodes.put(f.id, f);
        return json(map("FileId", f.id, "TempLocation", f.token));
    }

    private Resp openUpload(Req r) throws IOException {
        User u = need(r.p("session_id"));
        Node f = pendingFile(u, r.p("file_id"));
        if (f.temp == null) f.temp = tempDir.resolve(f.token + ".part");
        Files.write(f.temp, new byte[0]);
        return json(map("TempLocation", f.token, "RequireCompression", false, "RequireHash", false,
                "RequireHashOnly", false, "SpeedLimit", 0));
    }

    private Resp uploadChunk(Req r) throws IOException {
        Map<String, Part> parts = multipart(r.ex.getRequestHeaders().getFirst("Content-Type"), r.body);
        String sid = text(parts, "session_id");
        User u = need(sid != null ? sid : r.p("session_id"));
        Node f = pendingFile(u, text(parts, "file_id"));
        if (f.temp == null || !f.token.equals(text(parts, "temp_location")))
            throw new ApiError(400, "Unknown temp location");
        Part data = parts.get("file_data");
        if (data == null) throw new ApiError(400, "Missing file_data");
        long offset = number(text(parts, "chunk_offset"), 0, "Bad chunk_offset");
        String size = text(parts, "chunk_size");
        if (!blank(size) && number(size, 0, "Bad chunk_size") != data.data.length)
            throw new ApiError(400, "Chunk size mismatch");
        try (RandomAccessFile raf = new RandomAccessFile(f.temp.toFile(), "rw")) {
            raf.seek(offset);
            raf.write(data.data);
        }
        return json(map("TotalWritten", data.data.length));
    }

    private static long number(String s, long dflt, String message) {
        if (blank(s)) return dflt;
        try {
            long v = Long.parseLong(s.trim());
            if (v < 0) throw new ApiError(400, message);
            return v;
        } catch (NumberFormatException e) {
            throw new ApiError(400, message);
        }
    }

    private Resp closeUpload(Req r) throws IOException {
        User u = need(r.p("session_id"));
        Node f = pendingFile(u, r.p("file_id"));
        if (!f.token.equals(r.p("temp_location"))) throw new ApiError(400, "Unknown temp location");
        byte[] content = f.temp != null && Files.exists(f.temp) ? Files.readAllBytes(f.temp) : new byte[0];
        String size = r.p("file_size");
        if (!blank(size) && number(size, 0, "Bad file_size") != content.length) throw new ApiError(400, "Size mismatch");
        for (Node n : children(f.parent)) // a closed upload replaces a listed file of the same name
            if (!n.folder && n.name.equalsIgnoreCase(f.name)) n.trashed = true;
        if (f.temp != null) Files.deleteIfExists(f.temp);
        f.temp = null;
        f.data = content; f.closed = true; f.access = "1";
        f.modified = f.parent.changed = now();
        return json(fileJson(f));
    }

    private Resp checkExists(Req r) {
        User u = need(r.p("session_id"));
        Node parent = folder(u, r.arg(0));
        List<Node> kids = children(parent);
        List<String> found = new ArrayList<>();
        for (String name : r.all("name[]"))
            for (Node n : kids)
                if (!n.folder && n.name.equalsIgnoreCase(name)) { found.add(name); break; }
        return json(map("Result", found));
    }

    private static String text(Map<String, Part> parts, String name) {
        Part p = parts.get(name);
        return p == null ? null : new String(p.data, StandardCharsets.UTF_8);
    }

    private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary\\s*=\\s*(?:\"([^\"]+)\"|([^;\\s]+))");
    private static final Pattern NAME = Pattern.compile("(?i)(?:^|[;\\s])name\\s*=\\s*(?:\"([^\"]*)\"|([^;\\s]*))");
    private static final Pattern FILENAME = Pattern.compile("(?i)filename\\s*=\\s*(?:\"([^\"]*)\"|([^;\\s]*))");

    private static String group(Matcher m) { return m.group(1) != null ? m.group(1) : m.group(2); }

    /** Minimal multipart/form-data parser over the whole body; part bodies stay raw bytes. */
    static Map<String, Part> multipart(String contentType, byte[] body) {
        Matcher bm = contentType == null ? null : BOUNDARY.matcher(contentType);
        if (bm == null || !contentType.toLowerCase(Locale.ROOT).startsWith("multipart/") || !bm.find())
            throw new ApiError(400, "Expected multipart/form-data");
        String boundary = group(bm);
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blankLine = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Map<String, Part> parts = new LinkedHashMap<>();
        int pos = indexOf(body, delim, 0);
        if (pos < 0) throw new ApiError(400, "Malformed multipart body");
        pos += delim.length;
        while (true) {
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') break; // closing delimiter
            if (pos + 1 < body.length && body[pos] == '\r' && body[pos + 1] == '\n') pos += 2;
            int headEnd = indexOf(body, blankLine, pos);
            if (headEnd < 0) throw new ApiError(400, "Malformed multipart body");
            String name = null, filename = null, type = null;
            for (String line : new String(body, pos, headEnd - pos, StandardCharsets.UTF_8).split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon < 0) continue;
                String key = line.substring(0, colon).trim().toLowerCase(Locale.ROOT), value = line.substring(colon + 1);
                if (key.equals("content-disposition")) {
                    Matcher m = NAME.matcher(value);
                    if (m.find()) name = group(m);
                    m = FILENAME.matcher(value);
                    if (m.find()) filename = group(m);
                } else if (key.equals("content-type")) {
                    type = value.trim();
                }
            }
            int start = headEnd + blankLine.length, end = indexOf(body, next, start);
            if (end < 0) throw new ApiError(400, "Malformed multipart body");
            if (name != null) parts.put(name, new Part(name, filename, type, Arrays.copyOfRange(body, start, end)));
            pos = end + next.length;
        }
        return parts;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- download

    private Resp download(Req r) {
        User u = need(r.p("session_id"));
        Node f = file(u, r.arg(0));
        byte[] data = f.data;
        int len = data.length, from = 0, to = len - 1, status = 200;
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("Accept-Ranges", "bytes");
        headers.put("Content-Disposition", "attachment; filename*=UTF-8''"
                + URLEncoder.encode(f.name, StandardCharsets.UTF_8).replace("+", "%20"));
        String range = r.ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.trim().toLowerCase(Locale.ROOT).startsWith("bytes=") && !range.contains(",")) {
            String spec = range.trim().substring(6).trim();
            int dash = spec.indexOf('-');
            try {
                String a = spec.substring(0, dash).trim(), b = spec.substring(dash + 1).trim();
                if (a.isEmpty()) {
                    from = (int) Math.max(0, len - Long.parseLong(b));
                    if (Long.parseLong(b) == 0) from = len;
                } else {
                    long fa = Long.parseLong(a);
                    from = (int) Math.min(fa, Integer.MAX_VALUE);
                    if (!b.isEmpty()) to = (int) Math.min(Long.parseLong(b), len - 1L);
                }
                status = 206;
            } catch (RuntimeException e) {
                from = 0; to = len - 1; // unparseable range: ignore it and send everything
            }
            if (status == 206 && (from >= len || from > to)) {
                Resp err = error(416, "Requested range not satisfiable");
                return new Resp(416, err.type, err.body, Map.of("Content-Range", "bytes */" + len));
            }
            if (status == 206) headers.put("Content-Range", "bytes " + from + "-" + to + "/" + len);
        }
        f.downloads++;
        byte[] body = status == 206 ? Arrays.copyOfRange(data, from, to + 1) : data;
        return new Resp(status, mime(extension(f.name)), body, headers);
    }

    // ---------------------------------------------------------------- seed

    private void seed() throws IOException {
        User demo = addUser(SEED_EMAIL, SEED_PASSWORD, SEED_PHONE, null);
        demo.firstName = "Demo"; demo.lastName = "User";
        Node root = demo.root;
        Node docs = addFolder(demo, root, "Documents", "1");
        Node music = addFolder(demo, root, "Music", "1");
        Node photos = addFolder(demo, root, "Photos", "1");
        addFolder(demo, root, "Empty", "1");
        addFile(demo, docs, "notes.txt", utf8("Notes\n\n- Buy milk\n- Call the plumber\n- Back up the photos\n"), "1");
        addFile(demo, docs, "manual.pdf", pdf("User manual: this drive keeps your files safe."), "0");
        addFile(demo, music, "tone.wav", wav(440, 1.0, false), "1");
        addFile(demo, music, "chime.wav", wav(880, 0.8, true), "1");
        addFile(demo, photos, "sunset.png", png(64, 48, new Color(0xF2, 0x7B, 0x35), null), "1");
        addFile(demo, photos, "forest.png", png(64, 48, new Color(0x2E, 0x7D, 0x32), null), "1");
        addFile(demo, photos, "broken.png", utf8("This is not a PNG image, only some text pretending to be one.\n"), "1");
        addFile(demo, root, "readme.txt", utf8("Welcome to your drive.\nUpload, browse and download your files here.\n"), "1");
        byte[] bin = new byte[300];
        new Random(42).nextBytes(bin);
        addFile(demo, root, "archive.bin", bin, "0");
        addFile(demo, root, "photo.png", png(64, 48, new Color(0x1E, 0x88, 0xE5), new Color(0xFF, 0xEB, 0x3B)), "1");

        User secure = addUser(TWOFA_EMAIL, TWOFA_PASSWORD, TWOFA_PHONE, TWOFA_CODE);
        secure.firstName = "Secure"; secure.lastName = "User";
        addFile(secure, secure.root, "welcome.txt", utf8("Welcome! This account uses a second sign-in factor.\n"), "1");
    }

    private static byte[] utf8(String s) { return s.getBytes(StandardCharsets.UTF_8); }

    /** A one-page PDF with one line of Helvetica text and a correct xref table. */
    static byte[] pdf(String line) {
        String text = line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
        String content = "BT /F1 18 Tf 72 720 Td (" + text + ") Tj ET";
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R"
                    + " /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
        };
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = sb.length();
            sb.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) sb.append(String.format("%010d 00000 n \n", off));
        sb.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** 8 kHz, 16-bit, mono PCM WAV of a sine tone (optionally fading out). */
    static byte[] wav(double hz, double seconds, boolean fade) {
        int rate = 8000, samples = (int) (rate * seconds), dataLen = samples * 2;
        ByteBuffer b = ByteBuffer.allocate(44 + dataLen).order(ByteOrder.LITTLE_ENDIAN);
        b.put(utf8("RIFF")).putInt(36 + dataLen).put(utf8("WAVE"));
        b.put(utf8("fmt ")).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put(utf8("data")).putInt(dataLen);
        for (int i = 0; i < samples; i++) {
            double amp = fade ? 1.0 - (double) i / samples : 1.0;
            b.putShort((short) (Math.sin(2 * Math.PI * hz * i / rate) * 12000 * amp));
        }
        return b.array();
    }

    /** A real PNG: a solid colour, with an optional disc of a second colour in the middle. */
    static byte[] png(int w, int h, Color fill, Color disc) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(fill);
        g.fillRect(0, 0, w, h);
        if (disc != null) {
            g.setColor(disc);
            int d = Math.min(w, h) / 2;
            g.fillOval((w - d) / 2, (h - d) / 2, d, d);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!ImageIO.write(img, "png", out)) throw new IOException("No PNG writer");
        return out.toByteArray();
    }
}
