/*
 * Plays chat voice clips through one shared MediaPlayer, one clip at a time. Calling with the path
 * already playing stops it, and any other path stops the current clip and starts the new one.
 * Every start and stop is broadcast as "chat_audio_playing_status" with playState, audioFilePath
 * and onlyStopCurrent extras, and audio focus is requested on start and abandoned on stop.
 */
package com.lorsato.w.services;

import android.content.Intent;
import android.media.MediaPlayer;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.utils.Validator;

public class ChatAudioPlayer {

    private static ChatAudioPlayer instance = null;
    private MediaPlayer audioPlayer;
    private String audioFilePath;

    /**
     * Created lazily on first call and reused after that.
     */
    public static ChatAudioPlayer getInstance(){
        if(instance == null){
            instance = new ChatAudioPlayer();
        }
        return instance;
    }

    /**
     * A null or empty path, or the current path again, only stops playback and sends
     * onlyStopCurrent true. A new path stops the old clip with onlyStopCurrent false and then
     * prepares the new one asynchronously.
     */
    public void stopCurrentAndPlayRecord(final String _audioFilePath) {
        if(Validator.isEmpty(_audioFilePath)){
            stopPlay(true);
        }else{
            if(_audioFilePath.equals(audioFilePath)) {
                stopPlay(true);
            }else{
                stopPlay(false);
                // Set before preparing so the playing broadcast in onPrepared reports this path.
                audioFilePath = _audioFilePath;
                try {
                    // stopPlay just released the player and set it to null, so a fresh MediaPlayer
                    // and its listeners are built for each new clip.
                    if(audioPlayer == null){
                        audioPlayer = new MediaPlayer();
                        audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // When the clip ends, the player is released and a stopped
                                // broadcast is sent with onlyStopCurrent false.
                                stopPlay(false);
                            }
                        });
                        audioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                // Runs only after prepareAsync completes, so the playing broadcast
                                // follows the actual start.
                                mp.start();
                                LorsatoApp.getInstance().requestAudioFocus();
                                Intent intent = new Intent("chat_audio_playing_status");
                                intent.putExtra("playState", true);
                                intent.putExtra("audioFilePath", audioFilePath);
                                intent.putExtra("onlyStopCurrent", false);
                                LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
                            }
                        });
                    }
                    audioPlayer.setDataSource(_audioFilePath);
                    audioPlayer.prepareAsync();
                } catch (Exception e) {
                    // A failure in setDataSource or prepareAsync is only printed. audioFilePath
                    // stays set and no stopped broadcast is sent.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Broadcasts even when no player exists. The broadcast carries the path that just stopped, and
     * audioFilePath is cleared only after it is sent.
     */
    private void stopPlay(boolean _onlyStopCurrent) {
        if (audioPlayer != null) {
            if(audioPlayer.isPlaying()){
                audioPlayer.stop();
            }
            audioPlayer.release();
            audioPlayer = null;
        }
        LorsatoApp.getInstance().abandonAudioFocus();
        Intent intent = new Intent("chat_audio_playing_status");
        intent.putExtra("playState", false);
        intent.putExtra("audioFilePath", audioFilePath);
        intent.putExtra("onlyStopCurrent", _onlyStopCurrent);
        LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
        audioFilePath = null;
    }

    /**
     * Null when nothing is playing or being prepared.
     */
    public String getPlayingFilePath(){
        return this.audioFilePath;
    }

}
