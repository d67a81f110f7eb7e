/*
 * Downloads one chat audio file over HTTP into the chat-audio cache directory and reports the
 * outcome by broadcast. The constructor calls run() only when the uri is absent from the
 * class-wide urisList, and the response handler's onFinish removes that uri again. On success the
 * bytes go to a file named after the uri's last path segment. The group table (chatMode true) or
 * the private table then marks that path complete, and a success broadcast carries the path. On
 * failure a failure broadcast with the same derived path is sent and a toast is shown.
 */
package com.lorsato.w.services.chat;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.dao.ChatDao;
import com.lorsato.w.dao.ChatPrivateDao;
import com.lorsato.w.utils.AppCacheDirUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ChatAudioAsyncHttpHandler {
	
	/**
	 * Shared by every instance; the constructor reads it and onFinish removes the finished uri
	 * from it.
	 */
	private static List<String> urisList = new ArrayList<String>(0);

	private String uri = null;
	private String path = null;
	private boolean chatMode = false;
	
	/**
	 * When the uri is already listed, the fields stay null and no request is made.
	 */
	public ChatAudioAsyncHttpHandler(String _uri, boolean _chatMode) {
		if (!urisList.contains(_uri)) {
			uri = _uri;
			chatMode = _chatMode;
			run();
		}
    }

    private void run() {
        AsyncHttpClient client = new AsyncHttpClient();
        // The request runs asynchronously, so the callbacks below read uri, chatMode and path from
        // the instance fields later, when the response arrives.
        client.get(uri, new BinaryHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.i("ChatAudioAsyncHttp : ", "success");
                
                String filePath = AppCacheDirUtil.getChatAudioDirPath();
            	File filedir = new File(filePath);
            	if(!filedir.exists()){
            		filedir.mkdirs();
            	}
            	
            	String[] result = uri.split("/");
                int len = result.length;
                path = filePath + result[len-1];
                try {
                    File file = new File(path);
                    // Any earlier copy is deleted first, so createNewFile starts from an empty
                    // file.
                    if (file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();
                    if (file.canWrite()) {
                        FileOutputStream mOut = new FileOutputStream(file);
                        mOut.write(responseBody);
                        mOut.close();
                        
                        Intent intent = new Intent();
                    	if(chatMode){
                    		// Status 1 is recorded against the local file path, not against the
                    		// uri.
                    		ChatDao.updateCompleteStatus(path, 1);
                    		intent.setAction("download_audio_success_for_group_chat");
                    	}else{
                    		ChatPrivateDao.updateCompleteStatus(path, 1);
                    		intent.setAction("download_audio_success_for_private_chat");
                    	}
                    	intent.putExtra("path", path);
                        LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
                    } else {
                        throw new IOException("Cannot write to " + path);
                    }
                } catch (IOException _e) {
                    // An IOException only prints its trace: no status update and no broadcast
                    // follow.
                    _e.printStackTrace();
                }
            }
            
            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after either outcome, releasing the uri held in urisList.
                urisList.remove(uri);
                Log.i("ChatAudioAsyncHttp : ", "finish");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e("ChatAudioAsyncHttp : ", "Failure");
                
                Intent intent = new Intent();
            	if(chatMode){
            		intent.setAction("download_audio_failed_for_group_chat");
            	}else{
            		intent.setAction("download_audio_failed_for_private_chat");
            	}
            	// The path is built exactly as on success, so receivers get the same key even
            	// though no file was written.
            	String[] result = uri.split("/");
                int len = result.length;
                path = AppCacheDirUtil.getChatAudioDirPath() + result[len-1];
            	intent.putExtra("path", path);
                LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
                
            	Toast.makeText(LorsatoApp.getInstance().getApplicationContext(), R.string.download_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
