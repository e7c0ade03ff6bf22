/*
 * Stand-in for the church web service (config.CORE_SERVICE_URL_VALUE), which can't be had here.
 * It listens on loopback only, on the port that the setting standin.port names, checks HTTP Basic
 * credentials against its users and answers from its own data: the seed file standin-seed.json,
 * changed in memory by what the app posts. Each area's calls are registered by its *Routes class.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

    public static final ObjectMapper JSON = new ObjectMapper();
    public static final int PORT = Integer.getInteger("standin.port", 18089);
    private static final String RUNNING = "standin.running";

    /** The data, loaded from the seed file on each start and changed by what the app posts. */
    public final ObjectNode data;
    private final HttpServer _http;
    private final List<Route> _routes = new ArrayList<>();

    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    private static class Route {
        final String method;
        final Pattern path;
        final boolean open;
        final Handler handler;

        Route(String method, String path, boolean open, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.open = open;
            this.handler = handler;
        }
    }

    /** One call: the path (after the site number, when there is one), its parameters and body. */
    public static class Request {
        public String method;
        public String path;
        public int site;
        public Matcher match;
        public Map<String, String> query = new HashMap<>();
        public Map<String, String> headers = new HashMap<>();
        public byte[] body;
        /** The signed-in user's record in data.users; null on an open route. */
        public ObjectNode user;

        public String group(int i) {
            return match.group(i);
        }

        public int intGroup(int i) {
            return Integer.parseInt(match.group(i));
        }

        public String param(String name, String otherwise) {
            String v = query.get(name);
            return v == null ? otherwise : v;
        }

        public int intParam(String name, int otherwise) {
            String v = query.get(name);
            return v == null || v.isEmpty() ? otherwise : Integer.parseInt(v);
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public JsonNode json() throws IOException {
            return JSON.readTree(body.length == 0 ? "{}".getBytes(StandardCharsets.UTF_8) : body);
        }

        /** The site that the call is for: the one in its path, else the signed-in user's. */
        public int siteOrUser() {
            return site != 0 || user == null ? site : user.path("SiteNumber").asInt();
        }
    }

    public static class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(Object value) throws IOException {
            return new Reply(200, "application/json; charset=utf-8", JSON.writeValueAsBytes(value));
        }

        public static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply status(int status) {
            return new Reply(status, "text/plain; charset=utf-8", new byte[0]);
        }
    }

    /**
     * Starts a fresh server with the seed data, stopping one that an earlier start left running
     * (kept in the system properties, which every class loader of the run shares).
     */
    public static synchronized StandInServer start() throws IOException {
        Object old = System.getProperties().get(RUNNING);
        if (old instanceof HttpServer) {
            ((HttpServer) old).stop(0);
        }
        StandInServer server = new StandInServer();
        System.getProperties().put(RUNNING, server._http);
        return server;
    }

    private StandInServer() throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("/standin-seed.json")) {
            data = (ObjectNode) JSON.readTree(in);
        }
        AccountRoutes.register(this);
        CalendarRoutes.register(this);
        OrganizationRoutes.register(this);
        NotificationRoutes.register(this);
        ConnectionRoutes.register(this);
        FeedbackRoutes.register(this);
        TicketService.register(this);
        PageRoutes.register(this);
        GroupRoutes.register(this);
        ChangeRequestRoutes.register(this);
        IndividualRoutes.register(this);
        _http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        _http.createContext("/", this::serve);
        _http.start();
    }

    public void stop() {
        _http.stop(0);
    }

    /** A call that needs a signed-in user; the path is matched after the site number. */
    public void route(String method, String path, Handler handler) {
        _routes.add(new Route(method, path, false, handler));
    }

    /** A call answered without credentials, such as a page. */
    public void openRoute(String method, String path, Handler handler) {
        _routes.add(new Route(method, path, true, handler));
    }

    public ArrayNode array(String key) {
        return (ArrayNode) data.get(key);
    }

    /** The one element of data[key] whose field equals value, or null. */
    public ObjectNode find(String key, String field, String value) {
        for (JsonNode n : array(key)) {
            if (n.path(field).asText().equals(value)) {
                return (ObjectNode) n;
            }
        }
        return null;
    }

    /** One page in the shape CorePagedResult reads; no rows give a PageCount of 0. */
    public static ObjectNode page(List<? extends JsonNode> rows, int pageIndex, int pageSize) {
        ObjectNode result = JSON.createObjectNode();
        ArrayNode page = result.putArray("Page");
        for (int i = pageIndex * pageSize; i >= 0 && i < rows.size() && i < (pageIndex + 1) * pageSize; i++) {
            page.add(rows.get(i));
        }
        result.put("PageIndex", pageIndex);
        result.put("PageSize", pageSize);
        result.put("PageCount", (rows.size() + pageSize - 1) / pageSize);
        return result;
    }

    private ObjectNode authenticate(String header, int site) {
        if (header == null || !header.startsWith("Basic ")) {
            return null;
        }
        String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        int colon = pair.indexOf(':');
        if (colon < 0) {
            return null;
        }
        String name = pair.substring(0, colon);
        String password = pair.substring(colon + 1);
        for (JsonNode u : array("users")) {
            if (u.path("UserName").asText().equalsIgnoreCase(name) && u.path("Password").asText().equals(password)
                    && (site == 0 || u.path("SiteNumber").asInt() == site)) {
                return (ObjectNode) u;
            }
        }
        return null;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = dispatch(exchange);
        } catch (Exception e) {
            reply = Reply.text(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        // A reply with no body is sent with no body (204 must have none).
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply dispatch(HttpExchange exchange) throws Exception {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        path = path.substring(1);
        Matcher site = Pattern.compile("^(\\d+)/(.*)$").matcher(path);
        if (site.matches()) {
            request.site = Integer.parseInt(site.group(1));
            path = site.group(2);
        }
        request.path = URLDecoder.decode(path, "UTF-8");
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                request.query.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
            request.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
        }
        request.body = body.toByteArray();

        for (Route route : _routes) {
            Matcher m = route.path.matcher(request.path);
            if (route.method.equals(request.method) && m.matches()) {
                request.match = m;
                if (!route.open) {
                    request.user = authenticate(request.headers.get("authorization"), request.site);
                    if (request.user == null) {
                        return Reply.text(401, "The user name or password is not valid.");
                    }
                }
                synchronized (this) {
                    return route.handler.handle(request);
                }
            }
        }
        return Reply.text(404, "No such call: " + request.method + " " + request.path);
    }
}
