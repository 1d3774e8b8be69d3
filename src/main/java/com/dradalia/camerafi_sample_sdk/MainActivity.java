/*
 * Runs the main screen of a sample app for a USB camera SDK. onCreate wires every button to one
 * click listener and starts the shared static CameraFi object, either with a texture view or with
 * a raw preview callback that converts frames into a Bitmap for an ImageView. Shutter, volume
 * keys, capture-mode toggle and USB detach all drive recording through
 * startRecording/stopRecording, followed by updateImageButton to redraw the controls. Static
 * fields hold mode, recording, rotation and scale state, so it outlives activity recreation. A
 * two-press back sequence with a 2-second window destroys the SDK and exits.
 */
package com.dradalia.camerafi_sample_sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradalia.camerafi.CameraFi;
import com.dradalia.camerafi.VaultDeviceInfo;
import com.dradalia.camerafi.file_list.MediaFileListActivity;
import com.dradalia.camerafi.vl;
import com.dradalia.camerafinative.NativePreviewCBListener;
import com.dradalia.widget.UVCCameraTextureView;

public class MainActivity extends Activity
{
	/**
	 * Static, so the intro activity is launched only by the first onCreate in the process;
	 * onBackPressed clears it on exit so the next launch shows the intro again.
	 */
	private static boolean firstRun = false;
	
    //----------------------------------------------------------------------------------------
    // variable
    
    public static Activity thisActivity;
    /**
     * Single SDK instance shared by every MainActivity instance and referenced statically from
     * onBackPressed; it is created in onCreate and destroyed only on confirmed back exit.
     */
    public static CameraFi mCameraFi = new CameraFi();
    /**
     * Accumulated rotation in degrees, kept within (-360, 360) by the % 360 in the rotation
     * handlers; Java's remainder keeps the sign, so one press of the minus-90 button from 0 gives
     * -90, not 270.
     */
    private static float mRotation = 0.0f;
    /**
     * Scale factors toggle only between 1 and -1 to mirror the preview; startRecording and movie
     * mode in updateImageButton reset them to 1.
     */
    private static float mScaleX = 1.0f;
    private static float mScaleY = 1.0f;
    private static int mCaptureMode = 0; // 0 : capture mode,  1:  movie mode
    /**
     * True from a successful mCameraFi.startRecording() until stopRecording; while true,
     * recordingTimeTimer is non-null, which stopRecording relies on when it cancels the timer.
     */
    private static boolean mIsRecording = false;
    /**
     * Created afresh by startRecordingTimeTimer on each successful start and cancelled in
     * stopRecording.
     */
    private static CountDownTimer recordingTimeTimer = null;
    public static int mDisplayAudioVolume = 50;
    /**
     * True during the 2-second window after a first back press; a second press while it is true
     * exits, and mBackkeyCheckRunnable clears it when the window ends.
     */
    private static boolean mIsBackKeyOK = false;
	/**
	 * Built in initializeBackkeyCheckTimer at the end of onCreate, so it exists before any back
	 * press can use it.
	 */
	Handler mBackkeyCheckHandler;
	Runnable mBackkeyCheckRunnable;
    
    //----------------------------------------------------------------------------------------
    // for UI
    
    private TextView mTextViewCallbackFPS;
    private TextView mTextViewPreviewFPS;
    private ImageView mShutterImageView; // for recording
    private ImageView mCaptureModeImageView; // capture mode
    private ImageView mPreviewImageView;
    private ImageView mSelectCameraImageView;
    private ImageView mSelectVideoSizeImageView;
    private ImageView mChangeViewModeImageView;
    private ImageView mInfoImageView;
    private ImageView mRotationButton;
    private ImageView mRotationButton1;
    private ImageView mRotationButton2;
    private ImageView mRotationButton3;
    private ImageView mRotationButton4;
    private ImageView mRotationButton5;
    private LinearLayout mLinearLayoutRotation;
    
    private EditText mtest001;
    private EditText mtest002;
    private EditText mtest003;
    private Button mtest004;
    private EditText mtest005;
    private EditText mtest006;
    private EditText mtest007;
    private Button mtest008;
   
    private ImageView mImageViewCameraFi;
    private Toast mCustomtoast;
    
    private TextView mRecordingTimeTextView;
  
