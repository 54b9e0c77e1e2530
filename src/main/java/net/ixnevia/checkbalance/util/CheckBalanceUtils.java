/*
 * Stores widget text and USSD call-history text as one-entry-per-line files in app-private storage
 * and reads them back, schedules a daily alarm just before midnight, dials USSD codes, and loads
 * saved code entries from shared preferences. Writers swap embedded newlines for a separator token
 * so each entry fits on one line, and readers swap it back. After each write, a broadcast tells
 * listeners to reload. The widget file is read only for its last line, while the history file is
 * read in full and returned newest first.
 */
package net.ixnevia.checkbalance.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import net.ixnevia.checkbalance.ApplicationCheckbalance;
import net.ixnevia.checkbalance.pojo.Constants;
import net.ixnevia.checkbalance.pojo.UssdCodeInfo;
import net.ixnevia.checkbalance.receivers.RefreshAtMidNightAlarmReceiver;

public class CheckBalanceUtils {

    public static void saveWidgetTextOnLogFile(Context context, CharSequence widgetData){
        // Newlines become the separator so a multi-line entry stays on one physical line, which
        // getBalanceFromFile relies on when it takes only the last line.
        String formattedWidgetData = widgetData.toString().replaceAll("\\n", Constants.SEPARARTOR_ENTRY_MULTIPLE_LINES);
        formattedWidgetData+= "\n";
        FileOutputStream fos = null;
        try {
            // Append mode means the widget file only grows; nothing here truncates or deletes it.
            fos = context.openFileOutput(Constants.FILENAME_WIDGET, Context.MODE_APPEND);
            fos.write(formattedWidgetData.getBytes());
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The broadcast goes out even when the write failed, so receivers may reload unchanged
        // data.
        Intent widgetUpdateIntent = new Intent();
        widgetUpdateIntent.setAction(Constants.INTENT_ACTION_WIDGET_UPDATE);
        context.sendBroadcast(widgetUpdateIntent);
    }

    public static void saveCallHistoryTextOnLogFile(Context context, CharSequence widgetData){
        String formattedWidgetData = widgetData.toString().replaceAll("\\n", Constants.SEPARARTOR_ENTRY_MULTIPLE_LINES);
        // The epoch-millisecond time is appended after its own separator, so a reader splitting on
        // that separator gets the text and then the time.
        formattedWidgetData+= Constants.SEPARARTOR_LOG_HISTORY_DATE + System.currentTimeMillis();
        formattedWidgetData+= "\n";
        FileOutputStream fos = null;
        try {
            fos = context.openFileOutput(Constants.FILENAME_LOG, Context.MODE_APPEND);
            fos.write(formattedWidgetData.getBytes());
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent widgetUpdateIntent = new Intent();
        widgetUpdateIntent.setAction(Constants.INTENT_ACTION_HISTORY_UPDATE);
        context.sendBroadcast(widgetUpdateIntent);
    }

    public static String[] getUSSDLogCalls(Context context){
        List<String> ussdCallsList = new LinkedList<>();
        FileInputStream fis = null;
        try {
            // A missing file raises an IOException subclass, which is caught, so the method then
            // returns an empty array.
            fis = context.openFileInput(Constants.FILENAME_LOG);
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            String ussdCallLine;
            while ((ussdCallLine = br.readLine()) != null) {
                ussdCallLine = ussdCallLine.replaceAll(Constants.SEPARARTOR_ENTRY_MULTIPLE_LINES,"\n");
                ussdCallsList.add(ussdCallLine);
            }
            br.close();
        } catch(IOException e){
            e.printStackTrace();
        }
        // Newest entries first
        Collections.reverse(ussdCallsList);
        String[] ussdCalls = ussdCallsList.toArray(new String[ussdCallsList.size()]);
        return ussdCalls;
    }

    /**
     * The delete result is ignored, so a missing file is not an error, and later reads of the log
     * return an empty array.
     */
    public static void cleanUSSDLogFile(Context context){
        File dir = context.getFilesDir();
        File file = new File(dir, Constants.FILENAME_LOG);
        file.delete();
    }

    // Returns the last line written to the widget log
    public static String getBalanceFromFile(Context context){
        // Stays empty if the file is missing or has no lines.
        String lastLine = "";
        FileInputStream fis = null;
        try {
            fis = context.openFileInput(Constants.FILENAME_WIDGET);
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            String balanceLine = "";
            // This loop keeps the previous line in lastLine. For lines "A","B": "" gives A, A
            // gives B, B gives null, and the loop exits with lastLine "B".
            do {
                lastLine = balanceLine;
                balanceLine = br.readLine();
            } while (balanceLine != null);
            br.close();
            fis.close();
        } catch(IOException e){
            e.printStackTrace();
        }
        lastLine = lastLine.replaceAll(Constants.SEPARARTOR_ENTRY_MULTIPLE_LINES, "\n");
        return lastLine;
    }

    /**
     * Schedules one alarm for 23:59:00 today, or for tomorrow if that time has passed.
     * Milliseconds are not cleared, so the target keeps the current millisecond.
     */
    public static void setExactAlarmsForFrefreshingAtMidnight(Context context){
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intentRefreshAtMidnight = new Intent(context, RefreshAtMidNightAlarmReceiver.class);
        Calendar now = Calendar.getInstance();
        Calendar target = Calendar.getInstance();
        target.set(Calendar.HOUR_OF_DAY, 23);
        target.set(Calendar.MINUTE, 59);
        target.set(Calendar.SECOND, 0);
        // For example, a call at 23:59:30 finds target already past and moves it to 23:59:00 the
        // next day.
        if(target.before(now))
            target.add(Calendar.DATE, 1);
        // A fixed request code with FLAG_UPDATE_CURRENT yields the same PendingIntent each time,
        // so calling this again replaces the pending alarm instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intentRefreshAtMidnight, PendingIntent.FLAG_UPDATE_CURRENT);
        // From KitKat on, plain set may be deferred, so setExact is used there to fire at the
        // stated time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, target.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, target.getTimeInMillis(), pendingIntent);
        }
    }



    public static class Calls {
        public static void dialUssdCode(Context context, String ussdCode){
            // On Marshmallow and later, if CALL_PHONE is not granted, this opens the app's
            // settings page, shows a toast and returns without dialing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.checkSelfPermission(
                    android.Manifest.permission.CALL_PHONE) !=
                    PackageManager.PERMISSION_GRANTED) {
                context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:net.ixnevia.checkbalance"))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                Toast toast = Toast.makeText(context, "Please give Telephone permission to app", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP, 0, 0);
                toast.show();
                return;
            }
            // A raw '#' would begin a URI fragment and be cut off, so "*100#" becomes
            // "tel:*100%23".
            String ussdCodeFinal = ussdCode.replaceAll("#", "%23");
            Intent phoneCallIntent = new Intent();
            phoneCallIntent.setData(Uri.parse("tel:" + ussdCodeFinal));
            phoneCallIntent.setAction(Intent.ACTION_CALL);
            phoneCallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // This starts the call from the application context rather than the passed one, which
            // is why FLAG_ACTIVITY_NEW_TASK is set.
            ApplicationCheckbalance.getContext().startActivity(phoneCallIntent);
        }
    }

    // Entries are stored under keys "0", "1", ... as "icon % info % code % refreshAtMidnight"
    public static ArrayList<UssdCodeInfo> getUssdCodesSavedInSharedPrefs(Context context){
        ArrayList<UssdCodeInfo> ussdCodesSaved = new ArrayList<>();
        SharedPreferences sharedpreferences = context.getSharedPreferences(Constants.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        int spotInSharedPreferences = 0;
        // Reads consecutive keys from "0" and stops at the first missing key, so entries after a
        // gap are never loaded.
        while(true){
            String ussdCodesFromSharedPrefs = sharedpreferences.getString(String.valueOf(spotInSharedPreferences), Constants.NULLVALUE);
            // Relies on getString returning the default object itself for a missing key. The cap
            // stops at key "20", so at most 20 entries (keys 0 to 19) are returned.
            if(ussdCodesFromSharedPrefs == Constants.NULLVALUE || spotInSharedPreferences>=20)
                break;
            UssdCodeInfo ussdCodeInfo = new UssdCodeInfo();
            // split treats SEPARATOR as a regular expression, and a value with no separator yields
            // a single element.
            String[] ussdSplits = ussdCodesFromSharedPrefs.split(Constants.SEPARATOR);
            try {
                // A non-numeric or empty first field falls back to icon 0.
                ussdCodeInfo.iconNumber = Integer.valueOf(ussdSplits[0]);
            }catch(NumberFormatException e){
                ussdCodeInfo.iconNumber = 0;
            }
            if(ussdSplits.length>1)
                ussdCodeInfo.info = ussdSplits[1];
            else
                ussdCodeInfo.info = "Balance";
            if(ussdSplits.length>2)
                ussdCodeInfo.ussdCode = ussdSplits[2];
            else
                ussdCodeInfo.ussdCode = "";
            // Boolean.valueOf is true only for "true" in any letter case, and any other text gives
            // false.
            if(ussdSplits.length>3)
                ussdCodeInfo.refreshAtMidnight = Boolean.valueOf(ussdSplits[3]);
            else
                ussdCodeInfo.refreshAtMidnight = false;
            ussdCodesSaved.add(ussdCodeInfo);
            spotInSharedPreferences++;
        }
        return ussdCodesSaved;
    }

}
