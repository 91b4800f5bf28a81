/*
 * Stand-in for the ad networks' ad servers (GDT, Kuaishou, NOAH), which can't be had: the ads they
 * serve, one per unit id, read from a JSON file, the setting "adnet.inventory" (a system property;
 * default stubs/adnet/inventory.json, from the project root). An entry holds the ad's ecpm (in
 * fen), title, app_name, package, link, img, video, duration (seconds) and app (whether the ad is an
 * app to install).
 */
package adnet;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class Inventory {

    /** The inventory's ad for the unit id, or null when it has none. */
    public static JSONObject find(String unitId) {
        String path = System.getProperty("adnet.inventory", "stubs/adnet/inventory.json");
        try {
            return new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8))
                    .optJSONObject(String.valueOf(unitId));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("ad inventory " + path + " unreadable", e);
        }
    }
}
