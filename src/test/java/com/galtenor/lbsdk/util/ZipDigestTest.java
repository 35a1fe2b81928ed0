/*
 * Builds small zips in a temporary folder and checks ZipDigest.computeZipDigest against a digest
 * computed here from the central directory that the end record points to.
 */
package com.galtenor.lbsdk.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** ZipDigest: SHA-1 of a zip's central directory, "" for a non-zip. */
public class ZipDigestTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each zip holds the same two entries with their own names as content; only the comment
     * changes.
     */
    private File zip(String name, String comment) throws Exception {
        File file = folder.newFile(name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.setComment(comment);
            for (String entry : new String[] {"a.txt", "dir/b.txt"}) {
                out.putNextEntry(new ZipEntry(entry));
                out.write(entry.getBytes("UTF-8"));
                out.closeEntry();
            }
        }
        return file;
    }

    @Test
    public void digestIsSha1OfTheCentralDirectoryAndEmptyForNoZip() throws Exception {
        byte[] bytes = Files.readAllBytes(zip("plain.zip", "").toPath());
        // With no comment the end record is the last 22 bytes: size at 12, offset at 16.
        ByteBuffer end = ByteBuffer.wrap(bytes, bytes.length - 22, 22).slice().order(ByteOrder.LITTLE_ENDIAN);
        int size = end.getInt(12);
        // Read from the plain zip's end record, these give the byte range whose SHA-1 is expected.
        int offset = end.getInt(16);
        StringBuilder expected = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(Arrays.copyOfRange(bytes, offset, offset + size))) {
            // Uppercase hex, so the method's digest must be uppercase too.
            expected.append(String.format("%02X", b));
        }

        assertEquals(expected.toString(), ZipDigest.computeZipDigest(zip("plain2.zip", "")));
        // The comment follows the end record, so the method must find that record instead of
        // assuming it is the last 22 bytes.
        assertEquals(expected.toString(), ZipDigest.computeZipDigest(zip("commented.zip", "a comment after the end record")));

        File text = folder.newFile("notes.txt");
        Files.write(text.toPath(), "this is not a zip file, only some text".getBytes("UTF-8"));
        assertEquals("", ZipDigest.computeZipDigest(text));
        // A zero-byte file has no end record and also gives "".
        assertEquals("", ZipDigest.computeZipDigest(folder.newFile("empty.zip")));
    }
}