    //--------------------------------------------------------------------------------------------------------------
    // onCreate()

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Checked before thisActivity is set, so the intro starts on top of this screen while the
        // rest of onCreate still runs.
        if(!firstRun){
            firstRun = true;
            Intent intro = new Intent(this, IntroActivity.class);
            startActivity(intro);
        }
        // Latest instance, used by the preview callback and the recording timer to look views up
        // again instead of using fields captured from an older instance.
        thisActivity = this;
        mImageViewCameraFi = (ImageView)findViewById(R.id.imageViewCameraFi);
        mTextViewPreviewFPS = (TextView)findViewById(R.id.textViewPreviewFPS);
        mTextViewCallbackFPS = (TextView)findViewById(R.id.textViewCallbackFPS);
        
        mShutterImageView = (ImageView)findViewById(R.id.imageViewShutter);
        mShutterImageView.setOnClickListener(mOnClickListener);

        mCaptureModeImageView = (ImageView)findViewById(R.id.imageViewCaptureMode);
        mCaptureModeImageView.setOnClickListener(mOnClickListener);

        mPreviewImageView = (ImageView)findViewById(R.id.imageViewPreview);
        mPreviewImageView.setOnClickListener(mOnClickListener);
        
        mSelectCameraImageView = (ImageView)findViewById(R.id.buttonSelectCamera);
        mSelectCameraImageView.setOnClickListener(mOnClickListener);
        
        mSelectVideoSizeImageView = (ImageView)findViewById(R.id.buttonSelectVideoSize);
        mSelectVideoSizeImageView.setOnClickListener(mOnClickListener);
        
        mChangeViewModeImageView = (ImageView)findViewById(R.id.buttonChangeViewMode);
        mChangeViewModeImageView.setOnClickListener(mOnClickListener);
        
        mInfoImageView = (ImageView)findViewById(R.id.buttonInfo);
        mInfoImageView.setOnClickListener(mOnClickListener);
        
        mRotationButton = (ImageView)findViewById(R.id.imageViewRotation);
        mRotationButton.setOnClickListener(mOnClickListener);
        
        mRotationButton1 = (ImageView)findViewById(R.id.imageViewRotation1);
        mRotationButton1.setOnClickListener(mOnClickListener);
        
        mRotationButton2 = (ImageView)findViewById(R.id.imageViewRotation2);
        mRotationButton2.setOnClickListener(mOnClickListener);
        
        mRotationButton3 = (ImageView)findViewById(R.id.imageViewRotation3);
        mRotationButton3.setOnClickListener(mOnClickListener);
        
        mRotationButton4 = (ImageView)findViewById(R.id.imageViewRotation4);
        mRotationButton4.setOnClickListener(mOnClickListener);
        
        mRotationButton5 = (ImageView)findViewById(R.id.imageViewRotation5);
        mRotationButton5.setOnClickListener(mOnClickListener);
        
        mLinearLayoutRotation = (LinearLayout)findViewById(R.id.linearLayoutRotation);
        // The rotation panel starts hidden; the main rotation button toggles it.
        mLinearLayoutRotation.setVisibility(View.INVISIBLE);
        
        mRecordingTimeTextView = (TextView)findViewById(R.id.textViewRecordingTime);
        
       
        // Entry fields for direct camera control tests: btntest004 uses test001/test002/test003
        // for input-terminal controls, btntest008 uses test005/test006/test007 for processing-unit
        // controls.
        mtest001 = (EditText)findViewById(R.id.test001);
        mtest002 = (EditText)findViewById(R.id.test002);
        mtest003 = (EditText)findViewById(R.id.test003);
        mtest004 = (Button)findViewById(R.id.btntest004);
        mtest004.setOnClickListener(mOnClickListener);

        mtest005 = (EditText)findViewById(R.id.test005);
        mtest006 = (EditText)findViewById(R.id.test006);
        mtest007 = (EditText)findViewById(R.id.test007);
        mtest008 = (Button)findViewById(R.id.btntest008);
        mtest008.setOnClickListener(mOnClickListener);
        
        
        // Runs before the SDK is created, so the non-texture-view branch of updateImageButton asks
        // an uncreated SDK for the shutter state; later calls refresh it.
        updateImageButton();
        
        final UVCCameraTextureView mUVCCameraSurfaceView;
        // useUVCCameraTextureView is declared further down, but its initializer runs at
        // construction, so it is already true here.
        if(useUVCCameraTextureView)
        	mUVCCameraSurfaceView = (UVCCameraTextureView) findViewById(R.id.CameraFiTextureView);
        else
        	mUVCCameraSurfaceView = null;

