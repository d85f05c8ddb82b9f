// Stand-in for the town's API server, which can't be had here: every endpoint of IApiMethods,
// serving one town from stubs/data/seed.json, computing its answers from that data and from what
// it is sent. It keeps reports, custom content, motions, SMS codes, votes and notification flags
// in memory; an SMS code is written to its log instead of being sent.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class ApiServer {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy");
    private static final String[] LISTS = {"news", "events", "cities", "places", "spots", "topLocalities", "maps", "guides", "polls", "motions", "cms", "content"};

    private final JsonObject seed;
    private final HttpServer server;
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<Integer, Set<String>> voters = new HashMap<>();
    private final Map<String, JsonObject> notifications = new HashMap<>();
    private final Random random = new Random();
    public final List<JsonObject> reports = new ArrayList<>();
    public final List<JsonObject> customContent = new ArrayList<>();

    public ApiServer() throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("/seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/", this::handle);
        server.createContext("/", exchange -> send(exchange, 404, error("Súbor sa nenašiel")));
        server.start();
    }

    /** The address to point the app's API setting at, e.g. http://127.0.0.1:40123/ */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The SMS code last sent to a phone. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized JsonObject notificationFlags(String device) {
        return notifications.get(device);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String[] path = exchange.getRequestURI().getPath().substring("/api/".length()).split("/");
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            String partner = exchange.getRequestHeaders().getFirst("X-Partner-Id");
            if (partner != null && !partner.equals(seed.getAsJsonObject("partner").get("partner_id").getAsString())) {
                send(exchange, 404, error("Neznámy partner"));
                return;
            }
            String device = String.valueOf(exchange.getRequestHeaders().getFirst("X-Device-Id"));
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
            JsonElement reply = "POST".equals(exchange.getRequestMethod())
                    ? post(path[0] + (path.length > 1 ? "/" + path[1] : ""), exchange, device)
                    : get(path, query, device);
            if (reply == null) {
                send(exchange, 404, error("Záznam sa nenašiel"));
            } else if (reply.isJsonObject() && reply.getAsJsonObject().has("error")) {
                send(exchange, 400, reply.getAsJsonObject());
            } else {
                JsonObject ok = new JsonObject();
                ok.addProperty("result", true);
                ok.add("data", absolute(reply, base));
                send(exchange, 200, ok);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, error(String.valueOf(e.getMessage())));
        }
    }

    private JsonElement get(String[] path, Map<String, String> query, String device) {
        String name = path[0];
        if (path.length > 1) {
            JsonObject item = find(name, Integer.parseInt(path[1]));
            if (item != null && name.equals("polls")) item = withVote(item, device);
            return item;
        }
        switch (name) {
            case "partner":
                return seed.get("package").getAsString().equals(query.get("package")) ? seed.get("partner") : null;
            case "mainScreen":
                JsonObject main = new JsonObject();
                main.add("top", filter("news", item -> flag(item, "top"), 3, 0));
                main.add("events", upcoming(false, 0, 3, 0));
                main.add("news", filter("news", item -> true, 5, 0));
                return main;
            case "contact":
            case "weather":
            case "reportGroups":
                return seed.get(name);
            case "events":
                return upcoming("1".equals(query.get("archive")), number(query, "category"), number(query, "limit"), number(query, "offset"));
            default:
                if (!seed.has(name)) return null;
                int category = number(query, "category");
                return filter(name, item -> category == 0 || !item.has("category") || item.get("category").getAsInt() == category,
                        number(query, "limit"), number(query, "offset"));
        }
    }

    private JsonElement post(String name, HttpExchange exchange, String device) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Map<String, String> form = type.startsWith("multipart/") ? multipart(body, type) : form(new String(body, StandardCharsets.UTF_8));
        switch (name) {
            case "report": {
                JsonObject group = null;
                for (JsonElement g : seed.getAsJsonArray("reportGroups")) {
                    if (g.getAsJsonObject().get("id").getAsString().equals(form.get("group_id"))) group = g.getAsJsonObject();
                }
                if (group == null) return error("Neznáma skupina hlásení");
                String missing = missing(form, "email", "name", "message");
                if (missing != null) return error("Chýba " + missing);
                reports.add(new Gson().toJsonTree(form).getAsJsonObject());
                System.out.println("Report for " + group.get("title").getAsString() + " from " + form.get("email"));
                return new JsonObject();
            }
            case "customContent": {
                String missing = missing(form, "title", "content", "type", "author");
                if (missing != null) return error("Chýba " + missing);
                if ("event".equals(form.get("type")) && isEmpty(form.get("date_from"))) return error("Chýba date_from");
                customContent.add(new Gson().toJsonTree(form).getAsJsonObject());
                System.out.println("Custom " + form.get("type") + " '" + form.get("title") + "'" + (form.containsKey("picture") ? " with a picture" : ""));
                return new JsonObject();
            }
            case "motions": {
                String missing = missing(form, "title", "description", "phone");
                if (missing != null) return error("Chýba " + missing);
                JsonArray motions = seed.getAsJsonArray("motions");
                JsonObject motion = new JsonObject();
                motion.addProperty("id", nextId(motions));
                motion.addProperty("title", form.get("title"));
                motion.addProperty("description", form.get("description"));
                motion.addProperty("status", "prijatý");
                motion.addProperty("create_date", LocalDate.now().format(DATE));
                motions.add(motion);
                return new JsonObject();
            }
            case "polls/sms": {
                if (isEmpty(form.get("phone"))) return error("Chýba telefónne číslo");
                String code = String.format("%04d", random.nextInt(10000));
                smsCodes.put(form.get("phone"), code);
                System.out.println("SMS to " + form.get("phone") + ": " + code);
                return new JsonPrimitive("Kód bol odoslaný");
            }
            case "polls/vote": {
                String code = smsCodes.get(form.get("phone"));
                if (code == null || !code.equals(form.get("code"))) return error("Nesprávny kód z SMS");
                int answerId = Integer.parseInt(form.get("answer"));
                for (JsonElement p : seed.getAsJsonArray("polls")) {
                    JsonObject poll = p.getAsJsonObject();
                    for (JsonElement a : poll.getAsJsonArray("answers")) {
                        JsonObject answer = a.getAsJsonObject();
                        if (answer.get("id").getAsInt() != answerId) continue;
                        Set<String> voted = voters.computeIfAbsent(poll.get("id").getAsInt(), k -> new HashSet<>());
                        if (!voted.add(device)) return error("V tejto ankete ste už hlasovali");
                        answer.addProperty("count", answer.has("count") ? answer.get("count").getAsInt() + 1 : 1);
                        smsCodes.remove(form.get("phone"));
                        return new JsonObject();
                    }
                }
                return null;
            }
            case "notification": {
                JsonObject flags = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                notifications.put(device, flags);
                return flags;
            }
            default:
                return null;
        }
    }

    private JsonObject find(String list, int id) {
        if (!seed.has(list) || !seed.get(list).isJsonArray()) return null;
        for (JsonElement e : seed.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject withVote(JsonObject poll, String device) {
        JsonObject copy = poll.deepCopy();
        copy.addProperty("voted", voters.getOrDefault(poll.get("id").getAsInt(), Set.of()).contains(device) ? 1 : 0);
        return copy;
    }

    private interface Rule {
        boolean keep(JsonObject item);
    }

    /** The items of a list that keep the rule, newest first, from offset, at most limit (0: all). */
    private JsonArray filter(String list, Rule rule, int limit, int offset) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray(list)) {
            if (rule.keep(e.getAsJsonObject())) items.add(e.getAsJsonObject());
        }
        items.sort(Comparator.comparing((JsonObject item) -> date(item, "create_date")).reversed());
        return page(items, limit, offset);
    }

    /** Events that have not ended yet, soonest first, or with archive those that have, latest first. */
    private JsonArray upcoming(boolean archive, int category, int limit, int offset) {
        LocalDate today = LocalDate.now();
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("events")) {
            JsonObject event = e.getAsJsonObject();
            LocalDate end = date(event, isEmpty(string(event, "end_date")) ? "start_date" : "end_date");
            if (end.isBefore(today) == archive && (category == 0 || event.get("category").getAsInt() == category)) items.add(event);
        }
        Comparator<JsonObject> byStart = Comparator.comparing(event -> date(event, "start_date"));
        items.sort(archive ? byStart.reversed() : byStart);
        return page(items, limit, offset);
    }

    private static JsonArray page(List<JsonObject> items, int limit, int offset) {
        JsonArray out = new JsonArray();
        for (int i = offset; i < items.size() && (limit == 0 || i < offset + limit); i++) out.add(items.get(i));
        return out;
    }

    /** Media paths of the seed ("/data/...") as addresses on this server, but motivation_path, which the app joins onto its host. */
    private static JsonElement absolute(JsonElement element, String base) {
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString() && element.getAsString().startsWith("/data/")) {
            return new JsonPrimitive(base + element.getAsString());
        }
        if (element.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement e : element.getAsJsonArray()) out.add(absolute(e, base));
            return out;
        }
        if (element.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> e : element.getAsJsonObject().entrySet()) out.add(e.getKey(), e.getKey().equals("motivation_path") ? e.getValue() : absolute(e.getValue(), base));
            return out;
        }
        return element;
    }

    private static LocalDate date(JsonObject item, String field) {
        String value = string(item, field);
        return isEmpty(value) ? LocalDate.MIN : LocalDate.parse(value, DATE);
    }

    private static String string(JsonObject item, String field) {
        return item.has(field) ? item.get(field).getAsString() : "";
    }

    private static boolean flag(JsonObject item, String field) {
        return item.has(field) && item.get(field).getAsInt() == 1;
    }

    private static int nextId(JsonArray list) {
        int max = 0;
        for (JsonElement e : list) max = Math.max(max, e.getAsJsonObject().get("id").getAsInt());
        return max + 1;
    }

    private static int number(Map<String, String> query, String name) {
        return isEmpty(query.get(name)) ? 0 : Integer.parseInt(query.get(name));
    }

    private static String missing(Map<String, String> form, String... names) {
        for (String name : names) if (isEmpty(form.get(name))) return name;
        return null;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("result", false);
        error.addProperty("error", message);
        return error;
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> out = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return out;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return out;
    }

    /** The text parts of a multipart body by name; a file part gives its file name. */
    private static Map<String, String> multipart(byte[] body, String type) {
        Map<String, String> out = new HashMap<>();
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String headers = part.substring(0, split);
            int at = headers.indexOf("name=\"");
            if (at < 0) continue;
            String name = headers.substring(at + 6, headers.indexOf('"', at + 6));
            int file = headers.indexOf("filename=\"");
            String value = file >= 0 ? headers.substring(file + 10, headers.indexOf('"', file + 10))
                    : new String(part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            out.put(name, value);
        }
        return out;
    }

    private static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
