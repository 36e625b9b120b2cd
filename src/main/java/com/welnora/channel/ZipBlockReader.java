/*
 * Reads ID-keyed data blocks from an APK: readBlockMap opens the file, locates the block region
 * through ApkBlockUtil and parses it into a map of ID to buffer, readBlock copies one entry out as
 * bytes, and readStringBlock decodes those bytes as UTF-8. Every failure along the way, whether
 * I/O, a missing block or an absent ID, ends as null.
 */
package com.welnora.channel;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Map;

public final class ZipBlockReader {

    public static String readStringBlock(File apk, int blockID) {
        byte[] bytes = readBlock(apk, blockID);
        if (bytes != null) {
            try {
                return new String(bytes, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public static byte[] readBlock(File apk, int blockID) {
        Map<Integer, ByteBuffer> blocks = readBlockMap(apk);
        if (blocks == null) {
            return null;
        } else {
            ByteBuffer blockBuffer = blocks.get(blockID);
            return blockBuffer == null ? null : bufferToBytes(blockBuffer);
        }
    }

    private static byte[] bufferToBytes(ByteBuffer buffer) {
        // The buffer must be array-backed; the copy spans position to limit, shifted by
        // arrayOffset, so offset 4, position 2 and limit 10 copies indices 6 to 14, eight bytes.
        byte[] result = buffer.array();
        int arrayOffset = buffer.arrayOffset();
        return Arrays.copyOfRange(result, buffer.position() + arrayOffset, arrayOffset + buffer.limit());
    }

    private static Map<Integer, ByteBuffer> readBlockMap(File apk) {
        Map<Integer, ByteBuffer> blocks = null;
        try {
            FileChannel channel = null;
            RandomAccessFile randomAccessFile = null;
            try {
                randomAccessFile = new RandomAccessFile(apk, "r");
                channel = randomAccessFile.getChannel();
                blocks = ApkBlockUtil.parseBlocks(ApkBlockUtil.findBlock(channel).getFirst());
            } catch (IOException e) {
                // an unreadable file yields no blocks
            } finally {
                // Channel and file are closed in turn, each ignoring its own close error so the
                // other still gets closed.
                if (channel != null) {
                    try {
                        channel.close();
                    } catch (IOException e) {
                    }
                }

                if (randomAccessFile != null) {
                    try {
                        randomAccessFile.close();
                    } catch (IOException e) {
                    }
                }
            }
        } catch (ChannelException e) {
            // a file without the block yields no blocks
        }

        return blocks;
    }
}
