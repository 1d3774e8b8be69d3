/*
 * Captures mono 16-bit PCM at 44100 Hz from the MIC or CAMCORDER source on a background thread.
 * Each read buffer goes to either CameraFi or a NativeCamera, and a rough 0 to 100 level is kept
 * in audioStrength. One shared instance comes from getInstance. start builds the AudioRecord and
 * runs run on a new thread; stop clears the recording flag that keeps that loop going and releases
 * the recorder. A headset change while recording stops capture and schedules a delayed restart.
 * After a run of silent reads, the loop restarts the recorder itself.
 */
package com.dradalia.camerafi;

import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Process;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dradalia.camerafinative.NativeCamera;

import java.util.Arrays;

import unnamed.AudioStartRunnable;

public class AudioCapturer implements Runnable {

    private static AudioCapturer instance = null;

    private String TAG = "AudioCapturer";

    private final static int SAMPLE_RATE = 44100;
    private final static int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    private final static int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

    private AudioRecord recorder = null;
    private int bitsPerSample;
    private int channels;
    private int audioSource;

    private Thread recordingThread = null;
    private byte[] audioBuffer = null;
    private int bufferSize;
    private int framesPerBuffer;

    private NativeCamera builtInCamera;

    private CameraFi cameraFi;
    private boolean recording = false;
    private boolean usbCameraUsing = true;
    private boolean headsetConnected = false;
    private boolean streaming = true;

    private boolean audioDisabled = false;

    /**
     * Shared by both branches of run. While streaming it counts reads modulo 3 for level updates;
     * otherwise it counts loop passes toward a multiple of 500000.
     */
    private int counter = 0;
    private long peakValue = 0;
    private long fullScale8Bit = 128;
    private long fullScale16Bit = 32768;
    private long fullScale24Bit = 8388608;
    /**
     * Level from 0 to 100, written by the recording thread and read by getAudioStrength without
     * locking.
     */
    private int audioStrength = 0;

    /**
     * Minimum AudioRecord buffer at 8000 Hz mono 16-bit, used only as the short count for the
     * occasional level read when not streaming.
     */
    private int minBufferSize = AudioRecord.getMinBufferSize(8000, android.media.AudioFormat.CHANNEL_IN_MONO, android.media.AudioFormat.ENCODING_PCM_16BIT);

    private static final int SILENT_READ_LIMIT = 60 * 2;

    private AudioCapturer(CameraFi cameraFi) {
        this.cameraFi = cameraFi;
    }

    /**
     * Not synchronized. The first call fixes cameraFi, and the argument of every later call is
     * ignored.
     */
    public static AudioCapturer getInstance(CameraFi cameraFi) {
        if (instance == null)
            instance = new AudioCapturer(cameraFi);
        return instance;
    }


    public void setBuiltInCamera(NativeCamera builtInCamera) {
        this.builtInCamera = builtInCamera;
    }

    public void setUSBCameraUsing(boolean usbCameraUsing) {
        this.usbCameraUsing = usbCameraUsing;
    }

    public boolean getisRecording() {
        return this.recording;
    }

    /**
     * Only a real change acts. When recording, the recorder is stopped now and an
     * AudioStartRunnable for this instance is posted 1500 ms later. new Handler() binds to the
     * calling thread's Looper, so the caller's thread must have one.
     */
    public synchronized void setHeadsetConnected(boolean headsetConnected) {

        if (this.headsetConnected != headsetConnected) {
            this.headsetConnected = headsetConnected;

            if (isRecording())
            {
                stop();
                new Handler().postDelayed(new AudioStartRunnable(this), 1500);
            }

        }
    }

    /**
     * Returns 0 when already recording or on success. Returns -301 when the minimum buffer size is
     * unavailable, the recorder fails to initialize, or recording has not begun after
     * startRecording.
     */
    public synchronized int start() {

        if (recorder != null && recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            return 0;
        }

        channels = 1;
        bitsPerSample = 16;
        framesPerBuffer = 5292;
        // 5292 frames × 2 × 1 channel × 16/8 gives 21168 bytes.
        bufferSize = (int) ((double) framesPerBuffer * 2 * channels * bitsPerSample / 8);

        int getminBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT);

