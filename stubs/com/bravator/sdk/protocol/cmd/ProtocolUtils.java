// Stand-in for the ad SDK: small protocol helpers.
package com.bravator.sdk.protocol.cmd;

public final class ProtocolUtils {

    private ProtocolUtils() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
