/*
 * Checks the quick-dial dialog and the daily alarm under Robolectric, with CALL_PHONE granted
 * before each test so that dialing starts ACTION_CALL intents. Codes are written straight into the
 * app's preferences under keys "0", "1", … in the " % "-joined format. ActivityDialogListCodes is
 * expected to dial at once when one code is stored, to list the codes when there are several, and
 * to open the main screen when there is none. The alarm tests take the alarm already scheduled
 * when the app started from the AlarmManager shadow, fire its PendingIntent, and check the calls
 * made and the alarm set after them.
 */
package net.ixnevia.checkbalance;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import net.ixnevia.checkbalance.receivers.RefreshAtMidNightAlarmReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 11 and 12: quick dial from the widget or shortcut, and the midnight refresh. */
@RunWith(RobolectricTestRunner.class)
public class QuickDialAndMidnightTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs =
            app.getSharedPreferences("net.ixnevia.checkbalanceprefs", Context.MODE_PRIVATE);

    @Before
    public void allowCalls() {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
    }

    /**
     * Unlike the main-screen helper, this one writes no first-run flags, since these tests never
     * launch the main screen.
     */
    private void store(String... entries) {
        SharedPreferences.Editor editor = prefs.edit();
        for (int i = 0; i < entries.length; i++) {
            editor.putString(String.valueOf(i), entries[i]);
        }
        editor.commit();
    }

    /**
     * Builds the activity from an explicit ACTION_VIEW intent; idling lets any dial or finish that
     * it posts happen before the checks.
     */
    private ActivityDialogListCodes quickDial() {
        ActivityDialogListCodes activity = Robolectric.buildActivity(ActivityDialogListCodes.class,
                new Intent(Intent.ACTION_VIEW).setClass(app, ActivityDialogListCodes.class)).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /**
     * Takes the newest started intent, checks that it is a call and returns its tel: URI.
     */
    private String nextCall() {
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        return call.getDataString();
    }

    @Test
    public void quickDialWithNoCodeOpensTheMainScreen() {
        // With no stored code the activity finishes and starts ActivityCheckBalance instead of
        // dialing.
        assertTrue(quickDial().isFinishing());
        assertEquals(ActivityCheckBalance.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void quickDialWithOneCodeDialsIt() {
        store("0 % Balance % *100# % false");
        assertTrue(quickDial().isFinishing());
        // The trailing '#' is carried as %23 in the URI.
        assertEquals("tel:*100%23", nextCall());
    }

    @Test
    public void quickDialWithSeveralCodesListsThemAndDialsTheTappedOne() {
        store("0 % Balance % *100# % false", "1 % Data % *#222# % true");
        ActivityDialogListCodes activity = quickDial();
        // With two codes nothing is started until a row is tapped.
        assertNull(shadowOf(app).getNextStartedActivity());
        ListView list = activity.findViewById(R.id.list_dialog);
        assertEquals("Data", ((TextView) list.getChildAt(1).findViewById(R.id.textview_number_label)).getText());
        assertEquals("*#222#", ((TextView) list.getChildAt(1).findViewById(R.id.ussd_code)).getText());
        // Stored icon index 1 shows as R.drawable.internet.
        assertEquals(R.drawable.internet, shadowOf(((ImageView) list.getChildAt(1).findViewById(R.id.icon_number))
                .getDrawable()).getCreatedFromResId());

        // Tapping row 1 dials that row's code and closes the dialog.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("tel:*%23222%23", nextCall());
        assertTrue(activity.isFinishing());
    }

    private ShadowAlarmManager alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    @Test
    public void appStartSetsAnExactAlarmForTheNext2359() {
        // No test code sets this alarm; it comes from application start, before any activity runs.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(23, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(59, at.get(Calendar.MINUTE));
        assertEquals(0, at.get(Calendar.SECOND));
        // The trigger lies within the next 24 hours, so it is the upcoming 23:59:00.
        long untilAlarm = alarm.triggerAtTime - System.currentTimeMillis();
        assertTrue(untilAlarm > 0 && untilAlarm <= 24 * 60 * 60 * 1000L);
        assertEquals(RefreshAtMidNightAlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // getNextScheduledAlarm removes the alarm it returns, so this null shows that only one
        // alarm was set.
        assertNull(alarms().getNextScheduledAlarm());
    }

    @Test
    public void midnightAlarmDialsEachDailyCodeAndSetsTheNextAlarm() throws Exception {
        // Codes 0 and 2 have refresh true; code 1 is false and must not be dialed.
        store("0 % Balance % *100# % true", "1 % Data % *200# % false", "2 % Calls % *300# % true");
        // Sending the PendingIntent delivers the broadcast to RefreshAtMidNightAlarmReceiver just
        // as the alarm firing would.
        alarms().getNextScheduledAlarm().operation.send();
        shadowOf(getMainLooper()).idle();

        // the started activities come back newest first
        assertEquals("tel:*300%23", nextCall());
        assertEquals("tel:*100%23", nextCall());
        // Exactly two calls were started and none was for "*200#".
        assertNull(shadowOf(app).getNextStartedActivity());
        // Handling the alarm schedules the next one, again aimed at the same receiver.
        assertEquals(RefreshAtMidNightAlarmReceiver.class.getName(), shadowOf(
                alarms().getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
    }
}