        if (getminBuffer == AudioRecord.ERROR_BAD_VALUE || getminBuffer == AudioRecord.ERROR) {
            Log.e(TAG, "Unable to get minimum buffer size");
            return -301;
        } else if (getminBuffer > bufferSize) {
            bufferSize = getminBuffer;
            framesPerBuffer = (int) ((double) bufferSize / ((double) bitsPerSample * 2 * channels / 8));
        }


        // The headset microphone is used when one is connected, otherwise the source tuned for
        // video recording.
        audioSource = headsetConnected ? MediaRecorder.AudioSource.MIC : MediaRecorder.AudioSource.CAMCORDER;

        // A recorder left by a start that did not reach the recording state is released first.
        if (recorder != null) {
            recorder.release();
        }
        recorder = new AudioRecord(audioSource, SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT, bufferSize);

        if (recorder == null || recorder.getState() != AudioRecord.STATE_INITIALIZED) {
            Log.e(TAG, "Unable to create AudioRecord instance");
            return -301;
        }

        recorder.startRecording();
        Log.i(TAG, String.format("audio recorder started, sourceType=[%s], status=[%d]", audioSource == MediaRecorder.AudioSource.MIC ? "MediaRecorder.AudioSource.MIC" : "MediaRecorder.AudioSource.CAMCORDER", recorder.getRecordingState()));

        // The preference is read once per start, so setAudioDisabled takes effect only at the next
        // start.
        audioDisabled = isAudioDisabled();
        // recording must be true before the thread starts, since run loops only while it is set.
        recording = true;
        recordingThread = new Thread(this);
        recordingThread.start();

