/*
 * Robolectric tests of edge cases in the util classes, from decoding and HTTP responses to layout
 * placement, map paths, notifications, threads, config and downloads. Most call one utility and
 * assert its result; the download test runs two tasks, one on a good archive and one on an archive
 * cut short, and waits for both listener reports.
 */
package com.ixbevo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixbevo.express.AndroidHost;
import com.ixbevo.express.util.AsyncDownloader.DownloadListener;
import com.ixbevo.express.util.AsyncDownloader.DownloadTask;
import com.ixbevo.util.network.OnlineConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    @Test
    public void decryptReturnsInputThatIsNotBase64AndUnzipKeepsLines() throws Exception {
        // The asterisk lies outside Base64's alphabet, and the input is expected back unchanged
        // instead of an error.
        assertEquals("not*base64", CryptoUtil.decrypt("not*base64", "key", false));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
            gz.write("line 1\nline 2".getBytes(StandardCharsets.UTF_8));
        }
        // The text is gzipped in memory, and decoding must keep its newline.
        assertEquals("line 1\nline 2", CryptoUtil.gzDecode(bytes.toByteArray()));
    }

    @Test
    public void responseWithoutHeadersHasNoContentType() throws Exception {
        // Built from a URL alone, the response has read no headers, so its content type is
        // expected to be null.
        assertNull(new IOUtil.HttpResponse(new URL("http://api.newsapp.example/")).getContentType());
    }

    @Test
    public void layoutReplacesParamsOfAnotherTypeAndPlacesAtMargins() {
        RelativeLayout parent = new RelativeLayout(RuntimeEnvironment.getApplication());
        View view = new View(parent.getContext());
        view.setLayoutParams(new LinearLayout.LayoutParams(5, 5));
        // The view starts with LinearLayout params, which a RelativeLayout cannot use, so apply
        // must swap in RelativeLayout params that carry the width of 100.
        LayoutBuilder.create().width(100).height(50).apply(parent, view);
        assertTrue(view.getLayoutParams() instanceof RelativeLayout.LayoutParams);
        assertEquals(100, view.getLayoutParams().width);

        ((RelativeLayout.LayoutParams) view.getLayoutParams()).setMargins(20, 10, 0, 0);
        parent.layout(0, 0, 400, 300);
        // The parent is laid out at 400 by 300 and the view measured at exactly 100 by 50, so
        // layoutIn has sizes to place; the margins of 20 and 10 must become the view's left and
        // top.
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        new LayoutManager().with(view).layoutIn(parent);
        assertEquals(20, view.getLeft());
        assertEquals(10, view.getTop());
    }

    @Test
    public void indexedPutAppendsAtTheListsEnd() {
        Map<String, Object> map = new HashMap<>();
        List<Object> list = new ArrayList<>(List.of("x"));
        map.put("a", list);
        // The list holds one item, so index 1 is one past its end, and the put is expected to
        // append.
        MapUtil.putObject(map, "a[1]", "y", false, null);
        assertEquals(List.of("x", "y"), list);
    }

    @Test
    public void observerMayRemoveItselfWhileNotified() {
        NotificationCenter center = NotificationCenter.getDefaultNotificationCenter();
        List<String> calls = new ArrayList<>();
        NotificationCenter.NotificationObserver once = new NotificationCenter.NotificationObserver() {
            @Override
            public boolean observeNotification(String name, Object object, Object info) {
                calls.add("once");
                center.removeObserver(this, name);
                return true;
            }
        };
        center.addStrongObserver("test", once);
        center.addStrongObserver("test", (name, object, info) -> calls.add("always"));
        center.postNotification("test", null, null);
        center.postNotification("test", null, null);
        // Removing itself during the first post must not make that post skip the other observer,
        // and the second post reaches only the observer that is left.
        assertEquals(List.of("once", "always", "always"), calls);
    }

    @Test
    public void looperThreadQuitBeforeItRunsEnds() throws Exception {
        LooperThread thread = new LooperThread();
        thread.quit();
        thread.start();
        // The bounded join makes a thread that ignores the early quit fail the test instead of
        // hanging it.
        thread.join(60000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void configIsKeptPerName() {
        // The default config is expected to be the very instance kept under the name prd.
        assertSame(OnlineConfig.getDefault(), OnlineConfig.get("prd"));
    }

    @Test
    public void downloadUnzipsIntoAFolderWithoutTrailingSeparatorAndReportsABadArchive() throws Exception {
        File dir = Files.createTempDirectory("download").toFile();
        File zip = new File(dir, "source.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("inside.txt"));
            out.write("unzipped".getBytes(StandardCharsets.UTF_8));
        }
        File bad = new File(dir, "bad.zip");    // the archive cut short inside its entry
        Files.write(bad.toPath(), java.util.Arrays.copyOf(Files.readAllBytes(zip.toPath()), 45));
        File target = new File(dir, "target");

        Map<String, String> results = new HashMap<>();
        DownloadListener listener = new DownloadListener() {
            public void onProgressUpdate(String id, int percent) { }
            public void onDownloadComplete(String id, Object data) { results.put(id, "ok"); }
            public void onDownloadFailure(String id, String reason) { results.put(id, reason); }
        };
        // Arguments are strings: id, download kind, source as a file URI, target folder with no
        // trailing separator, file name and the unzip step; the target folder does not exist yet.
        new DownloadTask(listener).execute("good", String.valueOf(DownloadTask.HTTP_DOWNLOAD), zip.toURI().toString(), target.getPath(), "copy.zip", "unzip");
        new DownloadTask(listener).execute("bad", String.valueOf(DownloadTask.HTTP_DOWNLOAD), bad.toURI().toString(), dir.getPath() + "/other", "bad.zip", "unzip");
        // Results are filled only by the listener, so waiting for two entries waits for both tasks
        // to report.
        new AndroidHost().waitFor("both downloads", () -> results.size() == 2);
        assertEquals("ok", results.get("good"));
        assertEquals("unzipped", new String(Files.readAllBytes(new File(target, "inside.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals("Unzip failed", results.get("bad"));
    }
}
