/*
 * Runs when the midnight alarm broadcast arrives: dials each saved USSD code flagged
 * refreshAtMidnight, then schedules the alarms again.
 */
package net.ixnevia.checkbalance.receivers;

import java.util.List;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.ixnevia.checkbalance.pojo.UssdCodeInfo;
import net.ixnevia.checkbalance.util.CheckBalanceUtils;
import net.ixnevia.checkbalance.util.Ln;

/**
 * Will receive the alarm broadcast (sent at midnight) and call the ussd codes
 */
public class RefreshAtMidNightAlarmReceiver extends BroadcastReceiver {

    /**
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Ln.d("onReceive");

        List<UssdCodeInfo> ussdCodesInfo = CheckBalanceUtils.getUssdCodesSavedInSharedPrefs(context);

        for (UssdCodeInfo ussdCodeInfo : ussdCodesInfo) {
            // Codes without the flag are skipped; an empty saved list dials nothing but still
            // reaches the rescheduling step.
            if (ussdCodeInfo.refreshAtMidnight) {
            	CheckBalanceUtils.Calls.dialUssdCode(context, ussdCodeInfo.ussdCode);
            }
        }
        
        try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
        
        // Rescheduling runs on every delivery, only after the dial loop and the one-second pause
        // on this receiver's thread.
        CheckBalanceUtils.setExactAlarmsForFrefreshingAtMidnight(context);
        
    }

}
