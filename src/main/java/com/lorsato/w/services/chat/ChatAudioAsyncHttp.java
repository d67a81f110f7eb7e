/*
 * Downloads a chat voice message as soon as the object is built, writes the bytes into a chatAudio
 * folder under the app cache directory, and then records the saved file's path through one of two
 * DAOs. The request is asynchronous, so the constructor returns before the file exists, and the
 * path field is set only inside the success callback.
 */
package com.lorsato.w.services.chat;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.lorsato.w.dao.ChatDao;
import com.lorsato.w.dao.ChatPrivateDao;
import com.lorsato.w.utils.AppCacheDirUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.Header;

public class ChatAudioAsyncHttp {
    private String uri,path;
    /**
     * True sends the saved path to ChatDao, false to ChatPrivateDao.
     */
    private boolean chatMode;
    
    public ChatAudioAsyncHttp(String url,boolean mode) {
		super();
		this.uri=url;
		this.chatMode=mode;
		this.run(this.uri);
	}

    private void run(String url) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(uri,new BinaryHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.i("ChatAudioAsyncHttp : ", "success");
                String filePath=AppCacheDirUtil.getCacheDirPath()+"/chatAudio/";
                File filedir=new File(filePath);
                if(!filedir.exists())
                	filedir.mkdirs();
                // The file takes its name from the last URL segment, so a URL ending in
                // "a/b/c.amr" is saved as "c.amr", and two URLs with the same last segment write
                // to the same file.
                String[] result=uri.split("/");
                int len=result.length;
                path=filePath+result[len-1];
        		try {
        			File file=new File(path);
        			// Any earlier copy is removed so that the new download replaces it.
        			if(file.exists()) 
        				file.delete();
        			file.createNewFile();
        			if(file.canWrite()) {
        				FileOutputStream mOut=new FileOutputStream(file);
        				mOut.write(responseBody);
        				mOut.close();
        				// The DAO is updated only after the bytes are written and the stream is
        				// closed.
        				if(chatMode)
        					ChatDao.updateAudioMsg(path,1);
        				else
        					ChatPrivateDao.updateAudioMsg(path, 1);
        			}
        			else
        				throw new IOException("Cannot write to " + path);
        		} catch (IOException e) {
        			// Write errors are only printed, so the message's record stays unchanged.
        			e.printStackTrace();
        		}
            }
            
            @Override  
			public void onFinish() {
				super.onFinish();
				Log.e("ChatAudioAsyncHttp : ", "finish");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,  
                    Throwable error) {
            	Log.e("ChatAudioAsyncHttp : ", "Failure");
            }  
        });  
    }

}