        //set license key
        String LICENSE_KEY = "YOUR_LICENSE_KEY";
		// The two format flags are combined with bitwise OR, so both MJPEG and YUYV are offered;
		// with no texture view a null view is passed and frames arrive through the raw callback
		// set below.
		mCameraFi.create(this, mUVCCameraSurfaceView, true, "camerafisamplesdk", "camerafisamplesdk/camerafisamplesdk_Video", LICENSE_KEY, null, mCameraFi.SetMJPEG()|mCameraFi.SetYUYV(), true, true);

		// The SDK is handed the shutter view, and updateImageButton later reads its enabled state
		// back through isEnabledShutterImageView in raw-callback mode.
		mCameraFi.loadShutterImageView(mShutterImageView);
		if (!useUVCCameraTextureView) {
		 	mCameraFi.SetPreviewListener(callback);
		 	mCameraFi.SetUsingRawCallback(true);
		}
		
	
		//register runtime broadcast receiver
		IntentFilter filter = new IntentFilter();
		filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		// Registered here and unregistered in onDestroy, so the receiver lives for exactly one
		// activity instance.
		registerReceiver(mReceiver, filter );

		// Must run before any back press, since onBackPressed posts to the handler and runnable
		// built here.
		initializeBackkeyCheckTimer();
    }
    
    //-----------------------------------------------------------------------------------------------
    // onDestroy(), onStop 

    @Override 
    protected void onDestroy() 
    { 
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mReceiver); 

		// In texture-view mode, leaving the screen always ends an active recording before the
		// buttons are redrawn.
		if(useUVCCameraTextureView)
        {	stopRecording(); }
        updateImageButton();
 
  
        super.onDestroy(); 
    } 
    
    @Override 
    protected void onStop() 
    { 

		// The same stop as in onDestroy; onStop runs whenever the screen is hidden, so recording
		// does not continue in the background.
		if(useUVCCameraTextureView)
        {	stopRecording(); }
        updateImageButton();
        
        
        
        super.onStop(); 
    } 

	private boolean useUVCCameraTextureView = true;

	//------------------------------------------------------------------------------------
    // handler for button click
  
    private void startSelectCameraActivity()
    {
        // Buffers are filled in place by the SDK and passed as int-array extras, so their sizes
        // fix how much the SDK can report.
        int [] devinfo = new int[1021];
        int [] audioSamplerateList = new int[32];
        mCameraFi.getUVCDevInfo(devinfo);
        mCameraFi.getAudioSamplerateList(audioSamplerateList);
        
        Intent intent = null;
        intent = new Intent(this, SelectCameraActivity.class);
        
        intent.putExtra("devinfo", devinfo);
        intent.putExtra("audioSamplerateList", audioSamplerateList);

        startActivity(intent);
    }
    
    private void startSelectVideoSizeActivity()
    {
    	Log.d(null, "startSelectVideoSizeActivity() S->");
        int [] audioSamplerateList = new int[32];
        
        
        mCameraFi.getAudioSamplerateList(audioSamplerateList);
        
        // In raw-callback mode the camera is stopped before the size picker opens; texture-view
        // mode leaves it running.
        if(!useUVCCameraTextureView)
        	mCameraFi.StopCamera(); 

        Intent intent = null;
        intent = new Intent(this, SelectVideoSizeActivity.class);
        
        intent.putExtra("audioSamplerateList", audioSamplerateList);
        startActivity(intent);
        Log.d(null, "startSelectVideoSizeActivity() <-E");
    }
    
    private void changeViewMode()
    {
    	
    	// Any value other than 1 switches to 1, so the mode alternates between 0 and 1;
    	// setAspectRatio then reapplies the layout for the new mode.
    	if(mCameraFi.getViewMode() == 1)
    		mCameraFi.setViewMode(0);
    	else
    		mCameraFi.setViewMode(1);
    	
    	mCameraFi.setAspectRatio();
    	
    }
    
    private void viewInfo()
    {
        String libraryVersion = mCameraFi.getLibraryVersion();
        String jarVersion = mCameraFi.getJarVersion();
        String apkVersion = CameraFi.getVersionName();
        
        
      
      
        // For example apk "1.0", library "2.3" and jar "4" give two lines: "apk version : 1.0" and
        // "lib version : 2.3(4)".
        String formatStr = "apk version : %s\n" + "lib version : %s(%s)";
        
        String infoStr = String.format(formatStr, apkVersion, libraryVersion, jarVersion);
        new AlertDialog.Builder(this)
        .setTitle("Info")
        .setMessage(infoStr)
        .setIcon(R.drawable.ic_launcher)
        .setPositiveButton(android.R.string.ok, null)
        .show();
    }

	@Override
	protected void onResume()
	{
		super.onResume();
		// The aspect ratio is reapplied on every return to the foreground, and in texture-view
		// mode any recording is stopped before the controls are redrawn.
		mCameraFi.setAspectRatio();
		if(useUVCCameraTextureView)
		 stopRecording();
		updateImageButton();
	}
    
    /**
     * One listener serves all buttons, switching on the view id; the two test buttons and the
     * shutter branch act only on state that earlier calls set.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{

			switch(v.getId())
			{
			case R.id.btntest008:
				// Test controls work only while the shutter is enabled.
				if(mShutterImageView.isEnabled()) 
				{
					// Both fields must be non-empty. Text that is not a number, such as a lone
					// "-", leaves the control untouched.
					if((mtest005.getText().length()) > 0 && (mtest006.getText().length() > 0)) 
					{
						int cmds, values;
						try {
							cmds = Integer.parseInt(mtest005.getText().toString());
							values = Integer.parseInt(mtest006.getText().toString());
						} catch (NumberFormatException e) {
							break;
						}
						// The current value is read and shown before the new one is written, so
						// test007 shows the value before this change.
						long ret = mCameraFi.GetCameraProcessingUnitControl(cmds);

						vl.l(vl.getMethodName(), "get value : %d\n", ret);	
						String val = String.valueOf(ret);
						mtest007.setText(val);
						
						mCameraFi.SetCameraProcessingUnitControl(cmds, values);
					}
				}
				break;
			case R.id.btntest004:
				// Same guards as the processing-unit case: shutter enabled, both fields non-empty,
				// and both parsing as ints.
				if(mShutterImageView.isEnabled()) 
				{
					if((mtest001.getText().length()) > 0 && (mtest002.getText().length() > 0)) 
					{	
						int cmds, values;
						try {
							cmds = Integer.parseInt(mtest001.getText().toString());
							values = Integer.parseInt(mtest002.getText().toString());
						} catch (NumberFormatException e) {
							break;
						}
						// Reads the current input-terminal value into test003 before writing the
						// new one, mirroring the processing-unit case.
						long ret = mCameraFi.GetCameraInputTerminalControl(cmds);

						vl.l(vl.getMethodName(), "get value : %d\n", ret);	
						String val = String.valueOf(ret);
						mtest003.setText(val);
						
						mCameraFi.SetCameraInputTerminalControl(cmds, values);
					}
				}
				break;
			case R.id.buttonSelectCamera:
			    startSelectCameraActivity();
				break;
			case R.id.buttonSelectVideoSize:
			    startSelectVideoSizeActivity();
				break;
			case R.id.buttonChangeViewMode:
				changeViewMode();
				break;
			case R.id.imageViewShutter:
                // Mode 0 takes a still photo; mode 1 toggles recording and redraws the controls,
                // which updateImageButton needs because the shutter icon shows the recording
                // state.
                if(mCaptureMode == 0)
                {
                    mCameraFi.takePicture();
                }
                else
                {
                    if(mIsRecording == false)
                        startRecording();
                    else
                        stopRecording();
                    updateImageButton();
                }
				break;
			case R.id.imageViewCaptureMode:
				// Switching between photo and movie mode; in movie mode updateImageButton also
				// resets rotation and scale to identity.
				mCaptureMode = (mCaptureMode == 0) ? 1 : 0;
				updateImageButton();
				break;
			case R.id.imageViewPreview:
					startMediaFileList();
				break;
			case R.id.buttonInfo:
			    viewInfo();
				break;
			case R.id.imageViewRotation:
			    // Toggles the rotation panel and highlights the main rotation button while the
			    // panel is shown; background resource 0 removes the highlight.
			    if(mLinearLayoutRotation.getVisibility() == View.VISIBLE)
                {
                    mLinearLayoutRotation.setVisibility(View.INVISIBLE);
                    mRotationButton.setBackgroundResource(0);
                }
                else
                {
                    mLinearLayoutRotation.setVisibility(View.VISIBLE);
                    mRotationButton.setBackgroundResource(R.drawable.ratation_background1);
                }
			    break;
			case R.id.imageViewRotation1:
			    // Each press adds 90, then % 360 wraps it, so 270 plus 90 gives 0.
			    mRotation += 90f;
			    mRotation = mRotation % 360;
			    mCameraFi.setRotation(mRotation);
			    break;
			case R.id.imageViewRotation2:
			    mRotation -= 90f;
			    mRotation = mRotation % 360;
                mCameraFi.setRotation(mRotation);
                break;
			case R.id.imageViewRotation3:
			    mRotation += 180f;
			    mRotation = mRotation % 360;
                mCameraFi.setRotation(mRotation);
                break;
			case R.id.imageViewRotation4:
			    // At 0 or ±180 degrees the first mirror button flips Y, and at ±90 or ±270 it
			    // flips X, so the same button swaps axes after a quarter turn. For example, with
			    // mRotation 90, 90 % 180 is 90 and X is toggled.
			    if(Math.abs(mRotation) % 180 == 0)
                {
                    mScaleY = (mScaleY == 1.0f) ? -1 : 1;
                    mCameraFi.setScale(mScaleX, mScaleY);
                }
                else
                {
                    mScaleX = (mScaleX == 1.0f) ? -1 : 1;
                    mCameraFi.setScale(mScaleX, mScaleY);
                }
			    break;
			case R.id.imageViewRotation5:
                // Mirror of the previous case with the axes swapped: X at 0 or ±180 degrees, Y
                // otherwise.
                if(Math.abs(mRotation) % 180 == 0)
                {
                    mScaleX = (mScaleX == 1.0f) ? -1 : 1;
                    mCameraFi.setScale(mScaleX, mScaleY);
                }
                else
                {
                    mScaleY = (mScaleY == 1.0f) ? -1 : 1;
                    mCameraFi.setScale(mScaleX, mScaleY);
                }
                break;

			default:
				
				break;
			}
		}
	};
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			vl.s(vl.getMethodName());
			
			String strAction = intent.getAction();
			// Attach needs no action here; detach ends any recording so the recording state and
			// controls match a camera that is gone.
			if (strAction.equals(UsbManager.ACTION_USB_DEVICE_ATTACHED) == true)
			{
				
			}
			else if (strAction.equals(UsbManager.ACTION_USB_DEVICE_DETACHED) == true)
			{
				stopRecording();
                updateImageButton();
			}
			
			vl.e(vl.getMethodName());
		}
		
	};
	
	/**
	 * Per-activity frame counters for the raw callback; they are shared across calls and are reset
	 * once at least one second has accumulated.
	 */
	long fpsStartTime = 0;
	int frameCnt = 0;
	double timeElapsed = 0;
	/**
	 * Used only when useUVCCameraTextureView is false; each frame updates the FPS figures,
	 * converts buf into a Bitmap sized to the current device and posts it to the ImageView.
	 */
	public NativePreviewCBListener callback = new NativePreviewCBListener()
	{
        // The Bitmap is reused across frames and replaced only when the device size changes; width
        // and height start at 0, so the first frame with device info allocates it.
        private Bitmap out;
        private int width;
        private int height;
        float fps;
		@Override
		public void PreviewDataCallback(byte[] buf, int size)
		{
			long fpsEndTime = System.currentTimeMillis();
			// The first frame only starts the clock.
			if (fpsStartTime == 0) {
				// With start equal to now, the first frame adds zero time but still counts, so it
				// is included in the first average.
				fpsStartTime = fpsEndTime;
			}
			float timeDelta = (fpsEndTime - fpsStartTime)*0.001f;
			frameCnt++;
			timeElapsed += timeDelta;


            // The average uses all frames seen since the last reset. For example, 30 frames
            // accumulating 1.2 s give 30 / 1.2 = 25.0 fps, then both counters restart.
            if (timeElapsed >= 1f)
            {
                fps =(float) ((double)frameCnt / timeElapsed);
                vl.l(vl.getMethodName(), "callback fps : %2.4f", fps);

                frameCnt = 0;
                timeElapsed = 0;
            }
            // Restarting the clock after the bookkeeping means the next delta measures from this
            // point to the next frame's arrival.
            fpsStartTime = System.currentTimeMillis();

		    VaultDeviceInfo vaultDeviceInfo = mCameraFi.getCurVaultDeviceInfo();
            // No current device means no size to convert to, so the frame is skipped after
            // counting.
            if(vaultDeviceInfo == null)
                return;

            if(vaultDeviceInfo.getWidth() != width
                    || vaultDeviceInfo.getHeight() != height)
            {
                // Logged before width and height are updated, so this line shows the old size and
                // the later one shows the new size.
                vl.l(vl.getMethodName(), "video size %d x %d", width, height);
                width = vaultDeviceInfo.getWidth();
                height = vaultDeviceInfo.getHeight();
                out = Bitmap.createBitmap(vaultDeviceInfo.getWidth(), vaultDeviceInfo.getHeight(), Bitmap.Config.ARGB_8888);

                vl.l(vl.getMethodName(), "video size changed");

                vl.l(vl.getMethodName(), "video size %d x %d", width, height);
            }

            if(out == null)
            {
                vl.l(vl.getMethodName(), "createBitmap fail");
            }
            else
            {
                mCameraFi.transformPixels(out, buf);
            }

            // Views may only be changed on the Android UI thread, so the display update is posted
            // there; the view is looked up through thisActivity each time.
            runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {
                    mImageViewCameraFi = (ImageView)thisActivity.findViewById(R.id.imageViewCameraFi);
                    mImageViewCameraFi.setImageBitmap(out);
                    if(CameraFi.DEBUG)
                    {
                        mTextViewCallbackFPS = (TextView)thisActivity.findViewById(R.id.textViewCallbackFPS);
                        mTextViewCallbackFPS.setText(String.format("callback fps : %2.4f", fps));
                    }
                }
            });
		}
	};
    
	
	
    //----------------------------------------------------------------------------------------
    // functions for recording
    
    private void startRecording() {
    	vl.s(vl.getMethodName());
    	
        if(mIsRecording == false)
        {
            // 0 means recording started; any other return is shown in a dialog and leaves
            // mIsRecording false.
            int ret = mCameraFi.startRecording();

            if(ret == 0) { // 녹화를 시작함

                mIsRecording = true;
                // Recording always starts with no rotation or mirroring, and the SDK is told so
                // before the timer starts.
                mRotation = 0.0f;
                mScaleX = 1.0f;
                mScaleY = 1.0f;
                mCameraFi.setRotation(mRotation);
                mCameraFi.setScale(mScaleX, mScaleY);
                if(CameraFi.mShowToastMessage == true)
                 Toast.makeText(this, R.string.recording_started, Toast.LENGTH_SHORT).show();

                    mRecordingTimeTextView.setVisibility(View.VISIBLE);
                startRecordingTimeTimer();

            }
            else {

                String str;
                // -52 and 2 get their own messages; every other code is shown with a name from
                // getErrorCode, for example -4 gives CAMERAFI_ERR_NOTRUNNING.
                if(ret == -52)
                    str = getString(R.string.setting_of_the_recording);

                else if(ret == 2)
                    str = getString(R.string.license_for_the_record_has_expired);
                else
                    str = String.format("%s\nerror code : %s", getString(R.string.fail_recording), getErrorCode(ret));

                new AlertDialog.Builder(this)
                        .setMessage(str)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        }
       
        vl.e(vl.getMethodName());
    }
	
	/**
	 * Maps SDK return codes to fixed names; unlisted codes become CAMERAFI_ERR_UNKNOWN with the
	 * number, for example 7 gives CAMERAFI_ERR_UNKNOWN(7).
	 */
	private String getErrorCode(int code)
	{
		vl.s(vl.getMethodName());
		String errorCode;
		
		switch(code)
		{
		case -52:
			errorCode =  "CAMERAFI_ERR_INITENCODER";
			break;
		case -51:
			errorCode = "CAMERAFI_ERR_ENCPROFILE";
			break;
		case -5:
			errorCode = "CAMERAFI_ERR_CALLBACK";
			break;
		case -4:
			errorCode = "CAMERAFI_ERR_NOTRUNNING";
			break;
		case -3:
			errorCode = "CAMERAFI_ERR_MEMALOC";
			break;
		case -55:
			errorCode = "CAMERAFI_ERR_NOEXISTINTRO";
			break;
		case 500:
			errorCode = "CAMERAFI_ERR_LICENSE_HAS_EXPIRED";
			break;
		default:
			errorCode = String.format("CAMERAFI_ERR_UNKNOWN(%s)", String.valueOf(code));
			break;
		}
		
		vl.e(vl.getMethodName());
		return errorCode;
	}
	
	private void stopRecording() 
	{	
		vl.s(vl.getMethodName());
		
		vl.l(vl.getMethodName(), "mIsRecording : " + mIsRecording);
		// The guard makes repeated calls harmless, which matters because onStop, onDestroy,
		// onResume, USB detach and back exit all call this.
		if(mIsRecording == true) { // 녹화 중이었다면

			
			// Cleared before the SDK call, so the state reads as stopped even while the SDK
			// finishes stopping.
			mIsRecording = false;

			mCameraFi.stopRecording();
				
			if(CameraFi.mShowToastMessage == true)
			 Toast.makeText(this, R.string.recording_stopped, Toast.LENGTH_SHORT).show();
			
			mRecordingTimeTextView.setVisibility(View.INVISIBLE);

			mRecordingTimeTextView.setText("00:00:00");
			// The timer exists here because it was created when mIsRecording became true.
			recordingTimeTimer.cancel();
		}

		vl.e(vl.getMethodName());
	}
	
	/**
	 * Redraws the controls from mCaptureMode and mIsRecording; in movie mode it also resets
	 * rotation and scale and pushes them to the SDK on every call.
	 */
	private void updateImageButton()
    {
        vl.s(vl.getMethodName());
        
        if(mCaptureMode == 0)
        {
            mCaptureModeImageView.setImageResource(R.drawable.mode_video);
            mShutterImageView.setImageResource(R.drawable.camera_normal);
            mRotationButton.setVisibility(View.VISIBLE);

   
        }
        else
        {
            mCaptureModeImageView.setImageResource(R.drawable.mode_camera);
            
            if(mIsRecording == false)
            {
                mShutterImageView.setImageResource(R.drawable.record);

                mCaptureModeImageView.setVisibility(View.VISIBLE);
                mRotationButton.setVisibility(View.VISIBLE);
                mSelectVideoSizeImageView.setVisibility(View.VISIBLE);
            }
            else
            {
                mShutterImageView.setImageResource(R.drawable.recording);
                
                mCaptureModeImageView.setVisibility(View.INVISIBLE);
                mRotationButton.setVisibility(View.INVISIBLE);
                mLinearLayoutRotation.setVisibility(View.INVISIBLE);
                mRotationButton.setBackgroundResource(0);
                mSelectVideoSizeImageView.setVisibility(View.INVISIBLE);
            }
            // In movie mode the rotation button and panel end hidden whether or not recording is
            // running, overriding the VISIBLE set in the not-recording branch.
            mRotationButton.setVisibility(View.INVISIBLE);
            mRotationButton.setBackgroundResource(0);
            mLinearLayoutRotation.setVisibility(View.INVISIBLE);
            mRotation = 0.0f;
            mScaleX = 1.0f;
            mScaleY = 1.0f;
            mCameraFi.setRotation(mRotation);
            mCameraFi.setScale(mScaleX, mScaleY);
        }
        
        // The FPS labels are shown only in SDK debug builds.
        int visibility = (CameraFi.DEBUG) ? View.VISIBLE : View.INVISIBLE;
        mTextViewPreviewFPS.setVisibility(visibility);
        mTextViewCallbackFPS.setVisibility(visibility);

        // While recording, the shutter is forced enabled so it can still stop the recording.
        if(mIsRecording == true)
        	mShutterImageView.setEnabled(true); // for stopping recording
       
        // In raw-callback mode the rotation button is hidden and the SDK decides whether the
        // shutter is enabled, which can undo the forced enable above.
        if(!useUVCCameraTextureView)
        {
        	 mRotationButton.setVisibility(View.INVISIBLE);
        	 mShutterImageView.setEnabled(mCameraFi.isEnabledShutterImageView());
        }
        vl.e(vl.getMethodName());
    }
	
	private void startRecordingTimeTimer()
	{
	    final long startTime = System.currentTimeMillis(); 
	    // 216,000,000 ms is 60 hours, ticking once a second; the display is driven by wall-clock
	    // time, not the countdown value.
	    recordingTimeTimer = new CountDownTimer(216000000, 1000) 
	    {

	          public void onTick(long millisUntilFinished) {
	              
	              long currentTime = System.currentTimeMillis();
	              // Elapsed time comes from the start time, not a tick count, so late ticks do not
	              // drift. For example, 3725 s gives 3725 / 3600 = 1 hour, remainder 125, so 2
	              // minutes and 5 seconds, shown as 01:02:05.
	              long deltaTime = (currentTime - startTime)/1000;
	              
	              int HH = (int)(deltaTime / 3600); 
	              deltaTime = deltaTime % 3600; 
	              int MM = (int)(deltaTime / 60); 
	              int SS = (int)(deltaTime % 60); 
	              
	              // Looked up through thisActivity each tick so the current instance's view is
	              // updated.
	              mRecordingTimeTextView = (TextView)thisActivity.findViewById(R.id.textViewRecordingTime);
	              mRecordingTimeTextView.setVisibility(View.VISIBLE);
	              mRecordingTimeTextView.setText(String.format("%02d:%02d:%02d", HH, MM, SS));
	          }

	          public void onFinish() {
	              
	          }
	      }.start();
	}
	
	private void startMediaFileList()
	{
		vl.s(vl.getMethodName());
		
		
		// Save location, the directories for index 0 and 1 and the microSD path are passed to
		// MediaFileListActivity statically before it is launched.
		int saveLocation = mCameraFi.getSaveLocation();
		
		String dirNameImage = mCameraFi.getSaveDirectory(0);
		String sirNameVideo = mCameraFi.getSaveDirectory(1);
		
		
		String microSDCardDirectory = mCameraFi.getMicroSDCardDirectory();
		
		MediaFileListActivity.init(saveLocation, dirNameImage, sirNameVideo, true, microSDCardDirectory);
		
		Intent intent = new Intent(this, MediaFileListActivity.class);
		startActivity(intent);
	}
	
	//----------------------------------------------------------------------------------------
    // functions for volumn key
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        
        // true marks the key as handled, so the system does not also act on it.
        boolean ret = true;
        vl.s(vl.getMethodName());
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            {
                // Function 1 makes volume keys act like the shutter, but only while it is enabled;
                // function 2 swallows the key with no action; any other value passes it to the
                // default handling.
                int volumeKeyFunction = mCameraFi.getVolumeKeyFunction();
                switch (volumeKeyFunction)
                {
                    case 1:
                        if (mShutterImageView.isEnabled())
                        {
                            if (mCaptureMode == 0)
                            {
                                mCameraFi.takePicture();
                            }
                            else
                            {
                                if (mIsRecording == false)
                                    startRecording();
                                else
                                    stopRecording();
                                updateImageButton();
                            }
                        }
                        break;
                    case 2:
                    {
                        break;
                    }
                    default:
                        vl.e(vl.getMethodName());
                        ret = super.onKeyDown(keyCode, event);
                }
            }
            break;
            default:
                vl.e(vl.getMethodName());
                ret = super.onKeyDown(keyCode, event);
                break;
        }

        return ret;
    }
	
	
	//----------------------------------------------------------------------------------------
	// functions for back button
	
	@Override
	public void onBackPressed(){
		// The first press shows a toast and opens a 2-second window; a second press inside it
		// exits. If the window passes, the runnable clears the flag and the next press starts
		// over.
		if(mIsBackKeyOK == false) {
			showExitCustomMessage();
			mBackkeyCheckHandler.postDelayed(mBackkeyCheckRunnable, 2000);
			mIsBackKeyOK = true;
		} else {
		    // Cleared so the intro shows again on the next launch in this process.
		    firstRun = false;
			mBackkeyCheckHandler.removeCallbacks(mBackkeyCheckRunnable);
			mIsBackKeyOK = false;
			// mIsBackKeyOK is static, so after a rotation this instance may not have shown the
			// toast; hideExitCustomMessage then has nothing to hide.
			hideExitCustomMessage();
			stopRecording();
			updateImageButton();
			// The shared SDK is destroyed only on this path, after any recording is stopped.
			MainActivity.mCameraFi.destroy();
			super.onBackPressed();
		} 
	}
	
	public void showExitCustomMessage() {
		// Inflated with no parent, since the toast owns the view; the toast is kept in a field so
		// hideExitCustomMessage can cancel it.
		View customToastroot = getLayoutInflater().inflate(R.layout.custom_toast, null);
		 
		mCustomtoast = new Toast(MainActivity.thisActivity);
		mCustomtoast.setView(customToastroot);
		mCustomtoast.setGravity(Gravity.CENTER, 0, 0);
		mCustomtoast.setDuration(Toast.LENGTH_SHORT);
		mCustomtoast.show();
	}
	
	public void hideExitCustomMessage() {
		// The toast exists only after a first back press on this instance, hence the null check.
		if (mCustomtoast != null) {
			mCustomtoast.cancel();
		}
	}

	public void initializeBackkeyCheckTimer() {
		  // resets the back-key confirmation after the delay
		  mBackkeyCheckRunnable = new Runnable() {		    	
				@Override
				public void run() {
					mIsBackKeyOK = false;
				}
		  };
		  
		  // Created during onCreate, so it posts to the main thread's looper.
		  mBackkeyCheckHandler = new Handler();
	}
}
