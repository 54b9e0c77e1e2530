package net.ixnevia.checkbalance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import net.ixnevia.checkbalance.pojo.Constants;

public class ActivityAddNumber extends Activity {

    private final String TAG = ActivityAddNumber.class.getSimpleName();

    /**
     * This is an index into Constants.icons, not a resource id. It stays 0 for a new number until
     * an icon is picked.
     */
    private int positionIconSelected;

    AdView adView;

    /**
     * Sets the label shown by the Spinner once a delayed message arrives
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The message carries the label being edited, as posted from onStart.
            String labelBallanceName = (String) msg.obj;
            Spinner spinner = (Spinner) findViewById(R.id.number_label);
            // Child 0 is the view the spinner shows for its selected item. It exists only after
            // the spinner has been laid out, so if this message arrives earlier it is sent again
            // after the same delay.
            if (spinner.getChildAt(0) != null) {
                // set Custom Label
                TextView textViewLabelToSet = ((TextView) spinner.getChildAt(0));
                textViewLabelToSet.setText(labelBallanceName);
            } else if (!isFinishing()) {
                sendMessageDelayed(Message.obtain(msg), 100);
            }
        }
    };

    private CheckBox checkboxRefreshDaily;

    /**
     * Set once the fields of a number being edited are filled from the intent
     */
    private boolean fieldsFilledFromIntent;

