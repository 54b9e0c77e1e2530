/*
 * Lists the USSD balance codes stored in shared preferences under the keys "0", "1" and so on, and
 * dials the one the user taps. onCreate parses each stored entry into a UssdCodeInfo. Depending on
 * how many entries it found, it opens the creation screen, dials the single code at once, or fills
 * the ListView through ListAdapterDialog. A tap is resolved from the code text shown in the tapped
 * row, so the click listener depends on getView binding R.id.ussd_code. A banner ad is loaded on
 * every resume and is paused or destroyed with the activity.
 */
package net.ixnevia.checkbalance;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import net.ixnevia.checkbalance.pojo.Constants;
import net.ixnevia.checkbalance.pojo.UssdCodeInfo;

public class ActivityDialogListCodes extends FragmentActivity {

    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, and the left icon can only be set
        // once that feature has been requested.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.activity_dialog);
        getWindow().setFeatureDrawableResource(
                Window.FEATURE_LEFT_ICON, R.drawable.check);

        SharedPreferences sharedPrefs = getSharedPreferences(Constants.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        String prefs = "";
        ArrayList<UssdCodeInfo> ussdCodesArray = new ArrayList<UssdCodeInfo>();

        int i = 0;
        // the default value is returned as the same instance when the key is missing
        while ((prefs = sharedPrefs.getString(String.valueOf(i), Constants.NULLVALUE)) != Constants.NULLVALUE && i < 15) {
            UssdCodeInfo tempUssdCodeInfo = new UssdCodeInfo();

            // The fields are in the order icon number, label, code and midnight-refresh flag.
            // Trailing fields that are missing fall back to the defaults below.
            String[] sharedPrefsItems = prefs.split(Constants.SEPARATOR);

            // retrieve the icon number if it exists and parse it, otherwise use the first icon
            try {
                // split returns at least one element, so index 0 always exists. A non-numeric
                // value throws NumberFormatException, and the first icon is used instead.
                tempUssdCodeInfo.iconNumber = Integer.valueOf(sharedPrefsItems[0]);
            }catch (NumberFormatException nfex){
                tempUssdCodeInfo.iconNumber = 0;
            }

            // retrieve the label if it exists
            tempUssdCodeInfo.info = getResources().getStringArray(R.array.number_types_labels)[0];
            if (sharedPrefsItems.length > 1) {
                tempUssdCodeInfo.info = sharedPrefsItems[1];
            }

            // retrieve the ussd code if it exists
            if (sharedPrefsItems.length > 2)
                tempUssdCodeInfo.ussdCode = sharedPrefsItems[2];
            else
                tempUssdCodeInfo.ussdCode = "";

            // retrieve the value for the alarm checkbox if it exists
            if (sharedPrefsItems.length > 3) {
                // Boolean.valueOf gives true only for the text "true" in any letter case; anything
                // else reads as false.
                tempUssdCodeInfo.refreshAtMidnight = Boolean.valueOf(sharedPrefsItems[3]);
            } else
                tempUssdCodeInfo.refreshAtMidnight = false;

            // add the new UssdCodeInfo object into the list
            ussdCodesArray.add(tempUssdCodeInfo);

            i++;
        }

        // finish() only marks the activity to close, so both branches fall through and the list
        // below is still set up.
        if (ussdCodesArray.size() == 0) {
            // start the creation activity
            Intent createIntent = new Intent(this, ActivityCheckBalance.class);
            createIntent.setAction(Intent.ACTION_VIEW);
            startActivity(createIntent);
            finish();
        } else if (ussdCodesArray.size() == 1) { // there is only one ussd code stored, start it
            UssdCodeInfo ussdCodeInfo = ussdCodesArray.get(0);
            // With a single stored code, the user is given no list to choose from; dialUssdCode
            // starts the call.
            dialUssdCode(ussdCodeInfo.ussdCode);
            finish();
        }
        ListView listView = (ListView) findViewById(R.id.list_dialog);
        listView.setAdapter(new ListAdapterDialog(this, ussdCodesArray));

        listView.setOnItemClickListener(onItemClickListener);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The view is looked up and a fresh request is sent on each resume, so the banner reloads
        // every time the dialog returns to the front.
        adView = (AdView) findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The banner becomes visible only after an ad has loaded; a failed request leaves
                // it as the layout defines it.
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null)
            adView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When onCreate finishes the activity early, onResume never runs and adView is still null
        // here.
        if(adView != null)
            adView.destroy();
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // find the ussdCode textview to retrieve the ussd code string
            TextView tv_ussd_code = (TextView) view.findViewById(R.id.ussd_code);
            // The code comes from the row's R.id.ussd_code TextView that getView filled, not from
            // the list by position.
            String ussdCode = (String) tv_ussd_code.getText();

            dialUssdCode(ussdCode);

            } // OnItemClick

    }; // onItemClickListener

    private void dialUssdCode(String ussdCode){
        // In a tel: URI, '#' would start a fragment and be cut from the number, so it is
        // percent-encoded. For example, "*100#" becomes "tel:*100%23".
        ussdCode = ussdCode.replaceAll("#", "%23");

        Intent intent = new Intent();
        intent.setData(Uri.parse("tel:" + ussdCode));
        // ACTION_CALL places the call directly, whereas ACTION_DIAL would only open the dialer.
        intent.setAction(Intent.ACTION_CALL);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // The dialog closes as soon as the call has been started.
        finish();

    }

    private class ListAdapterDialog extends BaseAdapter {

        ActivityDialogListCodes activityDialogListCodes;
        ArrayList<UssdCodeInfo> ussdCodesArray;

        public ListAdapterDialog(ActivityDialogListCodes activity, ArrayList<UssdCodeInfo> ussdCodesArray) {
            this.activityDialogListCodes = activity;
            this.ussdCodesArray = ussdCodesArray;
        }

        @Override
        public int getCount() {

            return ussdCodesArray.size();
        }

        @Override
        public Object getItem(int i) {
            return ussdCodesArray.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Rows are recycled: a new view is inflated only when no old row is passed in, and
            // every field is set again below so no stale values carry over.
            if(view == null) {
                LayoutInflater inf = LayoutInflater.from(activityDialogListCodes);
                view = inf.inflate(R.layout.activity_dialog_list_item, viewGroup, false);
            }

            ImageView iconNumber = (ImageView) view.findViewById(R.id.icon_number);
            UssdCodeInfo ussdCodeInfo = ussdCodesArray.get(i);
            // iconNumber is used directly as an index, so it must lie within the range of
            // Constants.icons.
            iconNumber.setImageResource(Constants.icons[ussdCodeInfo.iconNumber]);

            TextView tvNumberLabel = (TextView) view.findViewById(R.id.textview_number_label);
            tvNumberLabel.setText(ussdCodeInfo.info);

            View alarmImage = view.findViewById(R.id.alarm_number);
            // The alarm image is shown only for codes marked to refresh at midnight; otherwise it
            // is removed from the layout.
            alarmImage.setVisibility(ussdCodesArray.get(i).refreshAtMidnight? View.VISIBLE : View.GONE);

            TextView tvUssdCode = (TextView) view.findViewById(R.id.ussd_code);
            tvUssdCode.setText(ussdCodeInfo.ussdCode);

            return view;
        }
    }

}
