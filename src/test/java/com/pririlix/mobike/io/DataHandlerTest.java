/*
 * Tests DataHandler's request layer against the backend: the cache modes of sendRequest, how
 * failures are shaped and kept out of the cache, the order of sendSequenceRequest, and the error
 * path of UploadAsynTask. Each request gathers its replies in a Replies list, and the test waits
 * until the expected number has arrived. Replies are told apart by the service number, which the
 * tests change in the shared store under its lock and restore at the end.
 */
package com.pririlix.mobike.io;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.pririlix.mobike.AppTest;
import com.pririlix.mobike.R;
import com.pririlix.mobike.bean.User;
import com.pririlix.mobike.utils.CM;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DataHandlerTest extends AppTest {

    /** the replies one request delivers, in order */
    private static class Replies implements VolleyRequest.CallResult {
        /**
         * Replies are appended as the callback receives them, so index 0 is the first delivered;
         * in mode 3 that is the cached one.
         */
        final List<JsonObject> list = new ArrayList<>();

        public void handleMessage(JsonObject json) {
            list.add(json);
        }
    }

    /**
     * The wait ends at the expected count, but more replies could come later; the first test
     * checks for that separately.
     */
    private Replies send(Map<String, String> params, int cacheMode, final int replies) throws Exception {
        final Replies r = new Replies();
        DataHandler.sendRequest(params, app, r, false, cacheMode);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return r.list.size() >= replies;
            }
        });
        return r;
    }

    /** /home/systemOptions under a cache key of its own */
    private static Map<String, String> options(String key) {
        Map<String, String> p = DataHandler.getNewParams("/home/systemOptions");
        // The extra k parameter gives each key its own cache entry, so keys a, b and c don't see
        // each other's stored replies.
        p.put("k", key);
        return p;
    }

    private void setServiceNumber(String number) {
        synchronized (server) {
            server.store.options.addProperty("csc_number", number);
        }
    }

    /** the service number a systemOptions reply holds, with "(cached)" when it came from the cache */
    private static String seen(Replies r, int i) {
        JsonObject json = r.list.get(i);
        String number = json.getAsJsonObject(CM.Data).get("csc_number").getAsString();
        return DataHandler.isRefresh(json, false) ? number + "(cached)" : number;
    }

    @Test
    public void cacheModesDeliverCachedAndNetworkReplies() throws Exception {
        String number = server.store.options.get("csc_number").getAsString();
        try {
            setServiceNumber("1");
            assertEquals("1", seen(send(options("a"), 0, 1), 0));
            // mode 0 stored nothing: mode 1 goes to the network, and stores the reply
            assertEquals("1", seen(send(options("a"), 1, 1), 0));
            setServiceNumber("2");
            Replies cachedOnly = send(options("a"), 1, 1);
            assertEquals("1(cached)", seen(cachedOnly, 0));
            assertEquals("2", seen(send(options("a"), 0, 1), 0));
            Replies both = send(options("a"), 3, 2);
            assertEquals("1(cached)", seen(both, 0));
            assertEquals("2", seen(both, 1));
            // mode 3 stored the network's reply; mode 2 takes the network's and stores it
            setServiceNumber("3");
            assertEquals("2(cached)", seen(send(options("a"), 1, 1), 0));
            assertEquals("3", seen(send(options("a"), 2, 1), 0));
            assertEquals("3(cached)", seen(send(options("a"), 1, 1), 0));
            // Key b has nothing cached, so mode 3 delivers only the network's reply.
            Replies networkOnly = send(options("b"), 3, 1);
            assertEquals("3", seen(networkOnly, 0));

            // several requests later, no further replies arrived
            send(options("c"), 0, 1);
            assertEquals(1, cachedOnly.list.size());
            assertEquals(2, both.list.size());
            assertEquals(1, networkOnly.list.size());
        } finally {
            // Restoring the number leaves the store as other tests expect it.
            setServiceNumber(number);
        }
    }

    @Test
    public void failuresReachTheCallerAndAreNotCached() throws Exception {
        // An unserved path comes back shaped like any reply: code CM.ERROR, a poor-network message
        // and empty data. Callers can therefore read it the same way they read any other reply.
        JsonObject failure = send(DataHandler.getNewParams("/files/none"), 2, 1).list.get(0);
        assertEquals(CM.ERROR, failure.get(CM.Code).getAsInt());
        assertEquals("网络不给力，请稍后重试", failure.get(CM.MSG).getAsString());
        assertEquals(new JsonObject(), failure.get(CM.Data));
        assertFalse(DataHandler.success(failure));

        User user = login("13900004501");
        Map<String, String> p = DataHandler.getNewParams("/user/findusermessage");
        p.put(CM.USER_ID, user.getUserId());
        // A token that doesn't match gives a 401 reply, which success also rejects.
        p.put(CM.TOKEN, "stale");
        JsonObject refused = send(p, 2, 1).list.get(0);
        assertEquals(401, refused.get(CM.Code).getAsInt());
        assertFalse(DataHandler.success(refused));
        // neither was stored: mode 1 asks the network again
        assertFalse(send(p, 1, 1).list.get(0).has("fromCache"));
        assertFalse(send(DataHandler.getNewParams("/files/none"), 1, 1).list.get(0).has("fromCache"));
        // success returns false for an empty object and for null rather than throwing.
        assertFalse(DataHandler.success(new JsonObject()));
        assertFalse(DataHandler.success(null));
    }

    @Test
    public void aSequenceSendsInOrderAndGoesOnAfterAFailure() throws Exception {
        User user = login("13900004502");
        final List<JsonObject> replies = new ArrayList<>();
        // LinkedHashMap keeps insertion order, and the requests are sent in that order.
        LinkedHashMap<Map<String, String>, VolleyRequest.CallResult> sequence = new LinkedHashMap<>();
        String[][] requests = {{"/user/updatenickname", "nickName", "甲乙"}, {"/user/updatesex", "sex", "5"},
                {"/user/findusermessage", "k", ""}};
        for (String[] r : requests) {
            Map<String, String> p = DataHandler.getNewParams(r[0]);
            p.put(r[1], r[2]);
            p.put(CM.USER_ID, user.getUserId());
            p.put(CM.TOKEN, user.getToken());
            // All three callbacks add to one list, so its order is the order in which the replies
            // came.
            sequence.put(p, new VolleyRequest.CallResult() {
                public void handleMessage(JsonObject json) {
                    replies.add(json);
                }
            });
        }
        DataHandler.sendSequenceRequest(sequence, app, false);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return replies.size() == 3;
            }
        });
        assertEquals(200, replies.get(0).get(CM.Code).getAsInt());
        // The second request sends an invalid sex value. It is answered with 400 and a toast, yet
        // the third request still runs.
        assertEquals(400, replies.get(1).get(CM.Code).getAsInt());
        assertEquals("性别有误", ShadowToast.getTextOfLatestToast());
        // the last was sent after the first had been answered
        assertEquals("甲乙", replies.get(2).getAsJsonObject(CM.Data).getAsJsonObject("user").get("nickname").getAsString());
        assertTrue(DataHandler.success(replies.get(2)));
    }

    @Test
    public void aFailedUploadTaskClosesItsDialogAndTellsTheHandler() throws Exception {
        final List<Integer> what = new ArrayList<>();
        // The task's result reaches the test through a Handler on the main looper that records
        // each message's what.
        UploadAsynTask task = new UploadAsynTask(Robolectric.buildActivity(Activity.class).setup().get());
        task.setHandler(new Handler(Looper.getMainLooper(), msg -> what.add(msg.what)));
        // the picture's file is missing
        task.execute(app.getString(R.string.server_url) + "/upload", new File(app.getCacheDir(), "none.jpg").getPath(),
                "jpg", "name", "value");
        waitFor(() -> !what.isEmpty());
        // The missing file ends the task with CM.ERROR and closes its progress dialog.
        assertEquals(CM.ERROR, (int) what.get(0));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
