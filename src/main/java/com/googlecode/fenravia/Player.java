/*
 * Plays recorded voice clips through one shared AudioTrack that is set up for 8000 Hz mono 16-bit
 * PCM. play() works as a toggle. A first call starts a PlayThread, which reads the whole file,
 * decodes it with Codec and writes the result to the track, and a second call stops the track.
 * Each change of state is posted to the activity's audioPlayerHandler as a Bundle holding
 * "playState" and "uri". The calling thread and PlayThread share playingFlag and decoding, and
 * release() or stopPlay() null the track so that the next play() builds a new one.
 */
package com.googlecode.fenravia;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.lorsato.w.activity.chat.ChatGroupViewActivity;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

public class Player {
    public static final String TAG = Player.class.getName();
    private boolean playingFlag = false;
    private boolean decoding = false;
    private ChatGroupViewActivity activity;
    private String path;
    private AudioTrack mTrack;
    private long lastPlayTime;

    public Player() {
        initAudioTrack();
    }

    private void initAudioTrack() {
        // The size is the recording-side minimum for the same format, rounded up to a multiple of
        // 480 bytes, which is 240 samples or 30 ms at 8000 Hz. For example, a minimum of 640 gives
        // mod 160 and a buffer of 960.
        int mBufferSize = AudioRecord.getMinBufferSize(8000,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);

        int mod = mBufferSize % 480;
        if (mod != 0) {
            mBufferSize += (480 - mod);
            Log.i(TAG, "Extend buffer to " + mBufferSize);
        }

        // An existing track is kept, so calling this again only resets lastPlayTime.
        if (mTrack == null) {
            mTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, mBufferSize,
                    AudioTrack.MODE_STREAM);
        }

        // Zero lets the next play() pass the one-second check at once.
        lastPlayTime = 0;
    }

    public void play(String _path, ChatGroupViewActivity _activity) {
        long now = System.currentTimeMillis();
        // A call less than 1000 ms after the last accepted one is dropped, so a double tap does
        // not start and then stop the same clip.
        if (now - lastPlayTime < 1000) {
            return;
        } else {
            lastPlayTime = now;
        }

        // Taps are ignored while PlayThread is decoding, even though the debounce time above has
        // already been updated.
        if (decoding) return;
        activity = _activity;
        if (mTrack != null) {
            if (playingFlag == false) {
                playingFlag = true;
                this.path = _path;
                new PlayThread().start();
            } else {
                // Stopping the track makes the write in PlayThread return early, and that thread
                // then posts playState false itself.
                playingFlag = false;
                if (mTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                    mTrack.stop();
                }
            }
        } else {
            // release() or stopPlay() nulled the track, so a fresh one is built before starting.
            this.path = _path;
            initAudioTrack();
            playingFlag = true;
            new PlayThread().start();
        }
        // In the stopping branch path is not updated, so "uri" names the clip that was playing.
        Message msg = new Message();
        Bundle bun = new Bundle();
        bun.putBoolean("playState", playingFlag);
        bun.putString("uri", this.path);
        msg.setData(bun);
        activity.audioPlayerHandler.sendMessage(msg);


    }

    public void release() {
        if (mTrack != null) {
            mTrack.release();
            mTrack = null;
        }
    }

    public void stopPlay() {
        // This acts only while the track is playing. The track is then also released, so the next
        // play() goes through the rebuild branch.
        if (mTrack != null && mTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            mTrack.stop();
            mTrack.release();
            mTrack = null;

            playingFlag = false;
            Message msg = new Message();
            Bundle bun = new Bundle();
            bun.putBoolean("playState", playingFlag);
            msg.setData(bun);
            bun.putString("uri", this.path);
            activity.audioPlayerHandler.sendMessage(msg);

        }
    }

    class PlayThread extends Thread {
        @Override
        public void run() {
            try {
                File file = new File(path);
                if (file.exists()) {
                    DataInputStream dis = null;
                    long fileSize = file.length();
                    // The whole file is held in memory, and the decode output gets ten times the
                    // input size: a 3000-byte file gives a 30000-byte output buffer.
                    byte[] buffer = new byte[(int) fileSize];
                    byte[] buffer2 = new byte[(int) fileSize * 10];
                    dis = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));

                    int index = 0;
                    while (dis.available() > 0) {
                        buffer[index] = dis.readByte();
                        ++index;
                    }
                    dis.close();
                    // The flag is set only around the decode step, and play() ignores taps while
                    // it is set.
                    decoding = true;
                    int pcmLength = Codec.instance().decode(buffer, 0,
                            (int) fileSize, buffer2, 0);//解码
                    decoding = false;


                    playingFlag = true;
                    Message msg = new Message();
                    Bundle bun = new Bundle();
                    bun.putBoolean("playState", playingFlag);
                    bun.putString("uri", path);
                    msg.setData(bun);
                    activity.audioPlayerHandler.sendMessage(msg);
                    // The local copy guards against another thread setting mTrack to null between
                    // the check and the calls below.
                    AudioTrack track = mTrack;
                    if (track != null) {
                        try {
                            track.play();
                            // In MODE_STREAM, write blocks until the data is queued, so this
                            // thread stays here for most of the clip. The decoder's return value
                            // is used as the number of PCM bytes to write.
                            track.write(buffer2, 0, pcmLength);
                            track.stop();
                        } catch (IllegalStateException e) {
                            // The track was stopped or released from another thread.
                            Log.w(TAG, "Playback ended early: " + e.getMessage());
                        }
                    }
                    // This is posted after playback ends or is cut short, so the activity learns
                    // that the clip is no longer playing.
                    playingFlag = false;
                    Message msg2 = new Message();
                    Bundle bun2 = new Bundle();
                    bun2.putBoolean("playState", playingFlag);
                    bun2.putString("uri", path);
                    msg2.setData(bun2);
                    activity.audioPlayerHandler.sendMessage(msg2);

                } else {
                    // A missing file is reported as not playing, so the earlier playState true
                    // sent by play() is followed by a false.
                    playingFlag = false;
                    Message msg = new Message();
                    Bundle bun = new Bundle();
                    bun.putBoolean("playState", playingFlag);
                    bun.putString("uri", path);
                    msg.setData(bun);
                    activity.audioPlayerHandler.sendMessage(msg);
                }


            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }
}
