/*
 * Lets the user pick a USB camera and an audio recording mode, set the input volume and open
 * further camera settings, writing each choice straight into the shared MainActivity.mCameraFi
 * object. onCreate first passes the intent's "devinfo" and "audioSamplerateList" int arrays to
 * mCameraFi's parse methods, then builds each spinner from mCameraFi's current state and
 * preselects the stored choice. Each spinner listener ignores its first selection callback, the
 * one delivered for the initial selection, so only later picks by the user change settings.
 * Pressing back calls updateCameraSettings before the screen finishes.
 */
package com.dradalia.camerafi_sample_sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SelectCameraActivity extends Activity {

    /*
    Spinner
     */
    Spinner spinnerSelectCamera;
    Spinner spinnerAudioRecording;
    DeviceListAdapter mDeviceListAdapter;
    ArrayAdapter<String> adspinAudioRecording;
    TextView textViewInputVolumeControl;
    /**
     * Both flags stay false until their spinner's first onItemSelected call, which comes from the
     * startup selection rather than the user; they are never reset, so every later callback is
     * treated as a real choice.
     */
    boolean mInitSpinnerSelectCamera = false;
    boolean mInitSpinnerAudioRecording = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_camera);

        textViewInputVolumeControl = (TextView) findViewById(R.id.textViewInputVolumeControl);

        // These run before the spinners are built, so mCameraFi already holds the intent's data
        // when the updateSpinner methods read from it.
        updateVaultDeviceInfo();
        updateVaultAudioInfo();

        spinnerSelectCamera = (Spinner) findViewById(R.id.spinnerSelectCamera);
        spinnerSelectCamera.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (mInitSpinnerSelectCamera == false) // after started up. ignored
                    mInitSpinnerSelectCamera = true;
                else {
                    // The item is the UsbDevice returned by DeviceListAdapter.getItem.
                    UsbDevice selectedCameraDevice = (UsbDevice) parent.getItemAtPosition(position);
                    // Nothing below changes unless getUVCDevInfo returns a non-null array;
                    // otherwise the spinner shows the new camera while mCameraFi keeps the
                    // previous one.
                    int [] devinfo = MainActivity.mCameraFi.getUVCDevInfo(selectedCameraDevice);

                    // Try to adjust width, height, capturemode...
                    if(devinfo != null) {
                        MainActivity.mCameraFi.parseVaultDeviceInfo(devinfo);
                        MainActivity.mCameraFi.getCameraManager().setSelectedCamera(selectedCameraDevice);
                        // The position is stored so updateSpinnerSelectCamera can preselect it
                        // next time; the device location is reset to 0, the index
                        // SelectVideoSizeActivity uses for the chosen video size, so a new camera
                        // starts at its first size.
                        MainActivity.mCameraFi.setCurCameraLocation(position);
                        MainActivity.mCameraFi.setCurDeviceLocation(0);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        updateSpinnerSelectCamera();

        spinnerAudioRecording = (Spinner) findViewById(R.id.spinnerSelectAudioRecording);
        spinnerAudioRecording.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                            @Override
                                                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                                // Positions follow the array built in
                                                                // updateSpinnerAudioRecording: 0 (disable) gives
                                                                // SetVideoOnly, 1 (USB audio) gives SetVideoAudio
                                                                // without the built-in mic, 2 (built-in mic) gives
                                                                // SetVideoAudio with it; reordering that array
                                                                // breaks this mapping.
                                                                if(mInitSpinnerAudioRecording == false) {// after started up. Ignored
                                                                    mInitSpinnerAudioRecording = true;
                                                                }
                                                                else {
                                                                    // Disable, only Video, USB audio, built-in
                                                                    MainActivity.mCameraFi.setAudioRecording(position == 0? MainActivity.mCameraFi.SetVideoOnly(): MainActivity.mCameraFi.SetVideoAudio());
                                                                    MainActivity.mCameraFi.setUseBuiltInMicrophone(position == 2);
                                                                }
                                                            }

                                                            @Override
                                                            public void onNothingSelected(AdapterView<?> parent) {

                                                            }
                                                        }
        );

        updateSpinnerAudioRecording();

        textViewInputVolumeControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens at the unscaled value last stored by setAudioInputStrength, not
                // at the scaled volume sent to mCameraFi.
                showVolumeSettingDialog(MainActivity.mDisplayAudioVolume);
            }
        });

        TextView textView_more_controls = (TextView) findViewById(R.id.textView_more_camera_settings);
        textView_more_controls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMoreCameraSettings();
            }
        });
    }

    private void updateVaultDeviceInfo(){
        // getIntArrayExtra yields null when the extra is absent, and that null is passed on as is.
        int [] devinfo =  getIntent().getIntArrayExtra("devinfo");
        MainActivity.mCameraFi.parseVaultDeviceInfo(devinfo);
    }

    public void updateSpinnerSelectCamera() {
        // The list is read from the USB monitor at call time, so devices attached later appear
        // only when this method runs again.
        mDeviceListAdapter = new DeviceListAdapter(MainActivity.thisActivity,
                MainActivity.mCameraFi.getUSBMonitor().getDeviceList());

        spinnerSelectCamera.setAdapter(mDeviceListAdapter);
        // This stored index drives the startup selection callback that mInitSpinnerSelectCamera
        // swallows.
        spinnerSelectCamera.setSelection(MainActivity.mCameraFi.getCurCameraLocation());
        mDeviceListAdapter.notifyDataSetChanged();
    }

    private void startMoreCameraSettings(){
        Intent intent = new Intent(this, MoreCameraSettingsActivity.class);
        startActivity(intent);
    }

    public void updateVaultAudioInfo() {
        int [] audioSamplerateList = getIntent().getIntArrayExtra("audioSamplerateList");
        MainActivity.mCameraFi.parseVaultAudioInfo(audioSamplerateList);
    }

    public void updateSpinnerAudioRecording(){
        String [] audioRecordingOptions = new String[]{getResources().getString(R.string.disable), getResources().getString(R.string.usb_audio), getResources().getString(R.string.built_in_mic)};
        adspinAudioRecording = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, audioRecordingOptions);
        spinnerAudioRecording.setAdapter(adspinAudioRecording);

