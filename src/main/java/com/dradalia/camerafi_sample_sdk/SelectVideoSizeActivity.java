/*
 * Lets the user choose a video size for the current camera from the strings mCameraFi.getVideoSize
 * returns, preselecting the index from getCurDeviceLocation. As in SelectCameraActivity, the first
 * selection callback comes from that preselection and is ignored; later picks store their position
 * with setCurDeviceLocation. Back commits through updateCameraSettings and finishes.
 */
package com.dradalia.camerafi_sample_sdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

public class SelectVideoSizeActivity extends Activity {
    Spinner mSpinnerSelectVideoSize;
    ArrayAdapter<String> mArrayAdapterSelectVideoSize;
    boolean mInitSpinnerSelectVideoSize = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(null, "onCreate() S->");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_video_size);

        mSpinnerSelectVideoSize = (Spinner) findViewById(R.id.spinnerSelectVideoSize);

        mSpinnerSelectVideoSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (mInitSpinnerSelectVideoSize == false) // after started up. ignored
                    mInitSpinnerSelectVideoSize = true;
                else {
                    // Only the index is stored here; it takes effect through updateCameraSettings
                    // when back is pressed.
                    MainActivity.mCameraFi.setCurDeviceLocation(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        updateSpinnerSelectVideoSize();
        Log.d(null, "onCreate() <-E");
    }
    private void updateSpinnerSelectVideoSize() {
        Log.d(null, "updateSpinnerSelectVideoSize() S->");

        String capSize[] = MainActivity.mCameraFi.getVideoSize();
        // With no sizes the spinner shows one placeholder entry, and picking it stores position 0.
        if(capSize == null)
            capSize = new String[]{"Not found USB camera"};
        mArrayAdapterSelectVideoSize = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item,
                capSize);
        mSpinnerSelectVideoSize.setAdapter(mArrayAdapterSelectVideoSize);
        // SelectCameraActivity resets this index to 0 whenever a new camera is chosen, so after a
        // camera change the first size is preselected.
        mSpinnerSelectVideoSize.setSelection(MainActivity.mCameraFi.getCurDeviceLocation());
        mArrayAdapterSelectVideoSize.notifyDataSetChanged();

        Log.d(null, "updateSpinnerSelectVideoSize() <-E");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bResult = true;

        // Only the first back event commits and finishes; every other key event, including
        // repeated back events, goes to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            MainActivity.mCameraFi.updateCameraSettings();
            finish();
        } else
            bResult = super.onKeyDown(keyCode, event);

        return bResult;
    }
}
