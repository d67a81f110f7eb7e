package com.lorsato.w.services;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.util.Log;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.utils.AppCacheDirUtil;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Singleton that records one chat voice message at a time and reports its result through app-wide
 * broadcasts carrying recordTime and audioFilePath.
 */
public class ChatAudioRecorder {
	private MediaRecorder audioRecorder;
	private MediaPlayer audioPlayer;
	private String audioFilePath; 
	private int audioDuration;
	private static ChatAudioRecorder instance = null;
	private long recordTime;
	private final int MAX_DURATION = 60*1000; // 60 seconds
	private final int MIN_DURATION = 1*1000; // 1 seconds
	private Timer volumeTimer;
	private TimerTask volumeTask;
	private boolean recording;
	private boolean getMicFailed;
	
	/**
	 * Polls the microphone level every 200 ms, starting 100 ms after recording starts, and
	 * broadcasts each positive amplitude as "value".
	 */
	private void startVolumeTimer() {
		volumeTimer = new Timer();
		volumeTask = new TimerTask() {
			Intent intent = new Intent("chat_audio_mic_volume_value");
			int ratio = 0;
			int count = 0;
			@Override
			public void run() {
				if (audioRecorder != null) {
					try {
						ratio = audioRecorder.getMaxAmplitude();
						if (ratio > 0) {
							intent.putExtra("value", ratio);
							LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
							getMicFailed = false;
						}
						
						//if get max amplitude failed about 1s, then stop record audio
						if (count < 6) {
							count++;
						}
						if (count == 6 && getMicFailed) {
							stopRecord();
						}
					} catch (Exception _e) {
						_e.printStackTrace();
					}
				}
			}
		};
		volumeTimer.schedule(volumeTask, 100, 200);
	}
	
	/**
	 * Stores the time and path in the outer fields, so a later start replaces what the stop and
	 * error broadcasts report.
	 */
	public class StartRecordTask extends AsyncTask<Void, Void, Void> {
		
		public StartRecordTask(long _recordTime, String _audioFilePath) {
			recordTime = _recordTime;
			audioFilePath = _audioFilePath;
		}

