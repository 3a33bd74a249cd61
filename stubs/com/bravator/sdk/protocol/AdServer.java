// Stand-in for the ad SDK: a plain in-process ad server, with no ads. It answers on the client's
// receive thread 50 ms (real time) after a request, like a network round trip.
package com.bravator.sdk.protocol;

import com.bravator.sdk.protocol.cmd.*;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

final class AdServer {

    private final AdClient client;
    private final Executor network = CompletableFuture.delayedExecutor(50, TimeUnit.MILLISECONDS);
    private String sessionId = "";

    AdServer(AdClient client) {
        this.client = client;
    }

    void receive(Content request) {
        Content answer = answer(request);
        if (answer != null) {
            network.execute(() -> client.handler.obtainMessage(0, answer).sendToTarget());
        }
    }

    private synchronized Content answer(Content request) {
        if (request instanceof WQHelloContent) {
            sessionId = UUID.randomUUID().toString();
            return new WQAckContent(CommandType.enum_HELLO.getCode(), new byte[0], new SessionInfo(sessionId));
        } else if (!(request instanceof WQCommandContent)) {
            return null;
        }
        Command cmd = ((WQCommandContent) request).getCommand();
        switch (cmd) {
            case enum_CMD_CLIENT_APP_SETTING: // the settings asked for; the server has none of its own
                return new WQCommandContent(cmd, ((WQCommandContent) request).getText(), 0);
            case enum_CMD_GET_AD:
            case enum_CMD_GET_NEXT_AD:
            case enum_CMD_GET_OFFLINE_AD: // no ad
                return new WQCommandContent(cmd, "", 0);
            case enum_CMD_USER_ACTION:
            case enum_CMD_OFFLINE_AD_COUNT:
                byte[] code = {(byte) cmd.getCode()};
                return new WQAckContent(CommandType.enum_CMD.getCode(), code, new SessionInfo(sessionId));
            default:
                return null;
        }
    }
}
