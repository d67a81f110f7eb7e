/*
 * Shows a chat group's title, description and avatar, taken from a serialized model in the
 * launching intent. onCreate reads the model and calls initView to find the views, then
 * setListener fills the text, wires the back icon and chooses an avatar source. If the avatar
 * version is above 1, the small remote image is loaded. Otherwise, a cached local file is shown if
 * one exists; if not, a background task composes one from the leading member ids and a handler
 * displays the file once it exists.
 */
package com.lorsato.w.activity.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.model.AccountAvatarInfoModel;
import com.lorsato.w.model.ChatGroupPublicOrOfficialInfoModel;
import com.lorsato.w.services.chat.GenerateChatGroupAvatar;
import com.lorsato.w.services.chat.IGenerateChatGroupAvatarHandler;
import com.lorsato.w.utils.AppCacheDirUtil;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.ImageLoaderUtil;

import java.io.File;
import java.util.ArrayList;

public class ChatGroupViewDescriptionActivity extends BaseActivity {

    private ImageView backImageView;
    private ImageView avatarIamgeView;
    private TextView nameTextView;
    private TextView descriptionTextView;
    private ChatGroupPublicOrOfficialInfoModel groupInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_group_look_desc_activity);
        
        // The model must be read before setListener, which dereferences it. A missing extra leaves
        // it null.
        groupInfo = (ChatGroupPublicOrOfficialInfoModel)getIntent().getSerializableExtra("chat_groupinfo");
        
        initView();
        setListener();
    }


    @Override
    protected void initView() {
        backImageView = (ImageView)findViewById(R.id.chat_groups_look_desc_iv_back);
        avatarIamgeView = (ImageView)findViewById(R.id.chat_group_look_dese_iv_avatar);
        nameTextView = (TextView)findViewById(R.id.chat_group_look_name);
        descriptionTextView = (TextView)findViewById(R.id.chat_group_look_desc);
    }


    @Override
    protected void setListener() {
        nameTextView.setText(groupInfo.getTitle());
        descriptionTextView.setText(groupInfo.getDescription());
        backImageView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
            
        });
        // Version 1 or lower means there is no uploaded avatar to fetch, so the local cache path
        // is used instead.
        if(groupInfo.getAvatarVersion() > 1) {
            ImageLoaderUtil.getInstance().displayImage(AvatarUtil.getSmallSizeChatGroupAvatarUrl(groupInfo.getId(), groupInfo.getAvatarVersion()), avatarIamgeView, ImageLoaderUtil.getAvatarDisplayImageOptions());
        } else {
            File avatarFile = new File(AppCacheDirUtil.getChatGroupAvatarFilePath(groupInfo.getId()));
            if(avatarFile.exists()) {
                ImageLoaderUtil.getInstance().displayImage("file://" + AppCacheDirUtil.getChatGroupAvatarFilePath(groupInfo.getId()), avatarIamgeView, ImageLoaderUtil.getAvatarDisplayImageOptions());
            } else {
                // no cached avatar: compose one from the first members' avatars
                ArrayList<AccountAvatarInfoModel> membersInfo = new ArrayList<>(0);
                Long[] front9MemberIds = groupInfo.getFront9MemberIds();
                for(Long accountId : front9MemberIds) {
                    // Each member is paired with Math.round(Math.random() * 100), which gives an
                    // int from 0 to 100.
                    membersInfo.add(new AccountAvatarInfoModel(accountId, (int)Math.round(Math.random() * 100)));
                }
                // Generation runs on the app's executor, so the view stays as it is until
                // completeHandler is called.
                LorsatoApp.getInstance().getExecutorService().execute(new GenerateChatGroupAvatar(groupInfo.getId(), membersInfo, new GenerateCompelteHandler()));
            }
        }
    }


    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }


    /**
     * Only delegates to the superclass. A generation task that is still running is not cancelled
     * here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Re-checks that the generated file exists before displaying it, so nothing changes if
     * generation produced no file.
     */
    private class GenerateCompelteHandler implements IGenerateChatGroupAvatarHandler {

        @Override
        public void completeHandler(long groupId) {
            File avatarFile = new File(AppCacheDirUtil.getChatGroupAvatarFilePath(groupId));
            if(avatarFile.exists()) {
                ImageLoaderUtil.getInstance().displayImage("file://" + AppCacheDirUtil.getChatGroupAvatarFilePath(groupId), avatarIamgeView, ImageLoaderUtil.getAvatarDisplayImageOptions());
            }
        }
    }
}
