/*
 * Stand-in for Google's Drive (API v3) and OAuth 2.0 servers, for tests and local runs.
 *
 * It serves on the loopback address just what the program's Google Drive client sends:
 * listing files by the queries the client makes, creating a folder, resumable uploads, downloads
 * (alt=media, also under /download/, with byte ranges) and deletion, plus a sign-in stand-in that accepts anyone
 * (/o/oauth2/auth redirects straight back with a code) and a token endpoint (/token) that exchanges
 * any code and refreshes any refresh token. The files are really stored in a folder; a Drive
 * folder is a directory, a file's id encodes its path inside that folder.
 */
package de.calmetro.stubs.googledrive;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class GoogleDriveStubServer {

    static final String FOLDER_MIME = "application/vnd.google-apps.folder";
    private static final String ROOT_ID = "root";
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final Path storage;
    private final HttpServer server;
    private final ExecutorService executor;
    private final String baseUrl;
    private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
    private final Map<String, Path> uploadTargets = new ConcurrentHashMap<>();
    private final Map<String, ByteArrayOutputStream> uploadData = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();

    /**
     * Binds the loopback address; port 0 takes a free port. The folder is created if missing.
     */
    public GoogleDriveStubServer(final int port, final Path storage) throws IOException {
        this.storage = storage.toAbsolutePath().normalize();
        Files.createDirectories(this.storage);
        final InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        final String host = loopback instanceof Inet6Address ? "[" + loopback.getHostAddress() + "]"
                : loopback.getHostAddress();
        baseUrl = "http://" + host + ":" + server.getAddress().getPort() + "/";
        executor = Executors.newCachedThreadPool(r -> {
            final Thread t = new Thread(r, "googledrive-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdown();
    }

    /** The Drive root URL, ending in "/"; the sign-in is at "o/oauth2/auth", the token endpoint at "token". */
    public String getBaseUrl() {
        return baseUrl;
    }

    /** Arguments: [port (0 = free port)] [folder for the files, default googledrive-stub-files]. */
    public static void main(final String[] args) throws IOException {
        final int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        final Path folder = Path.of(args.length > 1 ? args[1] : "googledrive-stub-files");
        final GoogleDriveStubServer stub = new GoogleDriveStubServer(port, folder);
        stub.start();
        final String base = stub.getBaseUrl();
        System.out.println("Google Drive stand-in at " + base + ", files in " + stub.storage);
        System.out.println("Start the program with: -Dskylog.googledrive.rootUrl=" + base
                + " -Dskylog.googledrive.authUrl=" + base + "o/oauth2/auth -Dskylog.googledrive.tokenUrl=" + base
                + "token -Dskylog.googledrive.clientId=stand-in");
    }

    private void handle(final HttpExchange ex) throws IOException {
        try {
            final String path = ex.getRequestURI().getPath();
            final String method = ex.getRequestMethod();
            final Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            if (path.equals("/o/oauth2/auth")) {
                signIn(ex, query);
            } else if (path.equals("/token") && method.equals("POST")) {
                token(ex);
            } else if (!authorized(ex)) {
                ex.getResponseHeaders().set("WWW-Authenticate", "Bearer error=\"invalid_token\"");
                error(ex, 401, "Invalid Credentials");
            } else if (path.equals("/upload/drive/v3/files")) {
                upload(ex, query);
            } else if (path.equals("/drive/v3/files") && method.equals("GET")) {
                list(ex, query.get("q"));
            } else if (path.equals("/drive/v3/files") && method.equals("POST")) {
                final Map<?, ?> meta = readJson(ex);
                final Path target = target(meta);
                if (FOLDER_MIME.equals(meta.get("mimeType"))) {
                    Files.createDirectories(target);
                } else if (!Files.exists(target)) {
                    Files.createFile(target);
                }
                json(ex, 200, describe(target));
            } else if (path.startsWith("/drive/v3/files/") && method.equals("GET")) {
                get(ex, pathOf(path.substring("/drive/v3/files/".length())), "media".equals(query.get("alt")));
            } else if (path.startsWith("/download/drive/v3/files/") && method.equals("GET")) {
                get(ex, pathOf(path.substring("/download/drive/v3/files/".length())), true);
            } else if (path.startsWith("/drive/v3/files/") && method.equals("DELETE")) {
                delete(pathOf(path.substring("/drive/v3/files/".length())));
                ex.sendResponseHeaders(204, -1);
            } else {
                error(ex, 404, "Not served by the stand-in: " + method + " " + path);
            }
        } catch (final NoSuchFileException e) {
            error(ex, 404, "File not found: " + e.getFile());
        } catch (final IllegalArgumentException e) {
            error(ex, 400, e.getMessage());
        } catch (final IOException | RuntimeException e) {
            error(ex, 500, e.toString());
        } finally {
            ex.close();
        }
    }

    /** The sign-in stand-in: accepts anyone and sends the browser straight back with a code. */
    private void signIn(final HttpExchange ex, final Map<String, String> query) throws IOException {
        final String redirect = query.get("redirect_uri");
        if (redirect == null || redirect.isBlank()) {
            throw new IllegalArgumentException("redirect_uri missing");
        }
        String location = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + newToken("code");
        if (query.get("state") != null) {
            location += "&state=" + URLEncoder.encode(query.get("state"), UTF_8);
        }
        ex.getResponseHeaders().set("Location", location);
        ex.sendResponseHeaders(302, -1);
    }

    /** Exchanges any code and refreshes any refresh token; the access tokens handed out here open the Drive calls. */
    private void token(final HttpExchange ex) throws IOException {
        final Map<String, String> form = parseForm(new String(body(ex), UTF_8));
        final String grant = form.getOrDefault("grant_type", "");
        final Map<String, Object> answer = new LinkedHashMap<>();
        if (grant.equals("authorization_code") && !form.getOrDefault("code", "").isBlank()) {
            answer.put("refresh_token", newToken("refresh"));
        } else if (!grant.equals("refresh_token") || form.getOrDefault("refresh_token", "").isBlank()) {
            json(ex, 400, Map.of("error", "invalid_grant"));
            return;
        }
        final String access = newToken("access");
        // Access tokens stay valid for the server's whole lifetime in this stub, although
        // expires_in announces 3600 seconds, whereas Google's access tokens stop working once that
        // lifetime ends.
        accessTokens.add(access);
        answer.put("access_token", access);
        answer.put("token_type", "Bearer");
        answer.put("expires_in", 3600);
        json(ex, 200, answer);
    }

    private boolean authorized(final HttpExchange ex) {
        final String auth = ex.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith("Bearer ") && accessTokens.contains(auth.substring(7).trim());
    }

    private void list(final HttpExchange ex, final String q) throws IOException {
        final Predicate<Map<String, Object>> filter = parseQuery(q);
        final List<Map<String, Object>> files = new ArrayList<>();
        try (Stream<Path> walk = Files.walk(storage)) {
            for (final Path p : (Iterable<Path>) walk::iterator) {
                if (!p.equals(storage)) {
                    final Map<String, Object> f = describe(p);
                    if (filter.test(f)) {
                        files.add(f);
                    }
                }
            }
        }
        // All matching files come back in one answer without a nextPageToken, and pageSize,
        // orderBy and fields are not read, whereas Google Drive pages its results and returns only
        // the fields asked for.
        json(ex, 200, Map.of("kind", "drive#fileList", "files", files));
    }

    /** Resumable upload: POST the metadata, then PUT the content (in one or more chunks) to the returned Location. */
    private void upload(final HttpExchange ex, final Map<String, String> query) throws IOException {
        if (!"resumable".equals(query.get("uploadType"))) {
            throw new IllegalArgumentException("The stand-in serves uploadType=resumable only");
        }
        final String uploadId = query.get("upload_id");
        if (uploadId == null) {
            final String id = newToken("upload");
            uploadTargets.put(id, target(readJson(ex)));
            uploadData.put(id, new ByteArrayOutputStream());
            ex.getResponseHeaders().set("Location", "http://" + ex.getRequestHeaders().getFirst("Host")
                    + "/upload/drive/v3/files?uploadType=resumable&upload_id=" + id);
            ex.sendResponseHeaders(200, -1);
            return;
        }
        final ByteArrayOutputStream data = uploadData.get(uploadId);
        if (data == null) {
            throw new NoSuchFileException("upload " + uploadId);
        }
        // Each chunk is appended in arrival order, and the first-last offsets in Content-Range are
        // never checked against the bytes already received, as Google's resumable protocol does.
        data.write(body(ex));
        // Content-Range: "bytes first-last/total" or "bytes */total"; the total may be "*" (unknown yet)
        final String range = ex.getRequestHeaders().getFirst("Content-Range");
        final String total = range == null ? String.valueOf(data.size()) : range.substring(range.lastIndexOf('/') + 1);
        if (!total.equals("*") && data.size() >= Long.parseLong(total.trim())) {
            final Path target = uploadTargets.remove(uploadId);
            uploadData.remove(uploadId);
            // Files.write replaces any file already at the target path, so uploading a name that
            // exists overwrites that file, whereas Google Drive adds a second file.
            Files.write(target, data.toByteArray());
            json(ex, 200, describe(target));
        } else {
            if (data.size() > 0) {
                ex.getResponseHeaders().set("Range", "bytes=0-" + (data.size() - 1));
            }
            ex.sendResponseHeaders(308, -1);
        }
    }

    private void get(final HttpExchange ex, final Path p, final boolean media) throws IOException {
        if (!media) {
            // Metadata requests return every field that describe builds, whereas Google Drive
            // returns only a few default fields unless a fields parameter asks for more.
            json(ex, 200, describe(p));
            return;
        }
        if (Files.isDirectory(p)) {
            throw new IllegalArgumentException("A folder has no content to download");
        }
        final byte[] content = Files.readAllBytes(p);
        int first = 0;
        int last = content.length - 1;
        int status = 200;
        final String range = ex.getRequestHeaders().getFirst("Range");
        final Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m != null && m.matches()) {
            first = Integer.parseInt(m.group(1));
            if (!m.group(2).isEmpty()) {
                last = Math.min(last, Integer.parseInt(m.group(2)));
            }
            if (first > last) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + content.length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + content.length);
        }
        ex.getResponseHeaders().set("Content-Type", mimeType(p));
        final int length = last - first + 1;
        ex.sendResponseHeaders(status, length == 0 ? -1 : length);
        if (length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(content, first, length);
            }
        }
    }

    private void delete(final Path p) throws IOException {
        try (Stream<Path> walk = Files.walk(p)) {
            for (final Path q : (Iterable<Path>) walk.sorted(Comparator.reverseOrder())::iterator) {
                Files.delete(q);
            }
        }
    }

    /** The path a new file or folder from the metadata goes to (the first parent, else the root). */
    private Path target(final Map<?, ?> meta) throws IOException {
        // A missing name, or one containing a slash or backslash, is rejected with 400 here, while
        // Google Drive accepts such names and calls an unnamed file Untitled.
        final Object name = meta.get("name");
        if (!(name instanceof String) || ((String) name).isBlank() || ((String) name).contains("/")
                || ((String) name).contains("\\") || name.equals(".") || name.equals("..")) {
            throw new IllegalArgumentException("Invalid or missing file name: " + name);
        }
        final Object parents = meta.get("parents");
        final Path dir = parents instanceof List && !((List<?>) parents).isEmpty()
                ? pathOf(String.valueOf(((List<?>) parents).get(0)))
                : storage;
        if (!Files.isDirectory(dir)) {
            throw new IllegalArgumentException("Parent is not a folder");
        }
        return dir.resolve((String) name);
    }

    private Map<String, Object> describe(final Path p) throws IOException {
        final BasicFileAttributes a = Files.readAttributes(p, BasicFileAttributes.class);
        final Map<String, Object> f = new LinkedHashMap<>();
        f.put("kind", "drive#file");
        f.put("id", idOf(p));
        f.put("name", p.getFileName().toString());
        // The type is guessed by Files.probeContentType, falling back to octet-stream, and a
        // mimeType sent in the create or upload metadata is not kept, unlike Google Drive, which
        // stores the type it was given.
        f.put("mimeType", a.isDirectory() ? FOLDER_MIME : mimeType(p));
        // Items directly in the storage folder list the literal parent id root, whereas Google
        // Drive reports the real id of the root folder and accepts root only as an alias.
        f.put("parents", List.of(idOf(p.getParent())));
        f.put("createdTime", a.creationTime().toInstant().truncatedTo(ChronoUnit.MILLIS).toString());
        f.put("modifiedTime", a.lastModifiedTime().toInstant().truncatedTo(ChronoUnit.MILLIS).toString());
        f.put("trashed", false);
        if (!a.isDirectory()) {
            f.put("size", String.valueOf(a.size()));
        }
        return f;
    }

    private String idOf(final Path p) {
        if (p.equals(storage)) {
            return ROOT_ID;
        }
        final String rel = storage.relativize(p).toString().replace(p.getFileSystem().getSeparator(), "/");
        return Base64.getUrlEncoder().withoutPadding().encodeToString(rel.getBytes(UTF_8));
    }

    private Path pathOf(final String id) throws IOException {
        if (id.equals(ROOT_ID)) {
            return storage;
        }
        final Path p = storage.resolve(new String(Base64.getUrlDecoder().decode(id), UTF_8)).normalize();
        if (!p.startsWith(storage) || p.equals(storage)) {
            throw new IllegalArgumentException("Invalid file id: " + id);
        }
        if (!Files.exists(p)) {
            throw new NoSuchFileException(id);
        }
        return p;
    }

    private static String mimeType(final Path p) throws IOException {
        final String type = Files.probeContentType(p);
        return type == null ? "application/octet-stream" : type;
    }

    /**
     * The queries the client makes: terms "name = '...'", "mimeType = '...'", "mimeType != '...'",
     * "trashed = false" and "'id' in parents", joined by "and".
     */
    static Predicate<Map<String, Object>> parseQuery(final String q) {
        Predicate<Map<String, Object>> all = f -> true;
        if (q == null || q.isBlank()) {
            return all;
        }
        final List<String> t = tokens(q);
        for (int i = 0; i < t.size(); i += 3) {
            if (i > 0 && !t.get(i++).equalsIgnoreCase("and")) {
                throw new IllegalArgumentException("Only 'and' joins terms: " + q);
            }
            if (i + 2 >= t.size()) {
                throw new IllegalArgumentException("Incomplete query: " + q);
            }
            final String a = t.get(i);
            final String op = t.get(i + 1);
            final String b = t.get(i + 2);
            if (a.startsWith("'") && op.equalsIgnoreCase("in") && b.equals("parents")) {
                final String parent = a.substring(1);
                all = all.and(f -> ((List<?>) f.get("parents")).contains(parent));
            } else if (Set.of("name", "mimeType", "trashed").contains(a) && (op.equals("=") || op.equals("!="))) {
                final Object value = b.startsWith("'") ? b.substring(1) : Boolean.valueOf(b.equalsIgnoreCase("true"));
                all = all.and(f -> Objects.equals(f.get(a), value) == op.equals("="));
            } else {
                throw new IllegalArgumentException("Term not served by the stand-in: " + a + " " + op + " " + b);
            }
        }
        return all;
    }

    /** Splits a query; a quoted string becomes "'" followed by its unescaped text. */
    private static List<String> tokens(final String q) {
        final List<String> t = new ArrayList<>();
        int i = 0;
        while (i < q.length()) {
            final char c = q.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '\'') {
                final StringBuilder s = new StringBuilder("'");
                for (i++; i < q.length() && q.charAt(i) != '\''; i++) {
                    s.append(q.charAt(i) == '\\' && i + 1 < q.length() ? q.charAt(++i) : q.charAt(i));
                }
                if (i++ >= q.length()) {
                    throw new IllegalArgumentException("Unterminated string in query: " + q);
                }
                t.add(s.toString());
            } else if (c == '=' || q.startsWith("!=", i)) {
                t.add(c == '=' ? "=" : "!=");
                i += c == '=' ? 1 : 2;
            } else {
                final int start = i;
                while (i < q.length() && !Character.isWhitespace(q.charAt(i)) && "'=!".indexOf(q.charAt(i)) < 0) {
                    i++;
                }
                if (i == start) {
                    throw new IllegalArgumentException("Unexpected character in query: " + q);
                }
                t.add(q.substring(start, i));
            }
        }
        return t;
    }

    private Map<?, ?> readJson(final HttpExchange ex) throws IOException {
        final Map<?, ?> m = gson.fromJson(new String(body(ex), UTF_8), Map.class);
        return m == null ? Map.of() : m;
    }

    /** The request body, unzipped if the client sent it gzip-encoded (as Google's client does). */
    private static byte[] body(final HttpExchange ex) throws IOException {
        final String encoding = ex.getRequestHeaders().getFirst("Content-Encoding");
        try (InputStream in = encoding != null && encoding.contains("gzip")
                ? new GZIPInputStream(ex.getRequestBody()) : ex.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    private static Map<String, String> parseForm(final String raw) {
        final Map<String, String> m = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (final String pair : raw.split("&")) {
                final String[] kv = pair.split("=", 2);
                m.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
            }
        }
        return m;
    }

    private static String newToken(final String kind) {
        return "stand-in-" + kind + "-" + UUID.randomUUID();
    }

    private void json(final HttpExchange ex, final int status, final Object body) throws IOException {
        final byte[] bytes = gson.toJson(body).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void error(final HttpExchange ex, final int status, final String message) throws IOException {
        // Each entry in errors carries only a message, without the domain and reason fields that
        // Google's error bodies include.
        json(ex, status, Map.of("error", Map.of("code", status, "message", message,
                "errors", List.of(Map.of("message", message)))));
    }
}
