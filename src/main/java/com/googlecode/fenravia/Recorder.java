/*
 * Records microphone audio at 8000 Hz mono 16-bit, encodes each buffer with Codec and appends the
 * output to a cache file named after the start time. start() opens the AudioRecord and launches
 * RecordThread. On its first read, that thread checks that a full buffer arrived, creates the file
 * and reports the result through recordAudioSucHandler. Each read then posts an input level to
 * updateMicStatusHandler and adds a fixed time per buffer to recordDuration, and past the time
 * limit it asks the activity to stop through stopRecordHandler. stop() reports the duration at
 * once and frees the recorder a second later, while stopRecordImmediately() frees it with no
 * message; both end the thread by clearing recording.
 */
package com.googlecode.fenravia;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lorsato.w.activity.chat.ChatGroupViewActivity;
import com.lorsato.w.utils.AppCacheDirUtil;
import com.lorsato.w.utils.Common;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Recorder {
    public static final String TAG = Recorder.class.getName();
    private boolean recording = false;
    private boolean recordingSuccess = false;
    private AudioRecord mRecorder;
    private FileOutputStream mOut;
    private int mBufferSize;
    private long recordTime;

    private String path;
    private String filePath;

    /**
     * Milliseconds counted so far. The value grows by minGap for each buffer read and is not
     * measured from a clock.
     */
    private int recordDuration = 0;
    private int minGap;
    /**
     * 58000 ms, two seconds under one minute.
     */
    private int maxRecordDuration = (60 * 1000) - 2000;

    private ChatGroupViewActivity activity;


    /*start to record*/
    public void start(ChatGroupViewActivity _activity) throws IOException {
        // A call while a session is active does nothing.
        if (recording == false) {
            recording = true;
            // Cleared so that the new session's first read is checked again and a new file is
            // made.
            recordingSuccess = false;
            recordDuration = 0;

            recordTime = Common.getTimeMilliSeconds();
            activity = _activity;

            // Each session writes to chatAudio/<start time in ms> under the app cache directory.
            filePath = AppCacheDirUtil.getCacheDirPath() + "/chatAudio/";
            path = filePath + recordTime;

            File file = new File(filePath);
            if (!file.exists()) {
                file.mkdirs();
            }

            mBufferSize = AudioRecord.getMinBufferSize(8000,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);

            if (mBufferSize == AudioRecord.ERROR_BAD_VALUE) {
                Log.e(TAG, "buffer error");
            } else {
                // Rounds the size up to a multiple of 480 bytes (30 ms of audio), and minGap
                // becomes the milliseconds per buffer. For example, a minimum of 640 rounds up to
                // 960, giving 960 / 480 * 30 = 60 ms per read.
                int mod = mBufferSize % 480;
                if (mod != 0) {
                    mBufferSize += (480 - mod);
                    Log.i(TAG, "Extend buffer to " + mBufferSize);
                }
                /*计算间隔时间*/
                minGap = mBufferSize / 480 * 30;
                mRecorder = new AudioRecord(AudioSource.MIC, 8000,
                        AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, mBufferSize);

                // Recording must start before the thread runs, because the loop condition requires
                // RECORDSTATE_RECORDING.
                mRecorder.startRecording();
                new RecordThread().start();
            }
        }
    }

    class RecordThread extends Thread {
        @Override
        public void run() {

            /***start recording*/
            while (recording && mRecorder != null
                    && AudioRecord.RECORDSTATE_RECORDING == mRecorder
                    .getRecordingState()) {

                // Fresh buffers are allocated on each pass, and the encoded output is given the
                // same size as the input.
                byte[] audioData = new byte[mBufferSize];
                byte[] aac = new byte[mBufferSize];
                int length = mRecorder.read(audioData, 0, mBufferSize);

                // This runs only on a session's first read, because recordingSuccess then stays
                // true until the next start().
                if (!recordingSuccess) {
                    Message recordSuccessMsg = new Message();
                    Bundle bundle = new Bundle();

                    // A short or negative first read counts as failure. Any old file is removed,
                    // recordResult false is sent and the thread ends.
                    if (length < mBufferSize) {
                        File file = new File(path);
                        Log.e(TAG, "record audio failure : " + length);

                        if (file.exists()) {
                            Log.i(TAG, "Remove exists file, " + path);
                            file.delete();
                        }

                        bundle.putBoolean("recordResult", false);
                        recordSuccessMsg.setData(bundle);
                        activity.recordAudioSucHandler.sendMessage(recordSuccessMsg);
                        return;
                    }


                    try {

                        // A leftover file with the same name is deleted and recreated empty, so
                        // the session starts from zero bytes.
                        File file = new File(path);
                        if (file.exists()) {
                            Log.i(TAG, "Remove exists file, " + path);
                            file.delete();
                        }

                        file.createNewFile();

                        if (!file.canWrite()) {
                            throw new IOException("Cannot write to " + path);
                        }
                    } catch (IOException e) {

                        e.printStackTrace();
                    }

                    // The stream is opened on the path whatever the checks above found, and errors
                    // are only printed.
                    try {
                        mOut = new FileOutputStream(new File(path));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                    recordingSuccess = true;

                    // The activity receives the path and recordTime here, before any encoded audio
                    // is written.
                    bundle.putBoolean("recordResult", true);
                    bundle.putString("path", path);
                    bundle.putLong("recordTime", recordTime);
                    recordSuccessMsg.setData(bundle);
                    activity.recordAudioSucHandler.sendMessage(recordSuccessMsg);

                }
                /*estimate the input level for the mic indicator*/
                int volum = 0;
                // Sums squared signed byte values over the whole buffer, divides by the bytes read
                // and converts the mean to decibels. For example, bytes all of magnitude 10 give a
                // mean of 100 and 10 * log10(100) = 20.
                for (int i = 0; i < audioData.length; i++) {
                    volum += audioData[i] * audioData[i];
                }

                double valume = 10 * Math.log10((double) volum / (length));

                Message msg = new Message();
                Bundle bun = new Bundle();
                bun.putDouble("value", valume);
                msg.setData(bun);
                activity.updateMicStatusHandler.sendMessage(msg);

                // These error codes are only logged, and the same length is still passed to encode
                // below.
                if (length == AudioRecord.ERROR_INVALID_OPERATION) {
                    Log.e(TAG, "read() returned AudioRecord.ERROR_INVALID_OPERATION");
                } else if (length == AudioRecord.ERROR_BAD_VALUE) {
                    Log.e(TAG, "read() returned AudioRecord.ERROR_BAD_VALUE");
                }
                int encLength = Codec.instance().encode(audioData, 0,
                        length, aac, 0);
                // With minGap at 60, the total first passes 58000 ms on the 967th buffer, at 58020
                // ms.
                recordDuration += minGap;

                // Once over the limit, this fires on every pass until the activity stops the
                // recorder, so several stop messages may arrive.
                if (recordDuration > maxRecordDuration) {

                    Message msg_stopRecrod = new Message();
                    Bundle bun_stopRecrod = new Bundle();
                    bun_stopRecrod.putBoolean("stopRecord", true);
                    msg_stopRecrod.setData(bun_stopRecrod);
                    activity.stopRecordHandler.sendMessage(msg_stopRecrod);
                }

                try {
                    mOut.write(aac, 0, encLength);
                } catch (IOException e) {
                    Log.e(TAG, "Failed to write");
                }
            }

        }
    }

    /*record finish*/
    public void stop() {

        // The duration in seconds is rounded half up, and one is added. For 4500 ms, 4.5 rounds to
        // 5 and the reported duration is 6.
        int msgDuration = Math.round(Float.parseFloat(Integer.toString(recordDuration)) / 1000) + 1;
        Message msg = new Message();
        Bundle bun = new Bundle();
        bun.putInt("msgDuration", msgDuration);
        bun.putLong("recordTime", recordTime);
        bun.putString("filePath", path);
        msg.setData(bun);
        activity.audioDurationHandler.sendMessage(msg);
        /*Delay 1s to release */


        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (mRecorder == null) {
                    Log.w(TAG, "Recorder has not start yet");
                } else {

                    mRecorder.stop();
                    mRecorder.release();
                    mRecorder = null;
                    // Clearing recording ends the thread's loop and lets start() begin a new
                    // session.
                    recording = false;
                    try {
                        if (mOut != null) {
                            mOut.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 1000);
    }

    /*stop record immediately*/
    public void stopRecordImmediately() {
        if (mRecorder == null) {
            Log.w(TAG, "Recorder has not start yet");
        } else {
            // stop() is called only while the recorder is recording, but it is released either
            // way.
            if (mRecorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                mRecorder.stop();
            }
            mRecorder.release();
            mRecorder = null;
            recording = false;
            try {
                if (mOut != null) {
                    mOut.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }
}
