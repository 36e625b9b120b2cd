/*
 * Builds small zip files with a signing block spliced in before the central directory. Checks that
 * ZipBlockReader returns the block's string for a matching id and null for any other id, and that
 * ChannelInfoReader parses the channel; a long archive comment and a plain zip are covered too.
 */
package com.welnora.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class ZipBlockReaderTest {

    /** A zip whose signing block, just before the central directory, holds one id-value pair. */
    private static File apk(int id, String value) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("classes.dex"));
            out.write(new byte[] {1, 2, 3});
            out.closeEntry();
        }
        ByteBuffer z = ByteBuffer.wrap(zip.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
        // With an empty archive comment, the end-of-central-directory record is the last 22 bytes,
        // and its central-directory offset sits 16 bytes into it.
        int eocd = z.capacity() - 22;
        int cd = z.getInt(eocd + 16);
        byte[] v = value.getBytes(StandardCharsets.UTF_8);
        // Size counts the pair's 8-byte length, the 4-byte id, the value, the trailing 8-byte size
        // and the 16-byte magic; the block adds the leading 8-byte size. For the 20-byte channel
        // JSON this is 8+4+20+24 = 56, a 64-byte block.
        long size = 8 + 4 + v.length + 24;
        ByteBuffer block = ByteBuffer.allocate((int) size + 8).order(ByteOrder.LITTLE_ENDIAN);
        block.putLong(size).putLong(4 + v.length).putInt(id).put(v).putLong(size);
        block.put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        ByteBuffer all = ByteBuffer.allocate(z.capacity() + block.capacity()).order(ByteOrder.LITTLE_ENDIAN);
        all.put(zip.toByteArray(), 0, cd).put(block.array()).put(zip.toByteArray(), cd, z.capacity() - cd);
        // Inserting the block shifts both the central directory and the end record by its length,
        // so the offset is rewritten at the end record's new place.
        all.putInt(eocd + block.capacity() + 16, cd + block.capacity());
        File f = File.createTempFile("channel", ".apk");
        Files.write(f.toPath(), all.array());
        return f;
    }

    @Test
    public void readsTheChannelBlockOfAPackage() throws Exception {
        File f = apk(ChannelInfoReader.CHANNEL_BLOCK_ID, "{\"channel\":\"school\"}");
        assertEquals("{\"channel\":\"school\"}", ZipBlockReader.readStringBlock(f, ChannelInfoReader.CHANNEL_BLOCK_ID));
        assertEquals("school", ChannelInfoReader.read(f).getChannel());
        assertNull(ZipBlockReader.readStringBlock(f, 42));
    }

    @Test
    public void readsTheChannelBlockOfAPackageWithALongComment() throws Exception {
        File f = apk(ChannelInfoReader.CHANNEL_BLOCK_ID, "{\"channel\":\"school\"}");
        byte[] comment = new byte[40000];
        ByteBuffer all = ByteBuffer.allocate((int) f.length() + comment.length).order(ByteOrder.LITTLE_ENDIAN);
        all.put(Files.readAllBytes(f.toPath())).put(comment);
        // The file's last two bytes are the record's comment-length field. 40000 overflows a
        // signed short but is stored as the bytes 0x9C40, which read back unsigned as 40000, so
        // the record no longer ends the file.
        all.putShort((int) f.length() - 2, (short) comment.length);
        Files.write(f.toPath(), all.array());
        assertEquals("school", ChannelInfoReader.read(f).getChannel());
    }

    @Test
    public void aPlainZipHasNoBlocks() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("a"));
            out.closeEntry();
        }
        File f = File.createTempFile("plain", ".apk");
        Files.write(f.toPath(), zip.toByteArray());
        assertNull(ChannelInfoReader.read(f));
    }
}
