/*
 * Callback that receives the PollQuestionModel once a poll has been posted to the server.
 */
package com.lorsato.w.activity.interfaces;

import com.lorsato.w.model.PollQuestionModel;

/**
 * 投票发送至服务器成功后回调接口
 */
public interface IPollPost {
    void onPollPost (PollQuestionModel model);
}
