package com.obvelix.androidgamepadtopc;

import static com.obvelix.androidgamepadtopc.UserActions.act;
import static com.obvelix.androidgamepadtopc.UserActions.attachInputDevice;
import static com.obvelix.androidgamepadtopc.UserActions.exitRefused;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.InputDevice;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The app's jobs through MainActivity as Robolectric starts it, with the PC as a UDP socket. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Bound to port 50008, so connectSendsTestToTheTypedAddress passes only if the app sends to
     * that port on the typed address.
     */
    private DatagramSocket pc;

    @Before
    public void listen() throws Exception {
        pc = new DatagramSocket(50008, InetAddress.getByName("127.0.0.1"));
        // This timeout is what ends received(), so each call to it waits at least 500 ms after the
        // last datagram.
        pc.setSoTimeout(500);
    }

    @After
    public void close() {
        pc.close();
        // The billing stub keeps owned purchases and the next flow's state in static fields, so an
        // ownForTest without this reset would hide the ads in later tests too.
        BillingClient.resetStoreForTest();
    }

    private static MainActivity start() {
        // setup() takes the activity through its lifecycle to a resumed, visible screen, so its
        // start-up work has run before a test looks.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static MainActivity connected() {
        MainActivity activity = start();
        // The address has to be in the field before Connect is clicked; a successful connect sends
        // "test", which is why every connected test expects it.
        act(activity, "type 127.0.0.1");
        act(activity, "click Connect");
        return activity;
    }

    /** The datagrams that arrive until none comes for a while, sorted, as the sends race. */
    private List<String> received() throws IOException {
        List<String> messages = new ArrayList<>();
        try {
            while (true) {
                // A new 256-byte buffer for each packet; a longer datagram would be cut to its
                // first 256 bytes.
                DatagramPacket packet = new DatagramPacket(new byte[256], 256);
                pc.receive(packet);
                // getLength rather than the buffer size, so the string carries no unused trailing
                // bytes.
                messages.add(new String(packet.getData(), 0, packet.getLength()));
            }
        } catch (SocketTimeoutException e) {
            // The timeout is the only way out of the loop; an empty list means nothing arrived.
            Collections.sort(messages);
            return messages;
        }
    }

    private static List<String> sorted(String... messages) {
        // Sorts the argument array in place so it matches received's order; with no arguments it
        // gives an empty list.
        Arrays.sort(messages);
        return Arrays.asList(messages);
    }

    private static boolean shown(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static boolean logged(String message) {
        // startsWith lets "interstitial loaded" match the stub's "interstitial loaded: " followed
        // by the unit id.
        return ShadowLog.getLogsForTag("Ads").stream().anyMatch(item -> item.msg.startsWith(message));
    }

    private static boolean billingReady(MainActivity activity) throws Exception {
        // Reads the private field by name, so renaming billingClient in MainActivity makes these
        // tests fail with NoSuchFieldException.
        Field field = MainActivity.class.getDeclaredField("billingClient");
        field.setAccessible(true);
        // In the stub, isReady turns true on startConnection and false on endConnection, so false
        // here means the activity ended the connection.
        return ((BillingClient) field.get(activity)).isReady();
    }

    @Test
    public void startListsOnlyGameControllersAndShowsTheScreen() {
        // Attached before start(), because the device list is read when the screen is created;
        // only device 1 has gamepad sources, so the text shows [1].
        attachInputDevice(1, "Pad", InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK);
        attachInputDevice(2, "Keys", InputDevice.SOURCE_KEYBOARD);
        MainActivity activity = start();
        assertEquals("Connected Gamepads: [1]",
                ((TextView) activity.findViewById(R.id.tv2)).getText().toString());
        assertTrue(shown(activity, R.id.ipLbl));
        assertTrue(shown(activity, R.id.adNotice));
        assertTrue(shown(activity, R.id.removeAdsButton));
        assertTrue(shown(activity, R.id.bannerAdView));
    }

    @Test
    public void connectSendsTestToTheTypedAddress() throws Exception {
        connected();
        assertEquals(sorted("test"), received());
    }

    @Test
    public void withoutConnectionNothingIsSentAndAToastTells() throws Exception {
        MainActivity activity = start();
        // Key 190 is the button that buttonSendsPressedAndReleased shows as X.
        act(activity, "key down 190");
        assertEquals("There is no connection yet", ShadowToast.getTextOfLatestToast());
        // Not a valid address, so Connect shows the check-IP toast and no connection is made.
        act(activity, "type 127.0.0.300.1");
        act(activity, "click Connect");
        assertEquals("Please check target PC's IP Address", ShadowToast.getTextOfLatestToast());
        // Clears the earlier toasts, so the next check sees only a toast shown after this point.
        ShadowToast.reset();
        act(activity, "motion X=1");
        assertEquals("There is no connection yet", ShadowToast.getTextOfLatestToast());
        // Nothing reached the PC, not even "test".
        assertEquals(sorted(), received());
    }

    @Test
    public void buttonSendsPressedAndReleased() throws Exception {
        MainActivity activity = connected();
        act(activity, "key down 190");
        act(activity, "key up 190");
        assertEquals(sorted("test", "X pressed", "X released"), received());
    }

    @Test
    public void repeatedUnmappedOrUnpressedKeysSendNothing() throws Exception {
        MainActivity activity = connected();
        // An up for 199 with no down, a second down for 188 while it is held, and a down and up
        // for 200 send nothing; only the first 188 down sends TRIANGLE pressed.
        act(activity, "key up 199");
        act(activity, "key down 188");
        act(activity, "key down 188");
        act(activity, "key down 200");
        act(activity, "key up 200");
        assertEquals(sorted("test", "TRIANGLE pressed"), received());
    }

    @Test
    public void sticksAndDpadSendPressedAndOneRelease() throws Exception {
        MainActivity activity = connected();
        // Traced: X=-0.5 gives ANALOG1LEFT, Y=0.5 ANALOG1DOWN, Z=-0.25 ANALOG2UP, RZ=0.75
        // ANALOG2RIGHT, HAT_X=1 DPADRIGHT and HAT_Y=-1 DPADUP, each sent with its value.
        act(activity, "motion X=-0.5 Y=0.5 Z=-0.25 RZ=0.75 HAT_X=1 HAT_Y=-1");
        // With no axes given, all of them are at rest, so one release goes out per direction; the
        // second empty motion adds nothing.
        act(activity, "motion");
        act(activity, "motion");
        assertEquals(sorted("test", "ANALOG1LEFT pressed -0.5", "ANALOG1DOWN pressed 0.5",
                "ANALOG2UP pressed -0.25", "ANALOG2RIGHT pressed 0.75", "DPADRIGHT pressed 1.0",
                "DPADUP pressed -1.0", "ANALOG1LEFT released", "ANALOG1DOWN released",
                "ANALOG2UP released", "ANALOG2RIGHT released", "DPADRIGHT released",
                "DPADUP released"), received());
    }

    @Test
    public void heldDpadIsNotResentAndTheDeadZoneSendsNothing() throws Exception {
        MainActivity activity = connected();
        act(activity, "motion HAT_Y=-1");
        // The held HAT_Y is not sent again, and X=0.005 and Z=-0.005 send nothing.
        act(activity, "motion HAT_Y=-1 X=0.005 Z=-0.005");
        assertEquals(sorted("test", "DPADUP pressed -1.0"), received());
    }

    @Test
    public void unpaidStartLoadsAdsAndShowsTheInterstitial() throws Exception {
        MainActivity activity = start();
        assertTrue(logged("banner loaded"));
        assertTrue(logged("interstitial loaded"));
        // Cleared so that the next checks see only what showInterstitial logs.
        ShadowLog.clear();
        // Reached by reflection because it is private; renaming it breaks this test.
        Method showInterstitial = MainActivity.class.getDeclaredMethod("showInterstitial");
        showInterstitial.setAccessible(true);
        showInterstitial.invoke(activity);
        assertTrue(logged("interstitial shown"));
        // The stub's show calls the dismiss callback at once, and after it a new interstitial load
        // is logged.
        assertTrue(logged("interstitial loaded"));
    }

    @Test
    public void ownedPurchaseHidesTheAdViews() {
        // Registered before start(), so the stub's purchase queries already return it when the
        // activity starts.
        BillingClient.ownForTest("no_ads", BillingClient.SkuType.INAPP);
        MainActivity activity = start();
        assertFalse(shown(activity, R.id.adNotice));
        assertFalse(shown(activity, R.id.removeAdsButton));
        assertFalse(shown(activity, R.id.bannerAdView));
        assertFalse(logged("banner loaded"));
    }

    @Test
    public void completedPurchaseIsAcknowledgedAndRestartsTheApp() throws Exception {
        // The next launchBillingFlow posts an unacknowledged PURCHASED purchase to the main
        // looper, and act idles the looper to deliver it.
        BillingClient.completeNextFlowForTest(Purchase.PurchaseState.PURCHASED);
        MainActivity activity = start();
        // True means the click led to System.exit or Runtime.exit, which was refused so that the
        // test can go on.
        assertTrue(exitRefused(() -> act(activity, "click Remove ads")));
        assertFalse(billingReady(activity));
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // A new activity hides the ads because the purchase stays in the stub's store until the
        // reset in @After.
        assertFalse(shown(start(), R.id.adNotice));
    }

    @Test
    public void cancelledOrPendingPurchaseChangesNothing() {
        MainActivity activity = start();
        // With no state queued, the stub answers the flow with USER_CANCELED.
        assertFalse(exitRefused(() -> act(activity, "click Remove ads")));
        BillingClient.completeNextFlowForTest(Purchase.PurchaseState.PENDING);
        assertFalse(exitRefused(() -> act(activity, "click Remove ads")));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(shown(activity, R.id.adNotice));
    }

    @Test
    public void backEndsBillingAndExits() throws Exception {
        MainActivity activity = start();
        // The back press ends in an exit attempt, which is refused.
        assertTrue(exitRefused(() -> act(activity, "back")));
        assertFalse(billingReady(activity));
    }

    @Test
    public void clientSendsOneDatagramToItsAddressAndPort() throws Exception {
        // Client is checked on its own: one send gives one datagram at the given port and address.
        new Client(50008, "127.0.0.1").sendMessage("hello");
        assertEquals(sorted("hello"), received());
    }
}
