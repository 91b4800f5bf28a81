/*
 * Keeps a drop count per ad ID and, once an ID's count reaches the dpCnt of the ADX DropReplaceID
 * setting, swaps it for the next ID in that setting's list, recording the swap in replaceMap.
 * Counts and swaps live in static maps and move to and from SharedPreferences: persistDropState
 * merges memory into storage and empties memory. flushDropCounts loads storage back, sends it as
 * ad_drop_count_info and ad_drop_info events, and empties storage. incrementDropCount and
 * resetDropCount flush before touching a count, while resolveReplaceId flushes only after a
 * persist has set pendingLoad. With the drop switch off, resolveReplaceId returns its input and
 * the other methods change no map or stored value, except that flushDropCounts still clears
 * pendingLoad.
 */
package com.lannevel.union.sdk.dispatch;

import android.text.TextUtils;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.adx.sdk.tracker.ReportHandler;
import com.lannevel.adx.sdk.tracker.report.util.SharedPreferencesHelper;
import com.lannevel.union.sdk.AdUnionTool;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public final class AdDropManager {

    /**
     * Preference key for the JSON of replaceMap; dropMsgKey holds the JSON of dropCounts.
     */
    private static String dropUnityKey = "drop_unity_key";
    private static String dropMsgKey = "drop_msg_key";
    //当前丢单计数
    public static Map<String, Integer> dropCounts = new HashMap<>();
    /**
     * Maps an original ad ID to the ID now used in its place; resolveReplaceId reads it to
     * continue from the last swap.
     */
    public static Map<String, String> replaceMap = new HashMap<>();
    /**
     * For each ID in use, the position in the DropReplaceID sil list to move to next; 0 means the
     * ID was not found there.
     */
    public static Map<String, Integer> replaceIndex = new HashMap<>();
    //丢单数据已保存到本地, 下次切换ID前重新加载
    private static boolean pendingLoad = false;

    /**
     * 将丢单计数和替换ID保存到本地
     */
    public static void persistDropState() {
        // Returns before the replace map is saved when the switch is off or dropCounts is empty,
        // so replaceMap is persisted only in a call that also has counts.
        try {
            if (!AdTool.getAdTool().getAdxManager().isDropSwitch()) {
                return;
            }
            if (dropCounts.size() == 0) {
                return;
            }

            String string = SharedPreferencesHelper.getInstance(
                    AdUnionTool.getAdTool().getContext()).getString(dropMsgKey, "");
            if (!TextUtils.isEmpty(string)) {
                JSONObject jsonObject = new JSONObject(string);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String next = keys.next();
                    // Stored values overwrite in-memory ones for the same ID: memory {a:2} with
                    // stored {a:4, b:1} saves {a:4, b:1}. A value that is not an int throws and
                    // abandons the whole count step.
                    Integer integer = jsonObject.getInt(next);
                    dropCounts.put(next, integer);
                }
            }
            JSONObject jsonObject = new JSONObject(dropCounts);
            String s = jsonObject.toString();
            SharedPreferencesHelper.getInstance(
                    AdUnionTool.getAdTool().getContext()).putString(dropMsgKey, s);
            // Memory is emptied after the write, so the counts exist only in preferences until
            // flushDropCounts reads them back.
            dropCounts.clear();
            AdDropManager.pendingLoad = true;
        } catch (Exception ignored) {
        }


        try {
            if (replaceMap.size() == 0) {
                // Returning here with an empty replaceMap skips setting pendingLoad below; saved
                // counts have set it already.
                return;
            }

            String string = SharedPreferencesHelper.getInstance(
                    AdUnionTool.getAdTool().getContext()).getString(dropUnityKey, "");
            if (!TextUtils.isEmpty(string)) {
                JSONObject jsonObject = new JSONObject(string);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = jsonObject.optString(key);
                    // As with counts, a stored mapping replaces the in-memory one for the same
                    // original ID.
                    replaceMap.put(key, value);
                }
            }
            JSONObject jsonObject = new JSONObject(replaceMap);
            String s = jsonObject.toString();
            SharedPreferencesHelper.getInstance(
                    AdUnionTool.getAdTool().getContext()).putString(dropUnityKey, s);
            replaceMap.clear();
        } catch (Exception ignored) {
        }
        AdDropManager.pendingLoad = true;
    }

    /**
     * UnityID丢单 重置丢单计数
     */
    public static void resetDropCount(String currentId) {
        // An ID with no count yet stays absent, which every reader of dropCounts treats as 0.
        if (!AdTool.getAdTool().getAdxManager().isDropSwitch()) {
            return;
        }
        if (!TextUtils.isEmpty(currentId)) {
            // Stored counts are merged first, so a count saved to preferences is reset too.
            flushDropCounts();
            if (dropCounts.containsKey(currentId)) {
                dropCounts.put(currentId, 0);
            }
        }

    }

    /**
     * 返回满足丢单条件时要切换的ID
     */

    public static String resolveReplaceId(String currentId) {
        // Returns the ID to request with. That is the input unchanged when the switch is off or
        // the setting has no DropReplaceID for it, a new ID when the count reaches the threshold,
        // and otherwise the ID the input was last swapped to.
        if (!AdTool.getAdTool().getAdxManager().isDropSwitch()) {
            return currentId;
        }

        AdSetting.Data.As.DropReplaceID dropReplaceID = AdTool.getAdTool().getAdxManager().getDropReplaceID(currentId);
        if (dropReplaceID == null) {
            return currentId;
        }

        if (pendingLoad) {
            flushDropCounts();
        }

        // replacedId is the ID currently used for currentId, so the count and the sil position are
        // looked up under it, not under the original.
        String replacedId = currentId;
        if (replaceMap.containsKey(currentId))
            replacedId = (replaceMap.get(currentId));

        int dropCount1 = 0;
        if (dropCounts.containsKey(replacedId))
            dropCount1 = dropCounts.get(replacedId);
        // The count is read plus one but not stored back; this method writes a count only for the
        // new ID after a swap. Example: dpCnt 3 and a count of 2 give 3, which triggers a swap.
        dropCount1 += 1;
        if (dropCount1 >= 5) {
            Integer dropCount = Integer.valueOf(dropCount1);
        }

        //从新获取ID是否满足条件
        AdSetting.Data.As.DropReplaceID initialDropReplaceID = AdTool.getAdTool().getAdxManager().getDropReplaceID(currentId);

        boolean isdrop = false;
        if (initialDropReplaceID != null && dropCount1 >= initialDropReplaceID.getDpCnt()) {
            isdrop = true;
        }
        if (isdrop) {
            //找到替换列表中的id 然后顺着往下替换
            for (int i = 0; i < dropReplaceID.getSil().size(); i++) {
                // Scans sil for replacedId: each entry before a match writes 0, and a match at i
                // writes i+1 and stops. Example: with sil [x, y], replacedId y gives 2, which
                // equals the size and selects si; x gives 1 and selects y; any ID outside sil, si
                // included, gives 0 and selects x.
                if(TextUtils.isEmpty(replacedId)){
                } else {
                    if (!replacedId.equals(dropReplaceID.getSil().get(i))) {
                        replaceIndex.put(replacedId, 0);
                    } else if (replacedId.equals(dropReplaceID.getSil().get(i))) {
                        replaceIndex.put(replacedId, i + 1);
                        break;
                    }
                }

            }
            // An index below sil's size moves to that entry of sil (0 to sil[0], 1 to sil[1] and
            // so on); an index equal to sil's size falls back to si. The count for currentId is
            // reset either way. An empty sil sets no index, which counts as 0.
            replaceIndex.putIfAbsent(replacedId, 0);
            if (replaceIndex.get(replacedId) == 0 && dropReplaceID.getSil().size() > 0) {
                replaceMap.put(currentId, dropReplaceID.getSil().get(0));
                currentId = dropReplaceID.getSil().get(0);
            } else if (replaceIndex.get(replacedId) == 1 && dropReplaceID.getSil().size() > 1) {
                replaceMap.put(currentId, dropReplaceID.getSil().get(1));
                currentId = dropReplaceID.getSil().get(1);
            } else if (replaceIndex.get(replacedId) == 2 && dropReplaceID.getSil().size() > 2) {
                replaceMap.put(currentId, dropReplaceID.getSil().get(2));
                currentId = dropReplaceID.getSil().get(2);
            } else if (replaceIndex.get(replacedId) < dropReplaceID.getSil().size()) {
                replaceMap.put(currentId, dropReplaceID.getSil().get(replaceIndex.get(replacedId)));
                currentId = dropReplaceID.getSil().get(replaceIndex.get(replacedId));
            } else if (replaceIndex.get(replacedId) == dropReplaceID.getSil().size()) {
                replaceMap.put(currentId, dropReplaceID.getSi());
                currentId = dropReplaceID.getSi();
            }
            // The new ID starts from a count of 0, and replaceMap now points later calls for the
            // original ID to it.
            dropCounts.put(currentId, 0);
            return currentId;
        }

        // No threshold reached: the last swapped-to ID is returned, so a swap lasts until the
        // count triggers the next one.
        return replacedId;
    }

    /**
     * 上报并加载本地保存的替换ID
     */
    private static void reportAndLoadReplaceMap() {
        // The raw stored JSON is sent as an ad_drop_info event before parsing; a failed report is
        // caught on its own, and loading still goes ahead. After the merge, the stored value is
        // set to the empty string, so the same mappings are reported only once.
        try {
            if (!AdTool.getAdTool().getAdxManager().isDropSwitch()) {
                return;
            }

            String string = SharedPreferencesHelper.getInstance(
                    AdUnionTool.getAdTool().getContext()).getString(dropUnityKey, "");
            if (TextUtils.isEmpty(string)) {
                return;
            }

            //上报替换ID信息
            try {
                Map<String, String> params = new HashMap<>();
                params.put("dropInfo", string);
                ReportHandler.onEvent("ad_drop_info", params);
            } catch (Exception ignored) {
            }

            JSONObject jsonObject = new JSONObject(string);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = jsonObject.optString(key);
                replaceMap.put(key, value);
            }

            SharedPreferencesHelper.getInstance(
                    AdUnionTool.getAdTool().getContext()).putString(dropUnityKey, "");
        } catch (Exception ignored) {
        }

    }

    /**
     * 刷新丢单
     */
    public static void flushDropCounts() {

        //处理dropCount
        try {
            // Stored counts are reported, merged over memory with stored values winning for the
            // same ID, then erased from preferences.
            if (AdTool.getAdTool().getAdxManager().isDropSwitch()) {
                String string = SharedPreferencesHelper.getInstance(
                        AdUnionTool.getAdTool().getContext()).getString(dropMsgKey, "");
                if (!TextUtils.isEmpty(string)) {
                    //上报丢单计数
                    try {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("dropCountInfo", string);
                        ReportHandler.onEvent("ad_drop_count_info", params);
                    } catch (Exception ignored) {
                    }

                    JSONObject jsonObject = new JSONObject(string);
                    Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        String next = keys.next();
                        Integer integer = jsonObject.getInt(next);
                        dropCounts.put(next, integer);
                    }

                    SharedPreferencesHelper.getInstance(
                            AdUnionTool.getAdTool().getContext()).putString(dropMsgKey, "");
                }
            }
        } catch (Exception ignored) {
        }

        // The replace map is loaded and pendingLoad is cleared even when the switch is off or the
        // count step failed.
        reportAndLoadReplaceMap();
        pendingLoad = false;
    }

    /**
     * 丢单计数+1
     */
    public static void incrementDropCount(String currentId) {
        if (!AdTool.getAdTool().getAdxManager().isDropSwitch()) {
            return;
        }
        if(TextUtils.isEmpty(currentId)) {
            return;
        }

        // Flushing first merges any persisted count: memory {} with stored {a:2} makes the next
        // count for a equal to 3, not 1.
        flushDropCounts();

        int dropCount = 0;
        if (dropCounts.containsKey(currentId)) {
            dropCount = dropCounts.get(currentId);
        }

        dropCounts.put(currentId, ++dropCount);
    }


}
