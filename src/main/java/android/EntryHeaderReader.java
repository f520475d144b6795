package android;

import java.io.IOException;
import java.util.Arrays;

/** Collects written bytes until they hold a whole ZIP record header. */
public final class EntryHeaderReader {
    public byte[] header = new byte[30];
    public int filled;
    public ArchiveEntry entry;

    /**
     * Returns how many of the bytes completed the next header, or -1 when all of them were taken
     * and more are needed.
     */
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int end = offset + length;
        int needed;
        // needed is recomputed on each pass because the known length grows as bytes arrive: 4 for
        // the signature, then 30 for a local header, then 30 plus the name and extra lengths.
        while (this.filled < (needed = headerLength())) {
            if (offset == end) {
                return -1;
            }
            int count = Math.min(end - offset, needed - this.filled);
            if (this.header.length < needed) {
                this.header = Arrays.copyOf(this.header, needed);
            }
            System.arraycopy(buffer, offset, this.header, this.filled, count);
            this.filled += count;
            offset += count;
        }
        this.entry = new ArchiveEntry(Arrays.copyOf(this.header, this.filled));
        this.filled = 0;
        // For a 35-byte header with a 5-byte name, feeding 20 bytes takes all of them and gives
        // -1. A following call with 100 bytes takes 10 to reach 30 and 5 more, then returns 15.
        return length - (end - offset);
    }

    /** The length of the header being read, as far as the bytes so far tell it. */
    private int headerLength() throws IOException {
        if (this.filled < 4) {
            return 4;
        }
        long signature = ArchiveEntry.readNumber(this.header, 0, 4);
        if (signature == ArchiveEntry.CENTRAL_DIRECTORY_HEADER) {
            return 4;
        }
        if (signature != ArchiveEntry.LOCAL_FILE_HEADER) {
            throw new IOException("Not a ZIP record header: " + Long.toHexString(signature));
        }
        if (this.filled < 30) {
            return 30;
        }
        return 30 + (int) ArchiveEntry.readNumber(this.header, 26, 2) + (int) ArchiveEntry.readNumber(this.header, 28, 2);
    }

    public ArchiveEntry getEntry() {
        return this.entry;
    }
}
