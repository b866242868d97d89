/*
 * Stand-in (not the company's real servers): one small HTTP server (JDK com.sun.net.httpserver, Gson)
 * that plays, for one company's data held in a CompanyStore,
 *  - the sync API:   POST .../Synchronization/SL-GetChanges, SL-PutConfirmChanges, SL-PutChanges,
 *                    SL-GetProductAvailability, SL-GetCustomerCategories, .../Contract/SL-GetContractRealization
 *                    (JSON envelope whose "body" is Base64 of the JSON payload, both ways);
 *  - the mobile REST API: POST .../Contract/PutContractParticipant (plain JSON), the statistics
 *                    address lookup GET .../ai/track-event/... and POST .../ai/statistics;
 *  - the identity server: POST .../connect/token (OAuth2 password grant answering a JWT).
 * Paths are matched by their end, so any base path works. "{server}" in served values becomes
 * the address the request came to (options OPC234/OPC235/OPC244 point the app back here).
 *
 * Run on its own: java -cp target/classes:<gson jar> pl.selvalor.standin.server.StandInServer <port> <data file> [bind address]
 */
package pl.selvalor.standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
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
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * Handles every request in one handler. GET track-event lookups return the statistics address.
 * POSTs to the token and statistics paths need no token, and every other POST needs a Bearer token
 * that Tokens verifies before it is routed by path ending. Sync answers go back Base64-wrapped in
 * a "body" envelope, with "{server}" replaced by the request's host. Downloads page the store's
 * changes after the device's cursor into packages of packageSize, and runs tracks each device's
 * run until a confirm closes it. Uploads are normalised and merged into the store without moving
 * the cursor.
 */
public class StandInServer {

    static final String SYNC = "__sync";
    static final String RESULTS = "results";

    private static final Pattern LOCAL_DATE_TIME = Pattern.compile("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}\\.\\d+");
    private static final Pattern DATE_TO_STRING = Pattern.compile("[A-Z][a-z]{2} [A-Z][a-z]{2} \\d{2} \\d{2}:\\d{2}:\\d{2} \\S+ \\d{4}");

    /** One download run of a device: the packages it got so far and the cursor after the last one. */
    private static final class Run {
        final String guid = UUID.randomUUID().toString().toUpperCase();
        int packages;
        long lastBlob;
    }

    private final CompanyStore store;
    private final Tokens tokens = new Tokens();
    private final Map<String, Run> runs = new HashMap<>();
    private final Set<String> confirmedRuns = new HashSet<>();
    private HttpServer http;
    private ExecutorService executor;
    private int packageSize = 100;
    private boolean log;

