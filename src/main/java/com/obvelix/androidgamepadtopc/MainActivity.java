/*
 * Forwards gamepad input to a PC over UDP and manages ads plus a one-time purchase that removes
 * them. Key events for mapped buttons and motion events for two sticks and the d-pad hat become
 * text messages such as "X pressed" or "ANALOG1LEFT pressed -0.5". These are sent through Client
 * to port 50008 at the address the user typed, and nothing is sent until connectBtn sets
 * connected. Per-button and per-axis maps remember what was last sent, so a press or release goes
 * out once rather than on every event. At start the billing connection checks existing in-app
 * purchases: with none, a banner loads and an interstitial is offered every 600 seconds; with any,
 * the ad views are hidden, and buying "no_ads" leads through acknowledgement to a process restart
 * that reruns this check.
 */
package com.obvelix.androidgamepadtopc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity {

    int action = 1;
    private Client client;
    /**
     * Per mapped key code, 1 while the button is up and a press may be sent, 0 while it is held
     * and only a release may be sent; initActions fills it with the same twelve codes as
     * buttonsMaps.
     */
    private HashMap<Integer, Integer> actionsMap = new HashMap<>();
    /**
     * Maps a key code to the button name that begins each sent message, so KEYCODE_BUTTON_3 yields
     * "X pressed" and "X released".
     */
    private HashMap<Integer, String> buttonsMaps = new HashMap<>();
    /**
     * Maps an axis name to the last value sent for it, with 0 meaning centred;
     * onGenericMotionEvent compares against it to choose between a new press, a skipped repeat and
     * a release.
     */
    private HashMap<String, Float> moveActionsMap = new HashMap<>();
    private PowerManager.WakeLock wakeLock;
    /**
     * Set by connectBtn once a Client exists; while it is false both input handlers show a toast
     * and send nothing.
     */
    private boolean connected = false;
    private String ipAddress = "";
    private String ipv4Format = "^(?:[0-9]{1,3}\\.){3}[0-9]{1,3}$";
    private InterstitialAd mInterstitialAd;
    private BillingClient billingClient;
    private PurchasesUpdatedListener purchasesUpdatedListener;
    private AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener;
    /**
     * Used by startAds both as the first delay and as the period, so the first interstitial can
     * appear 600 seconds after ads start.
     */
    private int interstitialDelaySec = 600;  // In Seconds
    /**
     * Timer that shows interstitials; startAds replaces it and onDestroy shuts it down.
     */
    private ScheduledExecutorService mScheduledExecutorService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Any acknowledgement response, whatever its code, restarts the app so that the purchase
        // check in onCreate runs again and hides the ads.
        acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                triggerRebirth(MainActivity.this);
            }
        };

        // Ad SDK initialization; its completion callback does nothing, and ads are requested
        // later, from startAds only.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Receives the outcome of launchBillingFlow from removeAds; it must exist before the
        // BillingClient below is built, because the builder takes it.
        purchasesUpdatedListener = (billingResult, list) -> {
            // Errors and user cancellations arrive with another response code or a null list and
            // are ignored.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                    list != null) {
                for (Purchase purchase : list) {
                    System.out.println(purchase.getOrderId());
                    handlePurchase(purchase);
                }
            }
        };

        // enablePendingPurchases lets pending purchases be delivered; handlePurchase does nothing
        // for them until they reach PURCHASED.
        billingClient =
                BillingClient.newBuilder(this)
                        .setListener(purchasesUpdatedListener)
                        .enablePendingPurchases()
                        .build();

        // The purchase check started here decides between hiding the ad views and starting ads, so
        // ad state is set only after this connection succeeds.
        connectToBillingService();

        TextView tv2 = findViewById(R.id.tv2);

        // Read once during creation, so controllers attached later do not change this label.
        ArrayList<Integer> gamePadList = getGameControllerIds();
        tv2.setText("Connected Gamepads: " + gamePadList.toString());

        // The three maps must be filled before any key or motion event arrives, because the
        // handlers read their values directly and a missing axis entry would throw on unboxing.
        initButtons();
        initActions();
        initMoveActions();
    }

    /**
     * Acknowledges a purchase that is completed and not yet acknowledged. Pending and
     * already-acknowledged purchases make no call, so only a fresh purchase reaches the restart in
     * the acknowledgement listener.
     */
    void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                        acknowledgePurchaseResponseListener);
            }
        }
    }

    private void connectToBillingService() {
        // The listener handles the first setup and every retry started from
        // onBillingServiceDisconnected.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The BillingClient is ready. You can query purchases here.

                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    System.out.println("CONNECTED!!!");

                    // Synchronous query of the in-app purchases the billing library holds; this
                    // list, not the async result below, decides the ad state.
                    Purchase.PurchasesResult queryAlreadyPurchasesResult =
                            billingClient.queryPurchases(BillingClient.SkuType.INAPP);

                    // The async callback's own result and list are not read; owning any in-app
                    // product, not only no_ads, counts as ad-free.
                    billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (billingResult1, list1) -> {
                        if(queryAlreadyPurchasesResult.getPurchasesList().size() > 0) {
                            System.out.println("You are subscribed! " + queryAlreadyPurchasesResult.getPurchasesList());
                            // Posting to the UI thread keeps view and ad calls on the thread that
                            // owns the views, whichever thread delivers this callback.
                            runOnUiThread(() -> {
                                hideAdViews();
                            });
                        } else {
                            System.out.println("You are not subscribed! " + queryAlreadyPurchasesResult.getPurchasesList());
                            runOnUiThread(() -> {
                                startAds();
                            });
                        }
                    });
                } else {
                    // With a failed setup neither branch runs, so no ads start and the ad views
                    // stay as the layout defines them.
                    System.out.print("NOT CONNECTED!!");
                }
            }

            // A successful reconnect reruns the purchase check and can call startAds again, which
            // is why startAds first shuts down any earlier timer.
            @Override
            public void onBillingServiceDisconnected() {
                // Retry the connection.
                connectToBillingService();
            }
        });
    }

    /**
     * GONE rather than INVISIBLE, so the notice, the remove-ads button and the banner take no
     * layout space.
     */
    private void hideAdViews() {
        TextView adNotice = findViewById(R.id.adNotice);
        Button removeAdsButton = findViewById(R.id.removeAdsButton);
        AdView bannerAdView = findViewById(R.id.bannerAdView);

        adNotice.setVisibility(View.GONE);
        removeAdsButton.setVisibility(View.GONE);
        bannerAdView.setVisibility(View.GONE);
    }

    /**
     * Loads the banner, preloads one interstitial, then starts a single-thread timer that tries to
     * show an interstitial every interstitialDelaySec seconds.
     */
    private void startAds() {
        AdView adView = findViewById(R.id.bannerAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        loadAd();
        // Shutting down an earlier timer first stops a second startAds call from leaving two
        // timers that both show interstitials.
        if (mScheduledExecutorService != null) {
            mScheduledExecutorService.shutdown();
        }
        mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        mScheduledExecutorService.scheduleAtFixedRate(() -> {
            // Showing an interstitial needs the activity, so the timer thread posts the call to
            // the UI thread instead of making it itself.
            runOnUiThread(() -> {
                showInterstitial();
            });
        }, this.interstitialDelaySec, this.interstitialDelaySec, TimeUnit.SECONDS);
    }

    /**
     * Restarts the app: ends the billing connection, launches the package's launcher activity as
     * the root of a fresh task, then exits this process so that the new one starts from onCreate.
     */
    private void triggerRebirth(Context context) {
        billingClient.endConnection();
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
        ComponentName componentName = intent.getComponent();
        // makeRestartActivityTask clears the existing task, so the relaunched activity is not
        // stacked on top of this one.
        Intent mainIntent = Intent.makeRestartActivityTask(componentName);
        context.startActivity(mainIntent);
        // Exiting after startActivity ends this process; the relaunched activity runs in a new
        // process with fresh state.
        Runtime.getRuntime().exit(0);
    }

    /**
     * Requests one interstitial and keeps it in mInterstitialAd until it is shown. After it is
     * dismissed or fails to show, the reference is cleared and a new load starts, so the next
     * timer tick usually finds an ad ready.
     */
    public void loadAd() {
        InterstitialAd.load(this,"ca-app-pub-0000000000000000/0000000000", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                // showInterstitial shows an ad only while this field is non-null.
                mInterstitialAd = interstitialAd;
                Log.i("TAG", "onAdLoaded");
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        mInterstitialAd = null;
                        // Reloading here keeps one ad preloaded between timer ticks.
                        loadAd();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        mInterstitialAd = null;
                        loadAd();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // With the reference cleared, the next showInterstitial call starts another load
                // instead of showing an ad.
                mInterstitialAd = null;

                String error =
                        String.format(
                                "domain: %s, code: %d, message: %s",
                                loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());
            }
        });
    }

    /**
     * Only codes present both here and in actionsMap produce messages; the name becomes the first
     * word of each message the PC receives.
     */
    private void initButtons() {
        buttonsMaps.put(KeyEvent.KEYCODE_BUTTON_3, "X");
        buttonsMaps.put(KeyEvent.KEYCODE_BUTTON_4, "SQUARE");
        buttonsMaps.put(KeyEvent.KEYCODE_BUTTON_1, "TRIANGLE");
        buttonsMaps.put(KeyEvent.KEYCODE_BUTTON_2, "CIRCLE");

        buttonsMaps.put(KeyEvent.KEYCODE_BUTTON_6, "R1");
        buttonsMaps.put(KeyEvent.KEYCODE_BUTTON_8, "R2");
        buttonsMaps.put(KeyEvent.KEYCODE_BUTTON_5, "L1");
        buttonsMaps.put(KeyEvent.KEYCODE_BUTTON_7, "L2");

        buttonsMaps.put(KeyEvent.KEYCODE_BUTTON_10, "START");
        buttonsMaps.put(KeyEvent.KEYCODE_BUTTON_9, "SELECT");

        buttonsMaps.put(KeyEvent.KEYCODE_BUTTON_11, "ANALOG1CLICK");
        buttonsMaps.put(KeyEvent.KEYCODE_BUTTON_12, "ANALOG2CLICK");
    }

    /**
     * Every mapped button starts at 1, the released state, so its first ACTION_DOWN sends a press.
     */
    private void initActions() {
        actionsMap.put(KeyEvent.KEYCODE_BUTTON_3, 1);
        actionsMap.put(KeyEvent.KEYCODE_BUTTON_4, 1);
        actionsMap.put(KeyEvent.KEYCODE_BUTTON_1, 1);
        actionsMap.put(KeyEvent.KEYCODE_BUTTON_2, 1);

        actionsMap.put(KeyEvent.KEYCODE_BUTTON_6, 1);
        actionsMap.put(KeyEvent.KEYCODE_BUTTON_8, 1);
        actionsMap.put(KeyEvent.KEYCODE_BUTTON_5, 1);
        actionsMap.put(KeyEvent.KEYCODE_BUTTON_7, 1);

        actionsMap.put(KeyEvent.KEYCODE_BUTTON_10, 1);
        actionsMap.put(KeyEvent.KEYCODE_BUTTON_9, 1);

        actionsMap.put(KeyEvent.KEYCODE_BUTTON_11, 1);
        actionsMap.put(KeyEvent.KEYCODE_BUTTON_12, 1);
    }

    /**
     * All six axes start centred at 0, so the first event past the dead zone sends a press and an
     * event inside it sends nothing.
     */
    private void initMoveActions() {
        moveActionsMap.put("ANALOG1X", 0f);
        moveActionsMap.put("ANALOG1Y", 0f);

        moveActionsMap.put("ANALOG2X", 0f);
        moveActionsMap.put("ANALOG2Y", 0f);

        moveActionsMap.put("DPADX", 0f);
        moveActionsMap.put("DPADY", 0f);
    }

    @Override
    public void onDestroy() {
        // Shutting down the timer stops further interstitial attempts once the activity is gone.
        billingClient.endConnection();
        if (mScheduledExecutorService != null) {
            mScheduledExecutorService.shutdown();
        }
        super.onDestroy();
    }

    /**
     * Collects the ids of input devices whose sources include all bits of SOURCE_GAMEPAD or all
     * bits of SOURCE_JOYSTICK, without duplicates; with no controllers the list prints as [].
     */
    public ArrayList<Integer> getGameControllerIds() {
        ArrayList<Integer> gameControllerDeviceIds = new ArrayList<Integer>();
        int[] deviceIds = InputDevice.getDeviceIds();
        for (int deviceId : deviceIds) {
            InputDevice dev = InputDevice.getDevice(deviceId);
            int sources = dev.getSources();

            // Verify that the device has gamepad buttons, control sticks, or both.
            if (((sources & InputDevice.SOURCE_GAMEPAD)
                    == InputDevice.SOURCE_GAMEPAD)
                    || ((sources & InputDevice.SOURCE_JOYSTICK)
                    == InputDevice.SOURCE_JOYSTICK)) {
                // This device is a game controller. Store its device ID.
                if (!gameControllerDeviceIds.contains(deviceId)) {
                    gameControllerDeviceIds.add(deviceId);
                }
            }
        }
        return gameControllerDeviceIds;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Keys that are not gamepad buttons go through the normal window dispatch, yet this method
        // returns true whatever that dispatch decides.
        if (!KeyEvent.isGamepadButton(event.getKeyCode())) {
            superDispatchKeyEvent(event);
            return true;
        }
        
        // Each gamepad key event shows its own toast while there is no connection, so one press
        // and release shows two.
        if (!connected) {
            runOnUiThread(()-> Toast.makeText(getApplicationContext(), "There is no connection yet", Toast.LENGTH_LONG).show());
            return true;
        }

        // Gamepad buttons without a mapping are ignored.
        if (!actionsMap.containsKey(event.getKeyCode())) {
            return true;
        }

        // Press and release form a two-state toggle for each button: ACTION_DOWN sends only from
        // state 1 and ACTION_UP only from state 0, so auto-repeated ACTION_DOWN events while a
        // button is held send nothing. Example: BUTTON_3 down sends "X pressed" and stores 0,
        // repeats are skipped, and up sends "X released" and stores 1.
        if (actionsMap.get(event.getKeyCode()) == 1 && event.getAction() == KeyEvent.ACTION_DOWN) {
            System.out.println(buttonsMaps.get(event.getKeyCode()) + " pressed");
            actionsMap.put(event.getKeyCode(), 0);
            try {
                // sendMessage returns at once and sends on its own thread, so a network failure is
                // printed on that thread and never reaches this catch.
                client.sendMessage(buttonsMaps.get(event.getKeyCode()) + " pressed");
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (actionsMap.get(event.getKeyCode()) == 0 && event.getAction() == KeyEvent.ACTION_UP) {
            System.out.println(buttonsMaps.get(event.getKeyCode()) + " released");
            actionsMap.put(event.getKeyCode(), 1);
            try {
                client.sendMessage(buttonsMaps.get(event.getKeyCode()) + " released");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return true;
    }
    
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {

        // Every motion event, including those from a stick resting slightly off centre, shows a
        // toast while there is no connection.
        if (!connected) {
            runOnUiThread(()-> Toast.makeText(getApplicationContext(), "There is no connection yet", Toast.LENGTH_LONG).show());
            return true;
        }
        
        // x is 1 for any value above -0.01, 0 at exactly -0.01 and -1 below it, so only -1 selects
        // the left branch; near-centre values reach the final else by failing the > 0.01 test.
        int x = 0;
        if (event.getAxisValue(MotionEvent.AXIS_X) > -0.01) {
            x = 1;
        } else if (event.getAxisValue(MotionEvent.AXIS_X) == -0.01) {
            x = 0;
        } else {
            x = -1;
        }

        // Unlike the other axes, the left and right branches resend whenever the value differs
        // from the last one sent, so every change in stick position goes out. Example: -0.5 with 0
        // stored sends "ANALOG1LEFT pressed -0.5" and stores -0.5, and a second -0.5 sends
        // nothing.
        if (x < 0) {
            System.out.println("ANALOG1 LEFT: " + event.getAxisValue(MotionEvent.AXIS_X));
            if (moveActionsMap.get("ANALOG1X").floatValue() != event.getAxisValue(MotionEvent.AXIS_X)) {
                try {
                    client.sendMessage("ANALOG1LEFT pressed " + event.getAxisValue(MotionEvent.AXIS_X));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                moveActionsMap.put("ANALOG1X", event.getAxisValue(MotionEvent.AXIS_X));
            }
        } else if (event.getAxisValue(MotionEvent.AXIS_X) > 0.01) {
            System.out.println("ANALOG1 RIGHT: " + event.getAxisValue(MotionEvent.AXIS_X));
            if (moveActionsMap.get("ANALOG1X").floatValue() != event.getAxisValue(MotionEvent.AXIS_X)) {
                try {
                    client.sendMessage("ANALOG1RIGHT pressed " + event.getAxisValue(MotionEvent.AXIS_X));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                moveActionsMap.put("ANALOG1X", event.getAxisValue(MotionEvent.AXIS_X));
            }
        } else {
            // Inside the dead zone a release goes out only if the stored value was past it, and
            // the store is then reset to 0, so each excursion ends with one release. Example:
            // stored -0.5 followed by 0.0 sends "ANALOG1LEFT released".
            System.out.println("ANALOG1 X: 0");
            if (moveActionsMap.get("ANALOG1X") < -0.01) {
                try {
                    client.sendMessage("ANALOG1LEFT released");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                moveActionsMap.put("ANALOG1X", 0f);
            } else if (moveActionsMap.get("ANALOG1X") > 0.01) {
                try {
                    client.sendMessage("ANALOG1RIGHT released");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                moveActionsMap.put("ANALOG1X", 0f);
            }
        }

        // Android reports stick Y as positive when pushed down, so the pressed branches below
        // compare the stored value with 1 for DOWN and -1 for UP. They skip a resend only when the
        // last sent value was exactly that number; otherwise every event past the dead zone sends
        // again.
        if (event.getAxisValue(MotionEvent.AXIS_Y) > 0.01) {
            System.out.println("ANALOG1 DOWN: " + event.getAxisValue(MotionEvent.AXIS_Y));
            if (moveActionsMap.get("ANALOG1Y").floatValue() != 1) {
                try {
                    client.sendMessage("ANALOG1DOWN pressed " + event.getAxisValue(MotionEvent.AXIS_Y));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                moveActionsMap.put("ANALOG1Y", event.getAxisValue(MotionEvent.AXIS_Y));
            }
        } else if (event.getAxisValue(MotionEvent.AXIS_Y) < -0.01) {
            System.out.println("ANALOG1 UP: " + event.getAxisValue(MotionEvent.AXIS_Y));
            if (moveActionsMap.get("ANALOG1Y").floatValue() != -1) {
                try {
                    client.sendMessage("ANALOG1UP pressed " + event.getAxisValue(MotionEvent.AXIS_Y));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                moveActionsMap.put("ANALOG1Y", event.getAxisValue(MotionEvent.AXIS_Y));
            }
        } else {
            System.out.println("ANALOG1 Y: 0");
            if (moveActionsMap.get("ANALOG1Y") < -0.01) {
                try {
                    client.sendMessage("ANALOG1UP released");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                moveActionsMap.put("ANALOG1Y", 0f);
            } else if (moveActionsMap.get("ANALOG1Y") > 0.01) {
                try {
                    client.sendMessage("ANALOG1DOWN released");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                moveActionsMap.put("ANALOG1Y", 0f);
            }
        }

        // AXIS_Z drives ANALOG2Y here and AXIS_RZ drives ANALOG2X below; both use the same 0.01
        // dead zone and the same press, skip and release rules as the first stick's Y axis.
        if (event.getAxisValue(MotionEvent.AXIS_Z) < -0.01) {
            System.out.println("ANALOG2 UP: " + event.getAxisValue(MotionEvent.AXIS_Z));
            if (moveActionsMap.get("ANALOG2Y").floatValue() != -1) {
                try {
                    client.sendMessage("ANALOG2UP pressed " + event.getAxisValue(MotionEvent.AXIS_Z));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                moveActionsMap.put("ANALOG2Y", event.getAxisValue(MotionEvent.AXIS_Z));
            }
        } else if (event.getAxisValue(MotionEvent.AXIS_Z) > 0.01) {
            System.out.println("ANALOG2 DOWN: " + event.getAxisValue(MotionEvent.AXIS_Z));
            if (moveActionsMap.get("ANALOG2Y").floatValue() != 1) {
                try {
                    client.sendMessage("ANALOG2DOWN pressed " + event.getAxisValue(MotionEvent.AXIS_Z));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                moveActionsMap.put("ANALOG2Y", event.getAxisValue(MotionEvent.AXIS_Z));
            }
        } else {
            System.out.println("ANALOG2 Y: 0");
            if (moveActionsMap.get("ANALOG2Y") < -0.01) {
                try {
                    client.sendMessage("ANALOG2UP released");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                moveActionsMap.put("ANALOG2Y", 0f);
            } else if (moveActionsMap.get("ANALOG2Y") > 0.01) {
                try {
                    client.sendMessage("ANALOG2DOWN released");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                moveActionsMap.put("ANALOG2Y", 0f);
            }
        }

        if (event.getAxisValue(MotionEvent.AXIS_RZ) < -0.01) {
            System.out.println("ANALOG2 LEFT: " + event.getAxisValue(MotionEvent.AXIS_RZ));
            if (moveActionsMap.get("ANALOG2X").floatValue() != -1) {
                try {
                    client.sendMessage("ANALOG2LEFT pressed " + event.getAxisValue(MotionEvent.AXIS_RZ));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                moveActionsMap.put("ANALOG2X", event.getAxisValue(MotionEvent.AXIS_RZ));
            }
        } else if (event.getAxisValue(MotionEvent.AXIS_RZ) > 0.01) {
            System.out.println("ANALOG2 RIGHT: " + event.getAxisValue(MotionEvent.AXIS_RZ));
            if (moveActionsMap.get("ANALOG2X").floatValue() != 1) {
                try {
                    client.sendMessage("ANALOG2RIGHT pressed " + event.getAxisValue(MotionEvent.AXIS_RZ));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                moveActionsMap.put("ANALOG2X", event.getAxisValue(MotionEvent.AXIS_RZ));
            }
        } else {
            System.out.println("ANALOG2 X: 0");
            if (moveActionsMap.get("ANALOG2X") < -0.01) {
                try {
                    client.sendMessage("ANALOG2LEFT released");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                moveActionsMap.put("ANALOG2X", 0f);
            } else if (moveActionsMap.get("ANALOG2X") > 0.01) {
                try {
                    client.sendMessage("ANALOG2RIGHT released");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                moveActionsMap.put("ANALOG2X", 0f);
            }
        }

        // When the hat reports exactly -1 or 1, the stored value matches the skip test, so holding
        // a direction sends one press. X and Y keep separate state, so a diagonal sends one
        // message for each axis.
        if (event.getAxisValue(MotionEvent.AXIS_HAT_X) < -0.01) {
            System.out.println("DPAD LEFT: " + event.getAxisValue(MotionEvent.AXIS_HAT_X));
            if (moveActionsMap.get("DPADX").floatValue() != -1) {
                try {
                    client.sendMessage("DPADLEFT pressed " + event.getAxisValue(MotionEvent.AXIS_HAT_X));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                moveActionsMap.put("DPADX", event.getAxisValue(MotionEvent.AXIS_HAT_X));
            }
        } else if (event.getAxisValue(MotionEvent.AXIS_HAT_X) > 0.01) {
            System.out.println("DPAD RIGHT: " + event.getAxisValue(MotionEvent.AXIS_HAT_X));
            if (moveActionsMap.get("DPADX").floatValue() != 1) {
                try {
                    client.sendMessage("DPADRIGHT pressed " + event.getAxisValue(MotionEvent.AXIS_HAT_X));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                moveActionsMap.put("DPADX", event.getAxisValue(MotionEvent.AXIS_HAT_X));
            }
        } else {
            System.out.println("DPAD X: 0");
            if (moveActionsMap.get("DPADX") < -0.01) {
                try {
                    client.sendMessage("DPADLEFT released");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                moveActionsMap.put("DPADX", 0f);
            } else if (moveActionsMap.get("DPADX") > 0.01) {
                try {
                    client.sendMessage("DPADRIGHT released");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                moveActionsMap.put("DPADX", 0f);
            }
        }

        if (event.getAxisValue(MotionEvent.AXIS_HAT_Y) < -0.01) {
            System.out.println("DPAD UP: " + event.getAxisValue(MotionEvent.AXIS_HAT_Y));
            if (moveActionsMap.get("DPADY").floatValue() != -1) {
                try {
                    client.sendMessage("DPADUP pressed " + event.getAxisValue(MotionEvent.AXIS_HAT_Y));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                moveActionsMap.put("DPADY", event.getAxisValue(MotionEvent.AXIS_HAT_Y));
            }
        } else if (event.getAxisValue(MotionEvent.AXIS_HAT_Y) > 0.01) {
            System.out.println("DPAD DOWN: " + event.getAxisValue(MotionEvent.AXIS_HAT_Y));
            if (moveActionsMap.get("DPADY").floatValue() != 1) {
                try {
                    client.sendMessage("DPADDOWN pressed " + event.getAxisValue(MotionEvent.AXIS_HAT_Y));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                moveActionsMap.put("DPADY", event.getAxisValue(MotionEvent.AXIS_HAT_Y));
            }
        } else {
            System.out.println("DPAD Y: 0");
            if (moveActionsMap.get("DPADY") < -0.01) {
                try {
                    client.sendMessage("DPADUP released");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                moveActionsMap.put("DPADY", 0f);
            } else if (moveActionsMap.get("DPADY") > 0.01) {
                try {
                    client.sendMessage("DPADDOWN released");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                moveActionsMap.put("DPADY", 0f);
            }
        }
        
        System.out.println("----------------------------------------------------------------------------------");

        // The six axis checks run independently, so a single event can send up to six messages;
        // returning true marks every motion event as handled.
        return true;
    }

    /**
     * Builds a new Client for port 50008 and sends "test". Because the send runs on a background
     * thread, connected becomes true once the address parses and the socket opens, whether or not
     * anything is listening.
     */
    public void connectBtn(View view) {
        EditText ipLbl = findViewById(R.id.ipLbl);
        ipAddress = ipLbl.getText().toString();

        // A failed match leaves client and connected unchanged, so an earlier connection stays in
        // use.
        if (!ipAddress.matches(ipv4Format)) {
            Toast.makeText(this, "Please check target PC's IP Address", Toast.LENGTH_LONG).show();
        } else {
            try {
                // Each valid press replaces client with a new instance that has its own socket.
                client = new Client(50008, ipAddress);
                client.sendMessage("test");
                connected = true;
            } catch (Exception e) {
                // Failures from the Client constructor, such as an unresolvable address or a
                // socket that cannot open, land here and set connected to false even if an earlier
                // client worked.
                connected = false;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back ends the billing connection and then the whole process instead of finishing the
        // activity, so the timer stops with the process rather than through onDestroy.
        billingClient.endConnection();
        System.exit(0);
    }

    /**
     * Runs on the UI thread through the timer; when no ad is ready, the tick is spent loading one,
     * so the next show waits for the following tick.
     */
    private void showInterstitial() {
        // Show the ad if it's ready. Otherwise load a new one.
        if (mInterstitialAd != null) {
            mInterstitialAd.show(MainActivity.this);
        } else {
            loadAd();
        }
    }

    /**
     * Starts buying the no_ads product by querying its details and launching the purchase flow
     * with the first result. The outcome arrives in purchasesUpdatedListener, then handlePurchase
     * and acknowledgement, which restarts the app.
     */
    public void removeAds(View v) {
        List<String> skuList = new ArrayList<>();
        skuList.add("no_ads");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(),
                (billingResult, skuDetailsList) -> {
                    // When no details come back, for example because of a billing error, the
                    // purchase ends here with no message to the user.
                    if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                        return;
                    }
                    System.out.println(skuDetailsList.get(0));
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetailsList.get(0))
                            .build();

                    int responseCode = billingClient.launchBillingFlow(this,
                    billingFlowParams).getResponseCode();
                    System.out.println(responseCode);
                });
    }
}
