/*
 * Carries PDUs over a binary WebSocket link. Outgoing bytes are encrypted and then compressed
 * before sending. Incoming binary frames are decompressed, decrypted, parsed by PDUUtil and passed
 * to WSService.doS2CHandle. Nothing connects until start runs. Open, close and error callbacks
 * keep bConnected in step and notify the service. Close and error also drop the service reference,
 * so after either one no frames or events reach that service.
 */
package com.lorsato.w.ws;

import android.os.Process;
import android.util.Log;

import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUCipher;
import com.lorsato.w.pdu.PDUUtil;
import com.lorsato.w.service.WSService;
import com.lorsato.w.utils.ZipUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.channels.NotYetConnectedException;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;

public class LorsaToWebSocketClient extends WebSocketClient {
    private final static String TAG = "LorsaToWebSocketClient";
    private boolean bConnected= false;
    public final static String URI = "websocket";

    private WSService wsService;
    private PDUCipher pduCipher = new PDUCipher();
    private ZipUtil zipUtil = new ZipUtil();

    public LorsaToWebSocketClient(String _uri, WSService _wsService) throws URISyntaxException {
        // Uses the Draft_17 handshake, no extra headers and 3000 as the library's connect timeout;
        // a malformed _uri makes the constructor throw URISyntaxException.
        super(new URI(_uri) , new Draft_17(), null, 3000);
        wsService = _wsService;
    }

    public void  start(){
        // This changes the priority of the thread that calls start, which is also the thread that
        // connectBlocking holds until the handshake succeeds or fails, so start belongs on a
        // worker thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        try {
            this.connectBlocking();
        }catch (InterruptedException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onOpen( ServerHandshake _handshakedata ) {
        bConnected = true;
        Log.i(TAG, "websocket opened connection");
        if(wsService!= null)
            wsService.wsClientOpended();
    }

    @Override
    public void onMessage(String _message){
        Log.i(TAG, "received: " + _message);
    }

    //S2C pdu: decompress, decrypt and hand it to the service
    @Override
    public void onMessage(ByteBuffer _blob){
        try {
            //解密
            byte[] pduBytes = pduCipher.decrypt(zipUtil.decompress(_blob.array()));
            PDU s2cpdu = PDUUtil.toPDU(pduBytes);

            if(s2cpdu!=null && wsService!=null)
                wsService.doS2CHandle(s2cpdu);
        }catch (Exception e){
            e.printStackTrace();
        }
	}

    //C2S pdu: encrypt, compress and send it
    public boolean doSend(byte[] _pduBytes){
        try{
        // An empty array sends nothing and returns false; only NotYetConnectedException from send
        // is caught, which also yields false.
        if(_pduBytes.length>0) {
            //加密
            Log.i(TAG, "send c2s pdu length: "+_pduBytes.length);
            send(zipUtil.compress(pduCipher.encrypt(_pduBytes)));
            return true;
        }
        }catch (NotYetConnectedException e ){
            Log.e(TAG, "send c2s pdu error:"+ e.toString());
            e.printStackTrace();
        }
        return false;
	}

    public void onFragment( Framedata _fragment ) {
        Log.i(TAG, "received fragment: " + new String(_fragment.getPayloadData().array()));
    }

    @Override
    public void onClose( int _code, String _reason, boolean _remote ) {
        bConnected = false;
        Log.i(TAG, "Connection closed by " + (_remote ? ("remote peer") : ("us")));

        if(wsService!= null){
            wsService.wsClientClosed();
            // Both close and error clear the reference, so the service gets only one of
            // wsClientClosed or wsClientError, whichever callback arrives first.
            wsService = null;
        }
    }

    /**
     * Reflects the callbacks rather than querying the socket: false until onOpen runs, and false
     * again after close or error.
     */
    public boolean isConnected(){
        return bConnected;
    }

    @Override
    public void onError( Exception _ex ) {
        _ex.printStackTrace();
        Log.w(TAG, "Connection error " + _ex.toString());
        bConnected = false;
        if(wsService != null) {
            wsService.wsClientError();
            wsService = null;
        }
    }

}
