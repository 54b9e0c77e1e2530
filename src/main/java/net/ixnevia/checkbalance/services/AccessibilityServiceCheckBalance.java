package net.ixnevia.checkbalance.services;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.TextView;

import net.ixnevia.checkbalance.ActivityTextSelection;
import net.ixnevia.checkbalance.R;
import net.ixnevia.checkbalance.pojo.Constants;
import net.ixnevia.checkbalance.util.CheckBalanceUtils;

/**
 * This service is started by the system if the users enables this accessibility service<br><br>
 * 
 * It is monitoring the android dialogs so it select the balance text and cancel/ok the dialogs so the user will not notice any dialog than he asks
 */
public class AccessibilityServiceCheckBalance extends AccessibilityService {

    private static final String TAG = AccessibilityServiceCheckBalance.class.getName();

    private final String HTC_ALERT_DIALOG = "com.htc.widget.HtcAlertDialog";

    private SharedPreferences sharedPrefs;

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        Log.d(TAG, "onServiceConnected");
        setServiceInfo();

        sharedPrefs = getSharedPreferences(Constants.SHARED_PREFS_NAME, Context.MODE_PRIVATE);

        // onUnbind writes false, so "accessibility_service_enabled" follows whether the service is
        // bound.
        saveSharedPrefsServiceState(true);
    }

    private void saveSharedPrefsServiceState(boolean enabled) {
        SharedPreferences sharedPrefs = getSharedPreferences(Constants.SHARED_PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(Constants.SP_KEY_SERVICE_ENABLED, enabled);
        editor.commit();
    }

    @SuppressLint("NewApi")
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        Log.d(TAG, "classname: " + event.getClassName());

        /***
         * On HTC phones, the dialog class is com.htc.widget.HtcAlertDialog
         * 
         * so it is added
         */
        if (event.getClassName().toString().equals(AlertDialog.class.getName()) || event.getClassName().toString().equals(HTC_ALERT_DIALOG)) {
            // From API 14 the node tree can be read through getSource and getChild. Older versions
            // expose only the event's text list.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                dealWithAccessEventForAfterICSVersions(event);
            } else {
                dealWithAccessEventForPriorICSVersions(event);
            }
        }

    }

    /**
     * On event for android versions lower than ICS<br><br>
     * 
     * Only the event text is available, so the first entry of it is used
     * 
     * @param event
     */
    private void dealWithAccessEventForPriorICSVersions(AccessibilityEvent event) {
        Log.d(TAG, "text" + event.getText() + event.getClassName());

        String text = event.getText().toString();

        // Strip the surrounding brackets of the list's string form
        text = text.substring(1, text.length() - 1);

        String[] split = text.split(",");

        // Only the first comma-separated entry is kept. "[Balance 5, OK]" becomes "Balance 5, OK"
        // after stripping, then "Balance 5"; a balance containing a comma is cut at it.
        text = split[0];

        // This is written before the configuration check, so the widget shows the first entry even
        // while selection is unconfigured.
        CheckBalanceUtils.saveWidgetTextOnLogFile(getApplicationContext(), text);

        CheckBalanceUtils.saveCallHistoryTextOnLogFile(getApplicationContext(), text);

        // Until the selection is configured, every dialog opens the selection screen. No buttons
        // are passed because this path cannot see them.
        if (!sharedPrefs.getBoolean(ActivityTextSelection.SHARED_PREFS_TEXT_SELECTION_CONFIGURED, false)) {
            callSelectTextActivity(text, null, null, null);
        } else {
            if (!isMMICancelledMessage(text)) { // ignore the mmi cancelled message
                selectTextAndSaveIt(text);
            }
        }
    }

    /**
     * Will be called for android versions from ICS<br><br>
     * 
     * While the text selection is not configured, the dialog text is handed to
     * {@link ActivityTextSelection}; afterwards
     * {@link AccessibilityServiceCheckBalance#processEventWhenAlreadyConfigured(AccessibilityNodeInfo)} is called
     * 
     * @param event
     */
    @SuppressLint("NewApi")
    private void dealWithAccessEventForAfterICSVersions(AccessibilityEvent event) {

        AccessibilityNodeInfo source = event.getSource();
        // The source can be unavailable, and then there is nothing to read.
        if (source == null) {
            return;
        }

        Log.d(TAG, "value: " + !sharedPrefs.getBoolean(ActivityTextSelection.SHARED_PREFS_TEXT_SELECTION_CONFIGURED, false));

        if (!sharedPrefs.getBoolean(ActivityTextSelection.SHARED_PREFS_TEXT_SELECTION_CONFIGURED, false)) {
            processEventWhenNotConfigured(source);
        } else {
            processEventWhenAlreadyConfigured(source);
        }
        // The source node must not be used after this. Both paths finish with it before returning.
        source.recycle();
    }

    /**
     * Collects the dialog text and up to three button labels and opens the text selection screen
     */
    @SuppressLint("NewApi")
    private void processEventWhenNotConfigured(AccessibilityNodeInfo source) {
        String text = "";

        String btn1 = null;
        String btn2 = null;
        String btn3 = null;

        // Only direct children are scanned. TextView texts are joined with no separator, so
        // "Balance:" and "5" give "Balance:5".
        for (int i = 0; i < source.getChildCount(); i++) {

            AccessibilityNodeInfo child = source.getChild(i);

            if (child.getClassName().toString().equals(TextView.class.getName())) {
                text += child.getText();
            }

            if (child.getClassName().toString().equals(Button.class.getName())) {
                // Buttons are numbered in child order, and a fourth or later one is ignored. The
                // saved click flags refer to these positions, so this order must match the
                // counting in processEventWhenAlreadyConfigured.
                if (btn1 == null) {
                    btn1 = child.getText().toString();
                } else if (btn2 == null) {
                    btn2 = child.getText().toString();
                } else if (btn3 == null) {
                    btn3 = child.getText().toString();
                }

            }
        }

        CheckBalanceUtils.saveCallHistoryTextOnLogFile(getApplicationContext(), text);

        callSelectTextActivity(text, btn1, btn2, btn3);
    }

    /**
     * Called on dialogs once the text selection is configured.<br><br>
     * 
     * The main aim of this method it is to achieve the following:
     * <ul>
     * <li>Extract the text from the TextViews (saved on the log file to be used in the widget automatically)</li>
     * <li>Click the configured buttons</li>
     * <li>Dismiss the dialog when it is the mmi cancelled message</li>
     * </ul>
     * 
     * @param source the parent accessibility node
     */
    @SuppressLint("NewApi")
    private void processEventWhenAlreadyConfigured(AccessibilityNodeInfo source) {
        boolean btn1Clicked = sharedPrefs.getBoolean(ActivityTextSelection.SHARED_PREFS_CLICK_BTN1, false);
        boolean btn2Clicked = sharedPrefs.getBoolean(ActivityTextSelection.SHARED_PREFS_CLICK_BTN2, false);
        boolean btn3Clicked = sharedPrefs.getBoolean(ActivityTextSelection.SHARED_PREFS_CLICK_BTN3, false);
        Log.d("TAG", "btn1: " + btn1Clicked);
        Log.d("TAG", "btn2: " + btn2Clicked);
        Log.d("TAG", "btn3: " + btn3Clicked);

        String text = "";

        int numberOfButtons = 0;
        for (int i = 0; i < source.getChildCount(); i++) {

            AccessibilityNodeInfo child = source.getChild(i);

            if (child.getClassName().toString().equals(TextView.class.getName())) {
                text += child.getText();
            }

            if (child.getClassName().toString().equals(Button.class.getName())) {
                numberOfButtons++;
                // Button N is clicked when flag N is set. Several flags can be set, and then more
                // than one button is clicked.
                if ((btn1Clicked && numberOfButtons == 1) ||
                        (btn2Clicked && numberOfButtons == 2) ||
                        (btn3Clicked && numberOfButtons == 3)) {
                    child.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                }
            }
        }

        // The cancelled-MMI dialog is not saved, so it never replaces the last balance. Instead
        // its first button is clicked to close it.
        if (!isMMICancelledMessage(text)) { // ignore the mmi cancelled message
            selectTextAndSaveIt(text);
        } else {
            clickOnFirstDialogButton(source);
        }
    }

    /**
     * @param text
     * @return TRUE if the text of the dialog contains the mmi cancelled message
     */
    private boolean isMMICancelledMessage(String text) {
        // This is a substring match against the app's own string resource. Differently worded text
        // is treated as a balance.
        return text.contains(getString(R.string.mmiCancelled));
    }

    @SuppressLint("NewApi")
    private void clickOnFirstDialogButton(AccessibilityNodeInfo source) {
        for (int i = 0; i < source.getChildCount(); i++) {

            AccessibilityNodeInfo child = source.getChild(i);

            if (child.getClassName().toString().equals(Button.class.getName())) {
                // Stops at the first Button child, so exactly one button is clicked.
                child.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                break;
            }
        }
    }

    /**
     * Saves the configured part of the text for the widget and the whole text in the call history
     * 
     * @param text
     * @return the whole text
     */
    private String selectTextAndSaveIt(String text) {
        // The positions come from ActivityTextSelection; the end is exclusive and the result is
        // trimmed. In "Balance: 5.20 EUR", start 8 and end 13 give " 5.20", trimmed to "5.20".
        int startTextPos = sharedPrefs.getInt(ActivityTextSelection.SHARED_PREFS_START_TEXT_POS, 0);
        int endTextPos = sharedPrefs.getInt(ActivityTextSelection.SHARED_PREFS_END_TEXT_POS, text.length() - 1);
        String selectedText;
        try { // the saved positions might not fit this text
            selectedText = text.substring(startTextPos, endTextPos).trim();
            Log.d(TAG, "text: " + text);
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
            // If a position is beyond this text's length or start exceeds end, the whole text goes
            // to the widget.
            selectedText = text;
        }

        CheckBalanceUtils.saveWidgetTextOnLogFile(getApplicationContext(), selectedText);

        // The call history keeps the full text, while the widget file gets only the selected part.
        CheckBalanceUtils.saveCallHistoryTextOnLogFile(getApplicationContext(), text);

        return text;
    }

    /**
     * @param text
     * @param btn1Text
     * @param btn2Text
     * @param btn3Text
     */
    private void callSelectTextActivity(String text, String btn1Text, String btn2Text,
            String btn3Text) {
        Intent intent = new Intent(this, ActivityTextSelection.class);
        intent.putExtra(ActivityTextSelection.EXTRA_TEXT, text);
        // Only the buttons that were found become extras. With two buttons, EXTRA_BTN3 is absent.
        if (btn1Text != null) {
            intent.putExtra(ActivityTextSelection.EXTRA_BTN1, btn1Text);
        }
        if (btn2Text != null) {
            intent.putExtra(ActivityTextSelection.EXTRA_BTN2, btn2Text);
        }
        if (btn3Text != null) {
            intent.putExtra(ActivityTextSelection.EXTRA_BTN3, btn3Text);
        }
        // NEW_TASK is required when starting an activity from a service context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @SuppressLint("NewApi")
    private void saveTextFromTextViews(AccessibilityNodeInfo child) {
        if (child.getClassName().toString().equals(TextView.class.getName())) {
            CheckBalanceUtils.saveWidgetTextOnLogFile(getApplicationContext(), child.getText());
        }
    }

    @SuppressLint("NewApi")
    private void clickOnOkButton(AccessibilityNodeInfo child) {
        // click on 'OK'
        if (child.getClassName().toString().equals(Button.class.getName())) {
            if (child.getText().toString().compareTo(getString(android.R.string.ok)) == 0) {
                child.performAction(AccessibilityNodeInfo.ACTION_CLICK);
            }
        }
    }

    @Override
    public void onInterrupt() {
        Log.d(TAG, "onInterrupt");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind");
        saveSharedPrefsServiceState(false);
        return super.onUnbind(intent);
    }

    private void setServiceInfo() {
        // Only below API 14 is the filter set in code: window-state changes from
        // com.android.phone, with no notification delay.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            final AccessibilityServiceInfo info = new AccessibilityServiceInfo();
            info.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
            info.packageNames = new String[] { "com.android.phone" };
            info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
            info.notificationTimeout = 0;
            Log.d(TAG, "setServiceInfo");
            setServiceInfo(info);
        }
    }
}
