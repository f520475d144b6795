/*
 * Receives pass-through bytes: header slices, whole file headers, and data slices at a position.
 */
package android;

/** Takes the bytes of an archive that ArchiveEntryStream does not extract. */
public interface ArchiveSink {
    void writeHeader(byte[] buffer, int offset, int length);

    void writeFileHeader(byte[] header);

    void writeData(long position, byte[] buffer, int offset, int length);
}
