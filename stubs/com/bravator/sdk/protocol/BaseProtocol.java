// Stand-in for the ad SDK: the protocol base of AdClient, talking to the in-process AdServer.
package com.bravator.sdk.protocol;

import com.bravator.sdk.protocol.cmd.*;

import java.util.*;

public abstract class BaseProtocol {

    protected volatile boolean disconnected;
    AdServer server;
    private final List<Content> queue = new ArrayList<>();
    private final Timer timer = new Timer("ad-timeout", true);
    private TimerTask timeout;

    public abstract Content onAck(WQAckContent ack);
    public abstract Content onCommand(WQCommandContent cmd);
    public abstract Content onSettingReply(WQCommandContent cmd);
    public abstract Content onEof(WQEofContent eof);
    public abstract Content onError(WQErrorContent content);
    public abstract Content onSend(WQSendContent content);
    public abstract Content onPing();
    public abstract Content onClose();
    public abstract void recover();

    protected void onReset() {
        synchronized (queue) {
            queue.clear();
        }
    }

    // Sending (re)opens the connection.
    public void send(Content content) {
        disconnected = false;
        server.receive(content);
    }

    public void enqueue(Content content) {
        synchronized (queue) {
            queue.add(content);
        }
    }

    public void flush() {
        synchronized (queue) {
            queue.forEach(this::send);
            queue.clear();
        }
    }

    // Calls recover() unless an answer stops the timeout within 20 s.
    public synchronized void startTimeout() {
        stopTimeout();
        timeout = new TimerTask() {
            @Override
            public void run() {
                recover();
            }
        };
        timer.schedule(timeout, 20000);
    }

    public synchronized void stopTimeout() {
        if (timeout != null) {
            timeout.cancel();
            timeout = null;
        }
    }

    public void resetConnection() {
        stopTimeout();
        onReset();
    }
}
