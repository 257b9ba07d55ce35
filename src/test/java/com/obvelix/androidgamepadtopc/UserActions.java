/*
 * Reads the file named by the system property "actions" in two passes. The first pass attaches one
 * gamepad for each "gamepad <name>" line, with ids counting from 1. This has to happen before the
 * activity is built, because the screen reads the devices when it is created. The second pass runs
 * each remaining line through act inside exitRefused. After each line it prints the two text
 * fields, the visibility of the three ad views, the latest toast and only the log items added
 * since the previous line, and it stops once a line tries to exit. act and exitRefused are also
 * called by MainActivityTest.
 */
package com.obvelix.androidgamepadtopc;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.input.InputManager;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start here: Robolectric hosts MainActivity and this class does what a user does, line
 * by line from the file named by -Dactions (see README), printing the screen after each line.
 */
@RunWith(RobolectricTestRunner.class)
public class UserActions {

    @Test
    public void run() throws Exception {
        // The actions property must be set; it names a text file with one action per line.
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("actions")));
        // Ids follow file order, so two gamepad lines give ids 1 and 2.
        int deviceId = 1;
        for (String line : lines) {
            if (line.startsWith("gamepad ")) {
                attachInputDevice(deviceId++, line.substring("gamepad ".length()),
                        InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK);
            }
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Counts the ShadowLog items already printed; for example, with 3 logged after the first
        // line and 5 after the second, the second line prints items 3 and 4.
        int logsShown = 0;
        for (String line : lines) {
            // Gamepad lines were handled in the first pass, and blank lines and lines starting
            // with # are skipped.
            if (line.isBlank() || line.startsWith("#") || line.startsWith("gamepad ")) {
                continue;
            }
            System.out.println("> " + line);
            // trim keeps leading spaces from giving act an empty first word after its whitespace
            // split.
            boolean exited = exitRefused(() -> act(activity, line.trim()));
            System.out.println("  tv2: " + ((TextView) activity.findViewById(R.id.tv2)).getText());
            System.out.println("  ipLbl: " + ((EditText) activity.findViewById(R.id.ipLbl)).getText());
            System.out.println("  adNotice " + shown(activity, R.id.adNotice)
                    + ", removeAdsButton " + shown(activity, R.id.removeAdsButton)
                    + ", bannerAdView " + shown(activity, R.id.bannerAdView));
            // Toasts are never reset here, so this may show a toast from an earlier line.
            System.out.println("  latest toast: " + ShadowToast.getTextOfLatestToast());
            List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
            for (ShadowLog.LogItem item : logs.subList(logsShown, logs.size())) {
                System.out.println("  log " + item.tag + ": " + item.msg);
            }
            logsShown = logs.size();
            // Lines after an exit are not run.
            if (exited) {
                System.out.println("  the app exited");
                return;
            }
        }
    }

    /** Does what one line of the file says, as a user would, and lets the app's main thread run. */
    static void act(MainActivity activity, String line) {
        String[] words = line.split("\\s+");
        switch (words[0]) {
            case "type":
                ((EditText) activity.findViewById(R.id.ipLbl)).setText(words.length > 1 ? words[1] : "");
                break;
            case "click":
                // The rest of the line is the label, so "click Remove ads" can match a two-word
                // button.
                String word = line.substring("click ".length());
                ArrayList<View> views = new ArrayList<>();
                // findViewsWithText matches any text that contains the word, ignoring case; the
                // exact-label check below keeps only Buttons, and every exact match is clicked.
                activity.getWindow().getDecorView().findViewsWithText(views, word,
                        View.FIND_VIEWS_WITH_TEXT);
                for (View view : views) {
                    if (view instanceof Button && ((Button) view).getText().toString().equals(word)) {
                        view.performClick();
                    }
                }
                break;
            case "key":
                // Any word other than "down" means up: "key up 190" gives ACTION_UP with code 190.
                int action = words[1].equals("down") ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP;
                // Repeat count 0 and device id 0; the gamepad source marks it as a controller key.
                activity.dispatchKeyEvent(new KeyEvent(0, 0, action, Integer.parseInt(words[2]), 0,
                        0, 0, 0, 0, InputDevice.SOURCE_GAMEPAD));
                break;
            case "motion":
                MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
                for (int i = 1; i < words.length; i++) {
                    // "X=-0.5" sets AXIS_X to -0.5; a word with no "=" throws
                    // ArrayIndexOutOfBoundsException.
                    String[] axisValue = words[i].split("=");
                    coords.setAxisValue(MotionEvent.axisFromString("AXIS_" + axisValue[0]),
                            Float.parseFloat(axisValue[1]));
                }
                // The axes left out are at rest, as in a controller's own events.
                activity.dispatchGenericMotionEvent(MotionEvent.obtain(0, 0,
                        MotionEvent.ACTION_MOVE, 1,
                        new MotionEvent.PointerProperties[] {new MotionEvent.PointerProperties()},
                        new MotionEvent.PointerCoords[] {coords}, 0, 0, 1, 1, 0, 0,
                        InputDevice.SOURCE_JOYSTICK, 0));
                break;
            case "back":
                // A down then an up, as a real press; Activity's back handling runs on the release
                // of a tracked down.
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            default:
                // An unknown action is printed rather than thrown, and the looper below still
                // runs.
                System.out.println("  unknown action: " + words[0]);
        }
        // Runs everything posted to the main looper, such as the billing stub's purchase result,
        // so its effects are visible when act returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Attaches an input device, as the host does before the screen is created. */
    static void attachInputDevice(int id, String name, int sources) {
        InputManager inputManager = RuntimeEnvironment.getApplication()
                .getSystemService(InputManager.class);
        // Registered with the shadow InputManager, so the activity's device lookups find it.
        shadowOf(inputManager).addInputDevice(InputDeviceBuilder.newBuilder().setId(id).setName(name)
                .setSources(sources).build());
    }

    private static String shown(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }

    /**
     * Runs action with System.exit and Runtime.exit refused, so that the JVM goes on, and tells
     * whether the action tried to exit.
     */
    static boolean exitRefused(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        // checkPermission allows everything, so this manager refuses nothing but exit, including
        // the later restore of the previous manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            // Any other exception from the action propagates, but a SecurityException from
            // anywhere in it is counted as an exit.
            return false;
        } catch (SecurityException e) {
            return true;
        } finally {
            // The previous manager is restored whether the action returns or throws.
            System.setSecurityManager(previous);
        }
    }
}
