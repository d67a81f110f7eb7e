/*
 * Keeps a text WebSocket connection to a push server. Every constructor connects at once and
 * blocks until the handshake finishes. Outgoing strings are encrypted with PDUCipher, and incoming
 * text is decrypted and passed to PushService.doMsgHandle. Lifecycle callbacks keep bConnected in
 * step and tell the service about open, close and error, handing the stored Context to the last
 * two. The URI-only constructors leave pushService and context null, so no service receives
 * anything from them.
 */
package com.lorsato.w.ws;

import android.content.Context;
import android.util.Log;

import com.lorsato.w.pdu.PDUCipher;
import com.lorsato.w.service.PushService;
import com.lorsato.w.utils.Validator;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.channels.NotYetConnectedException;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;

public class PushWebSocketClient extends WebSocketClient {
    private final static String TAG = "PushWebSocketClient";
    private boolean bConnected= false;
    public final static String URI = "pushserver";
    private PDUCipher pduCipher = new PDUCipher();
    private PushService pushService;
    private Context context;

    public PushWebSocketClient(String _uri, PushService _pushService, Context _context) throws URISyntaxException {
        super(new URI(_uri), new Draft_17());
        pushService = _pushService;
        context = _context;
        // Fields are assigned before start because onOpen can fire while connectBlocking is still
        // waiting, and it must already see pushService.
        this.start();
    }

    public PushWebSocketClient(URI _serverURI){
        super(_serverURI);
        this.start();
    }

    public PushWebSocketClient( URI _serverUri , Draft _draft ){
        super( _serverUri, _draft );
        this.start();
    }

    private void  start(){
        try {
            this.connectBlocking();
        }catch (InterruptedException e){
            e.printStackTrace();
        }
    }

    public void doSend(String _msg){
        // Empty messages, as judged by Validator.isEmpty, and sends while bConnected is false are
        // skipped silently; the caller gets no signal either way.
        if(!Validator.isEmpty(_msg)) {
            try {
                if (this.isConnected())
                    send(pduCipher.encrypt(_msg));
            } catch (NotYetConnectedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onOpen( ServerHandshake _handshakedata ) {
        bConnected = true;
        Log.i(TAG, "websocket opened connection");
        if(pushService!= null)
            pushService.wsClientOpended();
    }

    @Override
    public void onMessage(String _message){
        Log.v(TAG, "received: " + _message);
        // Only a non-null message is decrypted, and only while a service is attached; otherwise it
        // is just logged.
        if(_message!=null && pushService!=null)
            pushService.doMsgHandle(pduCipher.decrypt(_message));
    }

    public void onFragment( Framedata _fragment ) {
        Log.i(TAG, "received fragment: " + new String(_fragment.getPayloadData().array()));
    }

    @Override
    public void onClose( int _code, String _reason, boolean _remote ) {
        bConnected = false;
        Log.i(TAG, "Connection closed by " + (_remote ? ("remote peer") : ("us")));
        if(pushService!= null) {
            pushService.wsClientClosed(context);
            // Cleared so that only the first of close or error reaches the service, and later
            // messages are no longer forwarded.
            pushService = null;
        }
    }

    public boolean isConnected(){
        return bConnected;
    }

    @Override
    public void onError( Exception _ex ) {
        bConnected = false;
        _ex.printStackTrace();
        if(pushService != null) {
            pushService.wsClientError(context);
            pushService = null;
        }
    }

}
