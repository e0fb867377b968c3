package adsapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the ads platform's API and for the app's update host, which can't be reached here.
 * A small working server on 127.0.0.1, JDK only, over a plain data file (ads-data.txt beside this
 * file): it logs clients and managers in, answers account, campaign and keyword-report requests
 * from that data, pages the reports, and keeps budgets set through it while it runs.
 *
 * Run: java stubs/server/adsapi/AdsApiServer.java [port] [data file]
 * (defaults 8360 and stubs/server/adsapi/ads-data.txt), then point the app at it with
 * -Dtalnera.api.host=http://127.0.0.1:PORT -Dtalnera.update.url=http://127.0.0.1:PORT/update/
 */
public class AdsApiServer {

    static final String SUCCESS = "10000";
    static final String TOKEN_INVALID = "80102";
    static final String LOGIN_REFUSED = "20101";
    static final String BUDGET_UNDER_SPEND = "20301";
    static final String BAD_VALUE = "20302";
    /** Keyword rows on one report page. */
    static final int PAGE_SIZE = 20;
    /** The app's key for passwords: the first 16 characters are the AES key, the rest the IV. */
    static final String PASSWORD_KEY = "PLACEHOLDER_AES_KEY_AND_IV_32CHR";

    private final HttpServer server;
    private String version = "";
    private final Map<String, Map<String, String>> clients = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> managers = new LinkedHashMap<>();
    private final List<Map<String, String>> campaigns = new ArrayList<>();
    private final List<Map<String, String>> keywords = new ArrayList<>();
    /** "accessToken sessionToken" of each login it issued, to the client's uid. */
    private final Map<String, String> sessions = new HashMap<>();