// Select the previous audio recording options:
        int option;
        int audioRecordingE = MainActivity.mCameraFi.getAudioRecording();
        boolean useBuiltInMic = MainActivity.mCameraFi.getUseBuiltInMicrophone();

        // Reverse of the listener's mapping: the built-in mic flag takes priority and gives 2;
        // otherwise a video-only mode gives 0 and any other mode gives 1.
        if(useBuiltInMic == false)
            option = audioRecordingE == MainActivity.mCameraFi.SetVideoOnly()? 0: 1;
        else
            option = 2;

        spinnerAudioRecording.setSelection(option);
        adspinAudioRecording.notifyDataSetChanged();
    }

 @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bResult = true;

        // Holding a volume key toggles debug mode
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && event.getRepeatCount() == 20) {
            MainActivity.mCameraFi.setDebugMode(true);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && event.getRepeatCount() == 20) {
            MainActivity.mCameraFi.setDebugMode(false);
        } else if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            MainActivity.mCameraFi.updateCameraSettings();
            finish();
            return bResult;
        }
        bResult = super.onKeyDown(keyCode, event);

        return bResult;
    }

    public void showVolumeSettingDialog(int currentVolume) {
        // The Holo theme wrapper is used only to style the dialog built below.
        ContextThemeWrapper ctw = new ContextThemeWrapper(this, android.R.style.Theme_Holo);
        AlertDialog.Builder popDialog = new AlertDialog.Builder(ctw);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View Viewlayout = inflater.inflate(R.layout.dialog_volume_seekbar, (ViewGroup) findViewById(R.id.layout_dialog));

        popDialog.setIcon(R.drawable.ic_action_volume_on);
        popDialog.setTitle(R.string.input_volume_seekbar_title);
        popDialog.setView(Viewlayout);

        final SeekBar seek = (SeekBar) Viewlayout.findViewById(R.id.seekBarAudioInputControl);
        seek.setProgress(currentVolume);
        // The listener is attached after setProgress, so showing the dialog does not itself call
        // setAudioInputStrength.
        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each slider move is applied at once, so the volume changes while dragging rather
                // than when the dialog is confirmed.
                setAudioInputStrength(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // OK only dismisses the dialog; there is no cancel path that restores the earlier volume.
        popDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        popDialog.create();
        popDialog.show();
    }

    public void setAudioInputStrength(int volume) {
        MainActivity.mDisplayAudioVolume = volume;
        // Integer math scales 0..100 down to 0..90 and truncates: 100 gives 90, 50 gives 45, 7
        // gives 630/100 = 6.
        volume = volume * 90 / 100;
        MainActivity.mCameraFi.setAudioVolume(volume);
    }

    /**
     * adapter of the spinner for device selection
     */
    private static final class DeviceListAdapter extends BaseAdapter {
        /**
         * inflater for the list item views
         */
        private final LayoutInflater mInflater;
        /**
         * list of USB device
         */
        private final List<UsbDevice> mList;

        public DeviceListAdapter(final Context context,
                                 final List<UsbDevice> list) {
            mInflater = LayoutInflater.from(context);
            // A null list becomes an empty one, so getCount returns 0 and the spinner shows no
            // cameras.
            mList = list != null ? list : new ArrayList<UsbDevice>();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public UsbDevice getItem(final int position) {
            // Out-of-range positions give null instead of throwing, and getCameraName then
            // receives that null.
            return position >= 0 && position < mList.size() ? mList.get(position) : null;
        }

        @Override
        public long getItemId(final int position) {
            // The position doubles as the id, since UsbDevice offers no stable id here.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // Recycled views are reused; a new row is inflated only when none is offered.
            if (convertView == null)
                convertView = mInflater.inflate(R.layout.listitem_device, parent, false);

            // Text and color are set only when the row layout's root is a CheckedTextView; any
            // other view is returned unchanged.
            if (convertView instanceof CheckedTextView) {
                final UsbDevice device = getItem(position);
                ((CheckedTextView) convertView).setText(MainActivity.mCameraFi.getCameraName(device));
                ((CheckedTextView) convertView).setTextColor(Color.BLUE);
            }
            return convertView;
        }
    }
}
