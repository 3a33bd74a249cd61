package com.game.tool;

import java.io.DataInputStream;
import java.io.IOException;

final class ChunkHeader {

    short majorVersion;
    short minorVersion;
    byte[] tag;
    short flags;

    public ChunkHeader(DataInputStream dis) throws IOException {
        tag = new byte[4];

        majorVersion = dis.readShort();
        minorVersion = dis.readShort();
        flags = dis.readShort();
        dis.readFully(tag);
    }
}
