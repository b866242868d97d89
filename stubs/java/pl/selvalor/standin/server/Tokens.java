/*
 * Stand-in (not the company's real identity server): issues and checks the access tokens of the
 * stand-in server StandInServer. A token is a JWT (base64url header.payload.signature, HS256 with
 * a key made when the server starts) carrying the claims the app's login reads: userGuid,
 * validFrom, validTo, Right[] (and exp, sub, company).
 */
package pl.selvalor.standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Tokens {

    static final long LIFETIME_SECONDS = 3600;

    private final byte[] key = new byte[32];

    public Tokens() {
        new SecureRandom().nextBytes(key);
    }

    /** A signed JWT for the user (an entry of the data file's "users"). */
    public String issue(JsonObject user, String companyCode) {
        long now = System.currentTimeMillis() / 1000;
        JsonObject header = new JsonObject();
        header.addProperty("alg", "HS256");
        header.addProperty("typ", "JWT");
        JsonObject claims = new JsonObject();
        claims.addProperty("sub", user.get("login").getAsString());
        claims.addProperty("company", companyCode);
        claims.addProperty("iat", now);
        claims.addProperty("exp", now + LIFETIME_SECONDS);
        claims.addProperty("userGuid", user.get("userGuid").getAsString());
        claims.add("validFrom", user.get("validFrom"));
        claims.add("validTo", user.get("validTo"));
        JsonArray rights = user.has("rights") ? user.getAsJsonArray("rights") : new JsonArray();
        claims.add("Right", rights.deepCopy());
        String unsigned = encode(header.toString()) + "." + encode(claims.toString());
        return unsigned + "." + Base64.getUrlEncoder().withoutPadding().encodeToString(sign(unsigned));
    }

    /** The claims of a token this server signed and that has not expired, else null. */
    public JsonObject verify(String token) {
        if (token == null) {
            return null;
        }
        String[] parts = token.split("\\.");
        if (parts.length != 3) {
            return null;
        }
        try {
            byte[] signature = Base64.getUrlDecoder().decode(parts[2]);
            if (!MessageDigest.isEqual(signature, sign(parts[0] + "." + parts[1]))) {
                return null;
            }
            JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonElement exp = claims.get("exp");
            if (exp == null || exp.getAsLong() < System.currentTimeMillis() / 1000) {
                return null;
            }
            return claims;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String encode(String json) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    private byte[] sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
