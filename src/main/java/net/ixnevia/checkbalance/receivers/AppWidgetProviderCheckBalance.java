/*
 * Drives the home-screen balance widget: each refresh, whether from the system's onUpdate callback
 * or from the app's own update broadcast, rebuilds the widget layout, binds a touch that
 * broadcasts back to this provider, and shows the latest balance read through CheckBalanceUtils. A
 * touch broadcast then opens the dialog activity. Removing a widget clears the stored
 * text-selection configured flag in shared preferences.
 */
package net.ixnevia.checkbalance.receivers;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.widget.RemoteViews;

import net.ixnevia.checkbalance.ActivityTextSelection;
import net.ixnevia.checkbalance.R;
import net.ixnevia.checkbalance.pojo.Constants;
import net.ixnevia.checkbalance.util.CheckBalanceUtils;

/**
 * Home screen widget showing the last saved balance text.
 */
public class AppWidgetProviderCheckBalance extends AppWidgetProvider {

    private final String TAG = "CheckBalance";

    @Override
    public void onEnabled(Context context) {
        Log.i(TAG, "onEnabled()");
        super.onEnabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.i(TAG, "onUpdate(): " + appWidgetIds.length);
        // Every id gets its own RemoteViews, but all are built the same way, so each instance
        // shows the same text.
        for (int widgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(),
                    R.layout.widget);

            // Touching the widget broadcasts back to this provider
            Intent intent = new Intent(context, AppWidgetProviderCheckBalance.class);
            intent.setAction(Constants.INTENT_ACTION_WIDGET_TOUCH);
            // Request code 0 with the same component and action gives a matching PendingIntent
            // each time, so all instances share one touch broadcast.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

            views.setOnClickPendingIntent(R.id.container, pendingIntent);

            updateBalanceText(context, views);

            appWidgetManager.updateAppWidget(widgetId, views);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        Log.i(TAG, "onDelete()");

        SharedPreferences sharedPrefs = context.getSharedPreferences(Constants.SHARED_PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPrefs.edit();
        // With the flag false, the text selection counts as not configured again; commit writes
        // synchronously before the callback returns.
        editor.putBoolean(ActivityTextSelection.SHARED_PREFS_TEXT_SELECTION_CONFIGURED, false);
        editor.commit();
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive()" + intent.getAction());
        // Both custom actions match case-insensitively; super.onReceive still runs for every
        // action and dispatches the standard widget broadcasts to onUpdate, onDeleted and
        // onEnabled.
        if (intent.getAction().equalsIgnoreCase(Constants.INTENT_ACTION_WIDGET_TOUCH)) {
            processTouchWidget(context);
        } else if (intent.getAction().equalsIgnoreCase(Constants.INTENT_ACTION_WIDGET_UPDATE)) {
            updateWidget(context);
        }
        super.onReceive(context, intent);
    }

    private void updateWidget(Context context) {

        ComponentName checkBalanceWidget = new ComponentName(context, AppWidgetProviderCheckBalance.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.widget);

        // Touching the widget broadcasts back to this provider
        Intent intent = new Intent(context, AppWidgetProviderCheckBalance.class);
        intent.setAction(Constants.INTENT_ACTION_WIDGET_TOUCH);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        views.setOnClickPendingIntent(R.id.container, pendingIntent);

        updateBalanceText(context, views);

        // Updating by ComponentName applies these views to every instance of this provider,
        // whereas onUpdate targets only the ids it is given.
        appWidgetManager.updateAppWidget(checkBalanceWidget, views);
    }

    private void updateBalanceText(Context context, RemoteViews views) {
        String recentBalance = CheckBalanceUtils.getBalanceFromFile(context);

        // An empty balance leaves the layout's default first-line text and colour; a non-empty one
        // replaces the text and turns it white.
        if (recentBalance.length() > 0) {
            views.setTextViewText(R.id.widget_first_line, recentBalance);
            views.setTextColor(R.id.widget_first_line, Color.WHITE);
        }
    }

    private void processTouchWidget(Context context) {
        Intent dialogActivity = new Intent();

        dialogActivity.setAction(Intent.ACTION_VIEW);
        dialogActivity.setClassName(context, Constants.INTENT_DIALOG_ACTIVITY_CLASSNAME);
        // FLAG_ACTIVITY_NEW_TASK is needed because a receiver context has no task to start the
        // activity in.
        dialogActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(dialogActivity);
    }
}
