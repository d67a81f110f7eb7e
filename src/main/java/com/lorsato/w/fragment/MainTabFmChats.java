package com.lorsato.w.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.MainActivity;
import com.lorsato.w.activity.chat.ChatAddCreateNewGroupView;
import com.lorsato.w.activity.chat.MeetingCommentListViewActivity;
import com.lorsato.w.activity.chat.ProductCommentListViewActivity;
import com.lorsato.w.adapter.chat.ChatMsgListAdapter;
import com.lorsato.w.base.BaseFragment;
import com.lorsato.w.components.view.SwipeListView;
import com.lorsato.w.dao.AccountDao;
import com.lorsato.w.dao.ChatDao;
import com.lorsato.w.dao.ChatGroupDao;
import com.lorsato.w.dao.ChatGroupMemberDao;
import com.lorsato.w.dao.ChatPrivateDao;
import com.lorsato.w.dao.MeetingCommentDao;
import com.lorsato.w.dao.MeetingGroupDao;
import com.lorsato.w.dao.ProductCommentAllDao;
import com.lorsato.w.dao.ProductDao;
import com.lorsato.w.dao.ProductGroupDao;
import com.lorsato.w.global.ChatGlobal;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.global.MainGlobal;
import com.lorsato.w.model.AccountModel;
import com.lorsato.w.model.ChatMsgModel;
import com.lorsato.w.model.ChatPrivateMsgModel;
import com.lorsato.w.model.ChatsModel;
import com.lorsato.w.services.ChatService;
import com.lorsato.w.services.CommonService;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.MapDataUtil;
import com.lorsato.w.utils.Validator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class MainTabFmChats extends BaseFragment implements
		View.OnClickListener {
	private TextView createNewChatTv;
	private SwipeListView chatsList;
	private ChatMsgListAdapter chatsAdapter;
	private List<ChatsModel> chatsData;
	private FrameLayout mNetWrokLayout;
	private ChatsListReceiver chatsListReceiver;
	private Handler subHandler;
	// 消息体
	private Message msg;
	private TextView mProductDotView;
	private TextView mMeetingDotView;
	private RelativeLayout mProductLayout;
	private RelativeLayout mMeetingLayout;
	private TextView mProductNumView;
	private TextView mMeetingNumView;
	private TextView mDevideLineView;
	private final byte recv_group_msg = 1;//接受到群组消息
	private final byte recv_private_msg = 2;//接受到私聊消息
	private final byte relate_product = 3;//产品关联群组
	private final byte relate_meeting = 4;//会议关联群组
	private final byte leave_group = 5;//离开群聊
	private final byte add_group = 6;//群聊创建成功
	private final byte close_group = 7;//群聊关闭
	private final byte delete_friend = 8;//删除好友
	private final byte change_block = 9;//修改拉黑状态
	private final byte change_offical = 10;//修改官方状态
	private final byte other_accept_friend_request =11;//别人接受好友请求，也相当于自己好友又添加了一个好友, 置顶，显示信息
	private final byte accept_friend_request =12;//自己接受好友请求, 置顶，显示信息
	private final byte expeled_group =13;//你被管理员移除
	private final byte update_adapter_for_close_group =101;//update_adapter: 更新adapter--收到服务器群关闭消息后更新adapter
	private final byte update_adapter_for_leave_group =102;//update_adapter: 更新adapter--收到服务器退群消息后更新adapter
	private final byte update_adapter_for_change_block =103;//update_adapter: 更新adapter--收到服务器改变拉黑状态后更新adapter
	private final byte update_adapter_for_del_friend =104;//update_adapter: 更新adapter--收到服务器删除好友状态后更新adapter
	private final byte update_adapter_for_change_offical =105;//修改官方状态
	private final int update_adapter =100;//更新adapter--收到服务器修改消息后更新adapter
	private LooperThread looperThread = null;
	private boolean initingAdatperUI = false;
    private Object adapterObject = new Object();
    //专门发送handler 主要是为了调用refreshChatListUi()
    @SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message _msg) {
            super.handleMessage(_msg);
			try {
				switch (_msg.what) {
					case update_adapter:
					case update_adapter_for_close_group:
					case update_adapter_for_leave_group:
					case update_adapter_for_change_block:
					case update_adapter_for_del_friend:
						refreshChatListUi();
						setNewMsgsCountToMainTab();
						break;
					case update_adapter_for_change_offical:
						if(chatsAdapter!=null){
							chatsAdapter.changeItemOffical((Long[]) _msg.obj);
						}
						break;
				}
			} catch (IllegalStateException _e) {
				_e.printStackTrace();
			}
        }
    };
    private int newMsgNum = 0;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View mView = inflater.inflate(R.layout.main_tab_fm_chats, container, false);
		initView(mView);
		addHeaderView(inflater);
		setListener();
		initReceiver();
		return mView;
	}
	
	private void initView(View _mView){
		createNewChatTv = (TextView) _mView.findViewById(R.id.tv_createNewChat);
		mNetWrokLayout = (FrameLayout) _mView.findViewById(R.id.fl_network_error);
		chatsList = (SwipeListView) _mView.findViewById(R.id.swipe_chats_list);
		chatsList.setOnItemDeleteListener(new SwipeListView.OnItemDeleteListener() {
			@Override
			public void onDelete(final int position) {
				if (chatsData.size() > position){
					long operatorId = chatsData.get(position).getOperatorId();
					if (chatsData.get(position).isGroupMsg()) {
						operatorId = chatsData.get(position).getOperatorId();
						//如果删除的是群，那么设置历史聊天记录暂不列出
						ChatDao.deleteMsgsByGroupId(operatorId);
						//并且消息数更新为0，草稿信息取消
						ChatGroupDao.updateChatGroupNewMsgNum(operatorId, 0);
						ChatGroupDao.updateDraft(operatorId, "");
					} else {
						ChatPrivateDao.deleteMsgsByAccount(LorsatoApp.getInstance(getActivity()).
								getRoot().getMe().accountId, operatorId);
						//如果删除的是好友，那么设置草稿信息取消
						AccountDao.updateDraft(operatorId, "");
					}
					deleteMsg(position);
				}
			}
		});
	}
	//删除消息，直接从集合里删除一条数据，然后刷新ui
    protected void deleteMsg(final int position) {
		synchronized (adapterObject) {
			chatsData.remove(position);
		}
		refreshChatListUi();
		//重置mainTab中通讯页签上的新消息数
		setNewMsgsCountToMainTab();
	}
	//设置网络状态，已链接网络就显示正常
	private void setNetWorkStatus() {
		if (DeviceUtil.isNetConnected(getActivity())) {
			mNetWrokLayout.setVisibility(FrameLayout.GONE);
		} else {
			mNetWrokLayout.setVisibility(FrameLayout.VISIBLE);
		}
	}
	//添加chatListHeader视图
	private void addHeaderView(LayoutInflater _inflater) {
		View headerView = _inflater.inflate(R.layout.chat_listview_header, chatsList, false);
		mProductDotView = (TextView) headerView.findViewById(R.id.tv_product_newMsgDot);
		mMeetingDotView = (TextView) headerView.findViewById(R.id.tv_meeting_newMsgDot);
		mProductNumView = (TextView) headerView.findViewById(R.id.tv_product_newMsgNum);
		mMeetingNumView = (TextView) headerView.findViewById(R.id.tv_meeting_newMsgNum);
		mProductLayout = (RelativeLayout) headerView.findViewById(R.id.rl_product_comment);
		mMeetingLayout = (RelativeLayout) headerView.findViewById(R.id.rl_meeting_comment);
		mDevideLineView = (TextView) headerView.findViewById(R.id.chat_main_devide_line);
		chatsList.addHeaderView(headerView);
	}
	/**
	 * 初始化header视图内的数据
	 */
	private void initHeaderData() {
		int productNonSilentWait2CheckSize = ProductDao.queryAllCommentNonSilentWait2CheckMsgSize();
        int productNonSilentNewMsgNum = ProductCommentAllDao.getTotalNonSilentNewMsgNum();
        int allSize;
		//关联产品
        if (productNonSilentWait2CheckSize == 0 && productNonSilentNewMsgNum == 0) {
            int productSilentWait2CheckSize = ProductDao.queryAllCommentSilentWait2CheckMsgSize();
            int productSilentNewMsgNum = ProductCommentAllDao.getTotalSilentNewMsgNum();
            if(productSilentWait2CheckSize == 0 && productSilentNewMsgNum == 0) {
            		mProductNumView.setVisibility(View.GONE);
            		mProductDotView.setVisibility(View.GONE);
            } else {
            	mProductDotView.setVisibility(View.VISIBLE);
            	mProductNumView.setVisibility(View.GONE);
            }
		} else {
			mProductNumView.setVisibility(View.VISIBLE);
			mProductDotView.setVisibility(View.GONE);
			allSize = productNonSilentWait2CheckSize + productNonSilentNewMsgNum;
			mProductNumView.setText(allSize < 99 ? Integer.toString(allSize) : "99+");
		}
		//关联会议
		int meetingNonSilentNewMsgExists = MeetingCommentDao.getTotalNonSilentNewMsgNum();
		if(meetingNonSilentNewMsgExists == 0) {
			int meetingSilentNewMsgExists = MeetingCommentDao.getTotalSilentNewMsgNum();
			if(meetingSilentNewMsgExists == 0) {
				mMeetingNumView.setVisibility(View.GONE);
        		mMeetingDotView.setVisibility(View.GONE);
			} else {
				mMeetingDotView.setVisibility(View.VISIBLE);
				mMeetingNumView.setVisibility(View.GONE);
			}
		} else {
			mMeetingNumView.setVisibility(View.VISIBLE);
			mMeetingDotView.setVisibility(View.GONE);
			mMeetingNumView.setText(meetingNonSilentNewMsgExists < 99 ? Integer.toString(meetingNonSilentNewMsgExists) : "99+");
		}
	}

	public void onResume() {
		initData();
		// 设置网络状态
		setNetWorkStatus();
		super.onResume();
	}
	
	private void initData() {
		// 移除尚未处理的消息
		if (mHandler!=null) {
			mHandler.removeMessages(update_adapter);
		}
		if (subHandler!=null) {
			subHandler.removeMessages(recv_group_msg);
			subHandler.removeMessages(recv_private_msg);
			subHandler.removeMessages(relate_product);
			subHandler.removeMessages(relate_meeting);
			subHandler.removeMessages(leave_group);
			subHandler.removeMessages(add_group);
			subHandler.removeMessages(close_group);
			subHandler.removeMessages(expeled_group);
			subHandler.removeMessages(delete_friend);
			subHandler.removeMessages(change_block);
			subHandler.removeMessages(other_accept_friend_request);
			subHandler.removeMessages(accept_friend_request);
		}
		// 执行适配
		sortGroupList();
	}
	
	private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_synch_group_list");// 广播:同步最新群列表数据
        filter.addAction("action_chat_rcv_chatmsg");// 广播:接收群聊消息
        filter.addAction("action_leaveed_group");// 广播:已离开群聊 
        filter.addAction("action_action_change_title");// 广播:修改群名称
        filter.addAction("action_action_change_avatar");// 广播:修改群头像
        filter.addAction("action_change_silent_successed");// 广播:成功修改群静音
        filter.addAction("product_comment_sync_success");// 广播:同步产品评论消息成功
        filter.addAction("meeting_comment_sync_success");// 广播:同步会议评论消息成功
        filter.addAction("comment_give_up");// 广播:转让
        filter.addAction("comment_new_deal");// 广播:新交易
        filter.addAction("comment_product_modify");// 广播:产品修改
        filter.addAction("product_member_on_your_block");// 广播:某人把你拉黑
        filter.addAction("comment_closed_success");// 广播:关闭产品后群组网络请求：成功  
        filter.addAction("comment_closed_failed");// 广播:关闭产品后群组网络请求：失败
        filter.addAction("comment_cancel_free");// 广播:取消包邮
        filter.addAction("comment_cancel_refund");// 广播:取消保证金
        filter.addAction("comment_meeting_modify");// 广播:会议修改
        filter.addAction("product_member_on_your_block");// 广播:在群里拉黑信息
        filter.addAction("action_change_block_successed");// 广播:修改拉黑状态有效
        filter.addAction("action_change_block_del_msg_successed");// 广播:修改拉黑状态-成功删除群组消息
        filter.addAction("action_chat_private_rcv_chatmsg");// 广播::接收私聊消息
        filter.addAction("action_add_chat_group_successed");// 广播:群聊成功创建
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");//监听网络变化
        filter.addAction("action_new_product_related_apply");//收到新的关联产品申请消息
        filter.addAction("action_accept_related_product_success");//同意关联产品申请
        filter.addAction("action_related_product_not_exisit");//关联产品不存在
        filter.addAction("delete_product_related_group");//删除产品关联群
        
        filter.addAction("action_new_meeting_related_apply");//收到新的关联会议申请消息
        filter.addAction("action_accept_related_meeting_success");//同意关联会议申请
        filter.addAction("action_related_meeting_not_exisit");//关联会议不存在
        filter.addAction("meeting_delete_related_group");//删除会议关联群
        filter.addAction("comment_wait2check_size");//更新待处理列表标示
        filter.addAction("com_lorsato_activity_ContactDetailInfoActivity_delete_friend");//删除好友
        filter.addAction("chat_group_change_closed");//更新群关闭状态
        filter.addAction("action_action_change_afficial");//更新群官方状态
        filter.addAction("com_lorsato_activity_FriendRequestActivity_add_request_accept");//别人接受好友请求，请求状态↓好友状态↑,置顶消息, 显示“我们已经是好友”信息
        filter.addAction("com_lorsato_activity_FriendRequestActivity_add_success");//别人请求加我为好友，我点击了添加，添加成功，↓消息，置顶消息， 显示“我们已经是好友”信息
        filter.addAction("action_type_expeled_memeber");//你被管理员移除
		chatsListReceiver = new ChatsListReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(chatsListReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(chatsListReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }
	}

	@Override
	public void onDestroy() {
		releaseSource();
		super.onDestroy();
	}
	
	 @Override
	public void onStop() {
		 super.onStop();

	 }
	 @Override
	 public void onPause() {
		 super.onPause();


	 }

	private void setListener(){
		mNetWrokLayout.setOnClickListener(this);
        mProductLayout.setOnClickListener(this);
        mMeetingLayout.setOnClickListener(this);
        createNewChatTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View _mView) {
		Intent intent = null;
		switch (_mView.getId()) {
		// 跳转至关联产品的聊天列表页面
		case R.id.rl_product_comment:
			intent = new Intent(getActivity(),
					ProductCommentListViewActivity.class);
			intent.putExtra("had_mew_comment_msg", mProductDotView.isShown());
			getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            break;
		case R.id.rl_meeting_comment:
			intent = new Intent(getActivity(),
					MeetingCommentListViewActivity.class);
			intent.putExtra("had_mew_comment_msg", mMeetingDotView.isShown());
			getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            break;
		case R.id.tv_createNewChat:
			// 新建群组
			intent = new Intent(getActivity(), ChatAddCreateNewGroupView.class);
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			break;
		case R.id.fl_network_error:
			intent = new Intent("android.settings.SETTINGS");
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			break;
		default:
			break;
		}
	}

	/** 释放资源 ,取消注册广播,looperThread.quit()终止looper线程*/
	private void releaseSource() {
		if(chatsListReceiver != null) {
			getActivity().unregisterReceiver(chatsListReceiver);
		}
		if(subHandler != null) {
			subHandler.getLooper().quit();
			subHandler = null;
		}
	}
	
	/** 计算每个对话的时间，内容 */
	private void sortGroupList() {
		if(!initingAdatperUI) {
			initingAdatperUI = true;
			new AsyncTask<Void,Void,Void>() {
				protected Void doInBackground(Void... params) {
					chatsData = new ArrayList<ChatsModel>(0);
			        ArrayList<ChatsModel> privateChatsData = ChatPrivateDao.queryChatsForChatList();
			        if (privateChatsData != null) {
			        	chatsData.addAll(privateChatsData);
					}
			        ArrayList<ChatsModel> groupChatsData = ChatDao.queryChatsForChatList();
			        if (groupChatsData != null && groupChatsData.size() > 0) {
			        	chatsData.addAll(groupChatsData);
					}
			        if (chatsData.size() > 0) {
	        			Iterator<ChatsModel> chatsIterator = chatsData.iterator();
			        	while (chatsIterator.hasNext()) {
			        		ChatsModel chatsListModel = chatsIterator.next();
			        		if (chatsListModel.isGroupMsg()) {
			            		long groupId = chatsListModel.getOperatorId();
			        			String title = chatsListModel.getTitle();
			    				if (Validator.isEmpty(title)) {//如果没有群标题
			    					title = ChatService.getItemTitle(groupId);
			    					chatsListModel.setTitle(title);
			    				}
			        			String draft = ChatGroupDao.getDraftByGroupId(groupId);
			        			if (!Validator.isEmpty(draft)) {
			        				chatsListModel.setDraft(true);
			        				chatsListModel.setSummary(getResources().getString(R.string.chat_draft_withbrackets)+draft);
			        			}
		    				} else {
			        			String draft = AccountDao.getDraftByAccountId(chatsListModel.getOperatorId());
			        			if (!Validator.isEmpty(draft)) {
			        				chatsListModel.setDraft(true);
			        				chatsListModel.setSummary(getResources().getString(R.string.chat_draft_withbrackets)+draft);
			        			}
		    				}
			        		String timeStr = Common.getChatListTimeFormat(chatsListModel.getTime(), "MM-dd HH:mm");
			        		chatsListModel.setTimeStr(timeStr);
		        		}
	        			Collections.sort(chatsData, new SortByMsgTime());
        			}
			        return null;
				}

				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					//初始化chatListHeader中的数据
					initHeaderData();
					//更新主线程数据
					refreshChatListUi();
					if (chatsData == null || chatsData.size() == 0) {
						mDevideLineView.setVisibility(View.GONE);
					} else {
						mDevideLineView.setVisibility(View.VISIBLE);
					}
					//起一条线程丙专门接受消息
					if(looperThread == null) {
						looperThread = new LooperThread();
						looperThread.start();
					}
					//重置mainTab中通讯页签上的新消息数
					setNewMsgsCountToMainTab();
			        initingAdatperUI = false;
				};
			}.execute();
		}
	}
	//改变拉黑事件
	private boolean changeBlock(long groupId) {
		boolean bchangeBlock = false;
		Iterator<ChatsModel> chatsIterator = chatsData.iterator();
		while (chatsIterator.hasNext()) {
			ChatsModel chatsListModel = chatsIterator.next();
			
			//拉黑事件只关注群组
			if ((groupId == chatsListModel.getOperatorId()) && chatsListModel.isGroupMsg()) {
				bchangeBlock = true;
				chatsIterator.remove();
				break;
			}
		}
		return bchangeBlock;
	}
	//删除好友事件
	private boolean deleteFriend(long _delAccountId) {
		boolean bDeleteFriend = false;
		Iterator<ChatsModel> chatsIterator = chatsData.iterator();
		while (chatsIterator.hasNext()) {
			ChatsModel chatsListModel = chatsIterator.next();
			//删除好友事件只关注私聊
			if ((_delAccountId == chatsListModel.getOperatorId()) && !chatsListModel.isGroupMsg()) {
				bDeleteFriend = true;
				chatsIterator.remove();
				break;
			}
		}
		return bDeleteFriend;
	}
	//解散群事件
	private boolean closeGroup(long _groupId) {
		boolean bCloseGroup = false;
		Iterator<ChatsModel> chatsIterator = chatsData.iterator();
		while (chatsIterator.hasNext()) {
			ChatsModel chatsListModel = chatsIterator.next();
			
			//解散群组只关注群组
			if ((_groupId == chatsListModel.getOperatorId()) && chatsListModel.isGroupMsg()) {
				bCloseGroup = true;
				chatsIterator.remove();
				break;
			}
		}
		return bCloseGroup;
	}
	//你被管理员移除事件
	private boolean expledGroup(long _groupId) {
		boolean bExpleded = false;
		Iterator<ChatsModel> chatsIterator = chatsData.iterator();
		while (chatsIterator.hasNext()) {
			ChatsModel chatsListModel = chatsIterator.next();
			
			//只关注群组
			if ((_groupId == chatsListModel.getOperatorId()) && chatsListModel.isGroupMsg()) {
				bExpleded = true;
				chatsIterator.remove();
				break;
			}
		}
		return bExpleded;
	}
	//改变官方事件
	private boolean changeOffical(Long[] params) {
		boolean bOffical = false;
		long groupId = params[0];
		Iterator<ChatsModel> chatsIterator = chatsData.iterator();
		while (chatsIterator.hasNext()) {
			ChatsModel chatsListModel = chatsIterator.next();
			
			//只关注群组
			if ((groupId == chatsListModel.getOperatorId()) && chatsListModel.isGroupMsg()) {
				bOffical = true;
				//修改为局部刷新
				chatsListModel.setbOffical(params[1] == 1l);
				break;
			}
		}
		return bOffical;
	}
	//退群事件
	private boolean leaveGroup(long leaveGroupId) {
		boolean bLeave = false;
		Iterator<ChatsModel> chatsIterator = chatsData.iterator();
		while (chatsIterator.hasNext()) {
			ChatsModel chatsListModel = chatsIterator.next();
			
			//退群事件只关注群组
			if ((leaveGroupId == chatsListModel.getOperatorId()) && chatsListModel.isGroupMsg()) {
				bLeave = true;
				chatsIterator.remove();
				break;
			}
		}
		return bLeave;
	}
	//添加群事件
	private boolean addGroup(long groupId) {
		boolean hasGroup = false;
		ChatsModel chatGroupModel = ChatGroupDao.queryChatModelByGroupId(groupId);
		if (chatGroupModel != null) {
			hasGroup = true;
			chatGroupModel.setNewMsgNum(0);
			ChatsModel chatsModel = ChatDao.queryTheLastMsgByGroupId(groupId);
			String lastContent = chatsModel.getSummary();
			chatGroupModel.setSummary(lastContent);
			chatGroupModel.setTimeStr(Common.getChatListTimeFormat(chatsModel.getTime(), "MM-dd HH:mm"));
			String title = chatGroupModel.getTitle();
			if (Validator.isEmpty(title)) {//如果没有群标题
				title = ChatService.getItemTitle(groupId);
				chatGroupModel.setTitle(title);
			}
			chatsData.add(0 ,chatGroupModel);
		}
		return hasGroup;
	}
	//别人接受好友请求
	private void otherAcceptFriendRequest(Long[] params) {
		long accountId = params[0];
		long time = params[1];
		//更新已有del
		boolean hasPrivate = false;
		Iterator<ChatsModel> chatsIterator = chatsData.iterator();
		while (chatsIterator.hasNext()) {
			ChatsModel chatsListModel = chatsIterator.next();
			//更新已有del
			if (!chatsListModel.isGroupMsg() && (accountId == chatsListModel.getOperatorId())) {
				hasPrivate = true;
				chatsListModel.setDraft(false);
				chatsListModel.setTime(time);
				String timeStr = Common.getChatListTimeFormat(time, "MM-dd HH:mm");
				chatsListModel.setTimeStr(timeStr);
				String txtContent = LorsatoApp.getInstance(getActivity()).
						getString(R.string.chat_sysmsg_withbrackets);
				chatsListModel.setSummary(txtContent);
				//删除已有置顶
				chatsIterator.remove();
				//添加到最上面
				chatsData.add(0 ,chatsListModel);
				break;
			}
		}
		//更新没有私聊del
		if (!hasPrivate) {
			AccountModel account = AccountDao.queryAccountById(accountId);
			if (account != null) {
				int avatarVersion = account.getAvatarVersion();
				String title = account.getName();
				String txtContent = LorsatoApp.getInstance(getActivity()).
						getString(R.string.chat_sysmsg_withbrackets);
				ChatsModel cPrivateModel = new ChatsModel(accountId, false, false, 0, title, txtContent, 
						Common.getChatListTimeFormat(time,"MM-dd HH:mm"), false, false, false, false);
				cPrivateModel.setAvatarVersion(avatarVersion);
				chatsData.add(0, cPrivateModel);
			}
		}
	}
	//自己接受好友请求, 好友状态还没改变
	private void acceptFriendRequest(Long[] params) {
		long accountId = params[0];
		long time = params[1];
		//更新已有del
		boolean hasPrivate = false;
		Iterator<ChatsModel> chatsIterator = chatsData.iterator();
		while (chatsIterator.hasNext()) {
			ChatsModel chatsListModel = chatsIterator.next();
			//更新已有del
			if (!chatsListModel.isGroupMsg() && (accountId == chatsListModel.getOperatorId())) {
				hasPrivate = true;
				chatsListModel.setDraft(false);
				chatsListModel.setTime(time);
				String timeStr = Common.getChatListTimeFormat(time, "MM-dd HH:mm");
				chatsListModel.setTimeStr(timeStr);
				String txtContent = LorsatoApp.getInstance(getActivity()).
						getString(R.string.chat_sysmsg_withbrackets);
				chatsListModel.setSummary(txtContent);
				//删除已有置顶
				chatsIterator.remove();
				//添加到最上面
				chatsData.add(0 ,chatsListModel);
				break;
			}
		}
		//更新没有私聊del
		if (!hasPrivate) {
			AccountModel account = AccountDao.queryAccountById(accountId);
			if (account != null) {
				int avatarVersion = account.getAvatarVersion();
				String title = account.getName();
				String txtContent = LorsatoApp.getInstance(getActivity()).
						getString(R.string.chat_sysmsg_withbrackets);
				ChatsModel cPrivateModel = new ChatsModel(accountId, false, false, 0, title, txtContent, 
						Common.getChatListTimeFormat(time,"MM-dd HH:mm"), false, false, false, false);
				cPrivateModel.setAvatarVersion(avatarVersion);
				chatsData.add(0, cPrivateModel);
			}
		}
	}
	//关联产品事件
	private void relateProduct(long groupId) {
		boolean hasGroup = false;
		Iterator<ChatsModel> chatsIterator = chatsData.iterator();
		while (chatsIterator.hasNext()) {
			ChatsModel chatsListModel = chatsIterator.next();
			
			//关联群只关注群组
			if ((groupId == chatsListModel.getOperatorId()) && chatsListModel.isGroupMsg()) {
				hasGroup = true;
				int newMsgNum =  ChatDao.getNewMsgNumByGroupId(groupId);
				chatsListModel.setNewMsgNum(newMsgNum);
				//设置和群主提醒角标
				boolean isHost = ChatGroupMemberDao.getOwnerByAccountIdAndGroupId( 
						chatsListModel.getOperatorId(), LorsatoApp.getInstance(
						getActivity()).getRoot().getMe().accountId) == 1 ? true : false;
				if(isHost) {
					int unReadRelateApplyrSize = ProductGroupDao.queryUnHandleCountByGroupId(chatsListModel.getOperatorId());
					if (unReadRelateApplyrSize > 0) {
						chatsListModel.setProductGroupRelated(true);
					} else {
						chatsListModel.setProductGroupRelated(false);
					}
				}
				chatsIterator.remove();
				ChatsModel chatsModel = ChatDao.queryTheLastMsgByGroupId(groupId);
				String timeStr = Common.getChatListTimeFormat(chatsModel.getTime(), "MM-dd HH:mm");
				chatsListModel.setTimeStr(timeStr);
				chatsListModel.setSummary(chatsModel.getSummary());
				
				chatsData.add(0, chatsListModel);
				break;
			}
		}
		if (!hasGroup) {
			ChatsModel chatGroupModel = ChatGroupDao.queryChatModelByGroupId(groupId);
			if (chatGroupModel != null) {
				groupId = chatGroupModel.getOperatorId();
				int newMsgNum =  ChatDao.getNewMsgNumByGroupId(groupId);
				chatGroupModel.setNewMsgNum(newMsgNum);
				ChatsModel chatsModel = ChatDao.queryTheLastMsgByGroupId(groupId);
				//设置和群主提醒角标
				boolean isHost = ChatGroupMemberDao.getOwnerByAccountIdAndGroupId( 
						chatsModel.getOperatorId(), LorsatoApp.getInstance(
						getActivity()).getRoot().getMe().accountId) == 1 ? true : false;
				if(isHost) {
					int unReadRelateApplyrSize = ProductGroupDao.queryUnHandleCountByGroupId(chatsModel.getOperatorId());
					if (unReadRelateApplyrSize > 0) {
						chatGroupModel.setProductGroupRelated(true);
					} else {
						chatGroupModel.setProductGroupRelated(false);
					}
				}
				chatGroupModel.setSummary(chatsModel.getSummary());
				chatGroupModel.setTimeStr(Common.getChatListTimeFormat(chatsModel.getTime(), "MM-dd HH:mm"));
				String title = chatGroupModel.getTitle();
				if (Validator.isEmpty(title)) {//如果没有群标题
					title = ChatService.getItemTitle(groupId);
					chatGroupModel.setTitle(title);
				}
				chatsData.add(0, chatGroupModel);
			}
		}
	}
	
	/** 关联会议事件 */
	private void relateMeeting(long groupId) {
		boolean hasGroup = false;
		Iterator<ChatsModel> chatsIterator = chatsData.iterator();
		while (chatsIterator.hasNext()) {
			ChatsModel chatsListModel = chatsIterator.next();
			//群组消息
			if ((groupId == chatsListModel.getOperatorId()) && chatsListModel.isGroupMsg()) {
				hasGroup = true;
				//未读消息数
				int newMsgNum =  ChatDao.getNewMsgNumByGroupId(groupId);
				chatsListModel.setNewMsgNum(newMsgNum);
				//设置和群主提醒角标
				boolean isHost = ChatGroupMemberDao.getOwnerByAccountIdAndGroupId( 
						chatsListModel.getOperatorId(), LorsatoApp.getInstance(
						getActivity()).getRoot().getMe().accountId) == 1 ? true : false;
				if(isHost) {
					int unReadRelateApplyrSize = MeetingGroupDao.queryUnHandleCountByGroupId(chatsListModel.getOperatorId());
					if (unReadRelateApplyrSize > 0) {
						chatsListModel.setMeetingGroupRelated(true);
					} else {
						chatsListModel.setMeetingGroupRelated(false);
					}
				}
				chatsIterator.remove();
				//最新一条消息
				ChatsModel chatsModel = ChatDao.queryTheLastMsgByGroupId(groupId);
				String timeStr = Common.getChatListTimeFormat(chatsModel.getTime(), "MM-dd HH:mm");
				chatsListModel.setTimeStr(timeStr);
				chatsListModel.setSummary(chatsModel.getSummary());
				chatsData.add(0, chatsListModel);
				break;
			}
		}
		if (!hasGroup) {// 不存在，添加
			ChatsModel chatGroupModel = ChatGroupDao.queryChatModelByGroupId(groupId);
			if (chatGroupModel != null) {
				groupId = chatGroupModel.getOperatorId();
				//未读消息数
				int newMsgNum =  ChatDao.getNewMsgNumByGroupId(groupId);
				chatGroupModel.setNewMsgNum(newMsgNum);
				//最新一条消息
				ChatsModel chatsModel = ChatDao.queryTheLastMsgByGroupId(groupId);
				//设置和群主提醒角标
				boolean isHost = ChatGroupMemberDao.getOwnerByAccountIdAndGroupId( 
						chatsModel.getOperatorId(), LorsatoApp.getInstance(
						getActivity()).getRoot().getMe().accountId) == 1 ? true : false;
				if(isHost) {
					int unReadRelateApplyrSize = MeetingGroupDao.queryUnHandleCountByGroupId(chatsModel.getOperatorId());
					if (unReadRelateApplyrSize > 0) {
						chatGroupModel.setMeetingGroupRelated(true);
					} else {
						chatGroupModel.setMeetingGroupRelated(false);
					}
				}
				chatGroupModel.setSummary(chatsModel.getSummary());
				String timeStr = Common.getChatListTimeFormat(chatsModel.getTime(), "MM-dd HH:mm");
				chatGroupModel.setTimeStr(timeStr);
				String title = chatGroupModel.getTitle();
				if (Validator.isEmpty(title)) {//如果没有群标题
					title = ChatService.getItemTitle(groupId);
					chatGroupModel.setTitle(title);
				}
				chatsData.add(0, chatGroupModel);
			}
		}
	}
	
	/** 处理接收到的消息 */
	private void handleRecvGroupMsg(ChatMsgModel msgEntity) {
		long groupId = msgEntity.getGroupId();
		boolean hasGroup = false;
		Iterator<ChatsModel> chatsIterator = chatsData.iterator();
		while (chatsIterator.hasNext()) {
			ChatsModel chatsListModel = chatsIterator.next();
			//群组消息
			if (chatsListModel.isGroupMsg() && (groupId == chatsListModel.getOperatorId())) {
				hasGroup = true;
				chatsListModel.setNewMsgNum(chatsListModel.getNewMsgNum()+1);
				String timeStr = Common.getChatListTimeFormat(msgEntity.getTime(), "MM-dd HH:mm");
				chatsListModel.setTimeStr(timeStr);
				String nickName = msgEntity.getName(), txtContent = "";
				//置顶用txtContent(文本和标签)
				int contentType = msgEntity.getMsgContentType();
				switch (contentType) {
				case ChatGlobal.CHAT_TYPE_TXT:// 文本
					txtContent = msgEntity.getText();
					break;
				case ChatGlobal.CHAT_TYPE_IMG:// 图片
				case ChatGlobal.CHAT_TYPE_GIF:// 头像
					txtContent = LorsatoApp.getInstance(getActivity()).
							getString(R.string.chat_img_withbrackets);
					break;
				case ChatGlobal.CHAT_TYPE_AUDIO:// 语音
					txtContent = LorsatoApp.getInstance(getActivity()).
							getString(R.string.chat_audio_withbrackets);
					break;
				case ChatGlobal.CHAT_TYPE_SHARED_PURCHASE:// 分享产品
					txtContent = LorsatoApp.getInstance(getActivity()).
							getString(R.string.chat_share_product);
					break;
				case ChatGlobal.CHAT_TYPE_SHARED_POST:// 分享动态
					txtContent = LorsatoApp.getInstance(getActivity()).
							getString(R.string.chat_share_post);
					break;
				case ChatGlobal.CHAT_TYPE_SHARED_GROUP:// 分享群组
					txtContent = LorsatoApp.getInstance(getActivity()).
							getString(R.string.chat_share_group);
					break;
				case ChatGlobal.CHAT_TYPE_SHARED_MEETING:// 分享会议
					txtContent = LorsatoApp.getInstance(getActivity()).
							getString(R.string.chat_share_meeting);
					break;
				case ChatGlobal.CHAT_TYPE_PARSE_LINK:// 分享链接
					int layoutType = msgEntity.getMsgType();
					if (layoutType == ChatGlobal.CHAT_IN_WEIBO_LINK_MSG || layoutType == ChatGlobal.CHAT_OUT_WEIBO_LINK_MSG) {//微博链接
						txtContent = LorsatoApp.getInstance(getActivity()).
								getString( R.string.chat_weibo_link_withbrackets);
					} else if(layoutType == ChatGlobal.CHAT_IN_WEIXIN_LINK_MSG || layoutType == ChatGlobal.CHAT_OUT_WEIXIN_LINK_MSG) {//微信链接
						txtContent = LorsatoApp.getInstance(getActivity()).
								getString(R.string.chat_weixin_link_withbrackets);
					} else if(layoutType == ChatGlobal.CHAT_IN_MEETING_LINK_MSG || layoutType == ChatGlobal.CHAT_OUT_MEETING_LINK_MSG) {//会议链接
						txtContent = LorsatoApp.getInstance(getActivity()).
								getString(R.string.chat_meeting_link_withbrackets);
					} else if(layoutType == ChatGlobal.CHAT_IN_PRODUCT_LINK_MSG || layoutType == ChatGlobal.CHAT_OUT_PRODUCT_LINK_MSG) {//产品链接
						txtContent = LorsatoApp.getInstance(getActivity()).
								getString(R.string.chat_product_link_withbrackets);
					} else if(layoutType == ChatGlobal.CHAT_IN_GROUP_LINK_MSG || layoutType == ChatGlobal.CHAT_OUT_GROUP_LINK_MSG) {//群链接
						txtContent = LorsatoApp.getInstance(getActivity()).
								getString(R.string.chat_group_link_withbrackets);
					} else if(layoutType == ChatGlobal.CHAT_IN_POST_LINK_MSG || layoutType == ChatGlobal.CHAT_OUT_POST_LINK_MSG) {//动态链接
						txtContent = LorsatoApp.getInstance(getActivity()).
								getString(R.string.chat_post_link_withbrackets);
					} else if(layoutType == ChatGlobal.CHAT_IN_LINK_MSG || layoutType == ChatGlobal.CHAT_OUT_LINK_MSG) {//都不是是普通链接
						txtContent = LorsatoApp.getInstance(getActivity()).
								getString(R.string.chat_link_withbrackets);
					}
					break;
				case ChatGlobal.CHAT_TYPE_LUCKY_MONEY:// 红包
					txtContent = LorsatoApp.getInstance(getActivity()).
							getString(R.string.chat_luck_money_withbrackets);
					break;
				//群管理员操作系统消息
				case ChatGlobal.CHAT_TYPE_NOTIFICATION:
				case ChatGlobal.CHAT_TYPE_LUCKY_MONEY_NOTIFY:
					txtContent = LorsatoApp.getInstance(getActivity()).
							getString(R.string.chat_sysmsg_withbrackets);
					break;
				default:
					break;
				}
				
				if (msgEntity.getMsgType() != 31 && msgEntity.getMsgType() != 33) {
					long accountId = MapDataUtil.getLong(msgEntity.getAccountId());
					if (LorsatoApp.getInstance(getActivity()).getRoot().getMe() != null) {
						if(accountId == LorsatoApp.getInstance(getActivity()).getRoot().getMe().accountId){
							chatsListModel.setSummary(LorsatoApp.getInstance(getActivity()).getString(R.string.chat_me)+":" + txtContent);
						} else {
							if (Validator.isEmpty(nickName)){nickName = AccountDao.getAccountNameByAccountId(accountId);}
							chatsListModel.setSummary(nickName + ":" + txtContent);
						}
					}
				} else {
					chatsListModel.setSummary(txtContent);
				}
				chatsListModel.setDraft(false);
				chatsIterator.remove();
				chatsData.add(0 ,chatsListModel);
				break;
			}
		}
		if (!hasGroup) {// 不存在，添加
			ChatsModel chatGroupModel = ChatGroupDao.queryChatModelByGroupId(groupId);
			if (chatGroupModel != null) {
				groupId = chatGroupModel.getOperatorId();
				newMsgNum =  ChatDao.getNewMsgNumByGroupId(groupId);
				chatGroupModel.setNewMsgNum(newMsgNum);
				ChatsModel chatsModel = ChatDao.queryTheLastMsgByGroupId(groupId);
				chatGroupModel.setSummary(chatsModel.getSummary());
				String timeStr = Common.getChatListTimeFormat(chatsModel.getTime(), "MM-dd HH:mm");
				chatGroupModel.setTimeStr(timeStr);
				String title = chatGroupModel.getTitle();
				if (Validator.isEmpty(title)) {//如果没有群标题
					title = ChatService.getItemTitle(groupId);
					chatGroupModel.setTitle(title);
				}
				chatGroupModel.setDraft(false);
				chatsData.add(0 ,chatGroupModel);
			}
		}
	}
	
	/** 添加或更新私聊消息 */
	private void handerRecvPrivateMsg(ChatPrivateMsgModel msgEntity) {
		long accountId = msgEntity.getFromAccountId();
		boolean hasPrivate = false;
		Iterator<ChatsModel> chatsIterator = chatsData.iterator();
		while (chatsIterator.hasNext()) {
			ChatsModel chatsListModel = chatsIterator.next();
			//更新已有del
			if (!chatsListModel.isGroupMsg() && (accountId == chatsListModel.getOperatorId())) {
				hasPrivate = true;
				chatsListModel.setDraft(false);
				chatsListModel.setNewMsgNum(chatsListModel.getNewMsgNum()+1);
				chatsListModel.setTime(msgEntity.getTime());
				String timeStr = Common.getChatListTimeFormat(msgEntity.getTime(), "MM-dd HH:mm");
				chatsListModel.setTimeStr(timeStr);
				String lastContent = "";
				int contentType = msgEntity.getMsgContentType();
				switch (contentType) {
				case ChatGlobal.CHAT_TYPE_TXT:// 文本
				case ChatGlobal.CHAT_TYPE_PARSING:
					lastContent = msgEntity.getText();
					break;
				case ChatGlobal.CHAT_TYPE_IMG:// 图片
				case ChatGlobal.CHAT_TYPE_GIF:// 头像
					lastContent = LorsatoApp.getInstance(getActivity()).
							getString(R.string.chat_img_withbrackets);
					break;
				case ChatGlobal.CHAT_TYPE_AUDIO:// 语音
					lastContent = LorsatoApp.getInstance(getActivity()).
							getString(R.string.chat_audio_withbrackets);
					break;
				case ChatGlobal.CHAT_TYPE_SHARED_PURCHASE:// 分享产品
					lastContent = LorsatoApp.getInstance(getActivity()).
							getString(R.string.chat_share_product);
					break;
				case ChatGlobal.CHAT_TYPE_SHARED_POST:// 分享动态
					lastContent = LorsatoApp.getInstance(getActivity()).
							getString(R.string.chat_share_post);
					break;
				case ChatGlobal.CHAT_TYPE_SHARED_GROUP:// 分享群组
					lastContent = LorsatoApp.getInstance(getActivity()).
							getString(R.string.chat_share_group);
					break;
				case ChatGlobal.CHAT_TYPE_SHARED_MEETING:// 分享会议
					lastContent = LorsatoApp.getInstance(getActivity()).
							getString(R.string.chat_share_meeting);
					break;
				case ChatGlobal.CHAT_TYPE_PARSE_LINK:// 分享链接
					int layoutType = msgEntity.getMsgType();
					if (layoutType == ChatGlobal.CHAT_IN_WEIBO_LINK_MSG || layoutType == ChatGlobal.CHAT_OUT_WEIBO_LINK_MSG) {//微博链接
						lastContent = LorsatoApp.getInstance(getActivity()).
								getString(R.string.chat_weibo_link_withbrackets);
					} else if(layoutType == ChatGlobal.CHAT_IN_WEIXIN_LINK_MSG || layoutType == ChatGlobal.CHAT_OUT_WEIXIN_LINK_MSG) {//微信链接
						lastContent = LorsatoApp.getInstance(getActivity()).
								getString(R.string.chat_weixin_link_withbrackets);
					} else if(layoutType == ChatGlobal.CHAT_IN_MEETING_LINK_MSG || layoutType == ChatGlobal.CHAT_OUT_MEETING_LINK_MSG) {//会议链接
						lastContent = LorsatoApp.getInstance(getActivity()).
								getString(R.string.chat_meeting_link_withbrackets);
					} else if(layoutType == ChatGlobal.CHAT_IN_PRODUCT_LINK_MSG || layoutType == ChatGlobal.CHAT_OUT_PRODUCT_LINK_MSG) {//产品链接
						lastContent = LorsatoApp.getInstance(getActivity()).
								getString(R.string.chat_product_link_withbrackets);
					} else if(layoutType == ChatGlobal.CHAT_IN_GROUP_LINK_MSG || layoutType == ChatGlobal.CHAT_OUT_GROUP_LINK_MSG) {//群链接
						lastContent = LorsatoApp.getInstance(getActivity()).
								getString(R.string.chat_group_link_withbrackets);
					} else if(layoutType == ChatGlobal.CHAT_IN_POST_LINK_MSG || layoutType == ChatGlobal.CHAT_OUT_POST_LINK_MSG) {//动态链接
						lastContent = LorsatoApp.getInstance(getActivity()).
								getString(R.string.chat_post_link_withbrackets);
					} else if(layoutType == ChatGlobal.CHAT_IN_LINK_MSG || layoutType == ChatGlobal.CHAT_OUT_LINK_MSG) {//都不是是普通链接
						lastContent = LorsatoApp.getInstance(getActivity()).
								getString(R.string.chat_link_withbrackets);
					}
					break;
				case ChatGlobal.CHAT_TYPE_LUCKY_MONEY:// 红包
					lastContent = LorsatoApp.getInstance(getActivity()).
							getString(R.string.chat_luck_money_withbrackets);
					break;
				default:
					break;
				}
				chatsListModel.setSummary(lastContent);
				chatsIterator.remove();
				chatsData.add(0, chatsListModel);
				break;
			}
		}
		//更新没有私聊del
		if (!hasPrivate) {
			AccountModel account = AccountDao.queryAccountById(accountId);
			if (account != null) {
				int avatarVersion = account.getAvatarVersion();
				String title = account.getName();
				//置顶用lastContent(文本和标签)
				String lastContent = "";
				int contentType = msgEntity.getMsgContentType();
				switch (contentType) {
				case ChatGlobal.CHAT_TYPE_TXT:// 文本
				case ChatGlobal.CHAT_TYPE_PARSING:
					lastContent = msgEntity.getText();
					break;
				case ChatGlobal.CHAT_TYPE_IMG:// 图片
				case ChatGlobal.CHAT_TYPE_GIF:// 头像
					lastContent = LorsatoApp.getInstance(getActivity()).
							getString(R.string.chat_img_withbrackets);
					break;
				case ChatGlobal.CHAT_TYPE_AUDIO:// 语音
					lastContent = LorsatoApp.getInstance(getActivity()).
							getString(R.string.chat_audio_withbrackets);
					break;
				case ChatGlobal.CHAT_TYPE_SHARED_PURCHASE:// 分享产品
					lastContent = LorsatoApp.getInstance(getActivity()).
							getString(R.string.chat_share_product);
					break;
				case ChatGlobal.CHAT_TYPE_SHARED_POST:// 分享动态
					lastContent = LorsatoApp.getInstance(getActivity()).
							getString(R.string.chat_share_post);
					break;
				case ChatGlobal.CHAT_TYPE_SHARED_GROUP:// 分享群组
					lastContent = LorsatoApp.getInstance(getActivity()).
							getString(R.string.chat_share_group);
					break;
				case ChatGlobal.CHAT_TYPE_SHARED_MEETING:// 分享会议
					lastContent = LorsatoApp.getInstance(getActivity()).
							getString(R.string.chat_share_meeting);
					break;
				case ChatGlobal.CHAT_TYPE_PARSE_LINK:// 分享链接
					int layoutType = msgEntity.getMsgType();
					if (layoutType == ChatGlobal.CHAT_IN_WEIBO_LINK_MSG || layoutType == ChatGlobal.CHAT_OUT_WEIBO_LINK_MSG) {//微博链接
						lastContent = LorsatoApp.getInstance(getActivity()).
								getString(R.string.chat_weibo_link_withbrackets);
					} else if(layoutType == ChatGlobal.CHAT_IN_WEIXIN_LINK_MSG || layoutType == ChatGlobal.CHAT_OUT_WEIXIN_LINK_MSG) {//微信链接
						lastContent = LorsatoApp.getInstance(getActivity()).
								getString(R.string.chat_weixin_link_withbrackets);
					} else if(layoutType == ChatGlobal.CHAT_IN_MEETING_LINK_MSG || layoutType == ChatGlobal.CHAT_OUT_MEETING_LINK_MSG) {//会议链接
						lastContent = LorsatoApp.getInstance(getActivity()).
								getString(R.string.chat_meeting_link_withbrackets);
					} else if(layoutType == ChatGlobal.CHAT_IN_PRODUCT_LINK_MSG || layoutType == ChatGlobal.CHAT_OUT_PRODUCT_LINK_MSG) {//产品链接
						lastContent = LorsatoApp.getInstance(getActivity()).
								getString(R.string.chat_product_link_withbrackets);
					} else if(layoutType == ChatGlobal.CHAT_IN_GROUP_LINK_MSG || layoutType == ChatGlobal.CHAT_OUT_GROUP_LINK_MSG) {//群链接
						lastContent = LorsatoApp.getInstance(getActivity()).
								getString(R.string.chat_group_link_withbrackets);
					} else if(layoutType == ChatGlobal.CHAT_IN_POST_LINK_MSG || layoutType == ChatGlobal.CHAT_OUT_POST_LINK_MSG) {//动态链接
						lastContent = LorsatoApp.getInstance(getActivity()).
								getString(R.string.chat_post_link_withbrackets);
					} else if(layoutType == ChatGlobal.CHAT_IN_LINK_MSG || layoutType == ChatGlobal.CHAT_OUT_LINK_MSG) {//都不是是普通链接
						lastContent = LorsatoApp.getInstance(getActivity()).
								getString(R.string.chat_link_withbrackets);
					}
					break;
				case ChatGlobal.CHAT_TYPE_LUCKY_MONEY:// 红包
					lastContent = LorsatoApp.getInstance().
							getString(R.string.chat_luck_money_withbrackets);
					break;
				default:
					break;
				}
				ChatsModel cPrivateModel = new ChatsModel(accountId, false, false, 1, title, lastContent, 
						Common.getChatListTimeFormat(msgEntity.getTime(), "MM-dd HH:mm"), false, false, false, false);
				cPrivateModel.setAvatarVersion(avatarVersion);
				chatsData.add(0, cPrivateModel);
			}
		}
	}

	class SortByMsgTime implements Comparator<ChatsModel> {
		public int compare(ChatsModel lhs, ChatsModel rhs) {
			return lhs.getTime() > rhs.getTime() ? -1 : 1;
		}
	}

	class ChatsListReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action_synch_group_list")) {
				initData();// 更新群聊对话列表
			} else if (action.equals("action_chat_rcv_chatmsg")) {
				//是否正在初始化数据
				if (!initingAdatperUI) {
					ChatMsgModel msgEntity = (ChatMsgModel) intent
							.getSerializableExtra("msgEntity");
					msg = subHandler.obtainMessage();
					msg.what = recv_group_msg;
					msg.obj = msgEntity;
					subHandler.sendMessage(msg);
				}
			} else if (action.equals("action_leaveed_group")) {// 已离开群聊
				//是否正在初始化数据
				if (!initingAdatperUI) {
					long leavedGroupId = intent.getLongExtra("leavedGroupId", -1);
					boolean bleave = intent.getBooleanExtra("self", false);
					if (bleave) {
						msg = subHandler.obtainMessage();
						msg.what = leave_group;
						msg.obj = leavedGroupId;
						subHandler.sendMessage(msg);
					}
				}
			} else if (action.equals("action_change_silent_successed")) {// 成功更改群/私聊静音状态
				//是否正在初始化数据
				if (!initingAdatperUI) {
					long groupId = intent.getLongExtra("serverGroupId", 0);
					boolean bSilent = intent.getIntExtra("silent", 0) == 1 ? true : false;
					if (chatsData == null || chatsData.size() <= 0) {
						return;
					}
					Iterator<ChatsModel> chatsIterator = chatsData.iterator();
					while (chatsIterator.hasNext()) {
						ChatsModel chatsListModel = chatsIterator.next();
						//变成静音/非静音我们只关注群组
						if ((groupId == chatsListModel.getOperatorId()) && chatsListModel.isGroupMsg()) {
							chatsListModel.setbSilent(bSilent);
							chatsAdapter.changeDotStyle(chatsListModel);
							break;
						}
					}
				}
			} else if (action.equals("action_action_change_title")) {// 修改群名称 
				//是否正在初始化数据
				if (!initingAdatperUI) {
					long groupId = intent.getLongExtra("serverGroupId", -1);
					if (chatsData == null || chatsData.size() <= 0) {
						return;
					}
					Iterator<ChatsModel> chatsIterator = chatsData.iterator();
					while (chatsIterator.hasNext()) {
						ChatsModel chatsListModel = chatsIterator.next();
						//个人没有改群标题及群头像的权限
						if ((groupId == chatsListModel.getOperatorId()) && chatsListModel.isGroupMsg()) {
							String title = intent.getStringExtra("title");
							chatsListModel.setTitle(title);
							chatsAdapter.changeItemTitle(groupId, title);
							break;
						}
					}
				}
			} else if (action.equals("action_action_change_avatar")) {// 修改群头像 
				//是否正在初始化数据
				if (!initingAdatperUI) {
					long groupId = intent.getLongExtra("serverGroupId", -1);
					if (chatsData == null || chatsData.size() <= 0) {
						return;
					}
					Iterator<ChatsModel> chatsIterator = chatsData.iterator();
					while (chatsIterator.hasNext()) {
						ChatsModel chatsListModel = chatsIterator.next();
						//个人没有改群标题及群头像的权限
						if ((groupId == chatsListModel.getOperatorId()) && chatsListModel.isGroupMsg()) {
							int avatarVersion = intent.getIntExtra("avatarVersion", 0);
							chatsListModel.setAvatarVersion(avatarVersion);
							String avatorUrl = AvatarUtil.getSmallSizeChatGroupAvatarUrl(groupId, avatarVersion);
							chatsAdapter.displayNewAvatar(groupId, avatorUrl);
							break;
						}
					}
				}
			} else if (action.equals("product_comment_sync_success")) {// 产品评论消息同步成功
				byte type = intent.getByteExtra("comment_msg_type", (byte) 0);
				if (type == 1) {
					initHeaderData();
				}
			} else if ("comment_give_up".equals(action)
					|| "comment_new_deal".equals(action)
					|| "comment_product_modify".equals(action)
					|| "product_member_on_your_block".equals(action)
					|| "comment_closed_success".equals(action)
					|| "comment_closed_failed".equals(action)
					|| "comment_cancel_free".equals(action)
					|| "comment_cancel_refund".equals(action)
					|| "comment_meeting_modify".equals(action)
					|| "product_member_on_your_block".equals(action)
					|| "comment_wait2check_size".equals(action)) {
				initHeaderData();
			} else if (action.equals("meeting_comment_sync_success")) {// 会议消息同步 
				byte type = intent.getByteExtra("meeting_comment_msg_type", (byte) 0);
				if (type == 1) {
					initHeaderData();
				}
			} else if (action.equals("action_change_block_successed")
					|| action.equals("action_change_block_del_msg_successed")) {//修改拉黑状态成功 
				//是否正在初始化数据
				if (!initingAdatperUI) {
					long accountId = intent.getLongExtra("account_id", 0);
					if (accountId == LorsatoApp.getInstance(getActivity()).getRoot().getMe().accountId) {
						int bBlock = intent.getIntExtra("bBlock", 0);
						if (bBlock == 1) {
							long groupId = intent.getLongExtra("serverGroupId", 0);
							//唯一能处理的就是群聊
							msg = subHandler.obtainMessage();
							msg.what = change_block;
							msg.obj = groupId;
							subHandler.sendMessage(msg);
						}
					}
				}
			} else if (action.equals("action_chat_private_rcv_chatmsg")) {// 私聊消息
				//是否正在初始化数据
				if (!initingAdatperUI) {
					ChatPrivateMsgModel msgEntity = (ChatPrivateMsgModel) intent
							.getSerializableExtra("msgEntity");
					msg = subHandler.obtainMessage();
					msg.what = recv_private_msg;
					msg.obj = msgEntity;
					subHandler.sendMessage(msg);
				}
			} else if (action.equals("action_add_chat_group_successed")) {// 新增群聊成功
				//是否正在初始化数据
				if (!initingAdatperUI) {
					long groupId = intent.getLongExtra("serverGroupId", -1);
					msg = subHandler.obtainMessage();
					msg.what = add_group;
					msg.obj = groupId;
					subHandler.sendMessage(msg);
				}
			} else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {// 网络发生改变
				setNetWorkStatus();
			} else if("action_new_product_related_apply".equals(action)) {//收到新的关联产品申请消息
				//是否正在初始化数据
				if (!initingAdatperUI) {
					long groupId = intent.getLongExtra("group_id", 0);
					msg = subHandler.obtainMessage();
					msg.what = relate_product;
					msg.obj = groupId;
					subHandler.sendMessage(msg);
				}
			} else if("action_new_meeting_related_apply".equals(action)) {//收到新的关联会议申请消息
				//是否正在初始化数据
				if (!initingAdatperUI) {
					long groupId = intent.getLongExtra("group_id", 0);
					msg = subHandler.obtainMessage();
					msg.what = relate_meeting;
					msg.obj = groupId;
					subHandler.sendMessage(msg);
				}
			} else if("delete_product_related_group".equals(action) 
					|| "action_related_product_not_exisit".equals(action) 
					|| "action_accept_related_product_success".equals(action) 
					|| "meeting_delete_related_group".equals(action) 
					|| "action_related_meeting_not_exisit".equals(action) 
					|| "action_accept_related_meeting_success".equals(action)) {
				initData();
			} else if ("com_lorsato_activity_ContactDetailInfoActivity_delete_friend".equals(action)) {//删除好友
				//是否正在初始化数据
				if (!initingAdatperUI) {
					long delAccountId = intent.getLongExtra("account_id", -1);
					if (delAccountId > 0) {
						msg = subHandler.obtainMessage();
						msg.what = delete_friend;
						msg.obj = delAccountId;
						subHandler.sendMessage(msg);
					}
				}
			} else if ("chat_group_change_closed".equals(action)) {//群关闭
				//是否正在初始化数据
				if (!initingAdatperUI) {
					long groupId = intent.getLongExtra("serverGroupId", -1);
					boolean bClosed = intent.getBooleanExtra("closed", false);
					if (bClosed) {
						msg = subHandler.obtainMessage();
						msg.what = close_group;
						msg.obj = groupId;
						subHandler.sendMessage(msg);
					}
				}
			} else if ("action_action_change_afficial".equals(action)) {//群官方状态改变
				//是否正在初始化数据
				if (!initingAdatperUI) {
					long groupId = intent.getLongExtra("serverGroupId", -1);
					int offical = intent.getIntExtra("offical", -1);
					Long[] params = new Long[]{groupId, Long.parseLong(Integer.toString(offical))};
					msg = subHandler.obtainMessage();
					msg.what = change_offical;
					msg.obj = params;
					subHandler.sendMessage(msg);
				}
			} else if ("com_lorsato_activity_FriendRequestActivity_add_request_accept".equals(action)) {//别人接受了自己的好友申请
				//是否正在初始化数据
				if (!initingAdatperUI) {
					long acceptAccountId = intent.getLongExtra("accept_id", -1);
					long time = intent.getLongExtra("time", -1);
					Long[] params = new Long[]{acceptAccountId, time};
					msg = subHandler.obtainMessage();
					msg.what = other_accept_friend_request;
					msg.obj = params;
					subHandler.sendMessage(msg);
				}
			} else if ("com_lorsato_activity_FriendRequestActivity_add_success".equals(action)) {//自己接受好友申请
				if (!initingAdatperUI) {
					long acceptedAccountId = intent.getLongExtra("add_id", -1);
					long time = intent.getLongExtra("time", -1);
					Long[] params = new Long[]{acceptedAccountId, time};
					msg = subHandler.obtainMessage();
					msg.what = accept_friend_request;
					msg.obj = params;
					subHandler.sendMessage(msg);
				}
			} else if ("action_type_expeled_memeber".equals(action)) {//被管理员移除
				long serverGroupId = intent.getLongExtra("serverGroupId", 0L);
				msg = subHandler.obtainMessage();
				msg.what = expeled_group;
				msg.obj = serverGroupId;
				subHandler.sendMessage(msg);
			}
		}
	}
	
	//创建一条完成并没有停止的线程丙
	class LooperThread extends Thread {
		@SuppressLint("HandlerLeak")
		public void run() {
			Looper.prepare();
			subHandler = new Handler() {
				@Override
				public void dispatchMessage(Message _msg) {
					// chatsData只在持锁时改；主线程在refreshChatListUi里持同一把锁给列表取副本
					synchronized (adapterObject) {
						super.dispatchMessage(_msg);
					}
				}

				public void handleMessage(Message _msg) {
					Message msg;// 后台线程用自己的消息体：字段msg归主线程的广播接收者
					super.handleMessage(_msg);
					try {
						switch (_msg.what) {
							case recv_group_msg:// 接受群消息
								handleRecvGroupMsg((ChatMsgModel) _msg.obj);
								msg = mHandler.obtainMessage();
								msg.what = update_adapter;
								mHandler.sendMessage(msg);
								break;
							case recv_private_msg:// 接受私聊消息
								handerRecvPrivateMsg((ChatPrivateMsgModel) _msg.obj);
								msg = mHandler.obtainMessage();
								msg.what = update_adapter;
								mHandler.sendMessage(msg);
								break;
							case relate_product:// 新的关联群消息
								relateProduct(Long.parseLong(_msg.obj.toString()));
								msg = mHandler.obtainMessage();
								msg.what = update_adapter;
								mHandler.sendMessage(msg);
								break;
							case relate_meeting:
								relateMeeting(Long.parseLong(_msg.obj.toString()));
								msg = mHandler.obtainMessage();
								msg.what = update_adapter;
								mHandler.sendMessage(msg);
								break;
							case leave_group:// 离开群聊
								if (leaveGroup(Long.parseLong(_msg.obj.toString()))) {
									msg = mHandler.obtainMessage();
									msg.what = update_adapter_for_leave_group;
									mHandler.sendMessage(msg);
								}
								break;
							case add_group:// 加入群聊
								if (addGroup(Long.parseLong(_msg.obj.toString()))) {
									msg = mHandler.obtainMessage();
									msg.what = update_adapter;
									mHandler.sendMessage(msg);
								}
								break;
							case close_group:// 关闭群聊
								if (closeGroup(Long.parseLong(_msg.obj.toString()))) {
									msg = mHandler.obtainMessage();
									msg.what = update_adapter_for_close_group;
									mHandler.sendMessage(msg);
								}
								break;
							case delete_friend://删除好友
								if (deleteFriend(Long.parseLong(_msg.obj.toString()))) {
									msg = mHandler.obtainMessage();
									msg.what = update_adapter_for_del_friend;
									mHandler.sendMessage(msg);
								}
								break;
							case change_block:// 拉黑
								if (changeBlock(Long.parseLong(_msg.obj.toString()))) {
									msg = mHandler.obtainMessage();
									msg.what = update_adapter_for_change_block;
									mHandler.sendMessage(msg);
								}
								break;
							case change_offical: //修改官方
								Long[] params = (Long[]) _msg.obj;
								if (changeOffical(params)) {
									msg = mHandler.obtainMessage();
									msg.what = update_adapter_for_change_offical;
									msg.obj = params;
									mHandler.sendMessage(msg);
								}
								break;
							case other_accept_friend_request: //别人接受好友请求，也相当于自己好友又添加了一个好友。 add置顶，add显示“我们已经是好友了”
								Long[] needParams = (Long[])_msg.obj;
								if (needParams != null) {
									otherAcceptFriendRequest(needParams);
									msg = mHandler.obtainMessage();
									msg.what = update_adapter;
									mHandler.sendMessage(msg);
								}
								break;
							case accept_friend_request: //自己接受好友申请
								Long[] need_params = (Long[])_msg.obj;
								if (need_params != null) {
									acceptFriendRequest(need_params);
									msg = mHandler.obtainMessage();
									msg.what = update_adapter;
									mHandler.sendMessage(msg);
								}
								break;
							case expeled_group: //你被移除了群
								if (expledGroup(Long.parseLong(_msg.obj.toString()))) {
									msg = mHandler.obtainMessage();
									msg.what = update_adapter_for_close_group;
									mHandler.sendMessage(msg);
								}
								break;
							default:
								break;
						}
					} catch (IllegalStateException _e) {
						_e.printStackTrace();
					}
				}
			};
			Looper.loop();
		}
	}

	private void setNewMsgsCountToMainTab() {
		if (getActivity() != null && ((MainActivity)getActivity()).getMainTabView() != null 
				&& ((MainActivity)getActivity()).getMainTabView()[MainGlobal.TAB_CHAT] != null) {
			((MainActivity)getActivity()).getMainTabView()[MainGlobal.TAB_CHAT].setCountText(CommonService.getNewMsgNum());
	    }
	}
    
	private void refreshChatListUi() {
		synchronized (adapterObject) {
			// 列表拿主线程上取的副本：后台线程改了chatsData，列表要等这里通知时才跟着变
			List<ChatsModel> shownData = new ArrayList<ChatsModel>(chatsData);
			if(chatsAdapter==null)
			{
				chatsAdapter = new ChatMsgListAdapter(getActivity(),shownData, chatsList.getRightViewWidth(),chatsList);
				chatsList.setAdapter(chatsAdapter);
			}else{
				chatsAdapter.setData(shownData);
				chatsAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * 选择第一个未读
	 */
	public void selectTheFirstUnreadItem() {
		if (chatsAdapter != null) {
			List<ChatsModel> models = chatsAdapter.getDatas();
			if (models != null) {
				boolean isExists = false;
				int size = models.size();
				int startIndex = chatsAdapter.getFirstVisibleIndex(), i;
				if (startIndex > -1 && chatsAdapter.getLastVisibleIndex() != size) {
					for (i = startIndex; i < size; i++) {
						if (models.get(i).getNewMsgNum() > 0) {
							isExists = true;
							chatsList.setSelection(i+1);
							break;
						}
					}
				}
				if (!isExists) {
					for (i = 0; i < startIndex; i++) {
						if (models.get(i).getNewMsgNum() > 0) {
							isExists = true;
							chatsList.setSelection(i+1);
							break;
						}
					}
				}
			}
		}
	}
}
