/*
 * Scans back from the file end for the zip end-of-central-directory record, takes the central
 * directory offset from it, and checks the signing block footer just before that offset. findBlock
 * yields the pairs as a little-endian slice plus the block offset, and parseBlocks splits them
 * into a map keyed by id.
 */
package com.welnora.channel;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Finds the signing block that stands just before a zip's central directory, and splits it
 * into its id-value pairs.
 */
final class ApkBlockUtil {

    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;
    private static final long MAGIC_LO = 0x20676953204b5041L; // "APK Sig "
    private static final long MAGIC_HI = 0x3234206b636f6c42L; // "Block 42"

    /** The block's pairs (without its size fields and magic), and the block's offset in the file. */
    static Pair<ByteBuffer, Long> findBlock(FileChannel channel) throws IOException, ChannelException {
        long centralDirOffset = findCentralDirOffset(channel);
        // The 8-byte leading size plus the 24-byte footer need at least 32 bytes.
        if (centralDirOffset < 32) {
            throw new ChannelException("no room for a signing block");
        }
        ByteBuffer footer = read(channel, centralDirOffset - 24, 24);
        long sizeInFooter = footer.getLong(0);
        if (footer.getLong(8) != MAGIC_LO || footer.getLong(16) != MAGIC_HI) {
            throw new ChannelException("no signing block");
        }
        // For example, size 4096 with the central directory at 100000 puts the block at 100000 -
        // 4096 - 8 = 95896.
        long blockOffset = centralDirOffset - sizeInFooter - 8;
        if (sizeInFooter < 24 || blockOffset < 0 || sizeInFooter > Integer.MAX_VALUE - 8) {
            throw new ChannelException("bad signing block size " + sizeInFooter);
        }
        ByteBuffer block = read(channel, blockOffset, (int) (sizeInFooter + 8));
        if (block.getLong(0) != sizeInFooter) {
            throw new ChannelException("signing block sizes differ");
        }
        block.position(8);
        // This leaves only the pairs; slice resets the order to big-endian, hence the explicit
        // little-endian order.
        block.limit(block.capacity() - 24);
        return new Pair<>(block.slice().order(ByteOrder.LITTLE_ENDIAN), blockOffset);
    }

    static Map<Integer, ByteBuffer> parseBlocks(ByteBuffer pairs) throws ChannelException {
        Map<Integer, ByteBuffer> blocks = new LinkedHashMap<>();
        while (pairs.remaining() >= 8) {
            long length = pairs.getLong();
            // Each pair is an 8-byte length, a 4-byte id and the value; a repeated id replaces the
            // earlier value.
            if (length < 4 || length > pairs.remaining()) {
                throw new ChannelException("bad pair length " + length);
            }
            int id = pairs.getInt();
            int valueLength = (int) (length - 4);
            ByteBuffer value = pairs.slice();
            value.limit(valueLength);
            blocks.put(id, value);
            pairs.position(pairs.position() + valueLength);
        }
        return blocks;
    }

    private static long findCentralDirOffset(FileChannel channel) throws IOException, ChannelException {
        long size = channel.size();
        if (size < EOCD_MIN_SIZE) {
            throw new ChannelException("not a zip file");
        }
        // The record is 22 bytes plus a comment of up to 0xffff bytes, which bounds how far back
        // it can start.
        int scan = (int) Math.min(size, EOCD_MIN_SIZE + 0xffff);
        ByteBuffer tail = read(channel, size - scan, scan);
        for (int i = scan - EOCD_MIN_SIZE; i >= 0; i--) {
            // Only a record whose comment ends exactly at the file end counts, so signature bytes
            // inside a comment are skipped.
            if (tail.getInt(i) == EOCD_SIGNATURE && (tail.getShort(i + 20) & 0xffff) + i + EOCD_MIN_SIZE == scan) {
                return tail.getInt(i + 16) & 0xffffffffL;
            }
        }
        throw new ChannelException("no end of central directory");
    }

    private static ByteBuffer read(FileChannel channel, long offset, int length) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
        // Positional reads stop at end of file and leave the buffer short; flip then limits it to
        // what was read.
        while (buffer.hasRemaining() && channel.read(buffer, offset + buffer.position()) >= 0) {
            // read until full or at the end of the file
        }
        buffer.flip();
        return buffer;
    }
}
