/*
 * Stand-in (not the company's real server): the data of one company as the stand-in server of
 * StandInServer keeps it. Every object is a flat JSON item ("$type" "DefaultScope.<Name>", "Guid",
 * the type's keys) held per type by Guid; every change gets the next sequence number, which is
 * the download cursor ("serverBlob"). Seeded from a JSON data file (see stubs/server/data.json).
 */
package pl.selvalor.standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

public class CompanyStore {

    /** Types answered on request (SL-GetProductAvailability) and never sent in the download packages. */
    static final Set<String> ON_REQUEST_TYPES = new HashSet<>(Arrays.asList(
            "DefaultScope.ProductAvailability", "DefaultScope.ProductAvailabilityItem",
            "DefaultScope.ClientProductAvailability"));

    /** One stored object with the sequence number of its last change. */
    static final class Entry {
        final String type;
        final String guid;
        JsonObject item;
        boolean deleted;
        long seq;

        Entry(String type, String guid) {
            this.type = type;
            this.guid = guid;
        }
    }

    private final String companyCode;
    private final String instanceGuid = UUID.randomUUID().toString().toUpperCase();
    private final Map<String, JsonObject> usersByLogin = new LinkedHashMap<>();
    private final Map<String, Map<String, Entry>> byType = new LinkedHashMap<>();
    private final TreeMap<Long, Entry> changes = new TreeMap<>();
    private final Map<String, Long> confirmedBlobs = new LinkedHashMap<>();
    private final List<JsonObject> statistics = new ArrayList<>();
    private long seq;

    public CompanyStore(String companyCode) {
        this.companyCode = companyCode;
    }

    /** Reads a data file: {"companyCode": "...", "users": [...], "items": [...]}. */
    public static CompanyStore load(Path dataFile) throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        CompanyStore store = new CompanyStore(data.get("companyCode").getAsString());
        for (JsonElement user : data.getAsJsonArray("users")) {
            store.addUser(user.getAsJsonObject());
        }
        for (JsonElement item : data.getAsJsonArray("items")) {
            store.put(item.getAsJsonObject());
        }
        return store;
    }

    public String getCompanyCode() {
        return companyCode;
    }

    public String getInstanceGuid() {
        return instanceGuid;
    }

    /** A user: "login", "password", "userGuid", "validFrom", "validTo", "rights" [...], optional "status". */
    public synchronized void addUser(JsonObject user) {
        usersByLogin.put(user.get("login").getAsString().toLowerCase(), user);
    }

    public synchronized JsonObject getUser(String login) {
        return login == null ? null : usersByLogin.get(login.toLowerCase());
    }

    /** Stores (or merges into the stored one) an item by its "$type" and "Guid"; it becomes the newest change. */
    public synchronized JsonObject put(JsonObject item) {
        String type = item.get("$type").getAsString();
        String guid = item.get("Guid").getAsString();
        Entry entry = entry(type, guid);
        if (entry.item == null || entry.deleted) {
            entry.item = item.deepCopy();
        } else {
            for (Map.Entry<String, JsonElement> field : item.entrySet()) {
                entry.item.add(field.getKey(), field.getValue().deepCopy());
            }
        }
        entry.deleted = false;
        touch(entry);
        return entry.item.deepCopy();
    }

    /** Deletes an item; the deletion is sent in the next download package. */
    public synchronized boolean delete(String type, String guid) {
        Map<String, Entry> entries = byType.get(type);
        Entry entry = entries == null ? null : entries.get(guid.toUpperCase());
        if (entry == null || entry.deleted) {
            return false;
        }
        entry.deleted = true;
        touch(entry);
        return true;
    }

    public synchronized JsonObject get(String type, String guid) {
        Map<String, Entry> entries = byType.get(type);
        Entry entry = entries == null || guid == null ? null : entries.get(guid.toUpperCase());
        return entry == null || entry.deleted ? null : entry.item.deepCopy();
    }

    /** The live items of a type, oldest first. */
    public synchronized List<JsonObject> list(String type) {
        List<JsonObject> items = new ArrayList<>();
        Map<String, Entry> entries = byType.get(type);
        if (entries != null) {
            for (Entry entry : entries.values()) {
                if (!entry.deleted) {
                    items.add(entry.item.deepCopy());
                }
            }
        }
        return items;
    }

    /** The live items of a type whose key holds the value (compared without case). */
    public synchronized List<JsonObject> find(String type, String key, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject item : list(type)) {
            JsonElement v = item.get(key);
            if (value != null && v != null && v.isJsonPrimitive() && value.equalsIgnoreCase(v.getAsString())) {
                found.add(item);
            }
        }
        return found;
    }

    /** The current sequence number: the cursor a device holds once it has every change. */
    public synchronized long getLastSeq() {
        return seq;
    }

    /**
     * Changes after the cursor, oldest first, as download items (deleted ones as
     * {"$type", "Guid", "__metadata": {"isDeleted": true}}), each paired with its sequence number.
     */
    public synchronized List<Map.Entry<Long, JsonObject>> changesAfter(long blob) {
        List<Map.Entry<Long, JsonObject>> list = new ArrayList<>();
        for (Entry entry : changes.tailMap(blob, false).values()) {
            if (ON_REQUEST_TYPES.contains(entry.type)) {
                continue;
            }
            JsonObject item;
            JsonObject metadata = new JsonObject();
            if (entry.deleted) {
                item = new JsonObject();
                item.addProperty("$type", entry.type);
                item.addProperty("Guid", entry.item.get("Guid").getAsString());
                metadata.addProperty("isDeleted", true);
            } else {
                item = entry.item.deepCopy();
                metadata.addProperty("isDeleted", false);
            }
            item.add("__metadata", metadata);
            list.add(new java.util.AbstractMap.SimpleEntry<>(entry.seq, item));
        }
        return list;
    }

    public synchronized void confirm(String userId, long blob) {
        confirmedBlobs.put(userId, blob);
    }

    /** The cursor a user last confirmed, or null. */
    public synchronized Long getConfirmedBlob(String userId) {
        return confirmedBlobs.get(userId);
    }

    public synchronized void addStatistic(JsonObject statistic) {
        statistics.add(statistic);
    }

    public synchronized List<JsonObject> getStatistics() {
        return new ArrayList<>(statistics);
    }

    private Entry entry(String type, String guid) {
        Map<String, Entry> entries = byType.get(type);
        if (entries == null) {
            entries = new LinkedHashMap<>();
            byType.put(type, entries);
        }
        Entry entry = entries.get(guid.toUpperCase());
        if (entry == null) {
            entry = new Entry(type, guid);
            entries.put(guid.toUpperCase(), entry);
        }
        return entry;
    }

    private void touch(Entry entry) {
        changes.remove(entry.seq);
        entry.seq = ++seq;
        changes.put(entry.seq, entry);
    }

    static JsonArray toArray(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items) {
            array.add(item);
        }
        return array;
    }
}