    /**
     * This listener is used to know in which item the user clicked on the spinner; when the last
     * item is selected a dialog asks for a custom label.
     */
    AdapterView.OnItemSelectedListener onItemLabelSpinnerSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            final EditText editTextCustomLabel = new EditText(ActivityAddNumber.this);
            // Only the last entry of number_types_labels opens the custom-label dialog. Any other
            // entry keeps its own text from the array.
            if (position == getResources().getStringArray(R.array.number_types_labels).length-1) {
                // Other was clicked, so show dialog in order to get the Custom Label
                new AlertDialog.Builder(ActivityAddNumber.this)
                        .setView(editTextCustomLabel)
                        .setTitle(R.string.title_dialog_custom_name)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Spinner spinner = (Spinner) findViewById(R.id.number_label);
                                String userLabel = editTextCustomLabel.getText().toString();
                                // An empty entry leaves whatever label the spinner currently
                                // shows. Only the displayed text is replaced; the spinner's
                                // adapter data is never changed.
                                if (userLabel.length()>0) {
                                    // set Custom Label
                                    TextView textViewLabelToSet = ((TextView) spinner.getChildAt(0));
                                    textViewLabelToSet.setText(userLabel);
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * This onClickListener works to manage click events onto the save and cancel buttons and the icon
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_cancel: //cancel button was click, do nothing
                    // Cancelling returns no data.
                    ActivityAddNumber.this.setResult(RESULT_CANCELED, null);
                    // we need to return to the main activity
                    ActivityAddNumber.this.finish();
                    break;

                case R.id.button_save: //return the entered data
                    Intent returnIntent = new Intent();

                    // take the label for the number
                    Spinner spinner = (Spinner) ActivityAddNumber.this.findViewById(R.id.number_label);
                    // set Custom Label
                    TextView textViewLabelSelected = ((TextView) spinner.getChildAt(0));
                    // The label is read from the displayed text rather than the selected array
                    // entry, so a custom label typed in the dialog is what gets returned.
                    returnIntent.putExtra(Constants.INTENT_DATA_NUMBER_LABEL,textViewLabelSelected.getText().toString());
                    // take the number
                    EditText editTextNumber = (EditText) ActivityAddNumber.this.findViewById(R.id.number);
                    returnIntent.putExtra(Constants.INTENT_DATA_NUMBER,editTextNumber.getText().toString());
                    // take the position of the logo in the GridView
                    returnIntent.putExtra(Constants.INTENT_DATA_NUMBER_ICON, positionIconSelected);
                    // set if logo has to be refreshed daily
                    returnIntent.putExtra(Constants.INTENT_DATA_NUMBER_REFRESH,checkboxRefreshDaily.isChecked());
                    // This must match the edit check in onStart, so that a number opened for
                    // editing is returned as an edit and not as a new number.
                    if (ActivityAddNumber.this.getIntent().getAction() != null && ActivityAddNumber.this.getIntent().getAction().equalsIgnoreCase(Intent.ACTION_EDIT)) {
                        returnIntent.setAction(Intent.ACTION_EDIT);
                        // The list position received in the edit intent is sent back unchanged so
                        // the caller knows which entry to replace. It defaults to 0 when missing.
                        returnIntent.putExtra(Constants.INTENT_EDIT_ITEM_POSITION, ActivityAddNumber.this.getIntent().getIntExtra(Constants.INTENT_EDIT_ITEM_POSITION, 0));
                    }

                    ActivityAddNumber.this.setResult(RESULT_OK, returnIntent);
                    // we need to return to the main activity
                    ActivityAddNumber.this.finish();
                    break;

                case R.id.number_image: //show a dialog to select an icon

                    // as content view use a GridView
                    GridView gridView = new GridView(ActivityAddNumber.this);
                    // set the adapter, for each item reserve a valid menu icon
                    gridView.setAdapter(listIconsAdapter);
                    // manage click events
                    gridView.setOnItemClickListener(onItemClickListIcons);
                    // with 3 columns
                    gridView.setNumColumns(3);
                    // set vertical spacing
                    gridView.setVerticalSpacing(0);
                    // center gridview
                    gridView.setGravity(Gravity.CENTER_HORIZONTAL);
                    // set layout params
                    gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
                    // stretch columns to fill the width
                    gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

                    // set view and title to the alert dialog
                    alertChooseIcon = new AlertDialog.Builder(ActivityAddNumber.this).setTitle(R.string.title_dialog_select_icon).setView(gridView).show();
                    break;
            }
        }
    };

    /**
     * this listener handle click events when user want to choose the icon for a number
     */
    AdapterView.OnItemClickListener onItemClickListIcons = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // set the logo for the number
            ImageButton imageButton = (ImageButton) findViewById(R.id.number_image);
            // The cast relies on getItem returning the icon resource id as an Integer.
            imageButton.setImageResource((Integer) listIconsAdapter.getItem(position));

            // take position of the selected icon
            positionIconSelected = position;

            // hide the dialog to guide user to select an icon
            alertChooseIcon.dismiss();
        }
    };

    /**
     * This is set each time the icon dialog is shown. The grid click listener dismisses whichever
     * dialog was shown last.
     */
    private AlertDialog alertChooseIcon;

    /**
     * Adapter for the GridView in order to show an icon for a number
     */
    ListAdapter listIconsAdapter = new BaseAdapter() {

        // get the list of valid icons
        int[] icons = Constants.icons;

        @Override
        public int getCount() {
            return icons.length;
        }

        @Override
        public Object getItem(int position) {
            return icons[position];
        }

        @Override
        public long getItemId(int position) {
            // The resource id doubles as the item id.
            return icons[position];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // show the icon
            ImageView imageView;
            imageView = new ImageView(ActivityAddNumber.this);
            imageView.setImageResource(icons[position]);

            imageView.setLayoutParams(new AbsListView.LayoutParams((int) getResources().getDimension(R.dimen.size_icon_number_grid), (int) getResources().getDimension(R.dimen.size_icon_number_grid)));

            //Set padding. This may need to be adjusted depending on what you use as your thumbnail image
            imageView.setPadding(15, 15, 15, 15);

            return imageView;
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_item);

        checkboxRefreshDaily = (CheckBox) findViewById(R.id.checkbox_refresh_daily);
    }

    @Override
    protected void onResume() {
        super.onResume();

        adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // A new ad request is made on every resume.
        adView.loadAd(adRequest);

        // The ad is made visible only once an ad has loaded.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();



        // set what need to be done when user click on the save button
        findViewById(R.id.button_save).setOnClickListener(onClickListener);
        // set what need to be done when user click on the cancel button
        findViewById(R.id.button_cancel).setOnClickListener(onClickListener);
        // set what need to be done when user click on the logo
        findViewById(R.id.number_image).setOnClickListener(onClickListener);

        // set what's need to happen when an item on the spiner is selected
        Spinner spinner = (Spinner) findViewById(R.id.number_label);
        spinner.setOnItemSelectedListener(onItemLabelSpinnerSelectedListener);

        // In edit mode the fields are filled from the intent on the first start only, so changes
        // not yet saved stay when the activity becomes visible again.
        Intent intent = getIntent();

        // we'are going to modify the info of an already added number
        if (!fieldsFilledFromIntent && intent.getAction()!=null && intent.getAction().equalsIgnoreCase(Intent.ACTION_EDIT) ) {
            fieldsFilledFromIntent = true;
            // take old number Label
            String numberLabel = intent.getStringExtra(Constants.INTENT_DATA_NUMBER_LABEL);
            // take old number
            String number = intent.getStringExtra(Constants.INTENT_DATA_NUMBER);
            // take old number user icon
            positionIconSelected = intent.getIntExtra(Constants.INTENT_DATA_NUMBER_ICON, 0);
            // take info if old number has to be refresh daily or not
            boolean refreshDaily = intent.getBooleanExtra(Constants.INTENT_DATA_NUMBER_REFRESH,false);

            EditText editText = (EditText) findViewById(R.id.number);
            // If the intent has no number extra, the field is set from a null string.
            editText.setText(number);
            ((ImageView) findViewById(R.id.number_image)).setImageResource(Constants.icons[positionIconSelected]);

            setTitle(R.string.activity_edit_number_title);
            checkboxRefreshDaily.setChecked(refreshDaily);

            Message message = new Message();
            message.obj = numberLabel;
            // The 100 ms delay gives the spinner time to create its selected-item view before the
            // handler overwrites its text. The stored label is applied that way rather than by
            // selecting an entry from the array.
            handler.sendMessageDelayed(message,100);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // adView is looked up in onResume, which always runs before onPause, so it is assigned
        // here.
        adView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adView.destroy();
    }
}
