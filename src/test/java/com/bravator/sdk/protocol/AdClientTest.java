/*
 * Tests the AdClient singleton through one shared listener that records the last acknowledgement
 * event. The tests run in name order because the singleton keeps its state from one test to the
 * next: the first test needs a client that has never connected. The second test connects and
 * drives the client through its states, and the third calls the command handler directly. The
 * client does its work on other threads, so the tests poll with await or wait on the AdInfo that
 * the client notifies.
 */
package com.bravator.sdk.protocol;

import static org.junit.Assert.*;

import android.content.Context;

import com.bravator.sdk.protocol.ad.AckEvent;
import com.bravator.sdk.protocol.ad.AdInfo;
import com.bravator.sdk.protocol.ad.AdType;
import com.bravator.sdk.protocol.ad.EventType;
import com.bravator.sdk.protocol.cmd.Command;
import com.bravator.sdk.protocol.cmd.WQCommandContent;

import java.util.function.BooleanSupplier;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// AdClient is a singleton: the request before connect has to run first.
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdClientTest {

    /**
     * A view description of 480 by 72 at the top-left corner, passed to every request that takes a
     * view.
     */
    private static final String VIEW = "<?xml version=\"1.0\" encoding=\"utf-8\"?><ViewSettings><Width>480</Width>"
            + "<Height>72</Height><TopLeft-x>0</TopLeft-x><TopLeft-y>0</TopLeft-y></ViewSettings>";
    /**
     * Static so that every test, and the singleton, which may keep an earlier listener, share the
     * same recorder.
     */
    private static final Listener listener = new Listener();

    private static final class Listener implements AdListener {
        /**
         * Written on the client's thread and read by the polling loop on the test thread, so it is
         * volatile for the new value to be seen.
         */
        volatile AckEvent event;

        @Override
        public void onAd(AdInfo adInfo) {
        }

        @Override
        public void onEvent(AckEvent event) {
            this.event = event;
        }

        @Override
        public Context getContext() {
            return RuntimeEnvironment.getApplication();
        }
    }

    private static AdClient client() throws Exception {
        // getInstance can return an instance built in an earlier test, so setListener binds the
        // listener again either way.
        AdClient client = AdClient.getInstance(listener);
        client.setListener(listener);
        return client;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 500 times at 10 ms each, about five seconds. The final assertTrue turns a
        // timeout into a failure rather than a silent return.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    // The client notifies adInfo once the answer is in; holding it while asking loses no notify.
    private static void assertNoAd(AdClient client, Runnable request, ClientState state) throws Exception {
        // The AdInfo is taken before the request, so the identity check below proves that no new
        // object replaced it.
        AdInfo info = client.adInfo;
        long start = System.currentTimeMillis();
        synchronized (info) {
            request.run();
            info.wait(5000);
        }
        // The wait allows 5000 ms but the test needs under 4000, so a notify from the client ended
        // it, not the timeout.
        assertTrue(System.currentTimeMillis() - start < 4000);
        assertSame(info, client.adInfo);
        assertEquals(state, client.state);
        assertFalse(info.isSuccess());
        assertFalse(client.isReady());
    }

    @Test
    public void a_requestBeforeConnectFails() throws Exception {
        AdClient client = client();
        // With no connect yet, the request has to fail with exactly this message.
        Exception e = assertThrows(Exception.class, () -> client.requestAd(VIEW, 0));
        assertEquals("Call startRequest before this method", e.getMessage());
    }

    @Test
    public void b_jobsRunThroughTheAdServer() throws Exception {
        AdClient client = client();
        // The configuration is a text of key=value lines.
        assertTrue(client.connect("appid=test-app\nchannel=test"));
        String session = Session.getId();
        assertFalse(session.isEmpty());
        // The answer echoes the requested setting names, and the client is back to IDLE
        // afterwards.
        assertEquals("Refresh,Position", client.requestSetting("Refresh,Position"));
        assertEquals(ClientState.IDLE, client.state);

        // The state changes at once, and await checks that the background count returns it to
        // IDLE.
        client.scheduleOfflineCount(VIEW);
        assertEquals(ClientState.OFFLINE_AD_COUNTING, client.state);
        await(() -> client.state == ClientState.IDLE);

        client.sendUserAction("tap", true);
        await(() -> listener.event != null);
        assertEquals(EventType.enum_GOT_ACK_IA_RESPONSE, listener.event.getType());

        client.requestAd(VIEW, 0);
        // Waits until an answer exists and the client still reports not ready, which means no ad.
        await(() -> client.adInfo != null && !client.isReady());
        assertEquals(ClientState.FIRST_AD, client.state);
        assertFalse(client.adInfo.isSuccess());
        // A next-ad request with no ad leaves the state at NEXT_AD. An offline request with no ad
        // leaves it at FIRST_AD.
        assertNoAd(client, () -> client.requestNextAd(VIEW, 0), ClientState.NEXT_AD);
        assertNoAd(client, () -> client.requestOfflineAd(0), ClientState.FIRST_AD);

        // From FIRST_AD, recover goes back to IDLE. From HELLO it goes back to START, so the
        // client has to connect again.
        client.recover();
        assertEquals(ClientState.IDLE, client.state);
        client.state = ClientState.HELLO; // the connection drops during a hello
        client.recover();
        assertEquals(ClientState.START, client.state);

        // Reconnecting from the stored configuration makes a new session id.
        assertTrue(client.connectStored());
        assertNotEquals(session, Session.getId());
        assertEquals("Refresh,Position", client.requestStoredSetting());
        assertEquals(ClientState.IDLE, client.state);
    }

    @Test
    public void c_aCachedImageAdWithoutAResourceKeepsItsImage() throws Exception {
        AdClient client = client();
        String url = "http://ads.example/banner.png";
        // Puts three bytes in the cache under the url. The answer names only the image url, so
        // onCommand has to build the image ad from those cached bytes.
        AdUtils.getInstance().saveToCache(listener.getContext(), url, new byte[] {1, 2, 3});
        client.adInfo = null;
        // FIRST_AD is set by hand so that the GET_AD answer is taken as the first ad.
        client.state = ClientState.FIRST_AD;
        assertNull(client.onCommand(new WQCommandContent(Command.enum_CMD_GET_AD, "image=" + url, 0)));
        assertTrue(client.adInfo.isSuccess());
        assertEquals(AdType.enum_AD_IMAGE, client.adInfo.getType());
        assertArrayEquals(new byte[] {1, 2, 3}, client.adInfo.getBytes());
    }
}
