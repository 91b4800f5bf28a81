/*
 * Loads feed, draw video and reward ads through LiquidAdManager against the backend the AdxServer
 * rule starts. It checks the parsed ads, the bid request fields, and the errors for no bid and for
 * a failed request. Every load goes through the load helper: it clears the shared answer, starts
 * the load and runs the main looper until a listener fills the answer.
 */
package com.lannevel.adx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lannevel.adx.sdk.impl.DrawVideoAd;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class LiquidAdManagerTest {

    @Rule
    public final AdxServer server = new AdxServer();

    private final LiquidAdManager manager = AdTool.getAdTool().getAdxManager();
    /**
     * Every listener shares this slot. A success stores the ad or list and an error stores "code
     * message", so each test tells them apart by type.
     */
    private final AtomicReference<Object> answer = new AtomicReference<>();

    private static LiquidAdSlot slot(long id) {
        return new LiquidAdSlot.Builder().setSlotId(id).build();
    }

    private Object load(Runnable load) throws Exception {
        // Clearing first keeps an earlier load's answer from ending this wait early.
        answer.set(null);
        load.run();
        AdxServer.idleUntil(() -> answer.get() != null);
        return answer.get();
    }

    private final LiquidFeedAd.FeedAdListener feedListener = new LiquidFeedAd.FeedAdListener() {
        @Override
        public void onError(int code, String message) {
            answer.set(code + " " + message);
        }

        @Override
        public void onLoad(List<LiquidFeedAd> ads) {
            answer.set(ads);
        }
    };

    private final LiquidRewardVideoAd.RewardVideoAdListener rewardListener = new LiquidRewardVideoAd.RewardVideoAdListener() {
        @Override
        public void onError(int code, String message) {
            answer.set(code + " " + message);
        }

        @Override
        public void onLoad(LiquidRewardVideoAd ad) {
            answer.set(ad);
        }
    };

    @Test
    public void loadsAnswerTheSlotsBids() throws Exception {
        List<?> feed = (List<?>) load(() -> manager.loadFeedAd(slot(1003), feedListener));
        assertEquals(1, feed.size());
        assertEquals("ownflow", ((LiquidFeedAd) feed.get(0)).getPayload());
        assertEquals("bid-1003-a", ((LiquidFeedAd) feed.get(0)).getUuid());

        List<?> draw = (List<?>) load(() -> manager.loadDrawVideoAd(slot(1007), new LiquidDrawVideoAd.DrawVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                answer.set(code + " " + message);
            }

            @Override
            public void onLoad(List<LiquidDrawVideoAd> ads) {
                answer.set(ads);
            }
        }));
        // The cast to DrawVideoAd gives access to getVideoUrl, which points at the media the rule
        // registered with ShadowMediaPlayer.
        DrawVideoAd drawAd = (DrawVideoAd) draw.get(0);
        assertEquals("ownflow", drawAd.getPayload());
        assertEquals("50071", drawAd.getId());
        assertEquals(server.backend.url() + "/media/ad.mp4", drawAd.getVideoUrl());

        LiquidAdSlot rewardSlot = slot(1001);
        // The cpm set here and the true preload flag both appear in the bid request checked below.
        rewardSlot.setCpm("20");
        LiquidRewardVideoAd reward = (LiquidRewardVideoAd) load(() -> manager.loadRewardVideoAd(rewardSlot, rewardListener, true));
        assertEquals("adx_reward_1", reward.getExtraInfo());
        assertTrue(reward.isApp());
        // Index 2 is the third /confme/bid request, the one for this reward load after the feed
        // and draw loads.
        JSONObject request = new JSONObject(server.backend.received("/confme/bid").get(2).data());
        assertEquals(1001, request.getLong("slotId"));
        assertEquals("20", request.getString("cpm"));
        assertTrue(request.getBoolean("preload"));
    }

    @Test
    public void placeholderPayloadNamesAnotherSource() throws Exception {
        // Slot 1002's bid payload names the ks source, so the ad carries that source's unit id as
        // extra info and has an empty ADX backup list.
        LiquidRewardVideoAd ad = (LiquidRewardVideoAd) load(() -> manager.loadRewardVideoAd(slot(1002), rewardListener, false));
        assertEquals("__sdk__ks", ad.getPayload());
        assertEquals("ks_full_1", ad.getExtraInfo());
        assertFalse(ad.isApp());
        assertTrue(ad.getAdxBackupList().isEmpty());
    }

    @Test
    public void noBidAndFailedRequestAreErrors() throws Exception {
        // Slot 9999 has no bid, which reaches the feed listener as code -1 with the message "no
        // bid".
        assertEquals("-1 no bid", load(() -> manager.loadFeedAd(slot(9999), feedListener)));
        // After this call the backend answers /confme/bid with HTTP 500. That reaches the listener
        // as the status code and reason phrase.
        server.backend.fail("/confme/bid");
        assertEquals("500 Internal Server Error", load(() -> manager.loadRewardVideoAd(slot(1001), rewardListener, false)));
    }
}