    public StandInServer(CompanyStore store) {
        this.store = store;
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: StandInServer <port> <data file> [bind address, default 127.0.0.1]");
            System.exit(2);
        }
        StandInServer server = new StandInServer(CompanyStore.load(Paths.get(args[1])));
        server.log = true;
        server.start(args.length > 2 ? InetAddress.getByName(args[2]) : InetAddress.getLoopbackAddress(), Integer.parseInt(args[0]));
        System.out.println("Stand-in server for company " + server.store.getCompanyCode() + " on " + server.getBaseUrl()
                + " (sync base " + server.getSyncBase() + ", identity " + server.getIdentityBase() + ")");
    }

    /** Starts on the loopback address; port 0 takes a free port. */
    public StandInServer start(int port) throws IOException {
        return start(InetAddress.getLoopbackAddress(), port);
    }

    public StandInServer start(InetAddress address, int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(address, port), 0);
        http.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.start();
        return this;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + getPort();
    }

    /** What the settings' sync server (prefs SYNC_SERVER, option OPC235) holds. */
    public String getSyncBase() {
        return getBaseUrl() + "/Services/Mobile/api";
    }

    /** What the identity server setting (prefs IDENTITY_SERVER, option OPC234) holds. */
    public String getIdentityBase() {
        return getBaseUrl() + "/identity";
    }

    public CompanyStore getStore() {
        return store;
    }

    /** Items per download package. */
    public void setPackageSize(int packageSize) {
        this.packageSize = packageSize;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String lower = path.toLowerCase(Locale.ROOT);
            String method = exchange.getRequestMethod();
            if (log) {
                System.out.println(method + " " + exchange.getRequestURI());
            }
            if (method.equals("GET") && lower.contains("/ai/track-event/")) {
                JsonObject answer = new JsonObject();
                answer.addProperty("service-url", serverAddress(exchange) + "/ai/statistics");
                answer.addProperty("InstrumentationKey", store.getInstanceGuid());
                answer.addProperty("service-is-on", true);
                send(exchange, 200, answer.toString());
                return;
            }
            if (!method.equals("POST")) {
                send(exchange, 405, "{}");
                return;
            }
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            if (lower.endsWith("/connect/token")) {
                token(exchange, body);
            } else if (lower.endsWith("/ai/statistics")) {
                store.addStatistic(JsonParser.parseString(body).getAsJsonObject());
                send(exchange, 200, "{}");
            } else if (authorized(exchange) == null) {
                send(exchange, 401, "{\"error\":\"invalid_token\"}");
            } else if (lower.endsWith("/contract/putcontractparticipant")) {
                send(exchange, 200, putContractParticipant(JsonParser.parseString(body).getAsJsonObject()).toString());
            } else {
                JsonObject payload = decodeEnvelope(body);
                JsonObject answer;
                if (lower.endsWith("/synchronization/sl-getchanges")) {
                    answer = getChanges(payload);
                } else if (lower.endsWith("/synchronization/sl-putconfirmchanges")) {
                    answer = confirmChanges(payload, query(exchange, "userid"));
                } else if (lower.endsWith("/synchronization/sl-putchanges")) {
                    answer = putChanges(payload);
                } else if (lower.endsWith("/synchronization/sl-getproductavailability")) {
                    answer = productAvailability(payload);
                } else if (lower.endsWith("/synchronization/sl-getcustomercategories")) {
                    answer = results(store.find("DefaultScope.ObjectDictionaryData", "ObjectGuid", str(payload, "CustomerGuid")));
                } else if (lower.endsWith("/contract/sl-getcontractrealization")) {
                    answer = contractRealization(payload);
                } else {
                    send(exchange, 404, "{}");
                    return;
                }
                String plain = answer.toString().replace("{server}", serverAddress(exchange));
                JsonObject envelope = new JsonObject();
                envelope.addProperty("body", Base64.getEncoder().encodeToString(plain.getBytes(StandardCharsets.UTF_8)));
                send(exchange, 200, envelope.toString());
            }
        } catch (RuntimeException e) {
            if (log) {
                e.printStackTrace();
            }
            JsonObject error = new JsonObject();
            error.addProperty("error", String.valueOf(e));
            send(exchange, 400, error.toString());
        } finally {
            exchange.close();
        }
    }

    // ---- identity server ----------------------------------------------------------------------

    private void token(HttpExchange exchange, String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        JsonObject answer = new JsonObject();
        if (!"password".equals(form.get("grant_type"))) {
            answer.addProperty("error", "unsupported_grant_type");
            answer.addProperty("error_description", "Only the password grant is served");
            send(exchange, 400, answer.toString());
            return;
        }
        JsonObject user = store.getUser(form.get("username"));
        String company = form.get("selvalorId");
        if (user == null || !user.get("password").getAsString().equals(form.get("password"))
                || (company != null && !company.equals(store.getCompanyCode()))) {
            answer.addProperty("error", "invalid_grant");
            answer.addProperty("error_description", "invalid_username_or_password");
            send(exchange, 400, answer.toString());
            return;
        }
        if (user.has("loginError")) {
            answer.addProperty("error", "invalid_grant");
            answer.addProperty("error_description", user.get("loginError").getAsString());
            send(exchange, 400, answer.toString());
            return;
        }
        answer.addProperty("access_token", tokens.issue(user, store.getCompanyCode()));
        answer.addProperty("token_type", "Bearer");
        answer.addProperty("expires_in", Tokens.LIFETIME_SECONDS);
        answer.addProperty("refresh_token", UUID.randomUUID().toString());
        answer.addProperty("scope", form.containsKey("scope") ? form.get("scope") : "mobile");
        send(exchange, 200, answer.toString());
    }

    /** The claims of the request's Bearer token, or null. */
    private JsonObject authorized(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.regionMatches(true, 0, "Bearer ", 0, 7)) {
            return null;
        }
        return tokens.verify(header.substring(7).trim());
    }

    // ---- sync API ------------------------------------------------------------------------------

    private JsonObject getChanges(JsonObject payload) {
        JsonObject sync = payload.getAsJsonObject(SYNC);
        long blob = cursor(sync);
        List<Map.Entry<Long, JsonObject>> changes = store.changesAfter(blob);
        Run run;
        synchronized (runs) {
            run = runs.get(str(sync, "synchronizationPackageGuid"));
            if (run == null || run.lastBlob != blob || confirmedRuns.contains(run.guid)) {
                run = new Run();
                runs.put(run.guid, run);
            }
            run.packages++;
        }
        JsonArray results = new JsonArray();
        long newBlob = blob;
        int count = Math.min(packageSize, changes.size());
        for (int i = 0; i < count; i++) {
            results.add(changes.get(i).getValue());
            newBlob = changes.get(i).getKey();
        }
        int remaining = changes.size() - count;
        run.lastBlob = newBlob;
        JsonObject answer = new JsonObject();
        answer.add(SYNC, syncHeader(String.valueOf(newBlob), run.guid, remaining > 0, run.packages,
                run.packages + (remaining + packageSize - 1) / packageSize));
        answer.add(RESULTS, results);
        return answer;
    }

    private JsonObject confirmChanges(JsonObject payload, String userId) {
        JsonObject sync = payload.getAsJsonObject(SYNC);
        store.confirm(userId == null ? "" : userId, cursor(sync));
        synchronized (runs) {
            String runGuid = str(sync, "synchronizationPackageGuid");
            if (runGuid != null) {
                confirmedRuns.add(runGuid);
            }
        }
        return new JsonObject();
    }

    private JsonObject putChanges(JsonObject payload) {
        JsonObject sync = payload.getAsJsonObject(SYNC);
        JsonArray items = payload.has(RESULTS) ? payload.getAsJsonArray(RESULTS) : new JsonArray();
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            if (item.has("$type") && item.has("Guid") && !item.get("Guid").isJsonNull()) {
                normalise(item);
                store.put(item);
            }
        }
        // The device's cursor stays as it was, so its next download also brings back what it sent.
        String blob = str(sync, "serverBlob");
        JsonObject answer = new JsonObject();
        answer.add(SYNC, syncHeader(blob == null ? "" : blob, str(sync, "synchronizationPackageGuid"), false, 1, 1));
        answer.add(RESULTS, new JsonArray());
        return answer;
    }

    private JsonObject productAvailability(JsonObject payload) {
        String clientGuid = str(payload, "ClientGuid");
        Set<String> offerItems = new HashSet<>();
        for (JsonObject offerItem : store.find("DefaultScope.OfferItem", "OfferGuid", str(payload, "OfferGuid"))) {
            offerItems.add(str(offerItem, "ItemGuid").toUpperCase());
        }
        List<JsonObject> results = new ArrayList<>();
        JsonArray suppliers = payload.has("SupplierGuids") ? payload.getAsJsonArray("SupplierGuids") : new JsonArray();
        for (JsonElement supplier : suppliers) {
            for (JsonObject availability : store.find("DefaultScope.ProductAvailability", "SupplierGuid", supplier.getAsString())) {
                results.add(availability);
                String availabilityGuid = str(availability, "Guid");
                for (JsonObject item : store.find("DefaultScope.ProductAvailabilityItem", "ProductAvailabilityGuid", availabilityGuid)) {
                    if (offerItems.isEmpty() || offerItems.contains(str(item, "ItemGuid").toUpperCase())) {
                        results.add(item);
                    }
                }
                if (clientGuid != null) {
                    JsonObject link = new JsonObject();
                    link.addProperty("$type", "DefaultScope.ClientProductAvailability");
                    link.addProperty("Guid", UUID.nameUUIDFromBytes((clientGuid + availabilityGuid).getBytes(StandardCharsets.UTF_8)).toString().toUpperCase());
                    link.addProperty("ClientGuid", clientGuid);
                    link.addProperty("ProductAvailabilityGuid", availabilityGuid);
                    link.addProperty("IsActive", true);
                    results.add(link);
                }
            }
        }
        return results(results);
    }

    private JsonObject contractRealization(JsonObject payload) {
        List<JsonObject> results = new ArrayList<>();
        for (JsonObject realization : store.find("DefaultScope.ContractRealization", "ContractParticipantGuid", str(payload, "ContractParticipantGuid"))) {
            results.add(realization);
            for (JsonObject target : store.find("DefaultScope.ContractRealizationTarget", "ContractRealizationGuid", str(realization, "Guid"))) {
                results.add(target);
                results.addAll(store.find("DefaultScope.ContractRealizationTargetItem", "ContractRealizationTargetGuid", str(target, "Guid")));
            }
        }
        return results(results);
    }

    // ---- mobile REST API -----------------------------------------------------------------------

    private JsonObject putContractParticipant(JsonObject request) {
        JsonObject invitation = request.getAsJsonObject("invitation");
        JsonObject participant = invitation.getAsJsonObject("participant");
        JsonObject action = store.get("DefaultScope.ContractHeader", str(invitation, "actionGuid"));
        JsonObject customer = store.get("DefaultScope.Customer", str(participant, "mainCustomerGuid"));
        String participantGuid = str(participant, "contractParticipantGuid");
        String refusal = action == null ? "Nie znaleziono akcji kontraktu." : customer == null ? "Nie znaleziono klienta."
                : !store.getCompanyCode().equals(str(request, "companyCode")) ? "Nieznana firma." : null;
        if (refusal == null) {
            for (JsonObject other : store.find("DefaultScope.ContractParticipant", "ContractActionGuid", str(invitation, "actionGuid"))) {
                if (str(participant, "mainCustomerGuid").equalsIgnoreCase(str(other, "MainCustomerGuid"))
                        && !str(other, "Guid").equalsIgnoreCase(participantGuid) && other.get("IsActive").getAsBoolean()) {
                    refusal = "Klient już uczestniczy w tej akcji.";
                }
            }
        }
        JsonObject answer = new JsonObject();
        if (refusal != null) {
            JsonObject error = new JsonObject();
            error.addProperty("code", "INVALID_DATA");
            error.addProperty("messageForUser", refusal);
            error.addProperty("reason", refusal);
            error.addProperty("innerDetails", "");
            answer.addProperty("isOk", false);
            answer.add("error", error);
            return answer;
        }
        String now = "/Date(" + System.currentTimeMillis() + ")/";
        JsonObject stored = new JsonObject();
        stored.addProperty("$type", "DefaultScope.ContractParticipant");
        stored.addProperty("Guid", participantGuid);
        stored.addProperty("IsActive", true);
        stored.addProperty("CreatedAt", now);
        stored.addProperty("UpdatedAt", now);
        stored.addProperty("ContractActionGuid", str(invitation, "actionGuid"));
        stored.addProperty("ContractGuid", str(action, "ParentGuid"));
        stored.addProperty("MainCustomerGuid", str(participant, "mainCustomerGuid"));
        stored.addProperty("Name", str(participant, "participantName"));
        stored.addProperty("NIP", str(customer, "Nip"));
        stored.addProperty("Status", 2); // ContractParticipantStatus.Invited
        stored.addProperty("ParticipantType", 0);
        stored.addProperty("EditMode", 0);
        stored.addProperty("IsContactNeed", false);
        stored.addProperty("IsSendNeed", false);
        store.put(stored);
        JsonArray localizations = invitation.has("localizations") ? invitation.getAsJsonArray("localizations") : new JsonArray();
        for (JsonElement element : localizations) {
            JsonObject localization = element.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("$type", "DefaultScope.ContractParticipantItem");
            item.addProperty("Guid", str(localization, "contractParticipantItemGuid"));
            item.addProperty("IsActive", true);
            item.addProperty("CreatedAt", now);
            item.addProperty("UpdatedAt", now);
            item.addProperty("ContractParticipantGuid", participantGuid);
            item.addProperty("CustomerGuid", str(localization, "customerGuid"));
            item.addProperty("Status", 2);
            item.addProperty("IsDisabled", false);
            store.put(item);
        }
        answer.addProperty("isOk", true);
        return answer;
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** The device's cursor; a cursor of another server instance (or none) means "everything". */
    private long cursor(JsonObject sync) {
        String blob = str(sync, "serverBlob");
        if (blob == null || blob.isEmpty() || !store.getInstanceGuid().equals(str(sync, "instanceGuid"))) {
            return 0;
        }
        try {
            return Long.parseLong(blob);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private JsonObject syncHeader(String blob, String packageGuid, boolean more, int current, int total) {
        JsonObject header = new JsonObject();
        header.addProperty("moreChangesAvailable", more);
        header.addProperty("serverBlob", blob);
        header.addProperty("instanceGuid", store.getInstanceGuid());
        header.addProperty("synchronizationPackageGuid", packageGuid == null ? "" : packageGuid);
        header.addProperty("currentPackage", current);
        header.addProperty("totalPackages", total);
        return header;
    }

    /** An on-request answer: the items as download items. */
    private static JsonObject results(List<JsonObject> items) {
        for (JsonObject item : items) {
            JsonObject metadata = new JsonObject();
            metadata.addProperty("isDeleted", false);
            item.add("__metadata", metadata);
        }
        JsonObject answer = new JsonObject();
        answer.add(RESULTS, CompanyStore.toArray(items));
        return answer;
    }

    /**
     * Makes an uploaded item servable as a download: flags sent as 1/0 become booleans, dates sent
     * as local "yyyy-MM-dd HH:mm:ss.SSSSSS" text or as Date.toString() text become "/Date(ms)/".
     */
    static void normalise(JsonObject item) {
        for (String key : new ArrayList<>(item.keySet())) {
            JsonElement value = item.get(key);
            if (!value.isJsonPrimitive()) {
                continue;
            }
            JsonPrimitive primitive = value.getAsJsonPrimitive();
            if (key.startsWith("Is") && primitive.isNumber()) {
                item.addProperty(key, primitive.getAsInt() != 0);
            } else if (primitive.isString()) {
                String text = primitive.getAsString();
                try {
                    if (LOCAL_DATE_TIME.matcher(text).matches()) {
                        item.addProperty(key, "/Date(" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSSS").parse(text).getTime() + ")/");
                    } else if (DATE_TO_STRING.matcher(text).matches()) {
                        item.addProperty(key, "/Date(" + new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(text).getTime() + ")/");
                    }
                } catch (ParseException e) {
                    // not a date: kept as sent
                }
            }
        }
    }

    private static JsonObject decodeEnvelope(String body) {
        String base64 = JsonParser.parseString(body).getAsJsonObject().get("body").getAsString();
        return JsonParser.parseString(new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    static String str(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    try {
                        return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
                    } catch (IOException e) {
                        return null;
                    }
                }
            }
        }
        return null;
    }

    private static String serverAddress(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null) {
            InetSocketAddress local = exchange.getLocalAddress();
            host = local.getAddress().getHostAddress() + ":" + local.getPort();
        }
        return "http://" + host;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
