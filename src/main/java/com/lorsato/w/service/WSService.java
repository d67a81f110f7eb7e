/*
 * Keeps one WebSocket connection to the server and a queue of client-to-server PDUs that wait for
 * an acknowledgement. Callers enqueue PDUs through doC2SHandle. A MSG_TYPE_SEND_PDU message on the
 * c2s handler thread then sends the first unsent entry, and each server ACK removes its entry by
 * id and queues the next send. Server PDUs other than ACKs run on a separate s2c handler thread. A
 * self-reposting runnable on the c2s thread closes the connection after the app has been in the
 * background too long, reconnects, sends keep-alives, detects missing ACKs and restarts the push
 * service. The queue is shared across threads and always guarded by lockOutC2SPDUs; startWS must
 * run before any connection or timer exists.
 */
package com.lorsato.w.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.lorsato.w.Language;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUCipher;
import com.lorsato.w.pdu.PDUUtil;
import com.lorsato.w.pdu.c2s.C2S_KeepAlive;
import com.lorsato.w.update.IUpgradeXMLHandler;
import com.lorsato.w.update.Upgrade;
import com.lorsato.w.utils.AppUtil;
import com.lorsato.w.utils.FileUtil;
import com.lorsato.w.ws.LorsaToWebSocketClient;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class WSService extends Service {
	private static final String TAG = "WSService";

	/**
	 * Set only by onStartCommand from the intent action; it is separate from isRunning(), which
	 * reports the check-timer flag.
	 */
	public static Boolean isRunning = false;
	public static final String ACTION_START = "com.lorsato.w.service.START";
	public static final String ACTION_STOP = "com.lorsato.w.service.STOP";
	private static final int MSG_TYPE_SEND_PDU = 1;// 数据放送到服务器
	private static final int MSG_TYPE_CREATE_WS = 2;// 创建WS
	private static final int MSG_TYPE_RUN_S2C = 3;// 执行S2C PDU
	private static final int MAX_BACKGROUND_TIME = 1000 * 60 * 2;// 程序后台运行多长时间会干掉连接
	private static final int RECONNECT_WS_TIMEOUT = 1000 * 10;// WS重新连接的间隔时间
	private static final int INTERVAL_KEEP_ALIVE = 1000 * 15;// 用来检测连接的间隔时间
	/**
	 * timeoutPduLost switches between this and PDU_LOST_TIMEOUT_LONG on each send, depending on
	 * whether the serialized bytes exceed PDU_LEN_SMALL.
	 */
	private static final int PDU_LOST_TIMEOUT = 1000 * 5; // 当发送超过了间隔时间未受到回应视为连接已经断开
	private static final int PDU_LEN_SMALL = 1000 * 10; // 数据包小于这个尺寸立即视为小数据包
	private static final int PDU_LOST_TIMEOUT_LONG = 1000 * 180; //视为连接丢失的超时时间
	private static final int MAX_CHECK_PUSH_SERVICE_TIME = 1000 * 60; // 监视推送服务的检测时间
	private static final int BG_LOOP_CHECK_TIME = 1000 * 60; // 后台检测间隔
	private static final int LOOP_CHECK_TIME = 5000;
	private static final int WRITE_DISK_PDU_SIZE = 1000 * 1000;// 数据超过这个尺寸的PDU写入硬盘

	private Handler c2sHandler;
	private Handler s2cHandler;
	private WebSocketConnectThread websocketConnectThread = null;
	private LorsaToWebSocketClient wsClient;
	private Runnable runnable;
	private final Object lockOutC2SPDUs = new Object();// C2S PDU锁
	/**
	 * Order matters: the one C2S_FG_STATUS entry sits at the head and all others are appended. An
	 * entry stays here until it is acknowledged or removed, and isSended marks entries on the wire
	 * that are waiting for an ACK.
	 */
	private LinkedList<IC2S_PDU> llOutC2SPDUs = new LinkedList<IC2S_PDU>();// 在飞行中的C2S
																			// PDU
	private long lastPDUOutTime = 0; // 最后一次发包的时间
	/**
	 * Starts at construction time, so the first reconnect attempt waits at least
	 * RECONNECT_WS_TIMEOUT.
	 */
	private long lastReconnectTime = System.currentTimeMillis(); // 最后一次重连的时间
	/**
	 * When false, the runnable returns without reposting itself, so the loop ends at its next
	 * pass.
	 */
	private boolean isKeepAliveTimerOn = false; // ws是否在检查中
	private long timeoutPduLost = PDU_LOST_TIMEOUT;
	private long lastCheckPushServiceTime = System.currentTimeMillis();
	/**
	 * Raised to BG_LOOP_CHECK_TIME after the background timeout; changLoopCheckTime puts it back
	 * to LOOP_CHECK_TIME.
	 */
	private int loopCheckTime = LOOP_CHECK_TIME;

	public static final String INFO_CONN_LOST = "com.lorsato.w.service.INFO_CONN_LOST";
	public static final String INFO_CONN_FINE = "com.lorsato.w.service.INFO_CONN_FINE";

	/**
	 * Two looper threads: c2s serializes sends, connection creation and the check loop, while s2c
	 * runs server PDUs so slow handling never delays sending.
	 */
	public WSService(){
		HandlerThread ht = new HandlerThread("com.lorsato.w.wsc2sservice_"
				+ Math.round(Math.random() * 1000));
		ht.start();
		c2sHandler = new Handler(ht.getLooper()) {

			@Override
			public void handleMessage(Message _msg) {
				super.handleMessage(_msg);
				switch (_msg.what) {
				case MSG_TYPE_SEND_PDU:
					sendFirstNotSendedPDUWithWS();
					break;
				case MSG_TYPE_CREATE_WS:
					createWSClient();
					break;
				default:
					break;
				}
			}

		};
		HandlerThread ht2 = new HandlerThread("com.lorsato.w.wss2cservice_"
				+ Math.round(Math.random() * 1000));
		ht2.start();

		s2cHandler = new Handler(ht2.getLooper()) {
			@Override
			public void handleMessage(Message _msg) {
				super.handleMessage(_msg);
				switch (_msg.what) {
				case MSG_TYPE_RUN_S2C:
					// The PDU is dropped without processing when there is no root.
					if (_msg.obj != null && LorsatoApp.getInstance().getRoot() != null) {
						// Catching here keeps one failing PDU from ending the s2c looper thread.
						try {
							LorsatoApp.getInstance().getRoot().getS2CCtrl().doPDU((PDU) _msg.obj);	
						} catch (Exception _e) {
							_e.printStackTrace();
							Log.e(TAG, _e.toString());
						}
					}
					break;
				default:
					break;
				}
			}
		};
		// One pass of the periodic check; it reposts itself on c2sHandler every loopCheckTime
		// milliseconds.
		runnable = new Runnable() {

			// 如果程序不在会话框里了,一定时间后取消
			private void doCheckAppOnForeground(){
				long nowT = System.currentTimeMillis();
				// 如果不在前台执行
				if (!LorsatoApp.getInstance().isOnForeground()) {
					// 如果后台超时
					if (nowT
							- LorsatoApp.getInstance().getLastBackgroundTime() >= MAX_BACKGROUND_TIME) {
						// 如果WS已经连接,删除
						if (wsClient != null && wsClient.isConnected()) {
							deleteWSClient();
						}
						// 清空自己信息
						LorsatoApp.getInstance().cleanResources();
						loopCheckTime = BG_LOOP_CHECK_TIME;
					}
				}
			}

			private void checkWSStatus(){
				long nowT = System.currentTimeMillis();
				// 如果WS被建立
				if (wsClient != null) {
					// 如果没有被连接
					if (!wsClient.isConnected()) {
						// 如果到了重连时间
						if (nowT - lastReconnectTime >= RECONNECT_WS_TIMEOUT) {
							Log.i(TAG, "reached reconnect time!");
							reconnectWSClient();
							// 除去没有设置自动重发的PDU
							cleanOutC2SPDUsOfNotAutoResend();
						}
					} else {// 如果连接成功了
						// 如果没有待发送PDU
						if (getOutC2SPDUSize() == 0) {
							// 每过一定的间隔就沟通一下和服务器
							if (nowT - lastPDUOutTime >= INTERVAL_KEEP_ALIVE) {
								LorsatoApp.getInstance().getRoot().getC2SCtrl()
										.sendC2SPDU(new C2S_KeepAlive());
							}
						} else {// 有待发送PDU的场合
							// 发送超时了,需要重连
							if (nowT - lastPDUOutTime >= timeoutPduLost) {
								handleSendedOutC2SPDUs();
								Log.i(TAG,
										"send pdu timeout! "
												+ (nowT - lastPDUOutTime)
												+";lost time:"+timeoutPduLost);
								reconnectWSClient();
							}
						}
					}
				}
			}
			
			// 监控推送服务
			private void moniterPushService(){
				if (LorsatoApp.getInstance().isPushServiceHasURL()) {
					long nowT = System.currentTimeMillis();
					// The running-service scan happens at most once per minute.
					if (nowT-lastCheckPushServiceTime >= MAX_CHECK_PUSH_SERVICE_TIME) {
						lastCheckPushServiceTime = nowT;
						if (!isPushServiceRunning()) {
							Log.i(TAG, "restart push service");
							PushService.actionStart(WSService.this);
						}
					}
				}
			}
			
			@Override
			public void run() {
				try {
					// Returning here skips the repost at the end, which is how stopKeepAliveTimer
					// ends the loop.
					if (!isKeepAliveTimerOn) {
						return;
					}
					// 如果程序不在会话框里了,一定时间后取消
					doCheckAppOnForeground();
					// 前台时
					if (LorsatoApp.getInstance().isOnForeground()) {
						checkWSStatus();
					}
					// 监控推送服务
					moniterPushService();
				} catch (Exception _e) {
					_e.printStackTrace();
					Log.e(TAG, _e.toString());
				}
				// Reposted even after an exception, so one failing pass does not stop the loop.
				c2sHandler.postDelayed(this, loopCheckTime);
			}
		};
	}
	
	/**
	 * Restores the 5 s interval and, if the client exists but is disconnected, runs a check pass
	 * almost at once.
	 */
	public void changLoopCheckTime(){
		loopCheckTime = LOOP_CHECK_TIME;
		if (wsClient!=null && !wsClient.isConnected()) {
			c2sHandler.postDelayed(runnable, 10);
		}
	}
	
	/**
	 * Returns true if any running service's process name contains the remote process suffix, and
	 * false for an empty list.
	 */
	private boolean isPushServiceRunning(){
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> mList = manager.getRunningServices(Integer.MAX_VALUE);
		boolean isPushServiceRunning = false;
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).process.contains("com.lorsato.w:remote")) {
				isPushServiceRunning = true;
				break;
			}
		}
		return  isPushServiceRunning;
	}

	public static void actionStart(Context _ctx) {
		Intent i = new Intent(_ctx, WSService.class);
		i.setAction(ACTION_START);
		_ctx.startService(i);
	}

	/**
	 * Stopping also goes through startService; onStartCommand reads ACTION_STOP and calls
	 * stopSelf.
	 */
	public static void actionStop(Context _ctx) {
		Intent i = new Intent(_ctx, WSService.class);
		i.setAction(ACTION_STOP);
		_ctx.startService(i);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Registers this instance with the app, which is how other code reaches startWS and the
		// handle methods.
		LorsatoApp.getInstance().setWsService(this);
	}

	/**
	 * 建立连接
	 */
	public void startWS() {
		Log.i(TAG, "start WS");
		// Both timers restart from now, so the first reconnect and push-service checks happen no
		// earlier than their intervals.
		lastReconnectTime = System.currentTimeMillis();
		lastCheckPushServiceTime = System.currentTimeMillis();
		// 服务创建成功后,立刻创建WS
		c2sHandler.obtainMessage(MSG_TYPE_CREATE_WS).sendToTarget();
		// 开始定时检查C2S PDU送信状态
		startKeepAliveTimer();
	}

	/**
	 * 结束处于连接和等待连接状态的WS
	 */
	public void stopWS() {
		// Only clears the flag; an already-posted runnable runs once more and then stops.
		stopKeepAliveTimer();
		deleteWSClient();
		synchronized (lockOutC2SPDUs) {
			// The queue is swapped for an empty list under the lock, without didSendFailed
			// callbacks on the old entries.
			llOutC2SPDUs = new LinkedList<IC2S_PDU>();
		}
		lastPDUOutTime = 0;
	}

	/**
	 * 
	 * @param _intent
	 * @param _flags
	 * @param _startId
	 * @return 父类onStartCommand的返回值
	 */
	@Override
	public int onStartCommand(Intent _intent, int _flags, int _startId) {
		if (_intent != null) {
			String action = _intent.getAction();
			Log.i(TAG, "Service started with intent action=" + action);
			// ACTION_START only sets the static flag; the connection itself is started through
			// startWS.
			if (action.equals(ACTION_START)) {
				if (!isRunning) {
					isRunning = true;
				}
			} else if (action.equals(ACTION_STOP)) {
				if (isRunning) {
					isRunning = false;
					stopSelf();
				}
			}
		}
		return super.onStartCommand(_intent, _flags, _startId);
	}
	
	@Override
	public void onDestroy() {
		// Timer and client go first, and pending messages are cleared before the loopers quit, so
		// no queued send or create runs afterwards.
		stopKeepAliveTimer();
		deleteWSClient();
		c2sHandler.removeCallbacksAndMessages(null);
		s2cHandler.removeCallbacksAndMessages(null);
		c2sHandler.getLooper().quit();
		s2cHandler.getLooper().quit();
		super.onDestroy();
	}

	private boolean isHaveOutC2SPDU() {
		synchronized (lockOutC2SPDUs) {
			if (llOutC2SPDUs.size() > 0) {
				return true;
			} else {
				return false;
			}
		}
	}

	private int getOutC2SPDUSize() {
		synchronized (lockOutC2SPDUs) {
			return llOutC2SPDUs.size();
		}
	}

	/**
	 * 已发送的PDU中,自动重发的设为待发送,其他的删除
	 */
	private void handleSendedOutC2SPDUs() {
		synchronized (lockOutC2SPDUs) {
			Iterator<IC2S_PDU> iterator = llOutC2SPDUs.iterator();
			while (iterator.hasNext()) {
				IC2S_PDU c2sPdu = iterator.next();
				if (c2sPdu.isSended()) {
					if (c2sPdu.isAutoResend()) {
						// 设置为待发送状态,让下面自动发送
						c2sPdu.setSended(false);
					} else {
						c2sPdu.didSendFailed();
						iterator.remove();
						if (c2sPdu.getPDU().isWritedDisk()) {
							FileUtil.delC2SPDUFile(Integer.toString(c2sPdu.getPDU().getPduID()));
						}
					}
				}
			}
		}
	}

	/**
	 * 删除发送失败，并且没有设置自动重发的c2s pdu
	 * 
	 * @param _pduID
	 */
	private void handleSendedFailedOutC2SPDU(int _pduID) {
		synchronized (lockOutC2SPDUs) {
			for (IC2S_PDU c2sPdu : llOutC2SPDUs) {
				if (c2sPdu.getPDU().getPduID() == _pduID) {
					if (!c2sPdu.isAutoResend()) {
						c2sPdu.didSendFailed();
						llOutC2SPDUs.remove(c2sPdu);
						if (c2sPdu.getPDU().isWritedDisk()) {
							FileUtil.delC2SPDUFile(Integer.toString(c2sPdu.getPDU().getPduID()));
						}
					}
					// Breaking straight after remove keeps the for-each iterator from advancing
					// over the changed list.
					break;
				}
			}
		}
	}

	/**
	 * 取出第一个未发送的PDU
	 * 
	 * @return
	 */
	private IC2S_PDU getFirstNotSendedOutC2SPDU() {
		synchronized (lockOutC2SPDUs) {
			for(IC2S_PDU i:llOutC2SPDUs){
				if (!i.isSended()) {
					return i;
				}
			}
			return null;
		}
	}

	private void addOutC2SPDULast(IC2S_PDU _c2sPdu) {
		synchronized (lockOutC2SPDUs) {
			llOutC2SPDUs.addLast(_c2sPdu);
		}
	}

	private void addOutC2SPDUFirst(IC2S_PDU _c2sPdu) {
		synchronized (lockOutC2SPDUs) {
			llOutC2SPDUs.addFirst(_c2sPdu);
		}
	}

	/**
	 * 通过pdu id取出C2S PDU,并将其从LIST中删除
	 * 
	 * @param _pduID
	 */
	private void removeOutC2SPDUById(int _pduID) {
		synchronized (lockOutC2SPDUs) {
			for (IC2S_PDU c2sPdu : llOutC2SPDUs) {
				if (c2sPdu.getPDU().getPduID() == _pduID) {
					llOutC2SPDUs.remove(c2sPdu);
					// 删除缓存文件
					if (c2sPdu.getPDU().isWritedDisk()) {
						FileUtil.delC2SPDUFile(Integer.toString(c2sPdu.getPDU().getPduID()));
					}
					break;
				}
			}
		}
	}

	/**
	 * 删除已送信的C2S PDU
	 * 
	 * @param _pduType
	 */
	public void removeSendedOutC2SPDUByType(int _pduType) {
		synchronized (lockOutC2SPDUs) {
			boolean bNeedForceCloseWS = false;
			
			Iterator<IC2S_PDU> iterator = llOutC2SPDUs.iterator();
			while (iterator.hasNext()) {
				IC2S_PDU c2sPdu = iterator.next();
				if (c2sPdu.getPDU().getPduType() == _pduType) {
					iterator.remove();
					// 删除缓存文件
					if (c2sPdu.getPDU().isWritedDisk()) {
						FileUtil.delC2SPDUFile(Integer.toString(c2sPdu.getPDU().getPduID()));
					}
					// 如果要删除的包已经被发送,则重启连接
					if (c2sPdu.isSended()) {
						bNeedForceCloseWS = true;
					}
				}
			}
			
			// 已经被发送的包,需要强制中断连接
			if (bNeedForceCloseWS && wsClient != null) {
				wsClient.close();
			}
		}
	}

	/**
	 * 删除待发送的PDU中,没有设置自动重发的PDU
	 * 
	 * */
	private void cleanOutC2SPDUsOfNotAutoResend() {
		synchronized (lockOutC2SPDUs) {
			
			Iterator<IC2S_PDU> iterator = llOutC2SPDUs.iterator();
			while (iterator.hasNext()) {
				IC2S_PDU c2sPdu = iterator.next();
				c2sPdu.setSended(false);
				if (!c2sPdu.isAutoResend()) {
					c2sPdu.didSendFailed();
					iterator.remove();
					if (c2sPdu.getPDU().isWritedDisk()) {
						FileUtil.delC2SPDUFile(Integer.toString(c2sPdu.getPDU().getPduID()));
					}
				}
			}
		}
	}

	/**
	 * 待发送的PDU中,根据pduID取个PDU
	 * 
	 * @param _pduID
	 * */
	private IC2S_PDU getOutC2SPDUById(int _pduID) {
		synchronized (lockOutC2SPDUs) {
			
			for(IC2S_PDU i:llOutC2SPDUs){
				if (i.getPDU().getPduID() == _pduID) {
					return i;
				}
			}
			return null;
		}
	}

	/**
	 * 当收到F/G PM时，删除待发送的上一个F/G PM
	 */
	private void cleanOldOutC2SPDUOfFG() {
		synchronized (lockOutC2SPDUs) {
			for (IC2S_PDU c2sPdu : llOutC2SPDUs) {
				if (c2sPdu.getPDU().getPduType() == PDU.C2S_FG_STATUS) {
					llOutC2SPDUs.remove(c2sPdu);
					// 删除缓存文件
					if (c2sPdu.getPDU().isWritedDisk()) {
						FileUtil.delC2SPDUFile(Integer.toString(c2sPdu.getPDU().getPduID()));
					}
					break;
				}
			}
		}
	}

	/**
	 * Called when the socket opens, so entries sent on the previous connection go out again.
	 */
	private void resetAllSenedOutC2SPDUs() {
		synchronized (lockOutC2SPDUs) {
			for (IC2S_PDU c2sPdu : llOutC2SPDUs) {
				if (c2sPdu.isSended()) {
					c2sPdu.setSended(false);
				}
			}
		}
	}

	/**
	 * 取出待发送PDU中最大的pdu id
	 * 
	 * @return
	 */
	public int getMaxPduId() {
		synchronized (lockOutC2SPDUs) {
			int pduId = 0;
			for (IC2S_PDU c2sPdu : llOutC2SPDUs) {
				pduId = Math.max(pduId, c2sPdu.getPDU().getPduID());
			}
			return pduId;
		}
	}

	/**
	 * ACKs are handled on an AsyncTask, and every other PDU on the s2c thread in arrival order.
	 */
	public void doS2CHandle(final PDU _pdu) {
		Log.i(TAG, "do s2c handle pdu id<"+_pdu.getPduID()+">;type<"+_pdu.getPduType()+">");
		// 服务器应答时
		if(_pdu.getPduType() == PDU.S2C_PDU_ACK){
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					// The first data element holds the acknowledged id. Example: id 42 calls
					// didSendSuccess on entry 42, removes it, and queues a send if anything
					// remains.
					int sendedPDUID = PDUUtil.getInt(_pdu.getPduData()[0]);
					IC2S_PDU c2sPdu = getOutC2SPDUById(sendedPDUID);
					if (c2sPdu != null) {
						c2sPdu.didSendSuccess();
					}
					Log.i(TAG, "remove c2s pdu by id<"+sendedPDUID+"> last pdu size:<"+getOutC2SPDUSize()+">");
					removeOutC2SPDUById(sendedPDUID);
					//应答的包删除后,如果输出队列还有消息,触发发包
					if(isHaveOutC2SPDU()){
						// The hasMessages check avoids stacking send messages; each message sends
						// only one PDU.
						if (!c2sHandler.hasMessages(MSG_TYPE_SEND_PDU)) {
							c2sHandler.obtainMessage(MSG_TYPE_SEND_PDU)
									.sendToTarget();
						} else {
							Log.i(TAG, "c2s handler has message");
						}
					}
					return null;
				}
				@Override
				protected void onPostExecute(Void result) {
				}
			}.execute();
		} else {
			s2cHandler.obtainMessage(MSG_TYPE_RUN_S2C, _pdu).sendToTarget();
		}
	}

	/**
	 * Synchronized on the service, which serializes it with sendFirstNotSendedPDUWithWS.
	 */
	public synchronized void doC2SHandle(IC2S_PDU _c2sPdu) {
		if (_c2sPdu.getPDU().getPduType() == PDU.C2S_FG_STATUS) {
			// Replacing the old FG status and adding the new one at the head means only the latest
			// status is queued, and it goes out next.
			cleanOldOutC2SPDUOfFG();
			// 放到待发送队列最前面
			addOutC2SPDUFirst(_c2sPdu);
		} else {
			// 写入字节数量超过WRITE_DISK_PDU_SIZE的PDU到硬盘
			if (PDUUtil.getPDUDataLength(_c2sPdu.getPDU().getPduData()) > WRITE_DISK_PDU_SIZE) {
				// 写入硬盘
				if (FileUtil.writeC2SPDUFile(
						Integer.toString(_c2sPdu.getPDU().getPduID()),
						PDUUtil.toByteArray(_c2sPdu.getPDU()))) {
					// 设置这个PDU是从硬盘中读取
					_c2sPdu.getPDU().setWritedDisk(true);
					// 清除PDU数据
					_c2sPdu.getPDU().setPduData(null);
					Log.d(TAG, "write c2s pdu to disk file("
							+ _c2sPdu.getPDU().getPduID() + ")");
				}
			}
			addOutC2SPDULast(_c2sPdu);
		}
		Log.d(TAG, "out c2s pdu size("+getOutC2SPDUSize()+")");
		// 第一个包,需要触发发包操作
		// 不是第一个包时,此时便是已经开始发送了,不需要再触发
		if (getOutC2SPDUSize() == 1) {
			if (!c2sHandler.hasMessages(MSG_TYPE_SEND_PDU)) {
				c2sHandler.obtainMessage(MSG_TYPE_SEND_PDU).sendToTarget();
			} else {
				Log.d(TAG, "c2s handler has message");
			}
		}

		// 如果WS不存在时
		if (wsClient == null) {
			if (!LorsatoApp.getInstance().isCheckedApkVersion() 
					&& LorsatoApp.getInstance().getRoot().getUpgrade() != null) {
				LorsatoApp.getInstance().setCheckedApkVersion(true);
				LorsatoApp.getInstance().getRoot().getUpgrade().downloadUpdateFile(new UpgradeXMLHandler());
			}
		} else if (!wsClient.isConnected()) {
			// An existing but disconnected client gets an immediate check pass, which may
			// reconnect it.
			c2sHandler.postDelayed(runnable, 10);
		}
	}

	private synchronized void sendFirstNotSendedPDUWithWS() {
		// 如果WS存在&已被连接,发包。
		if (wsClient != null && wsClient.isConnected()) {
			IC2S_PDU c2sPdu = getFirstNotSendedOutC2SPDU();
			// 如果有C2S PDU
			if (c2sPdu != null) {
				Log.i(TAG, "do c2s handle out pdu size<"+getOutC2SPDUSize()+"> pdu id<"+c2sPdu.getPDU().getPduID()+">;type<"+c2sPdu.getPDU().getPduType()+">;WS connected<"+wsClient.isConnected()+">;");
				// 储存SEND时间
				lastPDUOutTime = System.currentTimeMillis();
				// Serialized first even for disk PDUs; the file contents then replace these bytes.
				byte[] pduBytes = PDUUtil.toByteArray(c2sPdu.getPDU());
				// 如果是从硬盘中读取PDU
				if (c2sPdu.getPDU().isWritedDisk()) {
					// 从硬盘读取pdu
					pduBytes = FileUtil.readC2SPDUFile(
							Integer.toString(c2sPdu.getPDU().getPduID()));
					Log.d(TAG, "read c2s pdu from disk file("+ c2sPdu.getPDU().getPduID() + ")");
				}
				// 数据字节超过多少字节的时候,认为不能及时收到ACK
				if (pduBytes!=null && pduBytes.length > PDU_LEN_SMALL) {
					timeoutPduLost = PDU_LOST_TIMEOUT_LONG;
				} else {
					timeoutPduLost = PDU_LOST_TIMEOUT;
				}
				//直接发送pdubyte
				if (wsClient.doSend(pduBytes)) {
					c2sPdu.setSended(true);
				} else {
					Log.w(TAG,
							"do c2s handle out pdu failed type: "
									+ c2sPdu.getPDU().getPduType());
					// 处理发送失败的包的状态
					handleSendedFailedOutC2SPDU(c2sPdu.getPDU().getPduID());
				}
			}
		} else {
			// Nothing is sent here; queued entries wait until wsClientOpended queues a send.
			IC2S_PDU c2sPdu = getFirstNotSendedOutC2SPDU();
			if (c2sPdu != null) {
				Log.i(TAG, "wsClient is null,can't send pdu!! pdu type ="
						+ c2sPdu.getPDU().getPduType());
			} else {
				Log.i(TAG, "pdu is null");
			}

		}
	}

	/**
	 * 删除WS
	 */
	private void deleteWSClient() {
		// The reference is kept, unlike in reconnectWSClient, which also nulls it.
		if (wsClient != null) {
			wsClient.close();
		}
	}

	/**
	 * 为了让WS连接在后台运行,使用单独线程连接
	 */
	class WebSocketConnectThread extends Thread {

		private LorsaToWebSocketClient lorsatoWebSocketClient = null;

		public WebSocketConnectThread(
				LorsaToWebSocketClient _lorsatoWebSocketClient) {
			lorsatoWebSocketClient = _lorsatoWebSocketClient;
			this.setName("LorsaTo websocket client Thread!");
		}

		@Override
		public void run() {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			lorsatoWebSocketClient.start();
		}
	}

	/**
	 * 创建WS
	 */
	private void createWSClient() {
		try {
			// The password is encrypted before it goes into the query string; any failure is only
			// printed and leaves wsClient unchanged.
			String userPassword =new PDUCipher().encrypt(LorsatoApp.getInstance().getRoot().getMe().password);
			String wsUrl = LorsatoApp.getServerWSUrl()
					+ "?accountId="
					+ LorsatoApp.getInstance().getRoot().getMe().accountId
					+ "&password=" + userPassword + "&deviceId="+ LorsatoApp.getInstance().getDeviceId_2() 
					+ "&pduVersion=" + PDU.VERSION + "&appVersion=" + AppUtil.getVersionName(LorsatoApp.getInstance())
					+ "&lang=" + Language.getLanguageLC()
					+ "&pduParserVersion=" + 2
					+ "&deviceType=" + "android";
			// The service is passed to the client, whose connection state the check loop then
			// polls.
			wsClient = new LorsaToWebSocketClient(wsUrl, this);
			websocketConnectThread = new WebSocketConnectThread(wsClient);
			websocketConnectThread.start();
			// 不把带密码的完整地址写进日志
			Log.i(TAG, "create websocket url <" + LorsatoApp.getServerWSUrl() + ">");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 重新链接WS
	 */
	private void reconnectWSClient() {
		Log.i(TAG, "websocket reconnect");
		// Resetting the timestamp keeps the next automatic reconnect at least 10 s away.
		lastReconnectTime = java.lang.System.currentTimeMillis();
		if (wsClient != null) {
			wsClient.close();
			wsClient = null;
		}

		if (websocketConnectThread != null) {
			websocketConnectThread.interrupt();
			websocketConnectThread = null;
		}

		// Creation is queued on the c2s thread and not duplicated if a create message is already
		// pending.
		if(!c2sHandler.hasMessages(MSG_TYPE_CREATE_WS)){
			c2sHandler.obtainMessage(MSG_TYPE_CREATE_WS).sendToTarget();	
		}
	}

	private void sendConnStatusBroadcast(String _status) {
		// The status string is the intent action, with the default category added.
		Intent intent = new Intent(_status);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(intent);
	}

	public void wsClientOpended() {
		Log.i(TAG, "websocket opened");
		LorsatoApp.getInstance().setNetworkFine(true);
		// Sent flags are reset before a send is queued, so unacknowledged entries are resent on
		// the new connection.
		resetAllSenedOutC2SPDUs();
		sendConnStatusBroadcast(INFO_CONN_FINE);
		if (!c2sHandler.hasMessages(MSG_TYPE_SEND_PDU)) {
			c2sHandler.obtainMessage(MSG_TYPE_SEND_PDU).sendToTarget();
		} else {
			Log.d(TAG, "c2s handler has message");
		}
	}

	public void wsClientClosed() {
		Log.i(TAG, "websocket closed");
		// Only reports the loss; reconnecting is left to the check loop.
		LorsatoApp.getInstance().setNetworkFine(false);
		sendConnStatusBroadcast(INFO_CONN_LOST);
	}

	public void wsClientError() {
		Log.i(TAG, "websocket error");
		LorsatoApp.getInstance().setNetworkFine(false);
		sendConnStatusBroadcast(INFO_CONN_LOST);
	}

	/**
	 * 开启定时检查WS状态定时器
	 */
	private void startKeepAliveTimer() {
		isKeepAliveTimerOn = true;
		// The first check pass runs after LOOP_CHECK_TIME.
		c2sHandler.postDelayed(runnable, LOOP_CHECK_TIME);
	}

	/**
	 * 停止定时检查WS状态定时器
	 */
	public void stopKeepAliveTimer() {
		isKeepAliveTimerOn = false;
	}

	/**
	 * 查看C2S定期检查是否初始化
	 */
	public boolean isRunning() {
		// Reports the check-timer flag, not the static isRunning field.
		return isKeepAliveTimerOn;
	}
	/**
	 * Receives the upgrade result requested in doC2SHandle and starts the WebSocket only when the
	 * update is not forced and the timer is not already on.
	 */
	private class UpgradeXMLHandler implements IUpgradeXMLHandler {

		@Override
		public void handleUpdateInfo(Upgrade _upgrade) {

			//如果不是强制升级，并且WS没有运行,启动WS
			if(!_upgrade.isForceUpdate()){
				if (!LorsatoApp.getInstance().getWsService().isRunning()) {
					Log.i(TAG, "start ws");
					startWS();
				}
			}
		}

	}
}
