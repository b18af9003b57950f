/*
 * Builds a real 7z archive with Commons Compress and runs it through SevenZUtils. It also copies
 * and deletes folders with FileUtils, and downloads from a local JDK HttpServer through
 * DownloadManager. Each test works inside its own temporary folder. The download test pumps the
 * Robolectric main looper itself because the listeners are called there, and it stops the server
 * in a finally block.
 */
package com.cydelor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cydelor.common.network.download.DownloadListener;
import com.cydelor.common.network.download.DownloadManager;
import com.cydelor.common.utils.FileUtils;
import com.cydelor.common.utils.SevenZUtils;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** Downloads, 7z unpacking and file clean-up that the sticker, gift and ad parts rely on. */
@RunWith(RobolectricTestRunner.class)
public class FilesAndDownloadsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes a one-entry archive named res.7z into the temporary folder; it can run only once per
     * test, since newFile fails if the file exists.
     */
    private File makeArchive(String entryName, String text) throws Exception {
        File archive = tmp.newFile("res.7z");
        // Closing the output file writes the archive's headers, so the archive can only be read
        // after this block ends.
        try (SevenZOutputFile out = new SevenZOutputFile(archive)) {
            SevenZArchiveEntry entry = new SevenZArchiveEntry();
            entry.setName(entryName);
            out.putArchiveEntry(entry);
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.closeArchiveEntry();
        }
        return archive;
    }

    @Test
    public void sevenZipArchivesUnpackAndTellTheListener() throws Exception {
        File archive = makeArchive("sticker/config.json", "{\"id\":1}");
        File outDir = new File(tmp.getRoot(), "out");
        AtomicReference<String> ok = new AtomicReference<>();
        SevenZUtils.unzip(archive.getAbsolutePath(), outDir.getAbsolutePath(), ok::set);
        // On success the listener gets the output folder, and the entry's sticker subfolder is
        // created under it.
        assertEquals(outDir.getAbsolutePath(), ok.get());
        assertEquals("{\"id\":1}", new String(Files.readAllBytes(new File(outDir, "sticker/config.json").toPath()),
                StandardCharsets.UTF_8));
    }

    @Test
    public void anEntryLeavingTheFolderOrABadArchiveIsAFailure() throws Exception {
        // The entry name climbs one level, so extracting it into o would write tmp/evil.txt.
        File archive = makeArchive("../evil.txt", "x");
        AtomicReference<String> failed = new AtomicReference<>();
        SevenZUtils.extract(archive.getAbsolutePath(), new File(tmp.getRoot(), "o").getAbsolutePath(),
                new FileUtils.UnzipListener() {
                    @Override
                    public void onSuccess(String outputDir) {
                    }

                    @Override
                    public void onFail(String outputDir, String errorMsg) {
                        failed.set(errorMsg);
                    }
                });
        assertNotNull(failed.get());
        // Besides the failure report, nothing may be written outside the output folder.
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
        // An empty file is not a valid 7z archive, so extract7z returns false instead of throwing.
        assertFalse(SevenZUtils.extract7z(tmp.newFile("broken.7z").getAbsolutePath(), tmp.getRoot().getAbsolutePath(), false));
    }

    @Test
    public void deleteFileRemovesAWholeFolder() throws Exception {
        File dir = tmp.newFolder("a");
        new File(dir, "b").mkdirs();
        Files.write(new File(dir, "b/c.txt").toPath(), new byte[]{1});
        // The target folder d does not exist yet, so copyFile must create it for the copy to
        // succeed.
        assertTrue(FileUtils.copyFile(new File(dir, "b/c.txt").getAbsolutePath(), new File(dir, "d/e.txt").getAbsolutePath()));
        // The folder holds a subfolder and files, so the delete has to work through its contents
        // before removing it.
        assertTrue(FileUtils.deleteFile(dir.getAbsolutePath()));
        assertFalse(dir.exists());
    }

    @Test
    public void downloadsWriteTheBodyOrReportTheStatus() throws Exception {
        // Port 0 lets the system pick a free port on the loopback address, and the chosen port is
        // read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/gift.zip", ex -> {
            byte[] body = "gift-bytes".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        });
        server.createContext("/missing", ex -> {
            // A length of -1 sends the 404 with no body.
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        server.start();
        try {
            String base = "http://localhost:" + server.getAddress().getPort();
            File target = new File(tmp.getRoot(), "dl/gift.zip");
            // One count for each download, whether it succeeds or fails.
            CountDownLatch done = new CountDownLatch(2);
            AtomicReference<String> saved = new AtomicReference<>();
            AtomicInteger failCode = new AtomicInteger();
            DownloadManager.download(base + "/gift.zip", target.getAbsolutePath(), new DownloadListener() {
                @Override
                public void onSuccess(String path) {
                    // The path is kept only when the callback runs on the main looper; otherwise a
                    // text that fails the path check is stored.
                    saved.set(android.os.Looper.myLooper() == android.os.Looper.getMainLooper() ? path : "off the main thread");
                    done.countDown();
                }
            });
            DownloadManager.download(base + "/missing", new File(tmp.getRoot(), "m").getAbsolutePath(),
                    new DownloadListener() {
                        @Override
                        public void onSuccess(String path) {
                            done.countDown();
                        }

                        @Override
                        public void onFail(String path, int code, String message) {
                            failCode.set(code);
                            done.countDown();
                        }
                    });
            // The listeners are told on the main thread, as on a phone.
            for (int i = 0; i < 2000 && done.getCount() > 0; i++) {
                // Each pass runs what is queued on the main looper and then sleeps 10 ms, for at
                // most 2,000 passes, about 20 seconds.
                org.robolectric.shadows.ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            assertEquals(0, done.getCount());
            assertEquals(target.getAbsolutePath(), saved.get());
            assertEquals("gift-bytes", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
            // The HTTP status 404 reaches onFail as its code.
            assertEquals(404, failCode.get());
        } finally {
            server.stop(0);
        }
    }
}
