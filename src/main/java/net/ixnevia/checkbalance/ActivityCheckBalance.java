package net.ixnevia.checkbalance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import net.ixnevia.checkbalance.pojo.Constants;
import net.ixnevia.checkbalance.pojo.HashTableUssdCodes;
import net.ixnevia.checkbalance.pojo.UssdCodeInfo;
import net.ixnevia.checkbalance.util.CheckBalanceUtils;
import net.ixnevia.checkbalance.util.Ln;

/**
 * The main activity from which the user can access the functionalities of CheckBalance.
 */

public class ActivityCheckBalance extends AppCompatActivity {

    BroadcastReceiver broadcastReceiverUpdateHistory = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Ln.d("OnReceive update history");
            // Any received HISTORY_UPDATE reloads the history page's data from the log file.
            if(intent.getAction().equals(Constants.INTENT_ACTION_HISTORY_UPDATE)){
                ((UssdCallsHistoryFragment)
                        mViewPagerAdapter.getFragmentByPosition(1)).getUssdCallsHistoryAdapter().initDataset();
            }
        }
    };
    AdView adView;
    private SharedPreferences mSharedPrefs;
    private ViewPager mViewPager;
    private ViewPagerAdapter mViewPagerAdapter;
    private int mFragmentSelected = 0;

    public static final String TAG = "ActivityCheckBalance";
    public static final int PICK_CONTACT = 5;
    private static String numberSelected;

    /**
     * Called when the activity is first created.
     * This is where you should do all of your normal static set up:
     * create views, bind data to lists, and so on.
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Ln.d("onCreate");
        setContentView(R.layout.activity_check_balance);
        mSharedPrefs = getSharedPreferences(Constants.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Called when the activity will start interacting with the user.
     * At this point your activity is at the top of the activity stack,
     * with user input going to it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Ln.d("onResume");
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The ad view becomes visible only once an ad has actually loaded.
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        Ln.d("onStart");


        mViewPager = (ViewPager) findViewById(R.id.pager);
        // A new adapter is built on every onStart. Fragments already added to the manager under
        // the switcher tags are reused rather than created again.
        mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPager.setOnPageChangeListener(mPageChangeListener);
        // The new adapter may open another page than the one last selected, so the menu follows it.
        mFragmentSelected = mViewPager.getCurrentItem();
        supportInvalidateOptionsMenu();

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tablayout);
        tabLayout.setupWithViewPager(mViewPager);

        checkIfIsTheFirstTimeRunning();

        //Show the first-run dialog once for this version
        if (mSharedPrefs.getBoolean(Constants.FIRST_TIME_KEY_VERSION, true)) {

            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.title_dialog_first_time))
                    .setMessage(getString(R.string.message_dialog_first_time))
                    .setPositiveButton(android.R.string.ok, null)
                    .show();

            SharedPreferences.Editor editor = mSharedPrefs.edit();
            editor.putBoolean(Constants.FIRST_TIME_KEY_VERSION, false);
            // commit writes synchronously, so the flag is saved before the dialog can be dismissed
            // or the activity stopped.
            editor.commit();

        }

        IntentFilter filterHistoryUpdate = new IntentFilter();
        filterHistoryUpdate.addAction(Constants.INTENT_ACTION_HISTORY_UPDATE);
        // Registered in onStart and unregistered in onStop so each register has exactly one
        // matching unregister. Unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        registerReceiver(broadcastReceiverUpdateHistory, filterHistoryUpdate);
    }

    @Override
    public void onStop() {
        super.onStop();

        Ln.d("onStop");

        unregisterReceiver(broadcastReceiverUpdateHistory);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // adView is assigned in onResume, which always runs before onPause, so it is set here.
        adView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adView.destroy();
    }

    /**
     * Checks to see if the app is being run for the first time and if so, adds the USSD code
     * for the operator network of the SIM card inserted in the phone to the list with icon 0.
     */
    private void checkIfIsTheFirstTimeRunning(){
        // Runs only on the first launch. It stores the code matched to the SIM's network operator
        // at key 0 with icon 0 and refresh off, using the first label of number_types_labels.
        if (mSharedPrefs.getBoolean(Constants.FIRST_TIME_KEY, true)) {
            TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String networkOperator = manager.getSimOperator();

            HashTableUssdCodes hashTableUssdCodes = new HashTableUssdCodes();
            hashTableUssdCodes.insertCodes();
            String carrierUssdCode = hashTableUssdCodes.getUssdCodeForCarrier(networkOperator);

            UssdCodeInfo ussdCodeInfo = new UssdCodeInfo();
            ussdCodeInfo.info = getResources().getStringArray(R.array.number_types_labels)[0];
            ussdCodeInfo.iconNumber = 0;
            ussdCodeInfo.ussdCode = carrierUssdCode;

            //Add USSD code for carrier network to the shared prefs with icon 0
            this.addUssdCodeToSharedPrefs(this, ussdCodeInfo, 0, false);

            SharedPreferences.Editor editor = mSharedPrefs.edit();
            editor.putBoolean(Constants.FIRST_TIME_KEY, false);
            editor.commit();
        }
    }

    /**
     * Called when the startActivityForResult ends
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            String label = data.getStringExtra(Constants.INTENT_DATA_NUMBER_LABEL);
            String nbr = data.getStringExtra(Constants.INTENT_DATA_NUMBER);
            int icon = data.getIntExtra(Constants.INTENT_DATA_NUMBER_ICON, 0);
            boolean refresh = data.getBooleanExtra(Constants.INTENT_DATA_NUMBER_REFRESH, false);

            UssdCodeInfo ussdCodeInfo = new UssdCodeInfo();
            ussdCodeInfo.info = label;
            ussdCodeInfo.ussdCode = nbr;
            ussdCodeInfo.iconNumber = icon;
            ussdCodeInfo.refreshAtMidnight = refresh;

            // Only a result whose action is ACTION_EDIT replaces an existing entry, and a missing
            // position extra means index 0. Any other non-null result is appended. requestCode and
            // resultCode are not checked.
            if ((data.getAction() != null)
                    && (data.getAction().equalsIgnoreCase(Intent.ACTION_EDIT))) {
                int position = data.getIntExtra(Constants.INTENT_EDIT_ITEM_POSITION, 0);
                changeUssdCode(this, ussdCodeInfo, position, refresh);
            } else {
                // add the new code to the list
                UssdListCodesFragment fragment =
                        ((UssdListCodesFragment) mViewPagerAdapter.getFragmentByPosition(0));
                // New codes go at key = current list size, which is the next free index when the
                // list mirrors the stored keys. The prefs are written before the adapter grows, so
                // the count used is the old size.
                this.addUssdCodeToSharedPrefs(this, ussdCodeInfo, fragment.getAdapter().getCount(), refresh);
                fragment.getAdapter().addUssdCode(ussdCodeInfo);
            }

        }
    }

    /**
     * Adds a shortcut to the home screen that opens the list of USSD codes
     */
    private void addCheckBalanceToHome() {

        Intent shortcutIntent = new Intent(this, ActivityDialogListCodes.class);

        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(this, R.drawable.check));

        // The launcher handles this broadcast by creating a home screen icon that opens
        // ActivityDialogListCodes.
        intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        sendBroadcast(intent);

    }


    /**
     * Edits a USSD Code from the list
     * @param label - The label given by the user to the USSD code
     * @param nbr - The USSD code
     * @param icon - The icon associated to the USSD code
     * @param position - The position in the list of the USSD code
     * @param refresh - Refresh information at midnight
     * @param activity - The calling activity
     */
    private static void editUssdCode(String label, String nbr, Integer icon,
                                     Integer position, boolean refresh, Activity activity) {

        // These extra names are the ones onActivityResult reads back. ACTION_EDIT is what
        // onActivityResult uses to tell an edit from an add.
        Intent intent = new Intent(activity, ActivityAddNumber.class);

        intent.putExtra(Constants.INTENT_DATA_NUMBER_LABEL, label);
        intent.putExtra(Constants.INTENT_DATA_NUMBER, nbr);
        intent.putExtra(Constants.INTENT_DATA_NUMBER_ICON, icon);
        intent.putExtra(Constants.INTENT_DATA_NUMBER_REFRESH, refresh);
        intent.putExtra(Constants.INTENT_EDIT_ITEM_POSITION, position);
        intent.setAction(Intent.ACTION_EDIT);
        activity.startActivityForResult(intent, 0);
    }


    /**
     * Adds a USSD Code to the shared preferences
     * @param context
     * @param ussdCodeInfo - The USSD code with its information
     * @param position - The position in which the USSD code should be added
     * @param refresh - The boolean that states if information should be refreshed at midnight
     */
    private void addUssdCodeToSharedPrefs(Context context, UssdCodeInfo ussdCodeInfo,
                                          int position, boolean refresh) {
        SharedPreferences preferences = getSharedPreferences(Constants.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // Stored form is "icon % label % code % refresh". For example, icon 2, label "Data", code
        // "*123#" and refresh true give "2 % Data % *123# % true". addUssdCodesToList splits on
        // the same " % " separator, so both must change together.
        String value = ussdCodeInfo.iconNumber
                + Constants.SEPARATOR + ussdCodeInfo.info
                + Constants.SEPARATOR + ussdCodeInfo.ussdCode
                + Constants.SEPARATOR + refresh;

        editor.putString(String.valueOf(position), value);
        editor.commit();

    }

    /**
     * Removes a USSD Code from the shared preferences
     * @param position - The position of the USSD code to remove
     * @param activity - The calling activity
     * @param adapter - The UssdCodesListAdapter using this list of USSD codes to refresh the list
     */
    public static void removeUssdCodeFromListView(final Integer position, final Activity activity,
                                                  final UssdCodesListAdapter adapter) {
        Integer i = position;
        String value;

        SharedPreferences preferences = activity.getSharedPreferences(Constants.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // Shift every following code one position down, then drop the last key
        while ((value = preferences.getString(String.valueOf(i + 1), null)) != null) {
            editor.putString(String.valueOf(i), value);
            i++;
        }

        // After the loop, i is the last index that held a value, so this drops the now-duplicated
        // tail entry. With only key 0 present and position 0, nothing is shifted and key "0"
        // itself is removed.
        editor.remove(String.valueOf(i));
        editor.commit();

        adapter.removeUssdCode(position);

        // Shows the empty placeholder once the last code is gone. addUssdCode hides it again.
        if (adapter.getCount() == 0) {
            activity.findViewById(R.id.empty_info).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Changes a previously saved USSD Code
     * @param context
     * @param ussdCodeInfo - The USSD code with the new information about it
     * @param position - The position in the list of the USSD code to change
     * @param refresh - If the information should be refreshed at midnight
     */
    private void changeUssdCode(Context context, UssdCodeInfo ussdCodeInfo, Integer position, boolean refresh) {
        SharedPreferences preferences = context.getSharedPreferences(Constants.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();


        String value = ussdCodeInfo.iconNumber
                + Constants.SEPARATOR + ussdCodeInfo.info
                + Constants.SEPARATOR + ussdCodeInfo.ussdCode
                + Constants.SEPARATOR + refresh;

        // Overwrites the key for this position in place. The list order and the other keys are
        // unchanged.
        editor.putString(String.valueOf(position), value);
        editor.commit();

        UssdCodesListAdapter adapter = ((UssdListCodesFragment) mViewPagerAdapter.getFragmentByPosition(0)).getAdapter();
        // ArrayList.set throws IndexOutOfBoundsException if position is not below the current list
        // size.
        adapter.changeUssdCode(position, ussdCodeInfo);
    }

    /**
     * Sets a menu to be shown in the action bar.
     * The onPrepareOptionsMenu(Menu) method is called every time the menu is to be displayed
     * so you can dynamically change its content.
     * @param menu - The menu to be shown
     * @return boolean so that the menu will be displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_check_balance, menu);
        return true;
    }

    /**
     * Called to prepare the Options Menu for viewing.
     * Disables or shows options depending on the current state of the app.
     * @param menu - The menu for this activity
     *
     * @return - Whether the menu will be shown or not
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // mFragmentSelected starts at 0, matching the pager's first page. "Add" is offered only on
        // the codes page and "clear log" only on the history page.
        if (mFragmentSelected == 0) {
            menu.findItem(R.id.menu_add).setVisible(true);
            menu.findItem(R.id.menu_clear_log).setVisible(false);
        } else {
            menu.findItem(R.id.menu_add).setVisible(false);
            menu.findItem(R.id.menu_clear_log).setVisible(true);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Sets a callback to be called when an item in the options menu is selected.
     * @param item - The item selected by the user
     * @return the result of the superclass implementation
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        Intent intent;
        switch (item.getItemId()) {
            case R.id.menu_add:
                intent = new Intent(getApplicationContext(), ActivityAddNumber.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.menu_clear_log:
                CheckBalanceUtils.cleanUSSDLogFile(getApplicationContext());
                ((UssdCallsHistoryFragment)
                        mViewPagerAdapter.getFragmentByPosition(1)).getUssdCallsHistoryAdapter().initDataset();
                break;
        }

        // The superclass result is returned even for handled items.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Adapter for the viewpager with the different fragments
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {

        String[] pageTitles = getResources().getStringArray(R.array.pager_titles);

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
            Ln.d("created ViewPagerAdapter");
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the saved-codes list, and every other position is the history. The
            // page count comes from the pager_titles array.
            return position == 0 ? new UssdListCodesFragment() : new UssdCallsHistoryFragment();
        }

        public Fragment getFragmentByPosition(int position) {
            // FragmentPagerAdapter tags each fragment it adds as "android:switcher:<pager
            // id>:<position>", so this finds the live instance rather than creating one. The
            // result is null until the pager has added that page.
            String tag = "android:switcher:" + mViewPager.getId() + ":" + position;
            return getSupportFragmentManager().findFragmentByTag(tag);
        }

        @Override
        public int getCount() {
            return pageTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }

    }

    /**
     * Fragment to show the different USSD codes the user saved
     */
    public static class UssdListCodesFragment extends Fragment {

        private UssdCodesListAdapter mUssdCodesListAdapter;

        /**
         * Get method to be able to access the adapter for the ListView associated with the Fragment
         * @return UssdCodesListAdapter - Adapter for the ListView
         */
        public UssdCodesListAdapter getAdapter() {
            return mUssdCodesListAdapter;
        }

        /**
         * Defines a listener to be called when an item in this AdapterView has been clicked and held.
         */
        private AdapterView.OnItemLongClickListener onLongClickItem = new AdapterView.OnItemLongClickListener() {
            /**
             * Callback method to be invoked when an item in this AdapterView has been clicked and held.
             * @param parent - AdapterView where the click happened
             * @param view - Item in the ListView
             * @param position - Position of the item in the adapter
             * @param id - Row id of the item that was clicked
             */
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                final ActivityCheckBalance activityCheckBalance = (ActivityCheckBalance) getActivity();

                String[] options = activityCheckBalance.getResources().getStringArray(R.array.dialog_options);

                final UssdCodeInfo ussdCodeTemp = (UssdCodeInfo) parent.getAdapter().getItem(position);

                final String ussdCode = ussdCodeTemp.ussdCode;
                final String label = ussdCodeTemp.info;
                final Integer icon = ussdCodeTemp.iconNumber;
                final boolean refresh = ussdCodeTemp.refreshAtMidnight;

                new AlertDialog.Builder(activityCheckBalance)
                        .setTitle(ussdCode)
                        .setIcon(Constants.icons_dialog[ussdCodeTemp.iconNumber])
                        .setItems(options, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // The cases must follow the order of R.array.dialog_options: 0
                                // dials, 1 opens the editor, 2 deletes.
                                switch (which) {
                                    case 0:
                                        CheckBalanceUtils.Calls.dialUssdCode(getContext(), ussdCode);
                                        break;
                                    case 1:
                                        editUssdCode(label, ussdCode, icon, position, refresh, activityCheckBalance);
                                        break;
                                    case 2:
                                        removeUssdCodeFromListView(position, activityCheckBalance, mUssdCodesListAdapter);
                                        break;
                                }

                            }
                        })
                        .show();
                // Returning false reports the long click as not consumed.
                return false;
            }
        };

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Keeps this fragment instance across configuration changes instead of recreating it.
            setRetainInstance(true);

            View inflatedView = inflater.inflate(R.layout.fragment_item_list, container, false);
            ListView listView = (ListView) inflatedView.findViewById(R.id.list);
            // The application context is passed so the adapter does not hold the activity.
            mUssdCodesListAdapter = new UssdCodesListAdapter(getActivity().getApplicationContext(), inflatedView);
            listView.setAdapter(mUssdCodesListAdapter);
            listView.setOnItemLongClickListener(onLongClickItem);

            return inflatedView;
        }

    }

    /**
     * Fragment to show the history of USSD calls
     */
    public static class UssdCallsHistoryFragment extends Fragment {

        private UssdCallsHistoryAdapter mUssdCallsHistoryListAdapter;

        /**
         * Get method to be able to access the adapter for the ListView associated with the Fragment
         * @return UssdCallsHistoryAdapter - Adapter for the ListView
         */
        public UssdCallsHistoryAdapter getUssdCallsHistoryAdapter() {
            return mUssdCallsHistoryListAdapter;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            View inflatedView = inflater.inflate(R.layout.fragment_calls_history_list, container, false);
            ListView listView = (ListView) inflatedView.findViewById(R.id.list);
            mUssdCallsHistoryListAdapter = new UssdCallsHistoryAdapter(ApplicationCheckbalance.getContext(), inflatedView);
            listView.setAdapter(mUssdCallsHistoryListAdapter);

            inflatedView.findViewById(R.id.button_enable_accessibility).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                    startActivity(intent);
                    Toast.makeText(ApplicationCheckbalance.getContext(), R.string.toast_accessibility, Toast.LENGTH_LONG).show();
                }
            });
            return inflatedView;
        }

    }

    /**
     * Adapter containing the logged USSD calls to show in the ListView
     */
    public static class UssdCallsHistoryAdapter extends BaseAdapter {

        Context mContext;
        LayoutInflater mInflater;
        String[] logCallsHistoryArray;
        Long[] logDatesArray;
        View mInflatedView;

        /**
         * Constructor for the UssdCallsHistoryAdapter
         *
         * @param context - The context
         */
        UssdCallsHistoryAdapter(Context context, View inflatedView) {
            mInflatedView = inflatedView;
            mContext = context;
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            initDataset();
        }

        /**
         * Inits dataset populating the lists with the information stored in the log file
         */
        public void initDataset() {

            logCallsHistoryArray = CheckBalanceUtils.getUSSDLogCalls(mContext);
            logDatesArray = new Long[logCallsHistoryArray.length];

            for (int i = 0; i < logCallsHistoryArray.length; i++) {
                // Each log line is "text###millis". For example, "Balance 5.00###1500000000000"
                // shows "Balance 5.00" with date 1500000000000. A line with no "###" or a
                // non-numeric date gets 0, which displays as the start of the epoch.
                String[] elements = logCallsHistoryArray[i].split(Constants.SEPARARTOR_LOG_HISTORY_DATE);
                if (elements.length > 1) {
                    logCallsHistoryArray[i] = elements[0];
                    try {
                        logDatesArray[i] = Long.valueOf(elements[1].trim());
                    } catch (NumberFormatException nfe) {
                        // no valid date stored for this entry
                        logDatesArray[i] = 0L;
                    }
                } else {
                    // no date stored for this entry
                    logDatesArray[i] = 0L;
                }
            }

            SharedPreferences sharedPref = mContext.getSharedPreferences(Constants.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
            // Unless the accessibility flag is set in prefs, the list is emptied even if the log
            // file has entries, and the accessibility prompt is shown instead.
            if (sharedPref.getBoolean(Constants.SP_KEY_SERVICE_ENABLED, false)) {
                mInflatedView.findViewById(R.id.container_alert_accessibility_off).setVisibility(View.GONE);

                if (logCallsHistoryArray.length > 0) {
                    mInflatedView.findViewById(R.id.container_history_clean).setVisibility(View.GONE);
                } else {
                    mInflatedView.findViewById(R.id.container_history_clean).setVisibility(View.VISIBLE);
                }

            } else {
                mInflatedView.findViewById(R.id.container_alert_accessibility_off).setVisibility(View.VISIBLE);
                logCallsHistoryArray = new String[0];
                logDatesArray = new Long[0];
            }

            // Must be called after both arrays are replaced, since getCount and getView read them
            // by the same index.
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return logCallsHistoryArray.length;
        }

        @Override
        public Object getItem(int position) {
            return logCallsHistoryArray[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.fragment_calls_history_item, null);
            }
            ((TextView) convertView.findViewById(R.id.text_log)).setText(logCallsHistoryArray[position]);
            ((TextView) convertView.findViewById(R.id.date_log)).setText(
                    DateUtils.formatDateTime(mContext,
                            logDatesArray[position], DateUtils.FORMAT_SHOW_TIME
                                    | DateUtils.FORMAT_SHOW_DATE));

            return convertView;
        }

    }

    /**
     * Array adapter containing the USSD codes to show in the ListView
     */
    public static class UssdCodesListAdapter extends BaseAdapter {

        Context mContext;
        LayoutInflater mInflater;
        ArrayList<UssdCodeInfo> ussdCodesArray;
        View mInflatedView;

        /**
         * Constructor for the UssdCodesListAdapter
         *
         * @param context - The context
         */
        UssdCodesListAdapter(Context context, View inflatedView) {
            mContext = context;
            mInflatedView = inflatedView;
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ussdCodesArray = new ArrayList<>();
            addUssdCodesToList();

            // The empty placeholder is hidden here only when codes were loaded. Otherwise it keeps
            // its layout visibility.
            if (ussdCodesArray.size() > 0) {
                mInflatedView.findViewById(R.id.empty_info).setVisibility(View.GONE);
            }
        }


        /**
         * Changes a USSD codes item in the List
         * @param position - Position of the ussd code number to change
         * @param ussdCode - UssdCode to be inserted in the given position
         */
        public void changeUssdCode(Integer position, UssdCodeInfo ussdCode) {
            ussdCodesArray.set(position, ussdCode);
            this.notifyDataSetChanged();
        }

        /**
         * Removes a USSD codes item from the List
         * @param position - Position of the ussd code number to remove
         */
        public void removeUssdCode(int position) {
            // A position past the end is only logged, while the stored prefs may already have been
            // shifted by the caller.
            if (position < ussdCodesArray.size()) {
                ussdCodesArray.remove(position);
                this.notifyDataSetChanged();
            } else {
                Ln.d("Adapter trying to remove non existent ussd number position.");
            }

        }

        /**
         * Adds a USSD codes item to the List
         * @param ussdCode - UssdCode to be inserted in the list
         */
        public void addUssdCode(UssdCodeInfo ussdCode) {
            ussdCodesArray.add(ussdCode);
            this.notifyDataSetChanged();
            mInflatedView.findViewById(R.id.empty_info).setVisibility(View.GONE);
        }

        /**
         *
         * @return count The number of items in the adapter
         */
        @Override
        public int getCount() {
            return ussdCodesArray.size();
        }

        /**
         * Adds the USSD codes saved in the shared preferences to the List
         */
        private void addUssdCodesToList() {

            int i = 0;
            SharedPreferences sharedPref = mContext.getSharedPreferences(Constants.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
            String str = null;
            // Reads keys from "0" upward until the first key with no stored value, and never loads
            // more than 20 codes (indices 0 to 19), whatever is stored beyond that.
            while (((str = sharedPref.getString(String.valueOf(i), Constants.NULLVALUE)) != Constants.NULLVALUE) && i < 20) {


                UssdCodeInfo ussdCodeInfo = new UssdCodeInfo();
                // Fields missing from the stored string get defaults below. A non-numeric icon
                // becomes 0, a missing label becomes "Balance", a missing code becomes "" and a
                // missing flag becomes false. Boolean.valueOf is true only for "true", ignoring
                // case.
                String[] parts = str.split(Constants.SEPARATOR);

                try {
                    ussdCodeInfo.iconNumber = Integer.valueOf(parts[0]);
                } catch (NumberFormatException e) {
                    ussdCodeInfo.iconNumber = 0;
                }

                if (parts.length > 1) {
                    ussdCodeInfo.info = parts[1];
                } else {
                    ussdCodeInfo.info = "Balance";
                }

                if (parts.length > 2) {
                    ussdCodeInfo.ussdCode = parts[2];
                } else {
                    ussdCodeInfo.ussdCode = "";
                }

                if (parts.length > 3) {
                    ussdCodeInfo.refreshAtMidnight = Boolean.valueOf(parts[3]);
                } else {
                    ussdCodeInfo.refreshAtMidnight = false;
                }

                this.addItemToListView(ussdCodeInfo);
                i++;
            }

        }

        /**
         * Adds an USSD Code to a list
         * @param ussdCodeInfo - The USSD Code to add to the list
         */
        private void addItemToListView(UssdCodeInfo ussdCodeInfo) {

            this.addUssdCode(ussdCodeInfo);

        }

        @Override
        public Object getItem(int position) {
            return ussdCodesArray.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.activity_check_balance_item, null);
            }

            ((TextView) convertView.findViewById(R.id.textview_number_label))
                    .setText(ussdCodesArray.get(position).info);

            // The label view is tagged with the icon number and the code view with the refresh
            // flag, so the row carries those values alongside its text.
            final Integer nIcon = ussdCodesArray.get(position).iconNumber;
            ((TextView) convertView.findViewById(R.id.textview_number_label))
                    .setTag(nIcon);

            ((TextView) convertView.findViewById(R.id.ussd_code))
                    .setText(ussdCodesArray.get(position).ussdCode);

            ((TextView) convertView.findViewById(R.id.ussd_code))
                    .setTag(ussdCodesArray.get(position).refreshAtMidnight);

            ((ImageView) convertView.findViewById(R.id.icon_number))
                    .setImageResource(Constants.icons[ussdCodesArray.get(position).iconNumber]);

            convertView.findViewById(R.id.alarm_number).setVisibility(
                    (ussdCodesArray.get(position).refreshAtMidnight) ? View.VISIBLE : View.GONE);

            convertView.findViewById(R.id.call_code_button).setOnClickListener(onClickCallNumber);
            // A focusable button inside a row stops ListView from delivering row clicks and long
            // clicks, so the button is kept non-focusable.
            convertView.findViewById(R.id.call_code_button).setFocusable(false);
            convertView.findViewById(R.id.call_code_button).setFocusableInTouchMode(false);

            return convertView;
        }

        /**
         * Defines a listener for when the call button is clicked
         */
        private View.OnClickListener onClickCallNumber = new View.OnClickListener() {
            public void onClick(View item) {
                // Reads the code from the ussd_code view that shares the button's parent, so both
                // views must stay direct children of the same ViewGroup in the item layout.
                final String ussdCode = ((TextView) ((ViewGroup) item.getParent()).findViewById(R.id.ussd_code)).getText().toString();
                CheckBalanceUtils.Calls.dialUssdCode(mContext, ussdCode);
            }
        };

    }

    /**
     * Listener for page changes in the ViewPager.
     * Refreshes the options menu and, when the history page is selected, reloads the history.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            mFragmentSelected = position;
            // Forces onPrepareOptionsMenu to run again so the menu matches the new page.
            supportInvalidateOptionsMenu();
            // The history is reloaded each time its page is shown, so log entries written since it
            // was last visible appear.
            if (mFragmentSelected == 1) {
                ((UssdCallsHistoryFragment)
                        mViewPagerAdapter.getFragmentByPosition(1)).getUssdCallsHistoryAdapter().initDataset();
            }
        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };
}
