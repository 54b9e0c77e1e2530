/*
 * Robolectric tests that drive the accessibility service with a synthetic window event from an
 * AlertDialog whose source node holds text and button children. They then check what the service
 * leaves behind: the enabled flag in shared preferences, the activity it starts, the clicks it
 * performs, the stored balance and the history log. Before each test the service is created and
 * connected. Each test may first write selection settings with configure, then send one dialog
 * event and read the results.
 */
package net.ixnevia.checkbalance.services;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.TextView;

import net.ixnevia.checkbalance.ActivityTextSelection;
import net.ixnevia.checkbalance.util.CheckBalanceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: the accessibility service reads the operator's reply dialog. */
@RunWith(RobolectricTestRunner.class)
public class AccessibilityServiceCheckBalanceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The service is expected to use a store with this same name, so these assertions see its
     * writes and it reads the values configure seeds.
     */
    private final SharedPreferences prefs =
            app.getSharedPreferences("net.ixnevia.checkbalanceprefs", Context.MODE_PRIVATE);
    private AccessibilityServiceCheckBalance service;

    @Before
    public void connect() {
        service = Robolectric.setupService(AccessibilityServiceCheckBalance.class);
        // setupService creates the service but does not bind it as the system would, so the
        // connection callback is called by hand; the first test relies on the enabled flag this
        // sets.
        service.onServiceConnected();
    }

    /**
     * The class name is what lets the service tell text views from buttons; the node is not
     * attached to any window.
     */
    private static AccessibilityNodeInfo node(Class<?> viewClass, String text) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setClassName(viewClass.getName());
        node.setText(text);
        return node;
    }

    /** Sends the window event of an AlertDialog whose source holds these children. */
    private void dialog(AccessibilityNodeInfo... children) {
        AccessibilityNodeInfo source = AccessibilityNodeInfo.obtain();
        for (AccessibilityNodeInfo child : children) {
            shadowOf(source).addChild(child);
        }
        // The event is typed as a window state change with the AlertDialog class name, and its
        // source node is set through the shadow.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setClassName(AlertDialog.class.getName());
        shadowOf(event).setSourceNode(source);
        service.onAccessibilityEvent(event);
        // Runs anything the service posted to the main looper, so the assertions see its effects.
        shadowOf(getMainLooper()).idle();
    }

    private void configure(int start, int end, boolean clickSecondButton) {
        // commit writes synchronously, so the service sees the settings on the next event.
        prefs.edit().putBoolean(ActivityTextSelection.SHARED_PREFS_TEXT_SELECTION_CONFIGURED, true)
                .putInt(ActivityTextSelection.SHARED_PREFS_START_TEXT_POS, start)
                .putInt(ActivityTextSelection.SHARED_PREFS_END_TEXT_POS, end)
                .putBoolean(ActivityTextSelection.SHARED_PREFS_CLICK_BTN2, clickSecondButton).commit();
    }

    private String lastHistoryText() {
        // Each log entry carries its text before a "###" separator, and entry 0 is taken as the
        // dialog just sent.
        return CheckBalanceUtils.getUSSDLogCalls(app)[0].split("###")[0];
    }

    @Test
    public void connectSetsTheEnabledFlagAndUnbindClearsIt() {
        assertTrue(prefs.getBoolean("accessibility_service_enabled", false));
        service.onUnbind(new Intent());
        // The default here is true, so the check passes only if false was actually stored.
        assertFalse(prefs.getBoolean("accessibility_service_enabled", true));
    }

    @Test
    public void unconfiguredDialogIsLoggedAndOpensTheTextSelection() {
        dialog(node(TextView.class, "Your balance:"), node(TextView.class, " 5.20 EUR"),
                node(Button.class, "Cancel"), node(Button.class, "OK"));

        // The two text children are joined in order with no separator added: "Your balance:" plus
        // " 5.20 EUR".
        assertEquals("Your balance: 5.20 EUR", lastHistoryText());
        Intent selection = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityTextSelection.class.getName(), selection.getComponent().getClassName());
        assertEquals("Your balance: 5.20 EUR", selection.getStringExtra(ActivityTextSelection.EXTRA_TEXT));
        assertEquals("Cancel", selection.getStringExtra(ActivityTextSelection.EXTRA_BTN1));
        assertEquals("OK", selection.getStringExtra(ActivityTextSelection.EXTRA_BTN2));
        // Only two buttons were sent, so the third button extra stays unset.
        assertNull(selection.getStringExtra(ActivityTextSelection.EXTRA_BTN3));
    }

    @Test
    public void configuredDialogClicksTheChosenButtonAndSavesTheSelectedPart() {
        // "Your balance:" is 13 characters long, so index 13 is the space after the colon and
        // index 18 is the space before EUR. The range therefore holds " 5.20", and the stored
        // value is asserted without the leading space.
        configure(13, 18, true);
        AccessibilityNodeInfo cancel = node(Button.class, "Cancel");
        AccessibilityNodeInfo ok = node(Button.class, "OK");
        dialog(node(TextView.class, "Your balance:"), node(TextView.class, " 5.20 EUR"), cancel, ok);

        assertEquals(Collections.emptyList(), shadowOf(cancel).getPerformedActions());
        assertEquals(Collections.singletonList(AccessibilityNodeInfo.ACTION_CLICK),
                shadowOf(ok).getPerformedActions());
        assertEquals("5.20", CheckBalanceUtils.getBalanceFromFile(app));
        assertEquals("Your balance: 5.20 EUR", lastHistoryText());
        // A configured dialog must not open the selection screen again.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void savedPositionsThatDoNotFitTheTextSaveTheWholeText() {
        // The end position 40 is past the 9-character text, so the whole text is stored.
        configure(5, 40, false);
        dialog(node(TextView.class, "Balance 3"), node(Button.class, "OK"));
        assertEquals("Balance 3", CheckBalanceUtils.getBalanceFromFile(app));

        // Here the start is after the end, which also falls back to the whole text.
        configure(6, 2, false);
        dialog(node(TextView.class, "Balance 4"), node(Button.class, "OK"));
        assertEquals("Balance 4", CheckBalanceUtils.getBalanceFromFile(app));
    }

    @Test
    public void dialogEventWithoutASourceNodeIsSkipped() {
        // No source node is set, so the service has no children to read and must start nothing.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setClassName(AlertDialog.class.getName());
        service.onAccessibilityEvent(event);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void mmiCancelledDialogIsClosedByItsFirstButtonAndSavedNowhere() {
        configure(0, 3, false);
        AccessibilityNodeInfo first = node(Button.class, "OK");
        AccessibilityNodeInfo second = node(Button.class, "Retry");
        dialog(node(TextView.class, "MMI code canceled."), first, second);

        assertEquals(Collections.singletonList(AccessibilityNodeInfo.ACTION_CLICK),
                shadowOf(first).getPerformedActions());
        assertEquals(Collections.emptyList(), shadowOf(second).getPerformedActions());
        // Reading an empty balance store gives an empty string, and no history entry is written.
        assertEquals("", CheckBalanceUtils.getBalanceFromFile(app));
        assertEquals(0, CheckBalanceUtils.getUSSDLogCalls(app).length);
    }
}
