/*
 * Reads the fields of one header straight from its byte array, little-endian. The first four bytes
 * are compared with the two signatures. For a local file header, the name length at offset 26, the
 * name from offset 30 and the compressed size at offset 18 give the other answers.
 */
package android;

import java.nio.charset.StandardCharsets;

/** A ZIP record header: a local file header or the start of the central directory. */
public final class ArchiveEntry {
    public static final int LOCAL_FILE_HEADER = 0x04034b50;
    public static final int CENTRAL_DIRECTORY_HEADER = 0x02014b50;
    public final byte[] header;

    public ArchiveEntry(byte[] header) {
        this.header = header;
    }

    /** Reads an unsigned little-endian number of the given length at the offset. */
    public static long readNumber(byte[] bytes, int offset, int length) {
        long value = 0;
        // Walks from the highest byte down, so the last byte ends up most significant: bytes 0x34,
        // 0x12 with length 2 give 0x12 and then 0x1234.
        for (int i = length - 1; i >= 0; i--) {
            value = (value << 8) | (bytes[offset + i] & 0xff);
        }
        return value;
    }

    public byte[] getHeader() {
        return this.header;
    }

    public String getFileName() {
        // The name starts right after the 30 fixed bytes and is decoded as UTF-8.
        return new String(this.header, 30, (int) readNumber(this.header, 26, 2), StandardCharsets.UTF_8);
    }

    /** The compressed size of a file entry; other records carry no data of their own. */
    public long getDataSize() {
        return isFileEntry() ? readNumber(this.header, 18, 4) : 0;
    }

    public boolean isFileEntry() {
        return readNumber(this.header, 0, 4) == LOCAL_FILE_HEADER;
    }

    public boolean isDirectory() {
        return isFileEntry() && getFileName().endsWith("/");
    }

    public boolean isCentralDirectory() {
        return readNumber(this.header, 0, 4) == CENTRAL_DIRECTORY_HEADER;
    }
}
