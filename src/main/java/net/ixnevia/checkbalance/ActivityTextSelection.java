/*
 * Lets the user mark which part of a text to keep and, optionally, pick one of up to three
 * labelled choices. The text and the choice labels arrive as intent extras. onCreate fills the
 * EditText, shows the radio buttons and wires the listeners, and on newer platforms it starts text
 * selection at once by simulating a long press. Saving records the selected text through
 * CheckBalanceUtils. It also stores the selection offsets, each radio button's checked state and a
 * configured flag in shared preferences, then closes the activity.
 */
package net.ixnevia.checkbalance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import net.ixnevia.checkbalance.pojo.Constants;
import net.ixnevia.checkbalance.util.CheckBalanceUtils;

public class ActivityTextSelection extends Activity implements View.OnClickListener,
        View.OnLongClickListener{

    private EditText textForSelection;
    private Button buttonCancel, buttonSave;

    /**
     * These are the keys under which onClickSave stores the offsets, the configured flag and each
     * radio button's state in Constants.SHARED_PREFS_NAME.
     */
    public static String SHARED_PREFS_START_TEXT_POS = "START_TEXT_POSITION";
    public static String SHARED_PREFS_END_TEXT_POS = "END_TEXT_POSITION";
    public static String SHARED_PREFS_TEXT_SELECTION_CONFIGURED = "TEXT_SELECTION_CONFIGURED";
    public static String SHARED_PREFS_CLICK_BTN1 = "CLICK_BTN1";
    public static String SHARED_PREFS_CLICK_BTN2 = "CLICK_BTN2";
    public static String SHARED_PREFS_CLICK_BTN3 = "CLICK_BTN3";


    /**
     * These are the intent extra keys a caller uses to pass the text to select and up to three
     * radio button labels.
     */
    public static String EXTRA_TEXT = "net.ixnevia.checkbalance.EXTRA_TEXT";
    public static String EXTRA_BTN1 = "net.ixnevia.checkbalance.EXTRA_BTN1";
    public static String EXTRA_BTN2 = "net.ixnevia.checkbalance.EXTRA_BTN2";
    public static String EXTRA_BTN3 = "net.ixnevia.checkbalance.EXTRA_BTN3";

    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_selection);

        textForSelection = (EditText) findViewById(R.id.text_for_selection);
        buttonCancel = (Button) findViewById(R.id.button_cancel);
        buttonSave = (Button) findViewById(R.id.button_save);

        Intent intent = getIntent();
        String textToSelect = intent.getStringExtra(EXTRA_TEXT);
        textForSelection.setText(textToSelect);

        setRadioGroupsButtons(intent);

        setClickListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();

        adView = (AdView) findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });


    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume always precedes onPause in the activity lifecycle, so adView is already set
        // here.
        adView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adView.destroy();
    }

    public void setClickListeners(){

        buttonSave.setOnClickListener(this);
        buttonCancel.setOnClickListener(this);

        textForSelection.setOnClickListener(this);
        textForSelection.setOnLongClickListener(this);

        // post defers the long press until the view is attached and laid out. On an EditText, a
        // long press starts text selection, so the user can drag the handles straight away.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            textForSelection.post(new Runnable(){
                @Override
                public void run() {
                    textForSelection.performLongClick();
                }
            });
        }
    }

    public void setRadioGroupsButtons(Intent intent) {

        String btn1 = intent.getStringExtra(EXTRA_BTN1);
        String btn2 = intent.getStringExtra(EXTRA_BTN2);
        String btn3 = intent.getStringExtra(EXTRA_BTN3);

        // The radio group appears only above Ice Cream Sandwich and only when a second label is
        // supplied; without a second label, the choice stays hidden.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH && btn2 != null) {

            findViewById(R.id.select_button_text).setVisibility(View.VISIBLE);
            findViewById(R.id.radio_group).setVisibility(View.VISIBLE);
            findViewById(R.id.separator).setVisibility(View.VISIBLE);

            // Each button is shown and labelled only when its own extra is present, so a missing
            // third label leaves two choices.
            if (btn1 != null) {
                RadioButton radioButton1 = (RadioButton) findViewById(R.id.radio1);
                radioButton1.setVisibility(View.VISIBLE);
                radioButton1.setText(btn1);
            }

            if (btn2 != null) {
                RadioButton radioButton2 = (RadioButton) findViewById(R.id.radio2);
                radioButton2.setVisibility(View.VISIBLE);
                radioButton2.setText(btn2);
            }

            if (btn3 != null) {
                RadioButton radioButton3 = (RadioButton) findViewById(R.id.radio3);
                radioButton3.setVisibility(View.VISIBLE);
                radioButton3.setText(btn3);
            }

        }

    }

    public void onClickSave(View view){

        EditText editText = (EditText) findViewById(R.id.text_for_selection);
        // With only a cursor and no selection, start equals end and an empty string is saved.
        // A selection dragged backwards starts after its end, so the two are put in order.
        int startSelection = Math.min(editText.getSelectionStart(), editText.getSelectionEnd());
        int endSelection = Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
        Log.d("TAG", "start: " + startSelection + " end: " + endSelection);
        String caption = editText.getText().toString();
        // For example, with the text "Balance: 12.50" and a selection from 9 to 14, the saved
        // string is "12.50".
        String savedString = caption.substring(startSelection, endSelection);

        CheckBalanceUtils.saveWidgetTextOnLogFile(getApplicationContext(), savedString);

        SharedPreferences sharedPreferences = getSharedPreferences(Constants.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The ordered offsets are stored, so when they are read back the start is never greater
        // than the end.
        editor.putInt(SHARED_PREFS_START_TEXT_POS, startSelection);
        editor.putInt(SHARED_PREFS_END_TEXT_POS, endSelection);
        boolean btn1 = ((RadioButton)findViewById(R.id.radio1)).isChecked();
        editor.putBoolean(SHARED_PREFS_CLICK_BTN1, btn1);

        boolean btn2 = ((RadioButton)findViewById(R.id.radio2)).isChecked();
        editor.putBoolean(SHARED_PREFS_CLICK_BTN2, btn2);

        boolean btn3 = ((RadioButton)findViewById(R.id.radio3)).isChecked();
        editor.putBoolean(SHARED_PREFS_CLICK_BTN3, btn3);
        Log.d("TAG", "btn1: " + btn1);
        Log.d("TAG", "btn2: " + btn2);
        Log.d("TAG", "btn3: " + btn3);

        // The configured flag is written in the same edit as the offsets, and commit writes
        // everything synchronously before finish closes the screen.
        editor.putBoolean(SHARED_PREFS_TEXT_SELECTION_CONFIGURED, true);
        editor.commit();

        finish();
    }

    public void onClickCancel(View view) {
        finish();
    }

    @Override
    public void onClick(View view) {

        // The EditText is also registered with this listener but has no case here, so a tap on it
        // does nothing.
        switch (view.getId()){

            case R.id.button_cancel:{
                onClickCancel(view);
                break;
            }

            case R.id.button_save:{
                onClickSave(view);
                break;
            }

        }

    }

    @Override
    public boolean onLongClick(View view) {
        // Below Honeycomb the long press is consumed, so the EditText's own long-press handling
        // does not run. On later versions, returning false lets that default handling run.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return true;
        }
        return false;
    }
}
