/*
 * Displays the frm_lookup layout and closes when the back key is pressed. It defines the intent
 * extra key and request code that callers use with it. Its menu and dialog callbacks do no work
 * here.
 */
package com.belsaro.mdc.android.gui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.belsaro.mdc.android.gui.model.FrmModel;
import com.belsaro.mdc.android.gui.smc.R;

public class FrmLookup extends FrmModel {

    // Constant
    public static final String KEY_EXTRA_PREV_VALUES = "prevvalue";
    public static final int REQUEST_CODE_GET_LOOKUP_VALUE = 12839;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Uses FrmModel's two-argument onCreate rather than the one-argument form the other
        // screens call.
        super.onCreate(savedInstanceState, 60);
        setContentView(R.layout.frm_lookup);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including home, is reported as handled without doing anything.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean keyPressed = false;
        // Back finishes the activity and consumes the key; other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            keyPressed = true;
        } else {
            keyPressed = super.onKeyDown(keyCode, event);
        }
        return keyPressed;
    }

    private void back() {
        finish();
    }


    @Override
    protected boolean isAutoSyncForm() {
        // Returning false keeps this screen out of automatic synchronization.
        return false;
    }

    @Override
    public void onPositiveDialogButtonClick(int id, String inputValue) {

    }

    @Override
    public void onNegativeDialogButtonClick(int id) {

    }
}
