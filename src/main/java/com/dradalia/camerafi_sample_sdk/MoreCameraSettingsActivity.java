/*
 * Builds the extra camera settings screen: volume key function, image and video file name
 * prefixes, and save location. Every value is read from and written straight to the shared
 * MainActivity.mCameraFi object, so this screen keeps no settings of its own. Clicks on the three
 * rows go through one shared listener that opens a dialog. The save location spinner is rebuilt by
 * updateSpinnerSelectSaveLocation, both at creation and after each change, which also refreshes
 * the image and video folder labels.
 */
package com.dradalia.camerafi_sample_sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dradalia.camerafi.file_list.MediaUtil;

import java.util.ArrayList;

public class MoreCameraSettingsActivity extends Activity {
    LinearLayout linearLayoutVolumeKeys;
    LinearLayout linearLayoutSaveImagePrefix;
    LinearLayout linearLayoutSaveVideoPrefix;

    Spinner spinnerSelectSaveLocation;
    ArrayAdapter<String> adspinSelectSaveLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_camera_settings);

        linearLayoutVolumeKeys = (LinearLayout) findViewById(R.id.linear_layout_volume_keys);
        linearLayoutSaveImagePrefix = (LinearLayout) findViewById(R.id.linear_layout_save_image_prefix);
        linearLayoutSaveVideoPrefix = (LinearLayout) findViewById(R.id.linear_layout_save_video_prefix);

        linearLayoutVolumeKeys = (LinearLayout) findViewById(R.id.linear_layout_volume_keys);
        linearLayoutSaveImagePrefix = (LinearLayout) findViewById(R.id.linear_layout_save_image_prefix);
        linearLayoutSaveVideoPrefix = (LinearLayout) findViewById(R.id.linear_layout_save_video_prefix);

        // All three rows share one listener, which tells them apart by view id, so a new row needs
        // both a listener here and a case in mOnClickListener.
        linearLayoutVolumeKeys.setOnClickListener(mOnClickListener);
        linearLayoutSaveImagePrefix.setOnClickListener(mOnClickListener);
        linearLayoutSaveVideoPrefix.setOnClickListener(mOnClickListener);

        spinnerSelectSaveLocation = (Spinner) findViewById(R.id.spinnerSelectSaveLocation);
        spinnerSelectSaveLocation
                .setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        // The spinner reports its initial selection once on its own; this flag
                        // starts false and only ever turns true, so that first report is skipped.
                        // A rebuild reports the stored location again, so only a change is saved.
                        if (mInitSpinnerSelectSaveLocation == false) {
                            // Don't call the callback when Spinner initializes
                            mInitSpinnerSelectSaveLocation = true;
                        } else if (position != MainActivity.mCameraFi.getSaveLocation()) {
                            // The spinner position is stored as the location index: position 0 is
                            // internal storage, and 1 is the SD card when it is listed.
                            MainActivity.mCameraFi.setSaveLocation(position);
                            // Rebuilding after the save refreshes the folder labels below the
                            // spinner, which depend on the new location.
                            updateSpinnerSelectSaveLocation();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
        // This first call reports a selection that the listener drops through
        // mInitSpinnerSelectSaveLocation, so opening the screen saves nothing.
        updateSpinnerSelectSaveLocation();
    }

    /**
     * Chooses the list entries from whether a micro SD directory is known, selects the stored
     * location and writes the current image and video save folders into their labels.
     */
    private void updateSpinnerSelectSaveLocation() {
        String[] sd_internal = {
                getResources().getString(R.string.internal_storage),
                getResources().getString(R.string.sd_card)
        };
        String[] internal = {
                getResources().getString(R.string.internal_storage)
        };

        boolean isExternalSDCardExist;
        // An empty directory string is read as no card, so only internal storage is offered.
        if(MainActivity.mCameraFi.getMicroSDCardDirectory().equals("")) {
            isExternalSDCardExist = false;
        } else {
            isExternalSDCardExist = true;
        }

        // A fresh adapter is built on each call because the number of entries can change between
        // one and two.
        adspinSelectSaveLocation = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, isExternalSDCardExist ? sd_internal : internal);
        spinnerSelectSaveLocation.setAdapter(adspinSelectSaveLocation);
        // The stored location index picks the entry, so it must line up with the entry order
        // above: internal storage first, SD card second.
        spinnerSelectSaveLocation.setSelection( MainActivity.mCameraFi.getSaveLocation());
        adspinSelectSaveLocation.notifyDataSetChanged();

        TextView textViewSelectSaveLocationImage = (TextView) findViewById(R.id.textViewSelectSaveLocationImage);
        TextView textViewSelectSaveLocationVideo = (TextView) findViewById(R.id.textViewSelectSaveLocationVideo);
        // Directory index 0 feeds the image label and 1 the video label, matching the prefix type
        // numbers used in the dialogs.
        String dirNameImage = MainActivity.mCameraFi.getSaveDirectory(0);
        String sirNameVideo = MainActivity.mCameraFi.getSaveDirectory(1);
        // Each label is the localized type name, a colon, then the directory, with no space, as in
        // the image string, ':' and the folder.
        String savedFileFolderImage = String.format("%s:%s",
                getResources().getString(R.string.image),
                MediaUtil.getSaveDirectory(dirNameImage));
        String savedFileFolderVideo = String.format("%s:%s",
                getResources().getString(R.string.video),
                MediaUtil.getSaveDirectory(sirNameVideo));
        textViewSelectSaveLocationImage.setText(savedFileFolderImage);
        textViewSelectSaveLocationVideo.setText(savedFileFolderVideo);
    }


    /**
     * Starts false and is set true only once, by the first spinner selection report; it is never
     * reset while the activity lives.
     */
    boolean mInitSpinnerSelectSaveLocation = false;

    /**
     * Maps each row to its dialog, and passes 0 for the image prefix and 1 for the video prefix.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            int id = v.getId();
            switch (id) {
                case R.id.linear_layout_volume_keys:
                    showDialogVolumeKeys();
                    break;
                case R.id.linear_layout_save_image_prefix:
                    showDialogSavePrefix(0);
                    break;
                case R.id.linear_layout_save_video_prefix:
                    showDialogSavePrefix(1);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shows a single choice list whose row position is the volume key function value, so the three
     * entries stand for values 0, 1 and 2.
     */
    private void showDialogVolumeKeys() {
        LinearLayout linear = (LinearLayout) View.inflate(this, R.layout.volume_keys, null);
        final ListView listViewVolumeKeys = (ListView) linear.findViewById(R.id.listViewVolumeKeys);

        // Show Dialog
        final AlertDialog alertDialog =
                new AlertDialog.Builder(this)
                        .setTitle(R.string.volume_keys)
                        .setView(linear)
                        .setNegativeButton(android.R.string.cancel, null)
                        .show()
        ;
        // Set ListView
        ArrayList<String> listVolumeKeys = new ArrayList<String>();
        listVolumeKeys.add(getString(R.string.volume_keys_0));
        listVolumeKeys.add(getString(R.string.volume_keys_1));
        listVolumeKeys.add(getString(R.string.volume_keys_2));
        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(
                        this,
                        android.R.layout.simple_list_item_single_choice,
                        listVolumeKeys
                );
        listViewVolumeKeys.setAdapter(adapter);
        // Set Callback
        listViewVolumeKeys.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Picking a row saves at once, with no OK step; cancel closes the dialog without a
                // change.
                MainActivity.mCameraFi.setVolumeKeyFunction(position);
                alertDialog.dismiss();
            }
        });
        int value = MainActivity.mCameraFi.getVolumeKeyFunction();
        // The check mark is set after the adapter is attached, so the stored value must be one of
        // the positions 0 to 2 to show a mark.
        listViewVolumeKeys.setItemChecked(value, true);
    }

    /**
     * Type 0 edits the image prefix and type 1 the video prefix; the choice picks the title, the
     * label and which prefix is read and saved.
     */
    private void showDialogSavePrefix(final int type) {
        LinearLayout linear = (LinearLayout) View.inflate(this, R.layout.save_prefix, null);
        TextView textViewSavePrefix = (TextView) linear.findViewById(R.id.textViewSavePrefix);
        final EditText editViewSavePrefix = (EditText) linear.findViewById(R.id.editViewSavePrefix);
        final int mType = type; // for inner class

        new AlertDialog.Builder(this)
                .setTitle(type == 0 ? R.string.save_image_prefix : R.string.save_video_prefix)
                .setView(linear)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        String value = editViewSavePrefix.getText().toString();
                        // The text is passed through unchecked, so an empty field saves an empty
                        // prefix; nothing is saved on cancel.
                        MainActivity.mCameraFi.setPrefix(mType, value);
                    }
                })
                .show();
        textViewSavePrefix.setText(type == 0 ? R.string.save_image_prefix_ : R.string.save_video_prefix_);

        // The field starts with the current prefix, so pressing OK without editing stores the same
        // value back.
        String value = MainActivity.mCameraFi.getPrefix(mType);
        editViewSavePrefix.setText(value);
    }
}
