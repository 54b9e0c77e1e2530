/*
 * Sets up app-wide state when the process starts. It keeps the application context in a static
 * field for getContext, configures Ln logging, initializes the Mobile Ads SDK and has
 * CheckBalanceUtils set the midnight refresh alarms.
 */
package net.ixnevia.checkbalance;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.ads.MobileAds;

import net.ixnevia.checkbalance.util.CheckBalanceUtils;
import net.ixnevia.checkbalance.util.Ln;

public class ApplicationCheckbalance extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // getContext returns null until this assignment has run.
        ApplicationCheckbalance.context = this;

        Ln.setConfig(new Ln.BaseConfig(this));

        MobileAds.initialize(this, "ca-app-pub-0000000000000000/0000000000");

        CheckBalanceUtils.setExactAlarmsForFrefreshingAtMidnight(ApplicationCheckbalance.context);

    }

    public static Context getContext() {
        return ApplicationCheckbalance.context;
    }
}
