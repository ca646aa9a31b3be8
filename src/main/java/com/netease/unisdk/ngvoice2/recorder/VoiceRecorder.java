/*
 * Records microphone audio to a file as AMR or AAC through the platform MediaRecorder, or as WAV
 * through WavRecorder, and reports outcomes through NgVoiceCallback.onRecordFinish with a success
 * flag, path, duration in seconds and a numeric code. startRecord picks a directory, checks or
 * generates the file name for the chosen format, creates the file, then hands off to one of the
 * two start helpers. stopRecord tears down whichever recorder exists and switches Bluetooth SCO
 * off. mRecording, read through isRecording(), keeps the MediaRecorder sampling thread alive; that
 * thread feeds a rolling list whose positive average is reported with a rising sequence number.
 * startRecord, stopRecord and isRecording lock the instance, so the sampling thread's checks wait
 * while a start or stop runs.
 */
package com.netease.unisdk.ngvoice2.recorder;

import android.content.Context;
import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.text.TextUtils;
import android.util.Log;

import com.netease.unisdk.ngvoice2.NgVoiceCallback;
import com.netease.unisdk.ngvoice2.NgVoiceSettings;
import com.netease.unisdk.ngvoice2.log.L;
import com.netease.unisdk.ngvoice2.task.TaskExecutor;
import com.netease.unisdk.ngvoice2.utils.AudioRecordConfig;
import com.netease.unisdk.ngvoice2.utils.BluetoothUtil;
import com.netease.unisdk.ngvoice2.utils.FileUtil;
import com.netease.unisdk.ngvoice2.utils.StorageUtil;

import java.io.File;
import java.util.ArrayList;

public class VoiceRecorder {

    private static final String TAG = "recorder";

    /**
     * Receives every result; the posted failure runnables call it directly, while cancelRecord and
     * the MediaRecorder volume code test it for null first.
     */
    NgVoiceCallback mCallback;
    private File mVoiceFile;
    /**
     * True while periodic volume reporting is wanted; set by buildRecordVolumeThread and cleared
     * by cancelRecordVolume, whose early return means the closing average is sent at most once per
     * recording.
     */
    volatile boolean mRecordVolume = false;
    private Thread mRecordVolumeThread = null;
    final Object mRecordVolumeLock = new Object();
    /**
     * Incremented before every volume report, so the first report carries 1; cancelRecordVolume
     * resets it to 0.
     */
    volatile int mVolumeSeq = 0;
    /**
     * Recent non-negative volume samples, newest at index 0, at most five entries; zeros stay in
     * the list but are left out of the average.
     */
    ArrayList<Double> mRecordVolumeArray = new ArrayList<Double>();
    /**
     * Wait between samples in milliseconds; startMediaRecorder sets it to voiceDataInterval × 1000
     * before the thread is built, so 1 gives 1000.
     */
    int mVolumeInterval = 1000;

    MediaRecorder mRecorder;
    /**
     * Set true at the start of startRecord and false on every early exit and in stopRecord; the
     * sampling loop ends once it is false.
     */
    private boolean mRecording;
    private Context mContext;
    private WavRecorder mWavRecorder;

    /**
     * Wall-clock millis of a successful start, 0 during setup and after a failed start; the
     * max-duration handler measures elapsed time from it.
     */
    private long mStartRecordTime;


