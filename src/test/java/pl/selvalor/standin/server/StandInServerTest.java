package pl.selvalor.standin.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The stand-in server over HTTP, without the app: token, download packages, upload served back. */
public class StandInServerTest {

    private StandInServer server;
    private String token;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(CompanyStore.load(Paths.get("stubs/server/data.json"))).start(0);
        JsonObject answer = JsonParser.parseString(post(server.getIdentityBase() + "/connect/token",
                form("Lipa#2026"), "application/x-www-form-urlencoded", null, 200)).getAsJsonObject();
        token = answer.get("access_token").getAsString();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void tokenCarriesTheLoginClaimsAndAWrongPasswordIsRefused() throws Exception {
        String[] parts = token.split("\\.");
        JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals("924FD34D-FFFC-5C29-941A-659549E4DC03", claims.get("userGuid").getAsString());
        assertEquals("/Date(4102387200000)/", claims.get("validTo").getAsString());
        assertTrue(claims.getAsJsonArray("Right").contains(JsonParser.parseString("\"ORDSTDCRT\"")));

        JsonObject refused = JsonParser.parseString(post(server.getIdentityBase() + "/connect/token",
                form("wrong"), "application/x-www-form-urlencoded", null, 400)).getAsJsonObject();
        assertEquals("invalid_username_or_password", refused.get("error_description").getAsString());
        // sync calls need the token
        post(server.getSyncBase() + "/Synchronization/SL-GetChanges?userid=X", envelope(syncPayload("", "", "")), "application/json", null, 401);
    }

    @Test
    public void downloadComesInPackagesUntilNothingIsLeft() throws Exception {
        server.setPackageSize(100);
        int total = server.getStore().changesAfter(0).size();
        JsonObject first = sync("/Synchronization/SL-GetChanges", syncPayload("", "", ""));
        JsonObject header = first.getAsJsonObject("__sync");
        assertTrue(header.get("moreChangesAvailable").getAsBoolean());
        assertEquals(1, header.get("currentPackage").getAsInt());
        assertEquals((total + 99) / 100, header.get("totalPackages").getAsInt());
        assertEquals(100, first.getAsJsonArray("results").size());
        assertFalse(first.getAsJsonArray("results").get(0).getAsJsonObject().getAsJsonObject("__metadata").get("isDeleted").getAsBoolean());

        JsonObject second = sync("/Synchronization/SL-GetChanges", syncPayload(header.get("serverBlob").getAsString(),
                header.get("instanceGuid").getAsString(), header.get("synchronizationPackageGuid").getAsString()));
        JsonObject header2 = second.getAsJsonObject("__sync");
        assertEquals(2, header2.get("currentPackage").getAsInt());
        assertEquals(total - 100, second.getAsJsonArray("results").size());
        // options pointing the app here carry this server's address
        assertTrue(first.toString().contains("\"" + server.getBaseUrl() + "/Services/Mobile/api\""));
    }

    @Test
    public void uploadedOrderIsStoredAndServedBackAsADownloadItem() throws Exception {
        server.setPackageSize(1000);
        JsonObject header = sync("/Synchronization/SL-GetChanges", syncPayload("", "", "")).getAsJsonObject("__sync");
        String blob = header.get("serverBlob").getAsString();
        String instance = header.get("instanceGuid").getAsString();

        JsonObject order = JsonParser.parseString("{\"$type\":\"DefaultScope.Order\",\"Guid\":\"0A0A0A0A-0000-0000-0000-000000000001\","
                + "\"IsActive\":1,\"IsProspect\":0,\"OrderNumber\":\"ZAM/1\",\"TotalValue\":12.5}").getAsJsonObject();
        JsonObject event = JsonParser.parseString("{\"$type\":\"DefaultScope.Event\",\"Guid\":\"0A0A0A0A-0000-0000-0000-000000000002\","
                + "\"IsActive\":1,\"DateTimeFrom\":\"2026-12-18 09:30:00.000000\"}").getAsJsonObject();
        JsonObject upload = syncPayload(blob, instance, "");
        JsonArray results = new JsonArray();
        results.add(order);
        results.add(event);
        upload.add("results", results);
        JsonObject answer = sync("/Synchronization/SL-PutChanges", upload);
        assertEquals(blob, answer.getAsJsonObject("__sync").get("serverBlob").getAsString());

        JsonArray back = sync("/Synchronization/SL-GetChanges", syncPayload(blob, instance, "")).getAsJsonArray("results");
        assertEquals(2, back.size());
        JsonObject served = back.get(0).getAsJsonObject();
        assertEquals("ZAM/1", served.get("OrderNumber").getAsString());
        assertTrue(served.get("IsActive").getAsBoolean());
        assertFalse(served.get("IsProspect").getAsBoolean());
        assertEquals("/Date(" + new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-12-18 09:30").getTime() + ")/",
                back.get(1).getAsJsonObject().get("DateTimeFrom").getAsString());
    }

    private static String form(String password) throws Exception {
        return "grant_type=password&scope=mobile&username=jan.kowalski&password=" + URLEncoder.encode(password, "UTF-8")
                + "&client_id=c&client_secret=s&selvalorId=999999";
    }

    private static JsonObject syncPayload(String blob, String instance, String packageGuid) {
        JsonObject sync = new JsonObject();
        sync.addProperty("serverBlob", blob);
        sync.addProperty("instanceGuid", instance);
        sync.addProperty("synchronizationPackageGuid", packageGuid);
        sync.addProperty("moreChangesAvailable", false);
        JsonObject payload = new JsonObject();
        payload.add("__sync", sync);
        return payload;
    }

    private static String envelope(JsonObject payload) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("body", Base64.getMimeEncoder().encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8)) + "\n");
        envelope.addProperty("formatVer", 1.0);
        return envelope.toString();
    }

    private JsonObject sync(String path, JsonObject payload) throws Exception {
        String reply = post(server.getSyncBase() + path + "?userid=924FD34D-FFFC-5C29-941A-659549E4DC03", envelope(payload),
                "application/json", "Bearer " + token, 200);
        String body = JsonParser.parseString(reply).getAsJsonObject().get("body").getAsString();
        JsonElement plain = JsonParser.parseString(new String(Base64.getDecoder().decode(body), StandardCharsets.UTF_8));
        assertNotNull(plain);
        return plain.getAsJsonObject();
    }

    private static String post(String url, String body, String contentType, String authorization, int expectedStatus) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setRequestMethod("POST");
        con.setRequestProperty("Content-Type", contentType);
        if (authorization != null) {
            con.setRequestProperty("Authorization", authorization);
        }
        con.setDoOutput(true);
        try (OutputStream out = con.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(expectedStatus, con.getResponseCode());
        InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return bytes.toString("UTF-8");
    }
}