    public AdsApiServer(int port, Path dataFile) throws IOException {
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty() || words[0].startsWith("#")) continue;
            if (words[0].equals("version")) {
                version = words[1];
                continue;
            }
            Map<String, String> fields = new LinkedHashMap<>();
            for (int i = 1; i < words.length; i++) {
                int eq = words[i].indexOf('=');
                fields.put(words[i].substring(0, eq), words[i].substring(eq + 1));
            }
            switch (words[0]) {
                case "client": clients.put(fields.get("uid"), fields); break;
                case "manager": managers.put(fields.get("userName"), fields); break;
                case "campaign": campaigns.add(fields); break;
                case "keyword": keywords.add(fields); break;
                default: throw new IOException("unknown line: " + line);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String code = SUCCESS;
        String body;
        if (path.equals("/update/version.xml")) {
            exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=UTF-8");
            body = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update>\n  <version Value=\"" + version + "\"/>\n</update>\n";
        } else {
            Map<String, Object> reply = new LinkedHashMap<>();
            String api = path.startsWith("/2.0/") ? path.substring(5) : path;
            String uid = sessions.get(exchange.getRequestHeaders().getFirst("accessToken") + " "
                    + exchange.getRequestHeaders().getFirst("sessionToken"));
            if (api.equals("account/clientLogin")) {
                code = clientLogin(query, reply);
            } else if (api.equals("account/managerLogin")) {
                code = managerLogin(query, reply);
            } else if (uid == null) {
                code = failure(reply, TOKEN_INVALID, "accessToken无效");
            } else {
                code = answer(api, uid, query, reply);
            }
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
            body = json(reply);
        }
        exchange.getResponseHeaders().add("resultCode", code);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String clientLogin(Map<String, String> query, Map<String, Object> reply) {
        for (Map<String, String> client : clients.values()) {
            if (client.get("userName").equals(query.get("username")) && passwordMatches(client, query)) {
                reply.put("uid", client.get("uid"));
                reply.putAll(newSession(client.get("uid")));
                return SUCCESS;
            }
        }
        return failure(reply, LOGIN_REFUSED, "用户名或密码错误");
    }

    private String managerLogin(Map<String, String> query, Map<String, Object> reply) {
        Map<String, String> manager = managers.get(query.get("username"));
        if (manager == null || !passwordMatches(manager, query)) {
            return failure(reply, LOGIN_REFUSED, "用户名或密码错误");
        }
        List<Object> clientList = new ArrayList<>();
        for (String uid : manager.get("clients").split(",")) {
            Map<String, Object> client = new LinkedHashMap<>();
            client.put("uid", uid);
            client.put("userName", clients.get(uid).get("userName"));
            client.putAll(newSession(uid));
            clientList.add(client);
        }
        reply.put("clientList", clientList);
        return SUCCESS;
    }

    private String answer(String api, String uid, Map<String, String> query, Map<String, Object> reply) {
        Map<String, String> client = clients.get(uid);
        List<String> ids = idList(query.get("idList"));
        switch (api) {
            case "account/getInfo":
                for (String field : new String[] {"uid", "userName", "balance", "budget", "resources", "allowDomain"}) {
                    reply.put(field, client.get(field));
                }
                return SUCCESS;
            case "account/getCampaignIdList": {
                List<Object> idList = new ArrayList<>();
                for (Map<String, String> campaign : campaignsOf(uid)) idList.add(campaign.get("id"));
                reply.put("campaignIdList", idList);
                return SUCCESS;
            }
            case "campaign/getInfoByIdList": {
                List<Object> campaignList = new ArrayList<>();
                for (Map<String, String> campaign : campaignsOf(uid)) {
                    if (!ids.contains(campaign.get("id"))) continue;
                    Map<String, String> info = new LinkedHashMap<>(campaign);
                    info.remove("uid");
                    campaignList.add(info);
                }
                reply.put("campaignList", campaignList);
                return SUCCESS;
            }
            case "report/keywordCount":
            case "report/keywordNowCount":
            case "report/keyword":
            case "report/keywordNow": {
                LocalDate today = LocalDate.now();
                LocalDate start = api.startsWith("report/keywordNow") ? today : LocalDate.parse(query.get("startDate"));
                LocalDate end = api.startsWith("report/keywordNow") ? today
                        : LocalDate.parse(query.getOrDefault("endDate", query.get("startDate")));
                List<Object> rows = report(uid, "plan".equals(query.get("level")) ? ids : null, start, end);
                int totalPage = (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE;
                if (api.endsWith("Count")) {
                    reply.put("totalPage", totalPage);
                    reply.put("totalNumber", rows.size());
                } else {
                    int page = Integer.parseInt(query.getOrDefault("page", "1"));
                    int from = Math.min(rows.size(), Math.max(0, (page - 1) * PAGE_SIZE));
                    reply.put("keywordList", rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE)));
                }
                return SUCCESS;
            }
            case "account/updateBudget": {
                double budget;
                try {
                    budget = Double.parseDouble(query.get("budget"));
                } catch (RuntimeException e) {
                    return failure(reply, BAD_VALUE, "预算无效");
                }
                if (budget < 0) return failure(reply, BAD_VALUE, "预算无效");
                if (budget > 0 && budget < todaySpend(uid)) return failure(reply, BUDGET_UNDER_SPEND, "预算低于今日已消费");
                client.put("budget", Double.toString(budget));
                reply.put("affectedRecords", 1);
                return SUCCESS;
            }
            default:
                return failure(reply, BAD_VALUE, "未知接口 " + api);
        }
    }

    /** One row a keyword and day from start to end, of the client's campaigns (or those listed). */
    private List<Object> report(String uid, List<String> campaignIds, LocalDate start, LocalDate end) {
        List<Object> rows = new ArrayList<>();
        LocalDate today = LocalDate.now();
        for (Map<String, String> keyword : keywordsOf(uid)) {
            if (campaignIds != null && !campaignIds.contains(keyword.get("campaignId"))) continue;
            String[] days = keyword.get("days").split(",");
            for (int back = 0; back < days.length; back++) {
                LocalDate date = today.minusDays(back);
                if (date.isBefore(start) || date.isAfter(end)) continue;
                String[] figures = days[back].split("/");
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("keywordId", keyword.get("id"));
                row.put("groupId", keyword.get("groupId"));
                row.put("campaignId", keyword.get("campaignId"));
                row.put("views", Long.parseLong(figures[0]));
                row.put("clicks", Long.parseLong(figures[1]));
                row.put("totalCost", Double.parseDouble(figures[2]));
                row.put("date", date.toString());
                rows.add(row);
            }
        }
        return rows;
    }

