// Stand-in for the ad SDK: the client's looper thread; runs posted ContentFactory jobs and hands
// each answer from the server to the client's handler for it, sending what that returns.
package com.bravator.sdk.protocol;

import android.os.*;

import com.bravator.sdk.protocol.cmd.*;

final class ReceiveThread extends HandlerThread implements Handler.Callback {

    private final AdClient client;

    ReceiveThread(AdClient client) {
        super("ad-receive");
        this.client = client;
        client.server = new AdServer(client);
    }

    // Returns once the client's handler is set.
    @Override
    public void start() {
        super.start();
        client.handler = new Handler(getLooper(), this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.obj instanceof Runnable) {
            ((Runnable) msg.obj).run();
            return true;
        }
        Content c = (Content) msg.obj;
        Content reply = null;
        if (c == Content.PING) {
            reply = client.onPing();
        } else if (c == Content.CLOSE) {
            reply = client.onClose();
        } else if (c instanceof WQAckContent) {
            reply = client.onAck((WQAckContent) c);
        } else if (c instanceof WQCommandContent) {
            WQCommandContent cmd = (WQCommandContent) c;
            boolean setting = cmd.getCommand() == Command.enum_CMD_CLIENT_APP_SETTING;
            reply = setting ? client.onSettingReply(cmd) : client.onCommand(cmd);
        } else if (c instanceof WQEofContent) {
            reply = client.onEof((WQEofContent) c);
        } else if (c instanceof WQErrorContent) {
            reply = client.onError((WQErrorContent) c);
        } else if (c instanceof WQSendContent) {
            reply = client.onSend((WQSendContent) c);
        }
        if (reply != null) {
            client.send(reply);
        }
        return true;
    }
}