        if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            return -301;
        }

        return 0;
    }

    /**
     * Clearing recording first makes run leave its loop. The recorder is stopped if still
     * recording, released if initialized, and dropped so that isRecording returns false.
     */
    public synchronized void stop() {

        if (recording == true) {
            recording = false;
            if (recorder != null) {
                if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    recorder.stop();
                    Log.i(TAG, String.format("audio recorder stopped, sourceType=[%s], status=[%d]", audioSource == MediaRecorder.AudioSource.MIC ? "MediaRecorder.AudioSource.MIC" : "MediaRecorder.AudioSource.CAMCORDER", recorder.getRecordingState()));
                }

                if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
                    recorder.release();
                }

                recorder = null;
            }
        }
    }

    /**
     * Reflects the recorder state rather than the recording flag, so after a start that returns
     * -301 it can differ from getisRecording.
     */
    public boolean isRecording()
    {
        return recorder != null && recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
    }

    @Override
    public void run() {
        // Runs at the audio thread priority so reads keep pace with capture.
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        // Silent-read budget: 30 zero-peak reads after start trigger a restart. Once sound is seen
        // below 10 remaining, the budget is topped back up to 10.
        int silentCntRemain = 30;

        while (recording && recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            try {
                // Reallocated only when too small, with 1024 bytes of slack, for example 21168 +
                // 1024 = 22192 bytes; each read may fill the whole array.
                if (audioBuffer == null || audioBuffer.length < bufferSize) {
                    audioBuffer = null;
                    Log.i(TAG, String.format("audio recorder buffer allocated, size=[%d]", bufferSize + 1024));
                    audioBuffer = new byte[bufferSize + 1024];
                }

                if (streaming == false)
                {
                    counter++;

                    // Without streaming, the level is sampled only on every 500000th pass. It
                    // reads minBufferSize shorts and scales the largest absolute sample by 100, so
                    // 16384 of 32768 gives 50.
                    if ((counter % 500000) == 0) {
                        if (audioDisabled) {
                            audioStrength = 0;
                        } else {
                            counter = 0;

                            short[] buffer = new short[minBufferSize];
                            recorder.read(buffer, 0, buffer.length);

                            int maxSample = 0;
                            for (short s : buffer) {
                                if (Math.abs(s) > maxSample)
                                    maxSample = Math.abs(s);
                            }

                            float dBFullScaleRelative = 0;

                            if (bitsPerSample == 8) {
                                dBFullScaleRelative = (float) maxSample / (float) fullScale8Bit;
                            } else if (bitsPerSample == 16) {
                                dBFullScaleRelative = (float) maxSample / (float) fullScale16Bit;
                            } else if (bitsPerSample == 24) {
                                dBFullScaleRelative = (float) maxSample / (float) fullScale24Bit;
                            }

                            audioStrength = (int) (100 * (dBFullScaleRelative));
                            if (audioStrength > 100)
                                audioStrength = 100;
                        }
                    }
                } else
                {
                    // Blocking read. len is the byte count or a negative error code, and
                    // deliverAudio handles both.
                    int len = recorder.read(audioBuffer, 0, audioBuffer.length);

                    if (audioDisabled) {
                        // With audio disabled the buffer is filled with the byte 1 before
                        // delivery, so receivers still get data of the read length but not the
                        // captured sound.
                        Arrays.fill(audioBuffer, (byte) 1);
                        audioStrength = 0;
                    } else {
                        long peak = CameraFi.GetMaximumSampleValue(audioBuffer, len, bitsPerSample, channels);
                        counter++;
                        // Refreshed every third read and scaled by 1000: a peak of 1638 of 32768
                        // gives 49, and any peak of 3277 or more is capped at 100. peakValue keeps
                        // the largest peak seen.
                        if (counter % 3 == 0) {
                            counter = 0;
                            peakValue = peakValue < peak ? peak : peakValue;
                            float dBFullScaleRelative = 0;

                            if (bitsPerSample == 8) {
                                dBFullScaleRelative = (float) peak / (float) fullScale8Bit;
                            } else if (bitsPerSample == 16) {
                                dBFullScaleRelative = (float) peak / (float) fullScale16Bit;
                            } else if (bitsPerSample == 24) {
                                dBFullScaleRelative = (float) peak / (float) fullScale24Bit;
                            }

                            audioStrength = (int) (1000 * (dBFullScaleRelative));
                            if (audioStrength > 100)
                                audioStrength = 100;
                        }

                        if (peak == 0) {
                            silentCntRemain--;
                        } else if (silentCntRemain < 10) {
                            silentCntRemain = 10;
                        }

                        // restart the recorder after too many silent reads
                        if (silentCntRemain <= 0) {
                            // stop releases the recorder and start launches a fresh thread, so
                            // this thread returns instead of continuing its loop.
                            stop();
                            try {
                                Thread.sleep(1500, 0);
                            } catch (Exception e) {
                                Log.e(TAG, "exception", e);
                            }
                            start();

                            return;
                        }
                    }

                    deliverAudio(len, audioBuffer);
                }
            } catch (NullPointerException e) {
                // A failure inside one pass is logged, and the loop goes on while its condition
                // holds.
                Log.e(TAG, e.toString());
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    /**
     * Positive lengths go to CameraFi with a microsecond timestamp from System.nanoTime when the
     * USB camera is used, otherwise to builtInCamera if set. A zero or negative read result waits
     * 100 ms and calls startRecording again.
     */
    private void deliverAudio(int len, byte[] buffer) {
        if (len > 0) {
            long nanotime = System.nanoTime() / 1000;

            if (usbCameraUsing) {
                cameraFi.capturedAudioReceived(buffer, len, nanotime);
            } else {
                if (builtInCamera != null)
                    builtInCamera.audioDataCallback_internal(buffer, len);
            }
        } else
        {
            Log.d(TAG, "Error calling recorder.read: " + len);

            try {
                Thread.sleep(100, 0);
                if (recorder != null) {
                    recorder.startRecording();
                }
            } catch (Exception e) {
                Log.e(TAG, "exception", e);
                vl.err(vl.getMethodName(), vl.getStackTraceToString(e));
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        System.out.println("AudioCapturer finalizer");

        if (recorder != null && recorder.getState() == AudioRecord.STATE_INITIALIZED) {
            recorder.stop();
            recorder.release();
        }

        recorder = null;
        cameraFi = null;
        recordingThread = null;
    }

    public int getAudioStrength() {
        return audioStrength;
    }

    public void setStreaming(boolean flag) {
        this.streaming = flag;
    }

    /**
     * Stored under "audio_disabled" with a synchronous commit; start reads it back through
     * isAudioDisabled.
     */
    public void setAudioDisabled(boolean disable) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(CameraFi.activity);
        SharedPreferences.Editor edit = sharedPref.edit();

        edit.putBoolean("audio_disabled", disable);
        edit.commit();
    }

    /**
     * Returns false when never set; needs CameraFi.activity as the Context.
     */
    public boolean isAudioDisabled() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(CameraFi.activity);

        return sharedPref.getBoolean("audio_disabled", false);
    }
}
