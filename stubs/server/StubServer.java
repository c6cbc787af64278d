/*
 * Stands in for the app's server, which can't be had here: a small working replacement on the
 * JDK's HTTP server. It answers every command the app sends, computed from data.json beside it.
 * Start it with start() (or main) in the app's JVM; it listens on 127.0.0.1 at IpConstant.PREFIX.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.znxk.constant.IpConstant;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {
    private static final String[] LIFT = {"rise", "decline"};
    private static final String[] DOOR = {"open", "close"};
    private static final String[] ALL = {"rise", "decline", "open", "close"};

    private final JSONObject data;
    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, JSONObject> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, Long> codeTimes = new ConcurrentHashMap<>();

    private StubServer() throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("data.json")) {
            data = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        URI uri = URI.create(IpConstant.PREFIX);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort()), 0);
        http.createContext(uri.getPath(), this::handle);
        http.start();
    }

    public static StubServer start() throws IOException {
        return new StubServer();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("stub server at " + IpConstant.PREFIX);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try (InputStream in = exchange.getRequestBody()) {
            answer = answer(JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        } catch (RuntimeException e) {
            answer = result("0", null);
        }
        byte[] body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(JSONObject request) {
        String cmd = request.getString("cmd");
        JSONObject params = request.getJSONObject("params");
        if (params == null) {
            params = new JSONObject();
        }
        switch (cmd) {
            case "GetAppLoginVerifyCode":
                return sendCode(params.getString("phoneNum"));
            case "PhoneAppLogin":
                return phoneLogin(params.getString("phoneNum"), params.getString("code"));
            case "Login":
                return passwordLogin(params.getString("UserCode"), params.getString("Password"));
            default:
                break;
        }
        JSONObject user = tokens.get(String.valueOf(request.getString("token")));
        if (user == null) {
            return result("0", null);
        }
        switch (cmd) {
            case "GetAppUserInfo":
                return result("1", user);
            case "GetVehicleList":
                return result("1", vehicleRows("vehicleId", "vehicleId", "licence", "licence"));
            case "GetVehicleLocation":
                return result("1", vehicleLocations());
            case "GetTailgateList":
                return result("1", vehicleRows("tailboardId", "tailboardId", "license", "licence", "tailboardNum", "tailboardNum", "sim", "sim"));
            case "GetTailgateLiftCountList":
                return result("1", countRows(params, kinds(LIFT, params.getIntValue("state")), false));
            case "GetTailgateLiftReportList":
                return result("1", reportRows(params, kinds(LIFT, params.getIntValue("state")), true));
            case "GetDoorStatusCountList":
                return result("1", countRows(params, kinds(DOOR, params.getIntValue("state")), false));
            case "GetDoorStatusReportList":
                return result("1", reportRows(params, kinds(DOOR, params.getIntValue("state")), false));
            case "SelTailgateOperateReport":
                return result("1", countRows(params, kinds(ALL, params.getIntValue("state")), true));
            case "GetTailgateReportByPlace":
                return result("1", placeRows(params, kinds(ALL, params.getIntValue("state"))));
            case "GetTrackData":
                return result("1", track(params));
            default:
                return result("0", null);
        }
    }

    private static JSONObject result(String result, Object data) {
        JSONObject answer = new JSONObject();
        answer.put("result", result);
        if (data != null) {
            answer.put("data", data);
        }
        return answer;
    }

    // ---- sign-in ----

    private JSONObject sendCode(String phoneNum) {
        if (find("users", "phoneNum", phoneNum) == null) {
            return result("0", null);
        }
        Long last = codeTimes.get(phoneNum);
        if (last != null && System.currentTimeMillis() - last < 60_000) {
            JSONObject msg = new JSONObject();
            msg.put("msg", "触发流控，请60秒后再试");
            return result("0", msg);
        }
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(phoneNum, code);
        codeTimes.put(phoneNum, System.currentTimeMillis());
        System.out.println("SMS to " + phoneNum + ": verification code " + code);
        return result("1", new JSONObject());
    }

    /** The code last sent by SMS to this phone, as its owner would read it. */
    public String sentCode(String phoneNum) {
        return codes.get(phoneNum);
    }

    private JSONObject phoneLogin(String phoneNum, String code) {
        JSONObject user = find("users", "phoneNum", phoneNum);
        if (user == null || code == null || !code.equals(codes.get(phoneNum))
                || System.currentTimeMillis() - codeTimes.get(phoneNum) >= 5 * 60_000) {
            return result("0", null);
        }
        codes.remove(phoneNum);
        JSONObject answer = new JSONObject();
        answer.put("token", newToken(user));
        return result("1", answer);
    }

    private JSONObject passwordLogin(String userCode, String password) {
        JSONObject user = find("users", "userCode", userCode);
        JSONObject answer = new JSONObject();
        if (user == null || !user.getString("password").equalsIgnoreCase(String.valueOf(password))) {
            answer.put("result", "0");
        } else {
            answer.put("result", "1");
            answer.put("token", newToken(user));
        }
        return result("1", answer);
    }

    private String newToken(JSONObject user) {
        String token = UUID.randomUUID().toString();
        JSONObject info = new JSONObject(new LinkedHashMap<>(user));
        info.remove("password");
        info.remove("userCode");
        tokens.put(token, info);
        return token;
    }

    // ---- vehicles ----

    private JSONObject find(String table, String key, String value) {
        for (Object row : data.getJSONArray(table)) {
            if (((JSONObject) row).getString(key).equals(value)) {
                return (JSONObject) row;
            }
        }
        return null;
    }

    // each vehicle as a row of the named fields: answer name, then the data file's name
    private JSONArray vehicleRows(String... names) {
        JSONArray rows = new JSONArray();
        for (Object o : data.getJSONArray("vehicles")) {
            JSONObject row = new JSONObject();
            for (int i = 0; i < names.length; i += 2) {
                row.put(names[i], ((JSONObject) o).get(names[i + 1]));
            }
            rows.add(row);
        }
        return rows;
    }

    private JSONArray vehicleLocations() {
        Map<String, JSONObject> newest = new LinkedHashMap<>();
        for (Object o : data.getJSONArray("fixes")) {
            JSONObject fix = (JSONObject) o;
            JSONObject seen = newest.get(fix.getString("vehicleId"));
            if (seen == null || fix.getString("gpsTime").compareTo(seen.getString("gpsTime")) > 0) {
                newest.put(fix.getString("vehicleId"), fix);
            }
        }
        JSONArray rows = new JSONArray();
        for (Object o : data.getJSONArray("vehicles")) {
            JSONObject vehicle = (JSONObject) o;
            // a vehicle with no fix yet is listed without a position
            JSONObject fix = newest.getOrDefault(vehicle.getString("vehicleId"), new JSONObject());
            JSONObject row = new JSONObject();
            row.put("vehicleId", vehicle.get("vehicleId"));
            row.put("licence", vehicle.get("licence"));
            row.put("positionTime", fix.get("gpsTime"));
            row.put("speed", fix.get("speed"));
            row.put("position", fix.get("position"));
            row.put("vehicleState", fix.get("vehicleState"));
            row.put("mileage", fix.get("curOdom"));
            row.put("longitude", fix.get("longitude"));
            row.put("latitude", fix.get("latitude"));
            row.put("offsetLat", fix.get("offsetLat"));
            row.put("offsetLon", fix.get("offsetLon"));
            row.put("runState", fix.getIntValue("speed") > 0 ? "行驶" : "静止");
            row.put("vin", vehicle.get("vin"));
            row.put("engineNo", vehicle.get("engineNo"));
            rows.add(row);
        }
        return rows;
    }

    // ---- reports ----

    // state 0 is every kind of the report, state n the n-th kind
    private static List<String> kinds(String[] all, int state) {
        return state == 0 ? List.of(all) : state <= all.length ? List.of(all[state - 1]) : List.of();
    }

    private static long time(String text) {
        try {
            return new SimpleDateFormat("yyyy-M-d H:m:s").parse(text).getTime();
        } catch (ParseException | NullPointerException e) {
            throw new IllegalArgumentException("bad time " + text);
        }
    }

    private static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time);
    }

    // the vehicle's rows of a table whose time lies in the window, both ends included, in time order
    private List<JSONObject> inWindow(String table, String timeField, JSONObject params) {
        long begin = time(params.getString("beginTime"));
        long end = time(params.getString("endTime"));
        List<JSONObject> found = new ArrayList<>();
        for (Object o : data.getJSONArray(table)) {
            JSONObject row = (JSONObject) o;
            long at = time(row.getString(timeField));
            if (row.getString("vehicleId").equals(params.getString("licence")) && at >= begin && at <= end) {
                found.add(row);
            }
        }
        found.sort(Comparator.comparing(row -> row.getString(timeField)));
        return found;
    }

    // the vehicle's events of these kinds whose begin lies in the window
    private List<JSONObject> events(JSONObject params, List<String> kinds) {
        List<JSONObject> found = inWindow("events", "beginTime", params);
        found.removeIf(event -> !kinds.contains(event.getString("kind")));
        return found;
    }

    private static JSONObject counts(List<JSONObject> events) {
        JSONObject row = new JSONObject();
        for (String kind : ALL) {
            row.put(kind + "Count", String.valueOf(events.stream().filter(e -> kind.equals(e.getString("kind"))).count()));
        }
        return row;
    }

    // one row for the vehicle: its count over the window (per kind for the operation report)
    private JSONArray countRows(JSONObject params, List<String> kinds, boolean perKind) {
        JSONArray rows = new JSONArray();
        List<JSONObject> events = events(params, kinds);
        if (events.isEmpty()) {
            return rows;
        }
        JSONObject vehicle = find("vehicles", "vehicleId", params.getString("licence"));
        JSONObject row = perKind ? counts(events) : new JSONObject();
        row.put("vehicleId", vehicle.get("vehicleId"));
        row.put(perKind ? "licence" : "license", vehicle.get("licence"));
        row.put("tailboard", vehicle.get("tailboardNum"));
        row.put("tailgateId", vehicle.get("tailboardId"));
        row.put("count", String.valueOf(events.size()));
        row.put("beginTime", format(time(params.getString("beginTime"))));
        row.put("endTime", format(time(params.getString("endTime"))));
        rows.add(row);
        return rows;
    }

    private JSONArray reportRows(JSONObject params, List<String> kinds, boolean withContents) {
        JSONArray rows = new JSONArray();
        for (JSONObject event : events(params, kinds)) {
            JSONObject row = new JSONObject();
            row.put("vehicleId", event.get("vehicleId"));
            row.put("beginTime", event.get("beginTime"));
            row.put("endTime", event.get("endTime"));
            row.put("state", event.getString("kind").matches("rise|open") ? "1" : "2");
            row.put("position", event.get("position"));
            row.put("second", String.valueOf((time(event.getString("endTime")) - time(event.getString("beginTime"))) / 1000));
            if (withContents) {
                row.put("contents", event.get("contents"));
            }
            rows.add(row);
        }
        return rows;
    }

    private JSONArray placeRows(JSONObject params, List<String> kinds) {
        Map<String, List<JSONObject>> byPlace = new LinkedHashMap<>();
        for (JSONObject event : events(params, kinds)) {
            byPlace.computeIfAbsent(event.getString("position"), p -> new ArrayList<>()).add(event);
        }
        JSONArray rows = new JSONArray();
        for (Map.Entry<String, List<JSONObject>> place : byPlace.entrySet()) {
            List<JSONObject> events = place.getValue();
            JSONObject row = counts(events);
            row.put("beginTime", events.get(0).get("beginTime"));
            row.put("endTime", events.stream().map(e -> e.getString("endTime")).max(String::compareTo).get());
            row.put("position", place.getKey());
            row.put("longitude", events.get(0).get("longitude"));
            row.put("latitude", events.get(0).get("latitude"));
            rows.add(row);
        }
        return rows;
    }

    private JSONArray track(JSONObject params) {
        return new JSONArray(new ArrayList<>(inWindow("fixes", "gpsTime", params)));
    }
}
