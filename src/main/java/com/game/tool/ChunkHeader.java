/*
 * Reads one record from a stream: three big-endian shorts in the order partIndex, x, y, then four
 * raw transform bytes.
 */
package com.game.tool;

import java.io.DataInputStream;
import java.io.IOException;

final class ChunkHeader {

    short partIndex;
    short x;
    byte[] transform;
    short y;

    public ChunkHeader(DataInputStream dis) throws IOException {
        transform = new byte[4];

        partIndex = dis.readShort();
        x = dis.readShort();
        y = dis.readShort();
        dis.readFully(transform);
    }
}
