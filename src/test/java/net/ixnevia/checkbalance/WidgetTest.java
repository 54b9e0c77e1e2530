/*
 * Checks the text-selection screen, the home-screen widget and its setup activity under
 * Robolectric, with ShadowAppWidgetManagerByProvider installed so that provider-wide widget
 * updates reach each created instance. Widgets are created through the widget-manager shadow with
 * the real provider and layout, and their text is read back from the rendered views.
 * ActivityTextSelection gets a reply text and up to two button labels as extras; saving stores the
 * selection range and the chosen button in preferences and refreshes the widget. The setup tests
 * start ActivityDialogCheckAccessibility with ACTION_APPWIDGET_CONFIGURE and check the result it
 * returns, which depends on the stored accessibility flag.
 */
package net.ixnevia.checkbalance;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import net.ixnevia.checkbalance.receivers.AppWidgetProviderCheckBalance;
import net.ixnevia.checkbalance.util.CheckBalanceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.FileOutputStream;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8 to 10: text selection, the widget and its setup. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAppWidgetManagerByProvider.class)
public class WidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs =
            app.getSharedPreferences("net.ixnevia.checkbalanceprefs", Context.MODE_PRIVATE);
    /**
     * Shadow over the app's real AppWidgetManager, so widgets created through it are the ones the
     * provider code updates.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    private int addWidget() {
        // Creates an instance bound to AppWidgetProviderCheckBalance with R.layout.widget and
        // returns its id; the provider's update runs at creation, which is why default text shows
        // at once.
        return widgets.createWidget(AppWidgetProviderCheckBalance.class, R.layout.widget);
    }

    private String widgetText(int widgetId) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(R.id.widget_first_line)).getText().toString();
    }

    /**
     * Takes at most two labels, filed under EXTRA_BTN1 then EXTRA_BTN2, since only those two extra
     * keys are used.
     */
    private ActivityTextSelection selection(String text, String... buttons) {
        Intent intent = new Intent(app, ActivityTextSelection.class)
                .putExtra(ActivityTextSelection.EXTRA_TEXT, text);
        String[] extras = {ActivityTextSelection.EXTRA_BTN1, ActivityTextSelection.EXTRA_BTN2};
        for (int i = 0; i < buttons.length; i++) {
            intent.putExtra(extras[i], buttons[i]);
        }
        ActivityTextSelection activity = Robolectric.buildActivity(ActivityTextSelection.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    @Test
    public void textSelectionSaveStoresTheChoiceAndRefreshesTheWidget() {
        int widgetId = addWidget();
        ActivityTextSelection activity = selection("Your balance: 5.20 EUR", "Cancel", "OK");
        // Two labels make the radio group visible, with radio2 carrying the second label and
        // radio3 hidden for want of a third.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.radio_group).getVisibility());
        RadioButton second = activity.findViewById(R.id.radio2);
        assertEquals("OK", second.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.radio3).getVisibility());
        EditText text = activity.findViewById(R.id.text_for_selection);
        assertEquals("Your balance: 5.20 EUR", text.getText().toString());

        // In "Your balance: 5.20 EUR", index 14 is '5' and the end index 18 is exclusive, so the
        // selection is "5.20".
        text.setSelection(14, 18);
        second.setChecked(true);
        activity.findViewById(R.id.button_save).performClick();
        shadowOf(getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(14, prefs.getInt(ActivityTextSelection.SHARED_PREFS_START_TEXT_POS, -1));
        assertEquals(18, prefs.getInt(ActivityTextSelection.SHARED_PREFS_END_TEXT_POS, -1));
        // Only the checked button's flag is stored true, the others false, and the configured flag
        // is set as well.
        assertFalse(prefs.getBoolean(ActivityTextSelection.SHARED_PREFS_CLICK_BTN1, true));
        assertTrue(prefs.getBoolean(ActivityTextSelection.SHARED_PREFS_CLICK_BTN2, false));
        assertFalse(prefs.getBoolean(ActivityTextSelection.SHARED_PREFS_CLICK_BTN3, true));
        assertTrue(prefs.getBoolean(ActivityTextSelection.SHARED_PREFS_TEXT_SELECTION_CONFIGURED, false));
        // The save refreshes the widget at once, and it shows the selected characters.
        assertEquals("5.20", widgetText(widgetId));

        activity = selection("Your balance: 5.20 EUR", "Cancel", "OK");
        text = activity.findViewById(R.id.text_for_selection);
        // A backwards selection is saved with start and end in order, giving 14 and 18 again.
        text.setSelection(18, 14); // dragged backwards
        activity.findViewById(R.id.button_save).performClick();
        assertEquals(14, prefs.getInt(ActivityTextSelection.SHARED_PREFS_START_TEXT_POS, -1));
        assertEquals(18, prefs.getInt(ActivityTextSelection.SHARED_PREFS_END_TEXT_POS, -1));
    }

    @Test
    public void textSelectionWithOneLabelHidesTheRadiosAndCancelStoresNothing() {
        ActivityTextSelection activity = selection("Balance 5", "OK");
        // A single label hides the radio group entirely.
        assertEquals(View.GONE, activity.findViewById(R.id.radio_group).getVisibility());
        activity.findViewById(R.id.button_cancel).performClick();
        assertTrue(activity.isFinishing());
        // Cancel stores no configured flag, and getBalanceFromFile returns an empty string because
        // nothing was written.
        assertFalse(prefs.contains(ActivityTextSelection.SHARED_PREFS_TEXT_SELECTION_CONFIGURED));
        assertEquals("", CheckBalanceUtils.getBalanceFromFile(app));
    }

    @Test
    public void widgetShowsTheLastLineOfTheLogAndEveryInstanceRefreshes() {
        int first = addWidget();
        // Two instances show that one update reaches both, which depends on the provider-wide
        // shadow method.
        int second = addWidget();
        assertEquals(app.getString(R.string.widget_default), widgetText(first));

        CheckBalanceUtils.saveWidgetTextOnLogFile(app, "Balance 3");
        CheckBalanceUtils.saveWidgetTextOnLogFile(app, "Balance 5\nValid to May");
        shadowOf(getMainLooper()).idle();
        // The latest save replaces the earlier text on both widgets, with its line break kept.
        assertEquals("Balance 5\nValid to May", widgetText(first));
        assertEquals("Balance 5\nValid to May", widgetText(second));
    }

    @Test
    public void widgetTouchOpensTheQuickDialAndDeletingClearsTheConfiguredFlag() {
        int widgetId = addWidget();
        // A tap on the widget's container starts ActivityDialogListCodes, the quick-dial screen.
        widgets.getViewFor(widgetId).findViewById(R.id.container).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(ActivityDialogListCodes.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        prefs.edit().putBoolean(ActivityTextSelection.SHARED_PREFS_TEXT_SELECTION_CONFIGURED, true).commit();
        // The deletion broadcast goes straight to the provider's onReceive, which clears the
        // configured flag.
        widgets.getAppWidgetProviderFor(widgetId).onReceive(app,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        assertFalse(prefs.getBoolean(ActivityTextSelection.SHARED_PREFS_TEXT_SELECTION_CONFIGURED, true));
    }

    private ActivityController<ActivityDialogCheckAccessibility> setup(int widgetId) {
        // The intent the system sends when a widget is placed: ACTION_APPWIDGET_CONFIGURE carrying
        // the widget id.
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(app, ActivityDialogCheckAccessibility.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        return Robolectric.buildActivity(ActivityDialogCheckAccessibility.class, configure).setup();
    }

    @Test
    public void setupWithTheServiceOffAsksForItAndStaysCanceled() {
        ActivityDialogCheckAccessibility activity = setup(addWidget()).get();
        // With the accessibility flag unset the activity stays open as a prompt and its result
        // stays canceled, which on Android means the host drops the new widget if the user leaves.
        assertFalse(activity.isFinishing());
        assertEquals(RESULT_CANCELED, shadowOf(activity).getResultCode());

        // Yes opens the accessibility settings without finishing; No then finishes, still
        // canceled.
        activity.findViewById(R.id.button_yes).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        activity.findViewById(R.id.button_no).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void setupWithTheServiceOnFillsTheWidgetAndDialsTheFirstCode() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        int widgetId = addWidget();
        // Seeds widgetlog.txt, from which the widget takes its text during setup.
        try (FileOutputStream out = app.openFileOutput("widgetlog.txt", Context.MODE_PRIVATE)) {
            out.write("5.20\n".getBytes());
        }
        // The accessibility flag makes setup complete at once, and one stored code gives it
        // something to dial.
        prefs.edit().putBoolean("accessibility_service_enabled", true)
                .putString("0", "0 % Balance % *100# % false").commit();
        ActivityDialogCheckAccessibility activity = setup(widgetId).get();

        assertTrue(activity.isFinishing());
        assertEquals(RESULT_OK, shadowOf(activity).getResultCode());
        // A configure activity must return the widget id with RESULT_OK for the widget to be kept.
        assertEquals(widgetId, shadowOf(activity).getResultIntent()
                .getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertEquals("5.20", widgetText(widgetId));
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:*100%23", call.getDataString());

        // With no code stored, setup still returns OK but starts no call.
        prefs.edit().remove("0").commit();
        assertEquals(RESULT_OK, shadowOf(setup(widgetId).get()).getResultCode());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
