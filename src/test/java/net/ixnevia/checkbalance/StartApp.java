/*
 * Builds whatever activity the launcher intent resolves to, using the class named in its component
 * rather than a fixed class, so the output follows the manifest. It prints the application class,
 * each tab's text and each row of the codes list. It then draws the decor view into an ARGB_8888
 * bitmap and saves that bitmap as a PNG.
 */
package net.ixnevia.checkbalance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does (README: the start command): the manifest's Application, then the
 * activity that its MAIN/LAUNCHER filter resolves to. Prints the main screen and writes it to
 * target/main-screen.png. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // a phone with a SIM of the Portuguese carrier TMN
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator("26806");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Class.forName with asSubclass turns the component's class name into a buildable Activity
        // class and throws if the name is not an Activity.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();

        System.out.println("Application: " + app.getClass().getName());
        System.out.println("Launcher activity: " + activity.getClass().getName());
        TabLayout tabs = activity.findViewById(R.id.tablayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab " + i + ": " + tabs.getTabAt(i).getText());
        }
        ListView codes = activity.findViewById(R.id.list);
        // getChildCount counts only rows that have been laid out, which covers every row while the
        // list fits on screen.
        for (int i = 0; i < codes.getChildCount(); i++) {
            View row = codes.getChildAt(i);
            System.out.println("Code row " + i + ": "
                    + ((TextView) row.findViewById(R.id.textview_number_label)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.ussd_code)).getText());
        }

        View screen = activity.getWindow().getDecorView();
        // After setup the decor view has its laid-out size, so the bitmap matches the window;
        // native graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or opening the stream throws.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/main-screen.png");
    }
}
