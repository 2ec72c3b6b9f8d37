// Stand-in for the school's REST server (the real one cannot be had here): serves the app's endpoints from stubs/server/school.json on loopback.
package com.normerix.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The school server's endpoints, answered from the data file kept in memory as Gson trees.
 * ensureStarted() runs it on a free loopback port for tests and app runs; main() runs it by hand.
 */
public final class StubSchoolServer {

    private static final String URL_PROPERTY = "school.server.url";
    private static final String DATA_PROPERTY = "stub.data";
    private static final String DEFAULT_DATA = "stubs/server/school.json";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private static final ThreadFactory DAEMONS = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "stub-school-server");
            t.setDaemon(true);
            return t;
        }
    };

    /** A request failure answered as {"message": ...} with this status. */
    private static final class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private interface Handler {
        JsonElement handle(List<String> vars, Map<String, String> params) throws ApiError;
    }

    /** One entry of the route table: "{}" in the pattern matches any one path segment. */
    private static final class Route {
        final String method;
        final String[] pattern;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern.split("/");
            this.handler = handler;
        }

        /** The segments matched by "{}", or null when the path does not fit the pattern. */
        List<String> match(List<String> segments) {
            if (segments.size() != pattern.length) return null;
            List<String> vars = new ArrayList<String>();
            for (int i = 0; i < pattern.length; i++) {
                if (pattern[i].equals("{}")) vars.add(segments.get(i));
                else if (!pattern[i].equals(segments.get(i))) return null;
            }
            return vars;
        }
    }

    private final JsonObject data;
    private final File imageDir;
    private final List<Route> routes = new ArrayList<Route>();

    private StubSchoolServer(File dataFile) throws IOException {
        Reader reader = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8);
        try {
            data = new JsonParser().parse(reader).getAsJsonObject();
        } finally {
            reader.close();
        }
        imageDir = new File(dataFile.getAbsoluteFile().getParentFile(), "images");
        addRoutes();
    }

    // ---------------------------------------------------------------- starting

    /**
     * Returns the school server URL: the system property school.server.url when it is already set,
     * else starts this stub on a free port of 127.0.0.1, sets the property and returns it.
     */
    public static synchronized String ensureStarted() {
        String url = System.getProperty(URL_PROPERTY);
        if (url != null && !url.isEmpty()) return url;
        try {
            HttpServer server = start(0);
            url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        } catch (IOException e) {
            throw new IllegalStateException("Could not start the stub school server: " + e.getMessage(), e);
        }
        System.setProperty(URL_PROPERTY, url);
        return url;
    }

    /** Runs the stub on the port args[0] (default 8080) until the process is stopped. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = start(port);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty(URL_PROPERTY, url);
        System.out.println("Stub school server on " + url + " (data: " + dataPath() + ")");
        Thread.currentThread().join();
    }

    private static String dataPath() {
        return System.getProperty(DATA_PROPERTY, DEFAULT_DATA);
    }

    private static HttpServer start(int port) throws IOException {
        final StubSchoolServer stub = new StubSchoolServer(new File(dataPath()));
        InetAddress loopback = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
        final HttpServer server = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                stub.handle(exchange);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(DAEMONS));
        // The dispatcher thread takes its daemon flag from the thread that calls start().
        Thread starter = DAEMONS.newThread(new Runnable() {
            @Override
            public void run() {
                server.start();
            }
        });
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return server;
    }

    // ---------------------------------------------------------------- routes

    private void addRoutes() {
        routes.add(new Route("GET", "students/validate", new Handler() {
            public JsonElement handle(List<String> v, Map<String, String> p) throws ApiError {
                String uuid = require(p, "uuid");
                JsonObject student = find("students", "uuid", uuid);
                if (student == null) throw new ApiError(404, "No student found with this id");
                JsonObject result = new JsonObject();
                result.add("student", student);
                // A student whose school is gone comes back without it.
                result.add("school", find("schools", "uuid", str(student, "school_uuid")));
                return result;
            }
        }));
        routes.add(new Route("GET", "schools/{}", new Handler() {
            public JsonElement handle(List<String> v, Map<String, String> p) throws ApiError {
                return school(v.get(0));
            }
        }));
        routes.add(new Route("GET", "schools/{}/within", new Handler() {
            public JsonElement handle(List<String> v, Map<String, String> p) throws ApiError {
                JsonObject result = new JsonObject();
                result.add("schools", school(v.get(0)));
                return result;
            }
        }));
        routes.add(new Route("GET", "schools/{}/facilities", new Handler() {
            public JsonElement handle(List<String> v, Map<String, String> p) throws ApiError {
                JsonElement facilities = school(v.get(0)).get("facilites");
                return facilities != null && facilities.isJsonArray() ? facilities : new JsonArray();
            }
        }));
        routes.add(new Route("GET", "schools/{}/gallery", ofSchool("gallery")));
        routes.add(new Route("GET", "schools/{}/slides", ofSchool("slides")));
        routes.add(new Route("GET", "slides/{}", ofSchool("slides")));
        routes.add(new Route("GET", "schools/{}/books", ofSchool("books")));
        routes.add(new Route("GET", "schools/{}/teachers", new Handler() {
            public JsonElement handle(List<String> v, Map<String, String> p) throws ApiError {
                JsonArray teachers = filter("teachers", "school_uuid", str(school(v.get(0)), "uuid"));
                JsonObject result = new JsonObject();
                result.addProperty("total", teachers.size());
                result.add("teachers", teachers);
                return result;
            }
        }));
        routes.add(new Route("GET", "schedules", new Handler() {
            public JsonElement handle(List<String> v, Map<String, String> p) throws ApiError {
                return filter("schedules", "class_name", p.get("class_name"), "school_uuid", p.get("school_uuid"),
                        "type", p.get("type"), "subject", p.get("subject"));
            }
        }));
        routes.add(new Route("GET", "exams", new Handler() {
            public JsonElement handle(List<String> v, Map<String, String> p) throws ApiError {
                return filter("schedules", "type", "exam", "class_name", require(p, "class_name"),
                        "school_uuid", require(p, "school_uuid"));
            }
        }));
        routes.add(new Route("GET", "tasks", new Handler() {
            public JsonElement handle(List<String> v, Map<String, String> p) throws ApiError {
                return filter("tasks", "class_name", require(p, "class_name"), "school_uuid", require(p, "school_uuid"),
                        "subject", p.get("subject"));
            }
        }));
        routes.add(new Route("GET", "team_members", new Handler() {
            public JsonElement handle(List<String> v, Map<String, String> p) throws ApiError {
                return filter("team_members", "school_pk", require(p, "school_pk"));
            }
        }));
        Handler classes = new Handler() {
            public JsonElement handle(List<String> v, Map<String, String> p) throws ApiError {
                String raw = require(p, "class_ids");
                JsonArray ids;
                try {
                    ids = new JsonParser().parse(raw).getAsJsonArray();
                } catch (RuntimeException e) {
                    throw new ApiError(400, "The class_ids parameter must be a JSON list of class ids, like [\"c1\",\"c2\"].");
                }
                JsonArray result = new JsonArray();
                for (JsonElement id : ids) {
                    JsonObject found = id.isJsonPrimitive() ? find("classes", "_id", id.getAsString()) : null;
                    if (found != null && !result.contains(found)) result.add(found);
                }
                return result;
            }
        };
        routes.add(new Route("POST", "classes", classes));
        routes.add(new Route("POST", "classes/all", classes));
        routes.add(new Route("POST", "students/update", new Handler() {
            public JsonElement handle(List<String> v, Map<String, String> p) throws ApiError {
                String applicationId = require(p, "application_id");
                JsonObject student = find("students", "pk", require(p, "pk"), "school_uuid", require(p, "school_uuid"));
                if (student == null) throw new ApiError(404, "No student found with this id in this school");
                student.addProperty("application_id", applicationId);
                JsonArray result = new JsonArray();
                result.add(student);
                return result;
            }
        }));
        routes.add(new Route("POST", "marks", new Handler() {
            public JsonElement handle(List<String> v, Map<String, String> p) throws ApiError {
                String uuid = require(p, "uuid");
                String exam = require(p, "exam");
                if (find("students", "uuid", uuid) == null) throw new ApiError(404, "No student found with this id");
                JsonArray result = new JsonArray();
                for (JsonElement e : filter("marks", "student_uuid", uuid, "exam", exam)) {
                    result.add(pick(e.getAsJsonObject(), "out_of_marks", "eaxm_date", "total_marks", "exam", "subject_pk"));
                }
                return result;
            }
        }));
        routes.add(new Route("POST", "attendance", new Handler() {
            public JsonElement handle(List<String> v, Map<String, String> p) throws ApiError {
                String classPk = require(p, "class_pk");
                String day = day(require(p, "month"));
                String subjectPk = p.get("subject_pk");
                JsonArray result = new JsonArray();
                for (JsonElement e : filter("attendance", "class_pk", classPk, "day", day, "school_uuid", p.get("school_uuid"))) {
                    JsonObject record = e.getAsJsonObject();
                    String recordSubject = str(record, "subject_pk");
                    boolean wanted = isBlank(subjectPk) ? isBlank(recordSubject) : subjectPk.equalsIgnoreCase(recordSubject);
                    if (wanted) result.add(attendanceEntry(record, day));
                }
                return result;
            }
        }));
    }

    /** A list of one kind whose school_uuid is the school in the path; an unknown school is a 404. */
    private Handler ofSchool(final String kind) {
        return new Handler() {
            public JsonElement handle(List<String> v, Map<String, String> p) throws ApiError {
                return filter(kind, "school_uuid", str(school(v.get(0)), "uuid"));
            }
        };
    }

    private JsonObject attendanceEntry(JsonObject record, String day) {
        JsonObject attendance = new JsonObject();
        attendance.addProperty("_id", str(record, "_id"));
        attendance.addProperty("class_pk", str(record, "class_pk"));
        attendance.addProperty("month", day + "T00:00:00.000Z");
        attendance.addProperty("student_uuid", str(record, "student_uuid"));
        String created = str(record, "created_at");
        attendance.addProperty("created_at", created != null ? created : day + "T00:00:00.000Z");
        JsonElement present = record.get("present");
        boolean wasPresent = present != null && present.isJsonPrimitive() && present.getAsBoolean();
        attendance.addProperty("present_days", wasPresent ? 1 : 0);
        attendance.addProperty("total_days", 1);
        attendance.addProperty("teacher_uuid", str(record, "teacher_uuid"));
        JsonObject entry = new JsonObject();
        entry.add("attendance", attendance);
        JsonObject student = find("students", "uuid", str(record, "student_uuid"));
        entry.add("student", student != null ? student : JsonNull.INSTANCE);
        return entry;
    }

    /**
     * The day (yyyy-MM-dd) of the app's month parameter, written as "E MMM dd yyyy HH:mm:ss" with
     * English day and month names.
     */
    private static String day(String month) throws ApiError {
        SimpleDateFormat in = new SimpleDateFormat("E MMM dd yyyy HH:mm:ss", Locale.ENGLISH);
        in.setLenient(false);
        try {
            Date date = in.parse(month.trim());
            return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(date);
        } catch (ParseException e) {
            throw new ApiError(400, "The month \"" + month + "\" is not a date like \"Tue Dec 01 2026 00:00:00\".");
        }
    }

    // ---------------------------------------------------------------- data helpers

    private JsonArray list(String kind) {
        JsonElement e = data.get(kind);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /**
     * The objects of one kind whose fields equal (ignoring case) the given field/value pairs;
     * a pair whose value is null or empty does not filter.
     */
    private JsonArray filter(String kind, String... fieldValues) {
        JsonArray result = new JsonArray();
        for (JsonElement e : list(kind)) {
            if (!e.isJsonObject()) continue;
            boolean ok = true;
            for (int i = 0; i + 1 < fieldValues.length && ok; i += 2) {
                String wanted = fieldValues[i + 1];
                ok = isBlank(wanted) || wanted.equalsIgnoreCase(str(e.getAsJsonObject(), fieldValues[i]));
            }
            if (ok) result.add(e);
        }
        return result;
    }

    private JsonObject find(String kind, String... fieldValues) {
        JsonArray found = filter(kind, fieldValues);
        return found.size() > 0 ? found.get(0).getAsJsonObject() : null;
    }

    private JsonObject school(String uuid) throws ApiError {
        JsonObject school = isBlank(uuid) ? null : find("schools", "uuid", uuid);
        if (school == null) throw new ApiError(404, "No school found with this id");
        return school;
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject result = new JsonObject();
        for (String key : keys) {
            if (from.has(key)) result.add(key, from.get(key));
        }
        return result;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String require(Map<String, String> params, String name) throws ApiError {
        String value = params.get(name);
        if (isBlank(value)) throw new ApiError(400, "The request is missing the " + name + " parameter.");
        return value;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            List<String> segments = segments(exchange.getRequestURI().getRawPath());
            String method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
            if (segments.size() == 2 && segments.get(0).equals("images") && method.equals("GET")) {
                serveImage(exchange, segments.get(1));
                return;
            }
            Map<String, String> params = new LinkedHashMap<String, String>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            if (!body.trim().isEmpty()) parseForm(body.trim(), params);

            for (Route route : routes) {
                List<String> vars = route.match(segments);
                if (vars == null || !route.method.equals(method)) continue;
                String json;
                synchronized (data) {
                    json = GSON.toJson(route.handler.handle(vars, params));
                }
                send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
                return;
            }
            throw new ApiError(404, "There is nothing at this address.");
        } catch (ApiError e) {
            sendMessage(exchange, e.status, e.getMessage());
        } catch (RuntimeException e) {
            sendMessage(exchange, 500, "The stub school server failed: " + e);
        } finally {
            exchange.close();
        }
    }

    private void serveImage(HttpExchange exchange, String name) throws IOException, ApiError {
        File file = new File(imageDir, name);
        if (!name.matches("[A-Za-z0-9_.-]+") || name.startsWith(".") || !file.isFile()) {
            throw new ApiError(404, "There is no image with this name.");
        }
        InputStream in = new FileInputStream(file);
        try {
            send(exchange, 200, "image/png", readAll(in));
        } finally {
            in.close();
        }
    }

    private static void sendMessage(HttpExchange exchange, int status, String message) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("message", message);
        send(exchange, status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The decoded, non-empty segments of a raw path: "/schools/X/slides/" gives [schools, X, slides]. */
    private static List<String> segments(String rawPath) throws ApiError {
        List<String> result = new ArrayList<String>();
        for (String s : (rawPath == null ? "" : rawPath).split("/")) {
            if (!s.isEmpty()) result.add(decode(s.replace("+", "%2B")));
        }
        return result;
    }

    /** Adds the pairs of an x-www-form-urlencoded string (query or body); the first value of a name wins. */
    private static void parseForm(String raw, Map<String, String> into) throws ApiError {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (!into.containsKey(name)) into.put(name, value);
        }
    }

    private static String decode(String s) throws ApiError {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        } catch (IllegalArgumentException e) {
            throw new ApiError(400, "The request address or form could not be read.");
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
