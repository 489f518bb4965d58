package com.jalnorio.webkit.wtymainframekit.downloadresourse;

import android.app.Activity;
import android.view.View;

import com.jalnorio.webkit.wtymainframekit.ModuleRig;


import com.jalnorio.download.DownloadState;
import com.jalnorio.download.DownloadTask;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadHelper;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadListener;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadQueue;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadTask;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadVideoNode;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_.MCAnalyzeBackBlock;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_.MCServiceResult;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_.ResDownloadService;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;


/** The app as its start joins the download area: components installed, the main window open. */
public final class DownloadRig {
    private DownloadRig() {
    }

    public static Activity start() throws Exception {
        // The main window resumes: MainFrameDelegate sets the main activity, binds the engine and
        // writes the first-start switches (Wi-Fi and mobile-data downloading allowed).
        Activity main = new ModuleRig().main;
        until(() -> MCDownloadHelper.getInstance() != null);
        return main;
    }

    /** A started server that answers every request with that many bytes, 20 KB every 100 ms. */
    public static MockWebServer slowServer(final int bytes) throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(new Buffer().write(new byte[bytes])).throttleBody(20000, 100, TimeUnit.MILLISECONDS);
            }
        });
        server.start();
        return server;
    }

    /**
     * Queues the resource as the detail page does (ResDownloadService, then execute on its
     * callback); events[0] turns true when it finishes, events[1] holds an error's message.
     */
    public static void queue(Activity main, String bean, final String sectionId, final Object[] events) {
        new ResDownloadService().addCheckToDownloadQueue(bean, new MCAnalyzeBackBlock() {
            @Override
            public void OnAnalyzeBackBlock(MCServiceResult result, List list) {
                MCDownloadTask task = MCDownloadQueue.getInstance().mDownloadTasks.get(sectionId);
                final MCDownloadListener queued = task.getListener();
                task.setListener(new MCDownloadListener() {
                    public void preDownload(MCDownloadVideoNode node) {
                        queued.preDownload(node);
                    }

                    public void updateProcess(MCDownloadVideoNode node) {
                        queued.updateProcess(node);
                    }

                    public void stopDownload(MCDownloadVideoNode node) {
                        queued.stopDownload(node);
                    }

                    public void finishDownload(MCDownloadVideoNode node) {
                        queued.finishDownload(node);
                        events[0] = true;
                    }

                    public void errorDownload(MCDownloadVideoNode node, String message) {
                        events[1] = String.valueOf(message);
                    }
                });
                task.execute();
            }
        }, main);
    }

    /** The state of the engine task behind the queued section, or null. */
    public static DownloadState engineState(String sectionId) {
        MCDownloadTask task = MCDownloadQueue.mDownloadTasks.get(sectionId);
        DownloadTask engine = task == null ? null : MCDownloadHelper.getInstance().getDownloadTaskById(task.getNode().getTaskId());
        return engine == null ? null : engine.getState();
    }

    /** Lays the screen out at 480x800, so that its lists make their rows. */
    public static void layout(Activity screen) {
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** Lets the main looper and the background work run until the condition holds (10 s at most). */
    public static void until(Callable<Boolean> condition) throws Exception {
        ModuleRig.until(condition);
    }
}
