/*
 * Stand-in for the ad networks' ad servers (GDT, Kuaishou, NOAH), which can't be had: the ads they
 * serve, one per unit id, read from a JSON file, the setting "adnet.inventory" (a system property;
 * default stubs/adnet/inventory.json, from the project root). An entry holds the ad's ecpm (in
 * fen), title, app_name, package, link, img, video, duration (seconds) and app (whether the ad is an
 * app to install); a NOAH feed unit's entry may be a list of such ads, served together.
 */
package adnet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public final class Inventory {

    /** The inventory's ads for the unit id: its one ad, or each of the list it holds; none when it has none. */
    public static List<JSONObject> findAll(String unitId) {
        Object entry = inventory().opt(String.valueOf(unitId));
        JSONArray ads = entry instanceof JSONArray ? (JSONArray) entry : new JSONArray();
        if (entry instanceof JSONObject) {
            ads.put(entry);
        }
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < ads.length(); i++) {
            found.add(ads.optJSONObject(i));
        }
        return found;
    }

    /** The inventory's ad for the unit id, or null when it has none (or a list of ads). */
    public static JSONObject find(String unitId) {
        return inventory().optJSONObject(String.valueOf(unitId));
    }

    private static JSONObject inventory() {
        String path = System.getProperty("adnet.inventory", "stubs/adnet/inventory.json");
        try {
            return new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("ad inventory " + path + " unreadable", e);
        }
    }
}