    public VoiceRecorder(Context context, NgVoiceCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    /**
     * Starts periodic volume reporting for the MediaRecorder path. The thread waits on
     * mRecordVolumeLock for up to mVolumeInterval ms, then posts a UI-thread task that reads the
     * peak amplitude, looping until isRecording() is false, so mRecording must already be true
     * when this runs.
     */
    private void buildRecordVolumeThread() {
        mRecordVolume = true;
        // A live sampling thread is reused: later calls just set the flag and wake it early. One
        // that has exited after an earlier recording is replaced by a new thread.
        if (mRecordVolumeThread != null && mRecordVolumeThread.isAlive()) {
            synchronized (mRecordVolumeLock) {
                mRecordVolumeLock.notify();
            }
        } else {
            mRecordVolumeThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    while (isRecording()) {
                        synchronized (mRecordVolumeLock) {
                            try {
                                // A notify() from a later buildRecordVolumeThread call ends the
                                // wait early; otherwise it times out. Interrupts and other throws
                                // are swallowed and the loop re-checks isRecording().
                                mRecordVolumeLock.wait(mVolumeInterval);
                                if (isRecording() && mRecordVolume) {
                                    TaskExecutor.runTaskOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            // Re-checked because stopRecord may run between
                                            // posting and execution, after which mRecorder is
                                            // released and null.
                                            if (!isRecording() || !mRecordVolume)
                                                return;

                                            if (mRecorder != null) {
                                                int volume = 0;
                                                try {
                                                    // Converts the peak amplitude since the last read to
                                                    // a doubled log scale: 10000 gives log10 of 4, so 2
                                                    // × (80 − 60) = 40; 1000 gives 0, and values below
                                                    // 1000 go negative and are not stored. A throw
                                                    // leaves volume at 0.
                                                    volume = 2 * (int) (Math.log10(mRecorder.getMaxAmplitude()) * 20f - 60);
                                                } catch (Throwable e) {
                                                }

                                                // 异步录音音量回调
                                                if (volume >= 0) {
                                                    // Newest sample goes to the front, and the trim
                                                    // below drops the oldest from the end to keep five.
                                                    mRecordVolumeArray.add(0, new Double(volume));
                                                }
                                                if (mRecordVolumeArray.size() > 5) {
                                                    mRecordVolumeArray.remove(mRecordVolumeArray.size() - 1);
                                                }

                                                int positiveCount = 0;
                                                double employedVolume = 0d;
                                                for (int i = 0; i < mRecordVolumeArray.size(); i++) {
                                                    double curVolume = mRecordVolumeArray.get(i).doubleValue();
                                                    if (curVolume > 0) {
                                                        positiveCount++;
                                                        employedVolume += curVolume;
                                                    }
                                                }
                                                // Averages only positive samples, so silent readings
                                                // don't pull the level down: [40, 0, 20] gives (40 +
                                                // 20) / 2 = 30, and a list with no positive value
                                                // reports 0.
                                                if (positiveCount > 0)
                                                    volume = (int) (employedVolume / positiveCount);
                                                else
                                                    volume = 0;

                                                if (mCallback != null) {
                                                    // Incremented on the UI thread just before the
                                                    // callback, so reports from one recording arrive
                                                    // numbered 1, 2, 3 and on.
                                                    mVolumeSeq++;
                                                    mCallback.onRecordVolumeData(String.valueOf(volume), mVolumeSeq);
                                                }
                                            }
                                        }
                                    });

                                }
                            } catch (Throwable e) {
                            }
                        }
                    }
                }
            });
            mRecordVolumeThread.start();
        }
    }

    /**
     * 取消音量回调
     */
    private void cancelRecordVolume() {
        // Returns at once when reporting is off, so only the first call after
        // buildRecordVolumeThread sends the closing value.
        if (!mRecordVolume) {
            return;
        }
        // Cleared before taking the lock so any sampling task already queued sees the flag and
        // skips its report.
        mRecordVolume = false;
        synchronized (mRecordVolumeLock) {
            if (mRecordVolumeArray.size() > 0) {
                int volume = 0;
                int positiveCount = 0;
                for (int i = 0; i < mRecordVolumeArray.size(); i++) {
                    if (mRecordVolumeArray.get(i).doubleValue() > 0) {
                        volume += mRecordVolumeArray.get(i).doubleValue();
                        positiveCount++;
                    }
                }
                // Integer division truncates: [40, 25] gives 65 / 2 = 32.
                if (positiveCount > 0)
                    volume = volume / positiveCount;

                // This closing report is sent synchronously on the thread calling stopRecord,
                // unlike the posted periodic ones.
                if (mCallback != null) {
                    mVolumeSeq++;
                    mCallback.onRecordVolumeData(String.valueOf(volume), mVolumeSeq);
                }

                // Emptied so the next recording averages from scratch; the sequence restarts at 0
                // on both branches.
                mRecordVolumeArray.clear();
                mVolumeSeq = 0;
            } else {
                mVolumeSeq = 0;
            }
        }
    }


    /**
     * Checks and prepares the output file, then starts the recorder chosen by audioSource: 0 is
     * AMR and 1 is AAC through MediaRecorder, 2 is WAV through WavRecorder. Failures post
     * onRecordFinish(false, …) to the UI thread with code 2 (no directory or file not created), 3
     * (named file exists), 1 (bad source or extension) or 12 (recorder failure), and leave
     * mRecording false.
     */
    public synchronized void startRecord(final String filename, int voiceDataType, int voiceDataInterval, int audioSource, int codec, int bitRate, int sampleRate, boolean isDismissBluetooth) {
        L.d("recorder", "start record in thread : " + Thread.currentThread().getId());

        mStartRecordTime = 0;
        // Set before any check so isRecording() reads true during setup; every early return below
        // resets it.
        mRecording = true;
        File path = StorageUtil.getFileDir(mContext, 5242880L);
        // A non-empty local_path replaces the StorageUtil directory, so the null check below fails
        // only when local_path is empty and StorageUtil returned null.
        if (!TextUtils.isEmpty(NgVoiceSettings.local_path)) {
            path = new File(NgVoiceSettings.local_path);
        }


        if (path == null) {
            L.e(TAG, "can't find a path to save voice file");
            TaskExecutor.runTaskOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mCallback.onRecordFinish(false, null, 0, 2, "no_enough_space");
                }
            });
            mRecording = false;
            return;
        }

        String tmpFileName = filename;
        if (!TextUtils.isEmpty(filename)) {
            final File file = new File(path, filename);

            // Only a caller-given name is tested for existence; generated names are not.
            if (file.exists()) {
                TaskExecutor.runTaskOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mCallback.onRecordFinish(false, file.getAbsolutePath(), 0, 3, "create_file_error");
                    }
                });
                mRecording = false;
                return;
            }
        }

        // Only sources 0, 1 and 2 have a format; larger values fail with code 1.
        if (audioSource > 2) {
            TaskExecutor.runTaskOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mCallback.onRecordFinish(false, null, 0, 1, "exception");
                }
            });
            mRecording = false;
            return;
        }

        // With no name given, a millisecond-timestamp name with the source's extension is
        // generated, e.g. source 2 gives '<millis>.wav', which then passes the extension check.
        if (TextUtils.isEmpty(filename)) {
            switch (audioSource) {
                case 0:
                    tmpFileName = System.currentTimeMillis() + ".amr";
                    break;
                case 1:
                    tmpFileName = System.currentTimeMillis() + ".aac";
                    break;
                case 2:
                    tmpFileName = System.currentTimeMillis() + ".wav";
                    break;
            }
        }


        try {
            String ext = null;
            int index = tmpFileName.lastIndexOf(".");
            // index > 0 rejects names with no dot and names whose only dot is first, such as
            // '.amr'. A null name, possible only when none was given and audioSource is below 0,
            // throws here and the catch returns without a callback.
            if (index > 0) {
                ext = tmpFileName.substring(index + 1);
            } else {
                TaskExecutor.runTaskOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mCallback.onRecordFinish(false, null, 0, 1, "exception");
                    }
                });
                mRecording = false;
                return;
            }

            // The extension must match the source exactly and case-sensitively: 'x.AMR' with
            // source 0 fails with code 1.
            if (audioSource == 1 && !"aac".equals(ext)) {
                TaskExecutor.runTaskOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mCallback.onRecordFinish(false, null, 0, 1, "exception");
                    }
                });
                mRecording = false;
                return;
            } else if (audioSource == 0 && !"amr".equals(ext)) {
                TaskExecutor.runTaskOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onRecordFinish(false, null, 0, 1, "exception");
                    }
                });
                mRecording = false;
                return;
            } else if (audioSource == 2 && !"wav".equals(ext)) {
                TaskExecutor.runTaskOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onRecordFinish(false, null, 0, 1, "exception");
                    }
                });
                mRecording = false;
                return;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            mRecording = false;
            return;
        }

        // mVoiceFile is assigned even when creation returns null, so getVoiceFilePath then returns
        // null as well.
        File file = FileUtil.createFile(path, tmpFileName);

        mVoiceFile = file;
        if (file == null) {
            L.e(TAG, "can't create voice file");
            TaskExecutor.runTaskOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mCallback.onRecordFinish(false, null, 0, 2, "create_file_error");
                }
            });
            mRecording = false;
            return;
        }

        L.d(TAG, "voice file save path = %s", file.getAbsolutePath());

        boolean bStart = false;
        // startMediaRecorder has already called stopRecord and posted its own failure when it
        // returns false, so this branch only returns.
        if (audioSource == 0 || audioSource == 1) {
            bStart = startMediaRecorder(voiceDataType, voiceDataInterval, audioSource, codec, bitRate, sampleRate, isDismissBluetooth);
            if (!bStart) {
                L.d(TAG, "startMediaRecorder fail");
                return;
            }

        } else if (audioSource == 2) {
            bStart = startAudioRecorder(voiceDataType, voiceDataInterval, sampleRate, isDismissBluetooth);
            if (!bStart) {
                L.d(TAG, "startAudioRecorder fail");
                // As the media path does: clears mRecording, turns SCO off and drops the recorder.
                stopRecord();
                return;
            }
        }

        // Set only after a successful start, so the max-duration handler measures from here.
        mStartRecordTime = System.currentTimeMillis();

        L.d(TAG, "startRecord already!!");
    }

    /**
     * Starts WAV capture from the microphone as mono 16-bit PCM at sampleRate, capped at
     * NgVoiceSettings.maxDuration. Returns true only when WavRecorder.startRecording succeeds; on
     * a false result or a throw it posts code 12 and returns false, leaving teardown to
     * startRecord.
     */
    private boolean startAudioRecorder(int voiceDataType, int voiceDataInterval, int sampleRate, boolean isDismissBluetooth) {
        mWavRecorder = new WavRecorder(new AudioRecordConfig(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
        // Turns Bluetooth SCO on when a headset is connected, the caller did not dismiss Bluetooth
        // and SCO is not already on; stopRecord turns it off again.
        if (!isDismissBluetooth && BluetoothUtil.getInstance().isBluetoothConnected() && !BluetoothUtil.getInstance().isBluetoothSco()) {
            BluetoothUtil.getInstance().SetBluetoothSCOEnable(true);
        }
        try {
            // voiceDataInterval is in seconds and becomes milliseconds here, as in
            // startMediaRecorder.
            if (!mWavRecorder.startRecording(mVoiceFile.getAbsolutePath(), voiceDataType, voiceDataInterval * 1000, NgVoiceSettings.maxDuration, new WavRecorder.RecordVolumeCallback() {

                @Override
                public void onRecordVolume(int volume) {
                    // Reports straight from WavRecorder's callback rather than posting to the UI
                    // thread, sharing the sequence counter with the MediaRecorder path.
                    mVolumeSeq++;
                    mCallback.onRecordVolumeData(String.valueOf(volume), mVolumeSeq);
                }

                @Override
                public void onTimeOut(final float duration) {
                    L.d(TAG, "onTimeOut duration = " + duration);
                    // Stops first, clearing mRecording and dropping mWavRecorder, before the
                    // success report with WavRecorder's duration is posted.
                    stopRecord();

                    TaskExecutor.runTaskOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            mCallback.onRecordFinish(true, mVoiceFile.getAbsolutePath(), duration, 0, null);
                        }
                    });
                }
            })) {
                L.e(TAG, "startAudioRecorder fail");

                TaskExecutor.runTaskOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mCallback.onRecordFinish(false, mVoiceFile.getAbsolutePath(), 0, 12, "exception");
                    }
                });
                return false;
            } else {
                mRecording = true;
                return true;
            }
        } catch (final Throwable e) {
            e.printStackTrace();
            TaskExecutor.runTaskOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mCallback.onRecordFinish(false, mVoiceFile.getAbsolutePath(), 0, 12, e.getMessage());
                }
            });
        }

        return false;
    }

    /**
     * Configures a new MediaRecorder in the order the platform requires: source, output format,
     * encoder, limits, output file, then prepare and start. Source 1 selects AAC in ADTS with the
     * given bit rate and sample rate; otherwise codec 1 selects AMR wide-band and any other value
     * narrow-band, ignoring bitRate and sampleRate. Any failure calls stopRecord, posts code 12
     * and returns false.
     */
    private boolean startMediaRecorder(int voiceDataType, int voiceDataInterval, int audioSource, int codec, int bitRate, int sampleRate, boolean isDismissBluetooth) {
        L.d(TAG, "new MediaRecorder");
        mRecorder = new MediaRecorder();
        try {
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            if (audioSource == 1) {
                mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
                mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                mRecorder.setAudioEncodingBitRate(bitRate);
                mRecorder.setAudioSamplingRate(sampleRate);
            } else if (codec == 1) {
                mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_WB);
                mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);
            } else {
                mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            }

            L.e(TAG, "setMaxDuration:" + NgVoiceSettings.maxDuration);
            // Limit in milliseconds; reaching it triggers the info listener below.
            mRecorder.setMaxDuration(NgVoiceSettings.maxDuration);

            mRecorder.setOutputFile(mVoiceFile.getAbsolutePath());
            mRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {

                @Override
                public void onError(MediaRecorder mr, int what, int extra) {
                    L.e(TAG, "record onError what = %d,extra = %d", what, extra);
                    // Releases the recorder and Bluetooth before reporting failure with no path.
                    stopRecord();
                    TaskExecutor.runTaskOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            mCallback.onRecordFinish(false, null, 0, 12, "exception");
                        }
                    });
                }
            });

            mRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {

                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    L.d(TAG, "record onInfo what = %d,extra = %d", what, extra);
                    // Only the max-duration event is acted on; other info codes are just logged.
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        stopRecord();
                        if (mVoiceFile != null) {
                            // Elapsed seconds since the successful start, e.g. 60000 ms gives
                            // 60.0; compared in milliseconds with NgVoiceSettings.minDuration.
                            float duration = (System.currentTimeMillis() - mStartRecordTime) * 1.0f / 1000;
                            Log.d(TAG, "record duration:" + duration);
                            // Below the minimum the file is deleted and code 5 reported; both
                            // callbacks here are called directly rather than posted to the UI
                            // thread.
                            if ((duration * 1000) < NgVoiceSettings.minDuration) {
                                // 录音时长过短
                                final File file = new File(mVoiceFile.getAbsolutePath());
                                if (file.exists()) {
                                    file.delete();
                                }
                                mCallback.onRecordFinish(false, null, 0, 5, "");
                            } else {
                                mCallback.onRecordFinish(true, mVoiceFile.getAbsolutePath(), duration, 0, null);
                            }
                        }
                    }

                }
            });

            // Same SCO rule as the WAV path, applied before prepare.
            if (!isDismissBluetooth && BluetoothUtil.getInstance().isBluetoothConnected() && !BluetoothUtil.getInstance().isBluetoothSco()) {
                BluetoothUtil.getInstance().SetBluetoothSCOEnable(true);
            }

            mRecorder.prepare();
        } catch (Exception exception) {
            L.e(TAG, "prepare >> " + exception.getMessage());
            stopRecord();
            TaskExecutor.runTaskOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mCallback.onRecordFinish(false, null, 0, 12, exception.getMessage());
                }
            });
            return false;
        }
        try {
            mRecorder.start();

            try {
                // Set before buildRecordVolumeThread reads it; a throw from volume setup is
                // swallowed so the recording still counts as started.
                mVolumeInterval = voiceDataInterval * 1000;

                if (1 == voiceDataType) { // 实时
                    buildRecordVolumeThread();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

        } catch (Exception exception) {
            L.e(TAG, "Recorder.start Exception : " + exception.getMessage());
            stopRecord();
            TaskExecutor.runTaskOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mCallback.onRecordFinish(false, null, 0, 12, exception.getMessage());
                }
            });
            return false;

        }
        return true;
    }

    /**
     * Tears down whatever recorder exists and may be called repeatedly or with nothing running;
     * each call still switches SCO off. Clearing mRecording first ends the sampling loop, and
     * cancelRecordVolume runs before stop so its closing report goes out while the recorder is
     * still held.
     */
    public synchronized void stopRecord() {
        mRecording = false;
        if (mRecorder != null) {
            try {
                cancelRecordVolume();
                mRecorder.stop();

            } catch (Exception exception) {
                L.e(TAG, "Recorder.stop Exception : " + exception.getMessage());
            } finally {
                // Released and cleared even when stop throws, so a later call skips this block.
                mRecorder.release();
                mRecorder = null;
            }
        }

        if (mWavRecorder != null) {
            try {
                // Throws from WavRecorder are printed and the reference is dropped regardless.
                mWavRecorder.stopRecording();
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                mWavRecorder = null;
            }
        }
        BluetoothUtil.getInstance().SetBluetoothSCOEnable(false);
    }

    /**
     * Stops, deletes the current file and reports code 8 directly on the caller's thread;
     * getVoiceFilePath returns null afterwards.
     */
    public void cancelRecord() {
        stopRecord();
        if (mVoiceFile != null) {
            mVoiceFile.delete();
            mVoiceFile = null;
        }
        if (mCallback != null) {
            mCallback.onRecordFinish(false, null, 0, 8, "8");
        }
    }

    /**
     * Shares the instance lock with startRecord and stopRecord, so the sampling thread blocks here
     * while either runs.
     */
    public synchronized boolean isRecording() {
        return mRecording;
    }

    /**
     * Maps the MediaRecorder peak amplitude to a fraction of 70 dB above an amplitude of 300: 3000
     * gives 20 dB and about 0.286, 30000 gives 40 dB and about 0.571, and 300 or less gives 0.
     * Returns 0 on the WAV path, and each call also resets the peak the sampling task reads.
     */
    public synchronized float getVoiceAmplitude() {
        if (mRecorder != null) {
            float percent = (mRecorder.getMaxAmplitude() * 1.0f) / 300;
            float baseDB = 0f;
            if (percent > 1f) {
                baseDB = (float) (20 * Math.log10(percent));
            }
            return baseDB / 70f;
        }
        return 0f;
    }

    /**
     * Returns the last file assigned by startRecord; stopRecord leaves it in place and
     * cancelRecord clears it.
     */
    public String getVoiceFilePath() {
        return mVoiceFile != null ? mVoiceFile.getAbsolutePath() : null;
    }

    /**
     * 0 until a recording starts successfully, and reset to 0 by each startRecord.
     */
    public long getStartRecordTime() {
        return mStartRecordTime;
    }

}
