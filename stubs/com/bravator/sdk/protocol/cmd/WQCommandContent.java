// Stand-in for the ad SDK: a command or its answer, with a text body. An ad is described in
// key=value lines (image=URL[,URL...], resource=URL).
package com.bravator.sdk.protocol.cmd;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.stream.Collectors;

public final class WQCommandContent extends Content {

    private final Command command;
    private final String text;
    private final int slot;

    public WQCommandContent(Command command, String text, int slot) {
        this.command = command;
        this.text = text;
        this.slot = slot;
    }

    public Command getCommand() {
        return command;
    }

    public String getText() {
        return text;
    }

    public byte[] getBody() {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    public int getSize() {
        return getBody().length;
    }

    public static Map<String, String> parse(String text) {
        return text.lines().map(line -> line.split("=", 2)).filter(kv -> kv.length == 2)
                .collect(Collectors.toMap(kv -> kv[0].trim(), kv -> kv[1].trim(), (a, b) -> b));
    }
}
