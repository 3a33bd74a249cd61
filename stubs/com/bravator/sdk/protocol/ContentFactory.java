// Stand-in for the ad SDK: makes contents; as a message's obj, an ad request run on the receive thread.
package com.bravator.sdk.protocol;

import com.bravator.sdk.protocol.cmd.*;

final class ContentFactory implements Runnable {

    private final AdClient client;
    private final WQCommandContent request;

    ContentFactory(AdClient client, Command cmd, String payload, int slot) {
        this.client = client;
        request = new WQCommandContent(cmd, payload, slot);
    }

    @Override
    public void run() {
        boolean next = request.getCommand() == Command.enum_CMD_GET_NEXT_AD;
        client.state = next ? ClientState.NEXT_AD : ClientState.FIRST_AD;
        client.startTimeout();
        client.send(request);
    }

    static WQCommandContent createCommand(Command cmd, String text) {
        return new WQCommandContent(cmd, text, 0);
    }

    static WQRDRCVContent createReadReceive(int byteNo) {
        return new WQRDRCVContent(byteNo);
    }

    static WQCommandContent createResourceRequest(String url) {
        return new WQCommandContent(Command.enum_CMD_GET_RESOURCE, url, 0);
    }
}