		@Override
		protected Void doInBackground(Void... params) {
			File fileDir = new File(AppCacheDirUtil.getChatAudioDirPath());
	        if (!fileDir.exists()) {
	        	fileDir.mkdirs();
	        }
	        
			try {			
				// A recorder is built and configured only when none exists; stopRecordAudio nulls
				// it, so each new recording normally gets a fresh one.
				if (audioRecorder == null) {
					audioRecorder = new MediaRecorder();
					audioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
					audioRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
					audioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
					audioRecorder.setMaxDuration(MAX_DURATION);
					audioRecorder.setOutputFile(audioFilePath);
					
					audioRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
						public void onError(MediaRecorder mr, int what, int extra) {
							mr.reset();
							Log.e("recording audio error : ", Integer.toString(what));
						}
					});
					
					audioRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
				        public void onInfo(MediaRecorder mr, int what, int extra) {
				            // At the 60 s limit the recorder stops itself here without
				            // StopRecordTask, and always reports 60 s: 60000/1000 + 1 = 61, capped
				            // to 60.
				            if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
				            	audioRecorder.stop();
				            	audioRecorder.release();
				            	audioRecorder = null;
				            	volumeTimer.cancel();
				            	audioDuration = MAX_DURATION;
				            	Intent _intent = new Intent("chat_audio_duration");
				            	// +1 second is Display optimization
			                    int msgDuration = (audioDuration/1000) + 1;
								msgDuration = (msgDuration > 60)?60 : msgDuration;
				            	_intent.putExtra("msgDuration", msgDuration);
				            	_intent.putExtra("recordTime", recordTime);
				    			_intent.putExtra("audioFilePath", audioFilePath);
				            	LorsatoApp.getInstance().getApplicationContext().sendBroadcast(_intent);
				            	recording = false;
				            }
				        }
				    });
				} 
				audioRecorder.prepare();
				audioRecorder.start();
				startVolumeTimer();
				//request audio focus
				LorsatoApp.getInstance().requestAudioFocus();
			} catch (IllegalStateException e) {
				stopRecordAudio();
				e.printStackTrace();
				exceptionHandler();
			} catch (IOException e) {
				stopRecordAudio();
				e.printStackTrace();
				exceptionHandler();
			} catch(Exception e) {
				stopRecordAudio();
				e.printStackTrace();
				exceptionHandler();
			}
			return null;
		}
		
		@Override
	    protected void onPostExecute(Void result) {
			
	    }
	}
	
	/**
	 * Reports the attempt as a zero-second message, removes its file and allows a new recording.
	 */
	private void exceptionHandler() {
		//report a zero-length audio message
        Intent _intent = new Intent("chat_audio_duration");
        _intent.putExtra("recordTime", recordTime);
		_intent.putExtra("audioFilePath", audioFilePath);
        _intent.putExtra("msgDuration", 0);
        LorsatoApp.getInstance().getApplicationContext().sendBroadcast(_intent);
        //del invalid audio file
        File _file = new File(audioFilePath);
	    if (_file != null && _file.exists()) {
	    	_file.delete();
	    }
        recording = false;
	}

	public class StopRecordTask extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected Void doInBackground(Void... params) {
			// The recorder is stopped and released first so the file is complete before a
			// MediaPlayer reads its length.
			stopRecordAudio();
			if (getMicFailed) {
				Intent _intent = new Intent("chat_audio_get_mic_failed");
				_intent.putExtra("recordTime", recordTime);
				_intent.putExtra("audioFilePath", audioFilePath);
				LorsatoApp.getInstance().getApplicationContext().sendBroadcast(_intent);
				//del invalid audio file
		        File _file = new File(audioFilePath);
			    if (_file != null && _file.exists()) {
			    	_file.delete();
			    }
			    recording = false;
			} else {
				audioPlayer = new MediaPlayer();
				try {
					audioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							audioDuration = mp.getDuration();
							mp.release();
							Intent _intent = new Intent();
							// The recording must be strictly longer than 1 s to be sent. For
							// example, 4500 ms shows as 4 + 1 = 5 seconds, and anything over 59 s
							// shows as 60.
							if (audioDuration > MIN_DURATION) {
								_intent.setAction("chat_audio_duration");
								// +1 second is Display optimization
			                    int msgDuration = (audioDuration/1000) + 1;
								msgDuration = (msgDuration > 60)?60 : msgDuration;
								_intent.putExtra("msgDuration", msgDuration);
							} else {
								_intent.setAction("chat_audio_mic_min_duration");
							}
							_intent.putExtra("recordTime", recordTime);
							_intent.putExtra("audioFilePath", audioFilePath);
							LorsatoApp.getInstance().getApplicationContext().sendBroadcast(_intent);
							recording = false;
						}
					});
					audioPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {
							mp.release();
							exceptionHandler();
							return false;
						}
					});
					audioPlayer.setDataSource(audioFilePath);
					audioPlayer.prepareAsync();
				} catch (Exception e) {
					e.printStackTrace();
					audioPlayer.release();
					exceptionHandler();
				}
			}
			return null;
		}
		
		@Override
	    protected void onPostExecute(Void result) {
			
	    }
	}
	
	public ChatAudioRecorder() {
		audioRecorder = null;
		audioPlayer = null;
		recording = false;
		// Starts as true so that only a positive amplitude reading clears it.
		getMicFailed = true;
	}
	
	public static ChatAudioRecorder getInstance() {
		if (instance == null) {
			instance = new ChatAudioRecorder();
		}
		return instance;
	}
	
	public void startRecord(long _recordTime, String _audioFilePath) {
		// recording is set right after the task is queued, so repeated calls cannot queue a second
		// start. getMicFailed is reset so each recording has to prove the mic works.
		if (!recording) {
			StartRecordTask task = new StartRecordTask(_recordTime, _audioFilePath);
			task.execute();
			recording = true;
			getMicFailed = true;
		}
	}
	
	public void stopRecord() {
		// Clears recording at once, before the background stop runs, so a second stop call does
		// nothing.
		if (recording) {
			StopRecordTask task = new StopRecordTask();
			task.execute();
			recording = false;
		}
	}
	
	/**
	 * Safe to call when nothing is recording: the timer and recorder are each checked for null,
	 * and audio focus is always abandoned.
	 */
	public void stopRecordAudio() {
		if (volumeTimer != null) {
			volumeTimer.cancel();
		}
		if(audioRecorder != null){		                
            try {
                audioRecorder.stop();
            } catch (Exception _e) {
            	_e.printStackTrace();
            	exceptionHandler();
            } finally {
                audioRecorder.release();
            }
            audioRecorder = null;
        }
		//abandon audio focus
		LorsatoApp.getInstance().abandonAudioFocus();
	}
}
