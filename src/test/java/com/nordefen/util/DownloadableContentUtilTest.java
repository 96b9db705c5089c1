/*
 * Checks DownloadableContentUtil, which unpacks zipped packs into a target folder and downloads a
 * queue of pack URLs from the test pack server. The first test calls unzipPack directly on bytes
 * built in memory. The others let start work through the queue and wait with idleUntil, recording
 * the callbacks by overriding doOnFailed, doOnSuccess, doOnFinished and doOnDownloadComplete. The
 * counters and event lists are atomic or copy-on-write so that callbacks can update them from
 * another thread.
 */
package com.nordefen.util;

import com.quavotec.instasizelegacy.AppTestCase;

import org.junit.Test;

import server.PackServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DownloadableContentUtilTest extends AppTestCase {

    @Test
    public void unzipWritesOnlyTheEntriesInsideTheTarget() throws Exception {
        File target = temp.newFolder("packs");
        // The three entries are a file, a folder name ending in a slash, and a name that climbs
        // out of the target with ../.
        byte[] pack = zip("Borders/Dots/Dots_1.png", "Borders/Dots/sub/", "../outside.png");

        // The call still returns true even though the climbing entry is not written.
        assertTrue(DownloadableContentUtil.unzipPack(new ByteArrayInputStream(pack), target.getPath() + "/"));
        assertArrayEquals("Borders/Dots/Dots_1.png".getBytes(),
                Files.readAllBytes(new File(target, "Borders/Dots/Dots_1.png").toPath()));
        assertTrue(new File(target, "Borders/Dots/sub").isDirectory());
        // The ../ entry would land in temp's root, one level above packs, and must not appear
        // there.
        assertFalse(new File(temp.getRoot(), "outside.png").exists());

        // a pack cut short in its data is reported as not unzipped
        byte[] cut = Arrays.copyOf(zip("Borders/Dots/Dots_2.png"), 60);
        // The local header is 30 bytes plus the 23-character name, so a cut at 60 leaves only 7
        // bytes of the entry's data.
        assertFalse(DownloadableContentUtil.unzipPack(new ByteArrayInputStream(cut), target.getPath() + "/"));
    }

    @Test
    public void aFailedPackIsReportedAndTheRestOfTheQueueStillLoads() throws Exception {
        // startPackServer also points the app's host constant at this server, but the URLs below
        // are built from its base URL directly.
        startPackServer();
        File target = temp.newFolder("files");
        final AtomicInteger failed = new AtomicInteger();
        final AtomicInteger succeeded = new AtomicInteger();
        final DownloadableContentUtil util = new DownloadableContentUtil(target.getPath() + "/") {
            @Override
            public void doOnFailed() {
                failed.incrementAndGet();
            }

            @Override
            public void doOnSuccess() {
                succeeded.incrementAndGet();
            }
        };
        // A pack the server does not hold is queued first; its failure must not stop the pack
        // queued after it.
        util.addUrlToQueue(packServer.getBaseUrl() + "borders/Missing.zip");
        util.addUrlToQueue(packServer.getBaseUrl() + "borders/Dots.zip");
        util.start();
        // The wait is on the success count and an idle util, not on the failure count; the failure
        // is then checked to have been reported exactly once.
        idleUntil(() -> succeeded.get() == 1 && !util.isDownloading());

        assertEquals(1, failed.get());
        // Dots unpacks into three entries under Borders/Dots, nothing is made for the failed pack,
        // and the queue is empty once both are handled.
        assertEquals(3, new File(target, "Borders/Dots").list().length);
        assertFalse(new File(target, "Borders/Missing").exists());
        assertTrue(util.getDownloadQueue().isEmpty());
    }

    @Test
    public void theRunCompletesOnceItsPackIsWrittenACutPackFailsAndAStoppedRunEndsQuietly() throws Exception {
        // The files sit in served/borders and the server is rooted at served, so URLs read
        // borders/ followed by the file name.
        File served = temp.newFolder("served", "borders");
        byte[] dots = Files.readAllBytes(new File("stubs/packs/borders/Dots.zip").toPath());
        Files.write(new File(served, "Dots.zip").toPath(), dots);
        // Cut.zip is the first half of Dots.zip, so its download completes but unpacking it fails.
        Files.write(new File(served, "Cut.zip").toPath(), Arrays.copyOf(dots, dots.length / 2));
        packServer = new PackServer(served.getParentFile());
        packServer.start();
        final List<String> events = new CopyOnWriteArrayList<String>();
        final AtomicInteger finished = new AtomicInteger();
        DownloadableContentUtil util = new DownloadableContentUtil(temp.newFolder("files").getPath() + "/") {
            @Override
            public void doOnFailed() {
                events.add("failed");
            }

            @Override
            public void doOnSuccess() {
                events.add("success");
            }

            @Override
            public void doOnFinished() {
                finished.incrementAndGet();
            }

            // The base handling runs first, so a success or failure it reports lands in the list
            // ahead of complete, as the expected orders show.
            @Override
            public void doOnDownloadComplete(String url) {
                super.doOnDownloadComplete(url);
                events.add("complete");
            }
        };
        // The same util runs three times; each run is counted through doOnFinished, and the events
        // are cleared before each run.
        String[] packs = {"Cut", "Dots", "Dots"};
        // The stopped third run still reports success but never reports complete.
        String[][] expected = {{"failed", "complete"}, {"success", "complete"}, {"success"}};
        for (int i = 0; i < packs.length; i++) {
            events.clear();
            util.addUrlToQueue(packServer.getBaseUrl() + "borders/" + packs[i] + ".zip");
            util.start();
            if (i == 2) {
                // stopped while the request is in flight
                util.stopDownload();
            }
            final int run = i + 1;
            idleUntil(() -> finished.get() == run);
            assertEquals("run " + run, Arrays.asList(expected[i]), events);
        }
    }

    /**
     * Each file entry holds its own name; names ending in "/" are folders.
     */
    private static byte[] zip(String... names) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(bytes);
        for (String name : names) {
            out.putNextEntry(new ZipEntry(name));
            // Folder entries get no data; file entries hold the bytes of their own name, which the
            // first test reads back.
            if (!name.endsWith("/")) {
                out.write(name.getBytes());
            }
            out.closeEntry();
        }
        out.close();
        return bytes.toByteArray();
    }
}
