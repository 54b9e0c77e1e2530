/*
 * Drives the main screen under Robolectric, launching ActivityCheckBalance through the package's
 * launcher intent after seeding its shared preferences. Each code entry is stored under a numeric
 * key "0", "1", … as four fields joined by " % ": icon index, label, USSD code and the
 * daily-refresh flag. The tests read those keys back to check what adding, editing and deleting
 * did. Helpers find each tab's page by the ViewPager switcher tag, drive long-press dialogs and
 * the toolbar menu, and pass a child activity's result back to the main screen. The main looper is
 * idled after each action so posted UI work has run before the assertions.
 */
package net.ixnevia.checkbalance;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import net.ixnevia.checkbalance.pojo.HashTableUssdCodes;
import net.ixnevia.checkbalance.util.CheckBalanceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 to 6: the main screen, as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file the app reads its codes and flags from; tests write it before
     * launching and check it afterwards.
     */
    private final SharedPreferences prefs =
            app.getSharedPreferences("net.ixnevia.checkbalanceprefs", Context.MODE_PRIVATE);

    /**
     * Controller of the latest launch, kept so returnResult can move the main activity through its
     * lifecycle around a child's result.
     */
    private ActivityController<ActivityCheckBalance> main;

    /**
     * Resolves the intent the launcher would use and checks that it targets ActivityCheckBalance,
     * so the manifest's launcher filter is covered too; setup runs create, start and resume, and
     * the idle lets posted work finish.
     */
    private ActivityCheckBalance launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(ActivityCheckBalance.class.getName(), launch.getComponent().getClassName());
        main = Robolectric.buildActivity(ActivityCheckBalance.class, launch).setup();
        shadowOf(getMainLooper()).idle();
        return main.get();
    }

    /** Stored codes, past the first run. */
    private void store(String... entries) {
        // Both first-run flags are set false so the launch treats the app as already run and shows
        // only the given entries.
        SharedPreferences.Editor editor = prefs.edit()
                .putBoolean("first_time", false).putBoolean("first_time_version31", false);
        // Entry i goes under key String.valueOf(i), so three entries fill "0", "1" and "2" in list
        // order.
        for (int i = 0; i < entries.length; i++) {
            editor.putString(String.valueOf(i), entries[i]);
        }
        editor.commit();
    }

    /**
     * FragmentPagerAdapter tags each page fragment "android:switcher:<pager id>:<position>"; page
     * 0 holds the codes list and page 1 the history.
     */
    private static View page(ActivityCheckBalance activity, int position) {
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
    }

    private static ListView codes(ActivityCheckBalance activity) {
        return page(activity, 0).findViewById(R.id.list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The appcompat action bar, whose menu holds the Add and Clear log items that the tests toggle
     * and invoke.
     */
    private static Toolbar actionBar(ActivityCheckBalance activity) {
        return activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
    }

    /** Long-presses a row of the codes list and picks an option: 0 Call, 1 Edit, 2 Delete. */
    private static void longPress(ActivityCheckBalance activity, int position, int option) {
        // The long press opens an item dialog; clickOnItem picks an option by index, and idling
        // lets the chosen action, such as rewriting preferences, finish before the caller asserts.
        codes(activity).getChildAt(position).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Removes and returns the most recently started activity intent, or null when none is left.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void firstRunStoresTheSimCarrierCodeAndShowsTheDialogOnce() {
        // The first run looks up this SIM operator to pick a code, and the entry checked below is
        // the one expected for it.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator("26806");
        ActivityCheckBalance activity = launch();

        TabLayout tabs = activity.findViewById(R.id.tablayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Codes", tabs.getTabAt(0).getText());
        assertEquals("History", tabs.getTabAt(1).getText());
        // Icon index 0, label "Balance", the carrier's code and refresh off, joined by " % ".
        assertEquals("0 % Balance % *#123# % false", prefs.getString("0", null));
        View row = codes(activity).getChildAt(0);
        assertEquals("Balance", text(row, R.id.textview_number_label));
        assertEquals("*#123#", text(row, R.id.ussd_code));
        assertEquals(app.getString(R.string.title_dialog_first_time),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // Clears the recorded dialogs so the null check sees only dialogs from the second launch;
        // that launch must neither show the dialog nor add the carrier code again, so one row
        // remains.
        ShadowDialog.reset();
        activity = launch();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, codes(activity).getAdapter().getCount());
    }

    /** Opens ActivityAddNumber as menu Add does. */
    private ActivityAddNumber openAdd(ActivityCheckBalance activity) {
        Toolbar toolbar = actionBar(activity);
        // On the Codes tab only Add is visible; Clear log belongs to the History tab.
        assertTrue(toolbar.getMenu().findItem(R.id.menu_add).isVisible());
        assertFalse(toolbar.getMenu().findItem(R.id.menu_clear_log).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.menu_add, 0);
        // The main screen starts ActivityAddNumber for a result. Robolectric only records that
        // intent, so it is built into a real activity here.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ActivityAddNumber.class.getName(), intent.getComponent().getClassName());
        ActivityAddNumber add = Robolectric.buildActivity(ActivityAddNumber.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return add;
    }

    /** Picks the spinner's last entry and types a custom label into its dialog. */
    private static void customLabel(ActivityAddNumber add, String label) {
        Spinner spinner = add.findViewById(R.id.number_label);
        // The last spinner entry opens the custom-label dialog; idling lets the selection callback
        // show it before it is fetched.
        spinner.setSelection(spinner.getCount() - 1);
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(label);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Comes back to the main screen from the child that it started for a result. */
    private void returnResult(ActivityCheckBalance activity, android.app.Activity child) {
        // The main activity is paused and stopped while the child runs, then restarted, given the
        // child's result code and data, and resumed; onActivityResult therefore arrives before
        // onResume, as on a device.
        main.pause().stop().restart();
        shadowOf(activity).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        main.resume();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void addStoresTheCodeUnderTheNextKeyAndListsIt() {
        // One entry at key "0", so the new code must land at key "1".
        store("0 % Balance % *100# % false");
        ActivityCheckBalance activity = launch();
        ActivityAddNumber add = openAdd(activity);

        customLabel(add, "Data left");
        ((EditText) add.findViewById(R.id.number)).setText("*123#");
        add.findViewById(R.id.number_image).performClick();
        GridView icons = (GridView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // Picks grid position 2; that icon index is stored and shows as R.drawable.call in the row
        // below.
        icons.performItemClick(null, 2, 2);
        ((CheckBox) add.findViewById(R.id.checkbox_refresh_daily)).setChecked(true);
        add.findViewById(R.id.button_save).performClick();
        assertTrue(add.isFinishing());
        returnResult(activity, add);

        // Fields: icon 2 from the grid, the custom label, the typed code, and true from the
        // daily-refresh box.
        assertEquals("2 % Data left % *123# % true", prefs.getString("1", null));
        View row = codes(activity).getChildAt(1);
        assertEquals("Data left", text(row, R.id.textview_number_label));
        assertEquals("*123#", text(row, R.id.ussd_code));
        assertEquals(R.drawable.call, shadowOf(((ImageView) row.findViewById(R.id.icon_number))
                .getDrawable()).getCreatedFromResId());
        // The alarm mark shows because the refresh flag is true; the bad-fields test below has it
        // hidden for a non-true flag.
        assertEquals(View.VISIBLE, row.findViewById(R.id.alarm_number).getVisibility());
    }

    @Test
    public void cancelAddsNothingAndAnEmptyCustomLabelKeepsTheShownOne() {
        store("0 % Balance % *100# % false");
        ActivityCheckBalance activity = launch();
        ActivityAddNumber add = openAdd(activity);
        customLabel(add, "");
        Spinner spinner = add.findViewById(R.id.number_label);
        // An empty custom label leaves the spinner showing "Other…", the custom-entry item, rather
        // than an empty label.
        assertEquals("Other…", ((TextView) spinner.getChildAt(0)).getText().toString());

        add.findViewById(R.id.button_cancel).performClick();
        assertTrue(add.isFinishing());
        returnResult(activity, add);
        // Cancel writes no key "1" and the list keeps its single row.
        assertNull(prefs.getString("1", null));
        assertEquals(1, codes(activity).getAdapter().getCount());
    }

    @Test
    public void editOpensTheEntryFilledInAndSaveReplacesOnlyIt() {
        // Row 1 is "Minutes" with icon 3 and refresh on; rows 0 and 2 must come through the save
        // unchanged.
        store("0 % Balance % *100# % false", "3 % Minutes % *111# % true", "1 % Data % *222# % false");
        ActivityCheckBalance activity = launch();
        // Option 1 is Edit; the main screen then starts ActivityAddNumber with ACTION_EDIT.
        longPress(activity, 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_EDIT, intent.getAction());
        ActivityController<ActivityAddNumber> editing = Robolectric.buildActivity(ActivityAddNumber.class, intent).setup();
        ActivityAddNumber edit = editing.get();
        // Runs tasks posted with delays of up to 200 ms as well as the pending ones, so any
        // delayed filling of the form has happened before the checks.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));

        Spinner spinner = edit.findViewById(R.id.number_label);
        assertEquals("Minutes", ((TextView) spinner.getChildAt(0)).getText().toString());
        EditText number = edit.findViewById(R.id.number);
        assertEquals("*111#", number.getText().toString());
        assertTrue(((CheckBox) edit.findViewById(R.id.checkbox_refresh_daily)).isChecked());
        // Stored icon index 3 maps to R.drawable.time.
        assertEquals(R.drawable.time, shadowOf(((ImageView) edit.findViewById(R.id.number_image))
                .getDrawable()).getCreatedFromResId());

        number.setText("*112#");
        // Leaving the screen briefly keeps the unsaved change.
        editing.pause().stop().restart().resume();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        edit.findViewById(R.id.button_save).performClick();
        returnResult(activity, edit);

        // Only key "1" changes, to the new code; its neighbours keep their strings, so the save
        // rewrites the entry in place rather than appending one.
        assertEquals("0 % Balance % *100# % false", prefs.getString("0", null));
        assertEquals("3 % Minutes % *112# % true", prefs.getString("1", null));
        assertEquals("1 % Data % *222# % false", prefs.getString("2", null));
        assertEquals("*112#", text(codes(activity).getChildAt(1), R.id.ussd_code));
        assertEquals(3, codes(activity).getAdapter().getCount());
    }

    @Test
    public void deleteShiftsTheLaterKeysDownAndShowsTheEmptyNoteWhenNoneIsLeft() {
        // Three entries A, B and C at keys 0 to 2.
        store("0 % A % *1# % false", "0 % B % *2# % false", "0 % C % *3# % false");
        ActivityCheckBalance activity = launch();
        View empty = page(activity, 0).findViewById(R.id.empty_info);
        assertEquals(View.GONE, empty.getVisibility());

        // Option 2 is Delete; removing row 0 moves B to "0" and C to "1" and drops "2", keeping
        // the keys contiguous from 0.
        longPress(activity, 0, 2);
        assertEquals("0 % B % *2# % false", prefs.getString("0", null));
        assertEquals("0 % C % *3# % false", prefs.getString("1", null));
        assertNull(prefs.getString("2", null));
        assertEquals("B", text(codes(activity).getChildAt(0), R.id.textview_number_label));
        // getUssdCodesSavedInSharedPrefs reads the same numeric keys and finds two entries.
        assertEquals(2, CheckBalanceUtils.getUssdCodesSavedInSharedPrefs(app).size());

        // Deleting the last row removes only its key and leaves B at "0".
        longPress(activity, 1, 2);
        assertNull(prefs.getString("1", null));
        assertEquals("0 % B % *2# % false", prefs.getString("0", null));
        longPress(activity, 0, 2);
        // After the last delete no purely numeric key remains, while non-numeric keys such as the
        // first-run flags may stay; the empty note then shows.
        assertTrue(prefs.getAll().keySet().stream().noneMatch(k -> k.matches("\\d+")));
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void callButtonAndLongPressCallDialTheCodeWithEncodedHashes() {
        // The code contains '#', which the tel: URI carries as %23 while '*' stays as is.
        store("0 % Balance % *#100# % false");
        // With CALL_PHONE granted the button starts ACTION_CALL instead of opening the settings
        // page.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        ActivityCheckBalance activity = launch();

        codes(activity).getChildAt(0).findViewById(R.id.call_code_button).performClick();
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:*%23100%23", call.getDataString());

        // Option 0 is Call and yields the same URI as the row's button.
        longPress(activity, 0, 0);
        assertEquals("tel:*%23100%23", nextStarted().getDataString());
    }

    @Test
    public void withoutCallPermissionTheAppSettingsOpenWithAToastAndNoCall() {
        store("0 % Balance % *100# % false");
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        ActivityCheckBalance activity = launch();
        codes(activity).getChildAt(0).findViewById(R.id.call_code_button).performClick();

        // Without CALL_PHONE the button opens this app's details page in system settings, and the
        // following null shows that no call intent was started.
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:net.ixnevia.checkbalance", settings.getDataString());
        assertNull(nextStarted());
        assertEquals("Please give Telephone permission to app", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Writes raw lines to the app's private log.txt, which the History tab reads; each line is
     * reply text, "###", then epoch milliseconds.
     */
    private void writeLog(String lines) throws Exception {
        try (FileOutputStream out = app.openFileOutput("log.txt", Context.MODE_PRIVATE)) {
            out.write(lines.getBytes());
        }
    }

    @Test
    public void historyShowsRepliesNewestFirstAndClearLogEmptiesIt() throws Exception {
        store("0 % Balance % *100# % false");
        // With the accessibility flag true the History tab shows the list rather than the prompt
        // tested next.
        prefs.edit().putBoolean("accessibility_service_enabled", true).commit();
        // The "%%%" in the second line is shown as a line break, and its later timestamp puts it
        // first.
        writeLog("Old reply###1500000000000\nBalance 5%%%Valid to May###1600000000000\n");
        ActivityCheckBalance activity = launch();
        ((TabLayout) activity.findViewById(R.id.tablayout)).getTabAt(1).select();
        shadowOf(getMainLooper()).idle();

        View history = page(activity, 1);
        ListView list = history.findViewById(R.id.list);
        assertEquals(2, list.getChildCount());
        assertEquals("Balance 5\nValid to May", text(list.getChildAt(0), R.id.text_log));
        assertEquals(DateUtils.formatDateTime(app, 1600000000000L,
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE), text(list.getChildAt(0), R.id.date_log));
        assertEquals("Old reply", text(list.getChildAt(1), R.id.text_log));
        // While there are entries, both the empty-history container and the accessibility prompt
        // stay hidden.
        assertEquals(View.GONE, history.findViewById(R.id.container_history_clean).getVisibility());
        assertEquals(View.GONE, history.findViewById(R.id.container_alert_accessibility_off).getVisibility());

        Toolbar toolbar = actionBar(activity);
        assertFalse(toolbar.getMenu().findItem(R.id.menu_add).isVisible());
        assertTrue(toolbar.getMenu().findItem(R.id.menu_clear_log).isVisible());
        // Clear log empties the adapter and shows the empty-history container.
        toolbar.getMenu().performIdentifierAction(R.id.menu_clear_log, 0);
        shadowOf(getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, history.findViewById(R.id.container_history_clean).getVisibility());

        // A reply saved after clearing reaches the open list once the looper runs, without a
        // relaunch.
        CheckBalanceUtils.saveCallHistoryTextOnLogFile(app, "New reply");
        shadowOf(getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        // getItem returns the reply text alone, without the "###" timestamp part.
        assertEquals("New reply", list.getAdapter().getItem(0));
    }

    @Test
    public void historyWithTheAccessibilityFlagOffShowsThePromptThatOpensSettings() throws Exception {
        store("0 % Balance % *100# % false");
        // The accessibility flag is not set, so the prompt shows and the list stays empty although
        // the log has a line.
        writeLog("Reply###1500000000000\n");
        ActivityCheckBalance activity = launch();
        View history = page(activity, 1);
        assertEquals(View.VISIBLE, history.findViewById(R.id.container_alert_accessibility_off).getVisibility());
        assertEquals(0, ((ListView) history.findViewById(R.id.list)).getAdapter().getCount());

        // The prompt's button opens the system accessibility settings.
        history.findViewById(R.id.button_enable_accessibility).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextStarted().getAction());
    }

    @Test
    public void storedEntriesWithMissingOrBadFieldsReadBackWithDefaults() {
        // "x" has one field, "4 % Calls" lacks the code and flag, and "yes" is not a boolean; all
        // three still load as rows.
        store("x", "4 % Calls", "5 % Time % *5# % yes");
        ActivityCheckBalance activity = launch();
        ListView list = codes(activity);
        assertEquals(3, list.getAdapter().getCount());
        View first = list.getChildAt(0);
        // An entry with missing fields reads back with label "Balance", an empty code and the
        // dollar icon.
        assertEquals("Balance", text(first, R.id.textview_number_label));
        assertEquals("", text(first, R.id.ussd_code));
        assertEquals(R.drawable.dollar, shadowOf(((ImageView) first.findViewById(R.id.icon_number))
                .getDrawable()).getCreatedFromResId());
        assertEquals("", text(list.getChildAt(1), R.id.ussd_code));
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.alarm_number).getVisibility());

        assertEquals("Balance", CheckBalanceUtils.getUssdCodesSavedInSharedPrefs(app).get(0).info);
        // The non-boolean flag reads back as false, which is also why the third row's alarm mark
        // was hidden.
        assertFalse(CheckBalanceUtils.getUssdCodesSavedInSharedPrefs(app).get(2).refreshAtMidnight);
    }

    @Test
    public void carrierTableKeepsTheAtAndTCodeForTheSharedKey() {
        HashTableUssdCodes table = new HashTableUssdCodes();
        table.insertCodes();
        // Lookups are by operator string, and an operator with no entry returns null.
        assertEquals("*646#", table.getUssdCodeForCarrier("310490"));
        assertEquals("*225#", table.getUssdCodeForCarrier("310410"));
        assertEquals("#225#", table.getUssdCodeForCarrier("310260"));
        assertNull(table.getUssdCodeForCarrier("99999"));
    }
}
