package net.ixnevia.checkbalance;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import net.ixnevia.checkbalance.pojo.Constants;
import net.ixnevia.checkbalance.pojo.UssdCodeInfo;
import net.ixnevia.checkbalance.receivers.AppWidgetProviderCheckBalance;
import net.ixnevia.checkbalance.util.CheckBalanceUtils;

/**
 * Dialog shown while a new widget is being configured. It asks the user to turn on the
 * accessibility service, and once the stored flag says the service is on, it completes the widget
 * setup and dials the first saved code.
 */
public class ActivityDialogCheckAccessibility extends Activity {

    private final String TAG = ActivityDialogCheckAccessibility.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_check_accessibility);

    }

    @Override
    protected void onResume() {
        super.onResume();


        // set that the activity was cancelled, so if the user exits the activity
        // the widget is not configured

        setResult(RESULT_CANCELED);

        // This is checked in onResume rather than onCreate, so the flag is read again when the
        // user comes back from the accessibility settings screen.
        boolean isAccessibilityServiceEnabled = getSharedPreferences(Constants.SHARED_PREFS_NAME,
                Context.MODE_PRIVATE).getBoolean(Constants.SP_KEY_SERVICE_ENABLED, false);

        if (isAccessibilityServiceEnabled){
            // The configuration result is set before dialling, so the widget is kept even if the
            // call screen takes over.
            finishConfiguration();
            dialFirstBalanceCode();
        }

    }

    /**
     * Yes opens the system accessibility settings. The result of that screen is ignored; onResume
     * checks the flag again on return.
     */
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.button_yes:{
                Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                startActivityForResult(intent, 0);
                Toast.makeText(this, R.string.toast_accessibility, Toast.LENGTH_LONG).show();
                break;
            }
            case R.id.button_no:{
                finish();
                break;
            }

        }

    }

    private void finishConfiguration(){

        Bundle extras = getIntent().getExtras();

        // Without extras there is no widget id, so the activity finishes with the RESULT_CANCELED
        // set in onResume and the widget is not added.
        if (extras != null) {
            int mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);

            updateWidgetFirstTime(mAppWidgetId);

            Intent resultValue = new Intent();

            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);

            setResult(RESULT_OK, resultValue);

            Log.d(TAG, "result ok");

        }

        finish();
    }

    private void dialFirstBalanceCode(){

        UssdCodeInfo ussdCodeInfo = getFirstUssdCodeFromSharedPrefs();
        // An empty code means slot "0" is missing or has fewer than three fields. Nothing is
        // dialled then.
        if (ussdCodeInfo.ussdCode.length() != 0) {
            dialUssdCode(ussdCodeInfo.ussdCode);
        }
    }

    private void dialUssdCode(String ussdCode){

        // A raw '#' in a tel: URI starts the fragment and would cut off the code, so it is
        // percent-encoded. For example, "*100#" becomes "*100%23".
        ussdCode = ussdCode.replaceAll("#", "%23");

        Intent intent = new Intent();
        intent.setData(Uri.parse("tel:" + ussdCode));
        intent.setAction(Intent.ACTION_CALL);
        startActivity(intent);
    }

    /**
     * Read the first configured code from the shared preferences
     *
     * @return UssdCodeInfo holding the first stored USSD code, or an empty code if none is stored.
     */
    private UssdCodeInfo getFirstUssdCodeFromSharedPrefs() {

        SharedPreferences sharedPrefs = getSharedPreferences(Constants.SHARED_PREFS_NAME, Context.MODE_PRIVATE);

        // Slot "0" holds the first code as fields joined by " % ", and index 2 is the code. For
        // example, "1 % Balance % *100#" gives "*100#". A missing key returns "NULL", which splits
        // into one item, so the code is "".
        String prefs = sharedPrefs.getString(String.valueOf(0),Constants.NULLVALUE);
        UssdCodeInfo ussdCodeInfo = new UssdCodeInfo();

        String[] sharedPrefsItems = prefs.split(Constants.SEPARATOR);
        if (sharedPrefsItems.length > 2)
            ussdCodeInfo.ussdCode = sharedPrefsItems[2];
        else
            ussdCodeInfo.ussdCode = "";


        return ussdCodeInfo;
    }

    /**
     * Update the newly created widget
     *
     * @param mAppWidgetId Widget id for widget updating
     */
    private void updateWidgetFirstTime(int mAppWidgetId) {
        // Get the layout for the App Widget and attach an on-click listener
        // to the button

        RemoteViews rViews = new RemoteViews(getPackageName(), R.layout.widget);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        Intent intent = new Intent(this, AppWidgetProviderCheckBalance.class);
        intent.setAction(Constants.INTENT_ACTION_WIDGET_TOUCH);

        // Request code 0 with the same action gives every widget the same broadcast PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
        rViews.setOnClickPendingIntent(R.id.container, pendingIntent);

        updateBalanceText(this, rViews);
        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(mAppWidgetId, rViews);

    }

    /**
     * Update the balance text of the widget
     *
     * @param context Context of the app
     * @param rViews  RemoteViews of the widget's layout
     */
    private void updateBalanceText(Context context, RemoteViews rViews) {

        // read saved balance from file
        String balance = CheckBalanceUtils.getBalanceFromFile(context);

        // An empty balance leaves the layout's default text and colour in place.
        if (balance.length() > 0) {
            // show saved balance on widget
            rViews.setTextViewText(R.id.widget_first_line, balance);
            // make the balance text white
            rViews.setTextColor(R.id.widget_first_line, Color.WHITE);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
