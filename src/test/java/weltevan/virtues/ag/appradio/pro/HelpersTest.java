/*
 * Exercises four helpers against real bytes and platform objects: a streaming ZIP extractor fed in
 * small chunks, a digester that hashes several files, a runnable that routes exceptions to a
 * callback, and a binder proxy. The extractor test builds an archive in memory with zip and pushes
 * it through extract. It then checks the files written to a temporary folder and what the
 * ArchiveSink receives: one callback per file header, plus the trailing bytes that are not file
 * content. Each test stands alone, and the TemporaryFolder rule gives every test a fresh
 * directory.
 */
package weltevan.virtues.ag.appradio.pro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.ArchiveEntryStream;
import android.ArchiveSink;
import android.CallbackRunnable;
import android.FileDigester;
import android.RemoteProxy;
import android.os.Binder;
import android.os.Parcel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A ZIP of stored entries; a name ending in '/' is a directory. */
    private static byte[] zip(String... namesAndContents) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // Arguments come as name/content pairs, so an odd count throws
            // ArrayIndexOutOfBoundsException at i + 1.
            for (int i = 0; i < namesAndContents.length; i += 2) {
                byte[] content = namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8);
                ZipEntry entry = new ZipEntry(namesAndContents[i]);
                CRC32 crc = new CRC32();
                crc.update(content);
                // ZipOutputStream requires size and CRC before putNextEntry for a STORED entry and
                // throws ZipException without them; storing also keeps each content byte unchanged
                // inside the archive.
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(content.length);
                entry.setCrc(crc.getValue());
                zip.putNextEntry(entry);
                zip.write(content);
            }
        }
        // The try block has closed the ZipOutputStream by here, and closing is what writes the
        // central directory, so the array is a complete archive.
        return bytes.toByteArray();
    }

    /** Writes the archive in chunks of 7 bytes. */
    private static void extract(byte[] archive, File output, ArchiveSink sink) throws IOException {
        ArchiveEntryStream stream = new ArchiveEntryStream(output, sink);
        // Seven bytes is shorter than any header, so every header is split across calls; a 30-byte
        // header at offset 0 arrives in pieces [0,7), [7,14), [14,21), [21,28) and the first two
        // bytes of [28,35).
        for (int offset = 0; offset < archive.length; offset += 7) {
            stream.write(archive, offset, Math.min(7, archive.length - offset));
        }
    }

    @Test
    public void archiveStreamExtractsFilesAndPassesTheRestOn() throws Exception {
        // The directory entry "docs/" has empty content; it must produce no file-header callback,
        // as the headers list asserted below shows.
        byte[] archive = zip("docs/", "", "docs/a.txt", "alpha", "b.txt", "bravo bravo");
        final List<String> headers = new ArrayList<>();
        final ByteArrayOutputStream central = new ByteArrayOutputStream();
        ArchiveSink sink = new ArchiveSink() {
            public void writeHeader(byte[] buffer, int offset, int length) {
                // Each header call discards what was collected before, so central ends up holding
                // only the bytes passed on after the last such call.
                central.reset();
                central.write(buffer, offset, length);
            }

            public void writeFileHeader(byte[] header) {
                // The test treats everything after the 30-byte fixed part of a ZIP local header as
                // the entry name, so the header handed over must end right after the name.
                headers.add(new String(header, 30, header.length - 30, StandardCharsets.UTF_8));
            }

            public void writeData(long position, byte[] buffer, int offset, int length) {
                // Every data call must continue exactly where the previous one stopped: position
                // has to equal the number of bytes already collected since the last header call.
                assertEquals(central.size(), position);
                central.write(buffer, offset, length);
            }
        };
        File output = folder.newFolder("out");
        extract(archive, output, sink);
        assertEquals("alpha", new String(Files.readAllBytes(new File(output, "docs/a.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals("bravo bravo", new String(Files.readAllBytes(new File(output, "b.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals(Arrays.asList("docs/a.txt", "b.txt"), headers);
        byte[] rest = central.toByteArray();
        // The passed-on bytes must be exactly the tail of the archive, with nothing skipped or
        // reordered.
        assertArrayEquals(Arrays.copyOfRange(archive, archive.length - rest.length, archive.length), rest);
        // The tail must begin with the little-endian signature that the ZIP format gives a central
        // directory file header.
        assertEquals(0x02014b50, (rest[0] & 0xff) | (rest[1] & 0xff) << 8 | (rest[2] & 0xff) << 16 | (rest[3] & 0xff) << 24);

        try {
            // An entry whose name climbs out of the output folder must be refused with an
            // IOException that names the entry.
            extract(zip("../evil.txt", "x"), output, sink);
            fail();
        } catch (IOException expected) {
            assertTrue(expected.getMessage().contains("../evil.txt"));
        }
    }

    @Test
    public void digestIsUrlSafeUnpaddedSha256OfTheFilesInOrder() throws Exception {
        File first = folder.newFile();
        File second = folder.newFile();
        // The expected digest covers the first file's bytes followed directly by the second's,
        // with no separator, so file order changes the result.
        Files.write(first.toPath(), new byte[] {(byte) 0xfb, (byte) 0xff});
        Files.write(second.toPath(), "radio".getBytes(StandardCharsets.UTF_8));
        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        sha256.update(new byte[] {(byte) 0xfb, (byte) 0xff});
        sha256.update("radio".getBytes(StandardCharsets.UTF_8));
        // A 32-byte SHA-256 digest encodes to 43 URL-safe characters without padding, instead of
        // 44 ending in '='.
        assertEquals(Base64.getUrlEncoder().withoutPadding().encodeToString(sha256.digest()),
                FileDigester.digestFiles(Arrays.asList(first, second)));
    }

    @Test
    public void callbackRunnableReportsErrors() {
        final IllegalStateException failure = new IllegalStateException("lost");
        final Exception[] reported = new Exception[1];
        // The exception thrown from doWork must reach the callback as the same instance, not
        // wrapped.
        new CallbackRunnable(e -> reported[0] = e) {
            public void doWork() {
                throw failure;
            }
        }.run();
        assertSame(failure, reported[0]);
        // Without a callback, run must swallow the exception, because a rethrow would fail this
        // test.
        new CallbackRunnable() {
            public void doWork() {
                throw failure;
            }
        }.run();
    }

    @Test
    public void remoteProxySendsOneWayTransactionsWithTheToken() throws Exception {
        final int[] received = new int[2];
        Binder binder = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // enforceInterface throws before the code and flags are recorded unless the parcel
                // from obtainParcel begins with this descriptor, so received would stay zero.
                data.enforceInterface("weltevan.radio.IPlayer");
                received[0] = code;
                received[1] = flags;
                return true;
            }
        };
        RemoteProxy proxy = new RemoteProxy(binder, "weltevan.radio.IPlayer");
        proxy.transactAndRecycle(7, proxy.obtainParcel());
        // The flags must be exactly FLAG_ONEWAY, with no other bit set.
        assertArrayEquals(new int[] {7, Binder.FLAG_ONEWAY}, received);
    }
}