    private double todaySpend(String uid) {
        double spend = 0;
        for (Map<String, String> keyword : keywordsOf(uid)) {
            spend += Double.parseDouble(keyword.get("days").split(",")[0].split("/")[2]);
        }
        return spend;
    }

    private List<Map<String, String>> campaignsOf(String uid) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> campaign : campaigns) {
            if (uid.equals(campaign.get("uid"))) list.add(campaign);
        }
        return list;
    }

    private List<Map<String, String>> keywordsOf(String uid) {
        List<String> ids = new ArrayList<>();
        for (Map<String, String> campaign : campaignsOf(uid)) ids.add(campaign.get("id"));
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> keyword : keywords) {
            if (ids.contains(keyword.get("campaignId"))) list.add(keyword);
        }
        return list;
    }

    private Map<String, String> newSession(String uid) {
        Map<String, String> tokens = new LinkedHashMap<>();
        tokens.put("accessToken", UUID.randomUUID().toString());
        tokens.put("sessionToken", UUID.randomUUID().toString());
        sessions.put(tokens.get("accessToken") + " " + tokens.get("sessionToken"), uid);
        return tokens;
    }

    /** The app sends hex(AES/CBC(md5hex(password))) with its key; the data file has the password. */
    private static boolean passwordMatches(Map<String, String> account, Map<String, String> query) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            StringBuilder md5Hex = new StringBuilder();
            for (byte b : md5.digest(account.get("password").getBytes(StandardCharsets.UTF_8))) {
                md5Hex.append(String.format("%02x", b));
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE,
                    new SecretKeySpec(PASSWORD_KEY.substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(PASSWORD_KEY.substring(16).getBytes(StandardCharsets.UTF_8)));
            StringBuilder expected = new StringBuilder();
            for (byte b : cipher.doFinal(md5Hex.toString().getBytes(StandardCharsets.UTF_8))) {
                expected.append(String.format("%02x", b));
            }
            return expected.toString().equals(query.get("passwd"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String failure(Map<String, Object> reply, String code, String message) {
        Map<String, Object> failure = new LinkedHashMap<>();
        failure.put("code", code);
        failure.put("message", message);
        List<Object> failures = new ArrayList<>();
        failures.add(failure);
        reply.put("failures", failures);
        return code;
    }

    /** The ids of a JSON array in the query, as ["1","2"] or [1,2]; empty when there is none. */
    private static List<String> idList(String value) {
        List<String> ids = new ArrayList<>();
        if (value == null) return ids;
        for (String id : value.replaceAll("[\\[\\]\"\\s]", "").split(",")) {
            if (!id.isEmpty()) ids.add(id);
        }
        return ids;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static String json(Object value) {
        if (value instanceof Map) {
            StringBuilder out = new StringBuilder("{");
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (out.length() > 1) out.append(',');
                out.append(json(entry.getKey().toString())).append(':').append(json(entry.getValue()));
            }
            return out.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder out = new StringBuilder("[");
            for (Object item : (List<?>) value) {
                if (out.length() > 1) out.append(',');
                out.append(json(item));
            }
            return out.append(']').toString();
        }
        if (value instanceof Number) return value.toString();
        return "\"" + String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8360;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/adsapi/ads-data.txt");
        AdsApiServer server = new AdsApiServer(port, data);
        System.out.println("Ads API stand-in on http://127.0.0.1:" + server.port() + " with " + data);
        System.out.println("App settings: -Dtalnera.api.host=http://127.0.0.1:" + server.port()
                + " -Dtalnera.update.url=http://127.0.0.1:" + server.port() + "/update/");
    }
}
