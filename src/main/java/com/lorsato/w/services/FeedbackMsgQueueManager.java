/*
 * Sends feedback messages one at a time through the C2S controller, keeping the message in flight
 * at the head of a list. addMsg appends a message unless its local id is already queued, and
 * starts sending if the list was empty. deleteMsg removes a finished or failed message and starts
 * the new head. Type 1 messages send their text directly; type 2 messages hold a file path, which
 * ReadAndSendFeedbackContentsTask reads and shrinks on a worker before sending. The list has no
 * locking, and the task calls deleteMsg from onPostExecute.
 */
package com.lorsato.w.services;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.dao.TicketMessageDao;
import com.lorsato.w.model.WaitingFeedbackModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class FeedbackMsgQueueManager {

    public static final String TAG = FeedbackMsgQueueManager.class.getName();
    private static FeedbackMsgQueueManager feedbackMsgQueueManager;

    /**
     * Creates the shared instance on the first call and returns the same one afterwards; the
     * public constructor lets other instances keep separate queues.
     */
    public static FeedbackMsgQueueManager getInstance() {
        if (feedbackMsgQueueManager == null) {
            feedbackMsgQueueManager = new FeedbackMsgQueueManager();
        }
        return feedbackMsgQueueManager;
    }

    private ArrayList<WaitingFeedbackModel> modelList;

    public FeedbackMsgQueueManager() {
        if (modelList == null) {
            modelList = new ArrayList<WaitingFeedbackModel>(0);
        }
    }

    /**
     * A message whose local id is already queued is ignored. Sending starts only when this message
     * makes the list size 1; otherwise it waits until deleteMsg clears the messages ahead of it. A
     * type other than 1 or 2 is queued, but nothing is sent for it here.
     */
    public void addMsg(WaitingFeedbackModel _msgModel) {
        boolean hasFlag = false;
        Iterator<WaitingFeedbackModel> modelIterator = modelList.iterator();
        while (modelIterator.hasNext()) {
            WaitingFeedbackModel msgModel = modelIterator.next();
            if (_msgModel.getLocalMsgId() == msgModel.getLocalMsgId()) {
                hasFlag = true;
                break;
            }
        }
        if (!hasFlag) {
            modelList.add(_msgModel);
            if (modelList.size() == 1) {
                WaitingFeedbackModel msgModel = modelList.get(0);
                switch (msgModel.getMsgType()) {
                    case 1:
                        // Text goes out with the current time in milliseconds and an empty byte
                        // array as payload.
                        LorsatoApp.getInstance().getRoot().getC2SCtrl()
                                .sendCommMsg(msgModel.getLocalMsgId(), Calendar.getInstance().getTimeInMillis(), msgModel.getContentStrOrUriStr(), new byte[]{});
                        break;
                    case 2:
                        ReadAndSendFeedbackContentsTask task = new ReadAndSendFeedbackContentsTask();
                        task.execute(msgModel);
                        break;
                }
            }
        }
    }

    /**
     * Removes the finished message and, if it was queued, sends whatever is now at the head.
     */
    public void deleteMsg(long _localChatMsgId) {
        boolean found = false;
        Iterator<WaitingFeedbackModel> modelIterator = modelList.iterator();
        while (modelIterator.hasNext()) {
            WaitingFeedbackModel msgModel = modelIterator.next();
            if (_localChatMsgId == msgModel.getLocalMsgId()) {
                modelIterator.remove();
                found = true;
                break;
            }
        }
        // Only a delete that actually removed something advances the queue, so an unknown id
        // leaves the current send alone.
        if (found && modelList.size() > 0) {
            WaitingFeedbackModel msgModel = modelList.get(0);
            switch (msgModel.getMsgType()) {
                case 1:
                    LorsatoApp.getInstance().getRoot().getC2SCtrl()
                            .sendCommMsg(msgModel.getLocalMsgId(), Calendar.getInstance().getTimeInMillis(), msgModel.getContentStrOrUriStr(), new byte[]{});
                    break;
                case 2:
                    ReadAndSendFeedbackContentsTask task = new ReadAndSendFeedbackContentsTask();
                    task.execute(msgModel);
                    break;
            }
        }
    }

    /**
     * Marks every queued message with send status 0 in TicketMessageDao, then empties the list. A
     * task already running is not stopped and may still send or call deleteMsg afterwards.
     */
    public void clearList() {
        Iterator<WaitingFeedbackModel> modelIterator = modelList.iterator();
        while (modelIterator.hasNext()) {
            WaitingFeedbackModel msgModel = modelIterator.next();
            TicketMessageDao.updateSendStatus(msgModel.getLocalMsgId(), 0);
        }
        modelList.clear();
    }

    /**
     * Turns a queued image path into bytes: a downsampled JPEG at quality 70, or the raw file
     * bytes if compression yields nothing, or null when the file is missing or reading fails.
     */
    private class ReadAndSendFeedbackContentsTask extends AsyncTask<WaitingFeedbackModel, Void, byte[]> {
        /**
         * Set on the worker from the first parameter and read in onPostExecute; it is -1 only
         * until doInBackground runs.
         */
        private long localChatMsgId = -1;

        @Override
        protected byte[] doInBackground(
                WaitingFeedbackModel... params) {
            localChatMsgId = params[0].getLocalMsgId();
            String filePath = params[0].getContentStrOrUriStr();
            File file = new File(filePath);
            byte[] buffer = null;
            // A missing file also deletes the chat item; the null result then makes onPostExecute
            // dequeue the message so the next one can go.
            if (!file.exists()) {
                TicketMessageDao.deleteChatItemByLocalId(localChatMsgId);
            } else {
                try {
                    BitmapFactory.Options op = new BitmapFactory.Options();
                    // A bounds-only decode fills outWidth and outHeight without loading pixels.
                    op.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(filePath, op);
                    // Each side is divided by 1920 and rounded, and the larger ratio becomes
                    // inSampleSize if either exceeds 1. Example: 4000x3000 gives round(2.08)=2 and
                    // round(1.56)=2, so sample size 2; 2400x1000 gives 1 and 1, so the image
                    // decodes at full size.
                    int wRatio = Math.round(op.outWidth / 1920f);
                    int hRatio = Math.round(op.outHeight / 1920f);
                    if (wRatio > 1 || hRatio > 1) {
                        if (wRatio > hRatio) {
                            op.inSampleSize = wRatio;
                        } else {
                            op.inSampleSize = hRatio;
                        }
                    }
                    op.inJustDecodeBounds = false;
                    // If the file is not a decodable image, bmp is null and compress throws. The
                    // inner catch then keeps buffer null, so the raw file bytes are used.
                    Bitmap bmp = BitmapFactory.decodeFile(filePath, op);
                    try {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bmp.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                        buffer = baos.toByteArray();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (buffer == null) {
                        FileInputStream fin = new FileInputStream(filePath);
                        // available() is taken as the file length, and a single read() fills the
                        // buffer.
                        buffer = new byte[fin.available()];
                        fin.read(buffer);
                        fin.close();
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                    buffer = null;
                }
            }
            return buffer;
        }

        /**
         * On success the bytes go out with a null text and the current time, and the message stays
         * at the head until deleteMsg is called for its id.
         */
        @Override
        protected void onPostExecute(byte[] result) {
            // A null or empty result sends nothing and drops the message from the queue.
            if (result != null && result.length > 0) {
                LorsatoApp.getInstance().getRoot().getC2SCtrl()
                        .sendCommMsg(localChatMsgId, Calendar.getInstance().getTimeInMillis(), null, result);
            } else {
                deleteMsg(localChatMsgId);
            }
        }
    }
}
