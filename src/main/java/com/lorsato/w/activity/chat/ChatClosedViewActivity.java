/*
 * Shows a closed group read-only. initData runs once in onCreate and fills the name, group number,
 * description and avatar from the group's stored row via ChatGroupDao. The back arrow is the only
 * action.
 */
package com.lorsato.w.activity.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.dao.ChatGroupDao;
import com.lorsato.w.model.ChatGroupModel;
import com.lorsato.w.services.ChatService;
import com.lorsato.w.utils.AppCacheDirUtil;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.Validator;

import java.io.File;

/**
 * 已关闭的群：只显示群的信息（头像、名称、群号、简介），不能再聊天。
 * 调用方只传 group_id。
 */
public class ChatClosedViewActivity extends BaseActivity implements View.OnClickListener {

	private long groupId;
	private ImageView ivBack;
	private ImageView ivAvatar;
	private TextView tvName;
	private TextView tvGroupId;
	private TextView tvDescription;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_closed_view_activity);
		// A missing extra leaves groupId at -1, and that value still goes into the lookups in
		// initData.
		groupId = getIntent().getLongExtra("group_id", -1L);
		initView();
		setListener();
		initData();
	}

	@Override
	protected void initView() {
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
		tvName = (TextView) findViewById(R.id.tv_groupName);
		tvGroupId = (TextView) findViewById(R.id.tv_groupID);
		tvDescription = (TextView) findViewById(R.id.tv_description);
	}

	@Override
	protected void setListener() {
		ivBack.setOnClickListener(this);
	}

	private void initData() {
		ChatGroupModel chatGroupModel = ChatGroupDao.queryChatSettingsModelByGroupId(groupId);
		String title = chatGroupModel == null ? null : chatGroupModel.getTitle();
		// Falls back to ChatService.getItemTitle when there is no stored row or its title is
		// empty.
		if (Validator.isEmpty(title)) {
			title = ChatService.getItemTitle(groupId);
		}
		tvName.setText(title);
		tvGroupId.setText(Long.toString(groupId));
		// Without a stored description, the layout's own text is left in place. A present one is
		// trimmed before it is shown.
		if (chatGroupModel != null && !Validator.isEmpty(chatGroupModel.getDescription())) {
			tvDescription.setText(chatGroupModel.getDescription().trim());
		}
		int avatarVersion = chatGroupModel == null ? 0 : chatGroupModel.getAvatarVersion();
		File avatarFile = new File(AppCacheDirUtil.getChatGroupAvatarFilePath(groupId));
		// A version above 1 loads the small server avatar. Version 0 or 1 uses the locally cached
		// group avatar file if it exists. With neither, ivAvatar keeps the layout's image.
		if (avatarVersion > 1) {
			ImageLoaderUtil.getInstance().displayImage(AvatarUtil.getSmallSizeChatGroupAvatarUrl(groupId, avatarVersion),
					ivAvatar, ImageLoaderUtil.getAvatarDisplayImageOptions());
		} else if (avatarFile.exists()) {
			ImageLoaderUtil.getInstance().displayImage("file://" + avatarFile.getPath(), ivAvatar,
					ImageLoaderUtil.getAvatarDisplayImageOptions());
		}
	}

	@Override
	public void onClick(View _view) {
		if (_view.getId() == R.id.iv_back) {
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
}
