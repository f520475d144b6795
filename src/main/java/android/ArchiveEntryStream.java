/*
 * Splits archive bytes written into it into entries: an EntryHeaderReader parses each entry
 * header, then that entry's data is either written to a file under outputDir or forwarded to the
 * sink along with its position. Once a central directory header appears, all later bytes go to the
 * sink unchanged. Bytes must arrive in archive order. State carries over between write calls in
 * currentEntry, remaining, written and entryFile.
 */
package android;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Reads entry headers from the written bytes. Data of file entries is written to files
 * under the output directory; all other bytes are passed on to the sink.
 */
public final class ArchiveEntryStream extends OutputStream {
    /**
     * The entry whose data is being consumed; replaced each time the header reader finishes a
     * header.
     */
    public ArchiveEntry currentEntry;
    /**
     * Open output for the current file entry's data; closed when remaining reaches zero, or by
     * close() if the stream ends early.
     */
    public FileOutputStream entryFile;
    public final File outputDir;
    /**
     * Data bytes of the current entry still to consume; together with written being zero, it means
     * the next bytes belong to a header.
     */
    public long remaining;
    public final ArchiveSink sink;
    public final EntryHeaderReader entryReader = new EntryHeaderReader();
    /**
     * Stays zero until the central directory starts, then counts bytes sent to the sink from that
     * header on and serves as their sink offset; once nonzero, no more headers are parsed.
     */
    public long written;

    public ArchiveEntryStream(File outputDir, ArchiveSink sink) {
        this.outputDir = outputDir;
        this.sink = sink;
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links before the prefix test; the added
     * separator keeps a sibling such as "out2" from matching the directory "out".
     */
    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String directoryPath = directory.getCanonicalPath();
        if(!directoryPath.endsWith(File.separator)) {
            directoryPath += File.separator;
        }
        return file.getCanonicalPath().startsWith(directoryPath);
    }

    @Override // java.io.OutputStream
    public final void close() throws IOException {
        // releases the file of an entry that the archive cut short
        if(this.entryFile != null) {
            this.entryFile.close();
        }
    }

    @Override // java.io.OutputStream
    public final void write(int value) throws IOException {
        this.write(new byte[]{(byte)value}, 0, 1);
    }

    @Override // java.io.OutputStream
    public final void write(byte[] buffer) throws IOException {
        this.write(buffer, 0, buffer.length);
    }

    @Override // java.io.OutputStream
    public final void write(byte[] buffer, int offset, int length) throws IOException {
        while(length > 0) {
            if(this.remaining == 0 && this.written == 0) {
                int consumed = this.entryReader.read(buffer, offset, length);
                // -1 ends this call without touching the sink or any file, so header parsing
                // continues on the next write.
                if(consumed == -1) {
                    return;
                }
                offset += consumed;
                length -= consumed;
                this.currentEntry = this.entryReader.getEntry();
                if(this.currentEntry.isCentralDirectory()) {
                    this.remaining = 0;
                    // The central directory header is forwarded whole, and written starts at its
                    // length so the bytes that follow are placed right after it in the sink.
                    this.sink.writeHeader(this.currentEntry.getHeader(), 0, this.currentEntry.getHeader().length);
                    this.written = this.currentEntry.getHeader().length;
                }
                else if(this.currentEntry.isFileEntry() && !this.currentEntry.isDirectory()) {
                    this.sink.writeFileHeader(this.currentEntry.getHeader());
                    File file = new File(this.outputDir, this.currentEntry.getFileName());
                    // Rejects names such as "../x" that resolve outside outputDir before any
                    // directory or file is created.
                    if(!isInsideDirectory(new File(this.outputDir, ""), file)) {
                        throw new IOException("Entry is outside of the output directory: " + this.currentEntry.getFileName());
                    }
                    file.getParentFile().mkdirs();
                    this.remaining = this.currentEntry.getDataSize();
                    this.entryFile = new FileOutputStream(file);
                }
                else {
                    byte[] header = this.currentEntry.getHeader();
                    this.sink.writeHeader(header, 0, header.length);
                    this.remaining = this.currentEntry.getDataSize();
                }
            }
            if(this.currentEntry.isDirectory()) {
                continue;
            }
            int count;
            if(this.currentEntry.isCentralDirectory()) {
                // everything from here on is passed through unchanged
                this.sink.writeData(this.written, buffer, offset, length);
                this.written += length;
                count = length;
            }
            else if(this.currentEntry.isFileEntry()) {
                // Caps the copy at the entry's remaining bytes so a buffer spanning two entries
                // leaves the rest for the next header; the minimum is at most length, so the cast
                // cannot overflow.
                count = (int)Math.min(length, this.remaining);
                this.entryFile.write(buffer, offset, count);
                this.remaining -= count;
                if(this.remaining == 0) {
                    this.entryFile.close();
                }
            }
            else {
                count = (int)Math.min(length, this.remaining);
                // The sink offset is counted from the entry's start: header length plus data
                // already sent. Example: header 30, data 100, remaining 40 gives 30 + 100 - 40 =
                // 90.
                this.sink.writeData(this.currentEntry.getHeader().length + this.currentEntry.getDataSize() - this.remaining, buffer, offset, count);
                this.remaining -= count;
            }
            offset += count;
            length -= count;
        }
    }
}
