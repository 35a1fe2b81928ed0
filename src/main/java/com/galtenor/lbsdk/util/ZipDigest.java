/*
 * Computes an uppercase hex SHA-1 of a zip archive's central directory. computeZipDigest opens the
 * file, and findEndOfCentralDir finds the end record and reads the directory's size and offset
 * from it. computeDigest then hashes exactly those bytes, and bytesToHex renders the result.
 * Failures after the file is opened give an empty string, while a failure to open it is thrown.
 */
package com.galtenor.lbsdk.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.zip.ZipException;

/**
 * 计算ZIP文件摘要信息
 */
public class ZipDigest {

    protected static final char[] HEX_DIGITS
            = "0123456789ABCDEF".toCharArray();


    static class EndOfCentralDir {
        long centralDirSize;
        long centralDirOffset;
    }

    /**
     * @param raf The open zip file
     * @return eocd
     * @throws IOException
     */
    static EndOfCentralDir findEndOfCentralDir(RandomAccessFile raf)
            throws IOException {
        // look for the End Of Central Directory signature, starting from the end
        // of the file and decreasing the starting point until the signature is
        // found
        long position = raf.length() - 22;
        // 22 bytes is the size of an end record with no trailing comment, so a shorter file cannot
        // hold one.
        if (position < 0) {
            throw new ZipException("File too short to be a zip file: " + raf.length());
        }

        // A comment of up to 65535 bytes may follow the end record, so the backward scan stays
        // within that window. For a 100-byte file the scan runs from 78 down to 0.
        long stop = position - 65536;
        if (stop < 0) {
            stop = 0;
        }
        // Zip fields are little-endian but readInt reads big-endian, so the signature is
        // byte-swapped before comparing. The same swap, plus the 0xFFFFFFFF mask below, decodes
        // size and offset as unsigned values.
        int endSignatureBytes = Integer.reverseBytes(0x06054b50);
        while (true) {
            raf.seek(position);
            if (raf.readInt() == endSignatureBytes) {
                break;
            }
            position--;
            if (position < stop) {
                throw new ZipException("End Of Central Directory signature not found");
            }
        }
        // skip the disk numbers and the entry counts
        raf.skipBytes(2);
        raf.skipBytes(2);
        raf.skipBytes(2);
        raf.skipBytes(2);
        EndOfCentralDir eocd = new EndOfCentralDir();
        eocd.centralDirSize = (Integer.reverseBytes(raf.readInt()) & 0xFFFFFFFFL);
        eocd.centralDirOffset = (Integer.reverseBytes(raf.readInt()) & 0xFFFFFFFFL);
        return eocd;
    }

    static byte[] computeDigest(RandomAccessFile raf, EndOfCentralDir eocd)
            throws IOException {
        // compute digest from start of central directory to eocd
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("SHA-1");
        } catch (Exception e) {
            return null;
        }

        long centralDirSize = eocd.centralDirSize;
        raf.seek(eocd.centralDirOffset);
        byte[] buffer = new byte[1024 * 16];
        int n;
        long bytesRead = 0;
        // Each read asks for no more than the bytes still to hash, so nothing past the directory
        // is included. A 40000-byte directory is read as 16384, 16384 and 7232 bytes.
        n = raf.read(buffer, 0, (int) Math.min((centralDirSize - bytesRead), buffer.length));
        while (n != -1) {
            messageDigest.update(buffer, 0, n);
            bytesRead += n;
            if (bytesRead == centralDirSize) {
                break;
            }
            n = raf.read(buffer, 0, (int) Math.min((centralDirSize - bytesRead), buffer.length));
        }
        return messageDigest.digest();
    }

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) return "";
        char[] buff = new char[bytes.length << 1];

        for (int i = 0; i < bytes.length; i++) {
            // The mask makes bytes unsigned, so -1 becomes 255 and prints as "FF", high nibble
            // first.
            int bt = bytes[i] & 255;
            buff[i << 1] = HEX_DIGITS[bt >>> 4];
            buff[(i << 1) + 1] = HEX_DIGITS[bt & 15];
        }
        return (new String(buff));
    }

    public static String computeZipDigest(File file) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            EndOfCentralDir eocd = findEndOfCentralDir(raf);
            return bytesToHex(computeDigest(raf, eocd));
        } catch (Exception e) {
            return "";
        } finally {
            raf.close();
        }
    }
}
