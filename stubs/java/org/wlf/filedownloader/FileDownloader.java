// Stand-in for wlf FileDownloader (not served by any registry): a small working replacement that
// downloads over HTTP into the configured folder, resumes a paused file with a Range request,
// retries as configured and reports each step to the registered listeners on the main thread.
// release() stops the running downloads and drops the configuration, so a start() needs init()
// again. Requests go through the app's openUrl.serverUrl, so the
// blocks.server setting points them at the stand-in server. Written from the app's calls.
package org.wlf.filedownloader;

import android.os.Handler;
import android.os.Looper;

import com.zaldetec.blocks.http.openUrl;

import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener.FileDownloadStatusFailReason;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public final class FileDownloader {
    private static FileDownloadConfiguration config;
    private static ExecutorService executor;
    private static final List<OnFileDownloadStatusListener> listeners = new CopyOnWriteArrayList<>();
    private static final Map<String, Task> tasks = new ConcurrentHashMap<>();
    private static final Handler mainThread = new Handler(Looper.getMainLooper());

    private FileDownloader() {
    }

    public static synchronized void init(FileDownloadConfiguration configuration) {
        config = configuration;
    }

    public static void registerDownloadStatusListener(OnFileDownloadStatusListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void unregisterDownloadStatusListener(OnFileDownloadStatusListener listener) {
        listeners.remove(listener);
    }

    /** Starts the download of url, or resumes it where a pause left it. */
    public static synchronized void start(String url) {
        if (config == null) {
            throw new IllegalStateException("please init FileDownloader first");
        }
        Task task = tasks.get(url);
        if (task == null) {
            String name = url.substring(url.lastIndexOf('/') + 1);
            task = new Task(new DownloadFileInfo(url, new File(config.downloadDir, name).getPath()));
            tasks.put(url, task);
        }
        synchronized (task) {
            task.paused = false;
            if (task.running) {
                return;
            }
            task.running = true;
        }
        Task waiting = task;
        notifyListeners(l -> l.onFileDownloadStatusWaiting(waiting.info));
        if (executor == null) {
            executor = Executors.newFixedThreadPool(Math.max(1, config.taskSize));
        }
        executor.execute(task);
    }

    public static void pause(String url) {
        Task task = tasks.get(url);
        if (task != null) {
            task.paused = true;
        }
    }

    /** Forgets the download of url, stopping it; with deleteDownloadedFile its file goes too. */
    public static synchronized void delete(String url, boolean deleteDownloadedFile, Object onDeleteListener) {
        // onDeleteListener is never read or called here, while the library reports the outcome of
        // a delete to its delete listener.
        Task task = tasks.remove(url);
        if (task != null) {
            task.cancelled = true;
        }
        if (deleteDownloadedFile && config != null) {
            File file = task != null ? new File(task.info.filePath)
                    : new File(config.downloadDir, url.substring(url.lastIndexOf('/') + 1));
            file.delete();
        }
    }

    /** Stops every running download and drops the configuration; listeners stay. */
    public static synchronized void release() {
        config = null;
        for (Task task : tasks.values()) {
            task.paused = true;
        }
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    private static void notifyListeners(Consumer<OnFileDownloadStatusListener> call) {
        mainThread.post(() -> {
            for (OnFileDownloadStatusListener l : listeners) {
                call.accept(l);
            }
        });
    }

    private static class Task implements Runnable {
        final DownloadFileInfo info;
        volatile boolean running;
        volatile boolean paused;
        volatile boolean cancelled;

        Task(DownloadFileInfo info) {
            this.info = info;
        }

        /** Ends the run if a pause is pending; a start() before this clears the pause instead. */
        synchronized boolean stopIfPaused() {
            if (paused) {
                running = false;
            }
            return paused;
        }

        @Override
        public void run() {
            notifyListeners(l -> l.onFileDownloadStatusPreparing(info));
            String failType = FileDownloadStatusFailReason.TYPE_NETWORK_DENIED;
            IOException failure = null;
            for (int attempt = 0; attempt <= config.retryTimes; attempt++) {
                if (attempt > 0) {
                    int times = attempt;
                    notifyListeners(l -> l.onFileDownloadStatusRetrying(info, times));
                }
                try {
                    download();
                    running = false;
                    return;
                } catch (MalformedURLException | IllegalArgumentException e) {
                    failType = FileDownloadStatusFailReason.TYPE_URL_ILLEGAL;
                    failure = new IOException(e);
                    break;
                } catch (SocketTimeoutException e) {
                    failType = FileDownloadStatusFailReason.TYPE_NETWORK_TIMEOUT;
                    failure = e;
                } catch (IOException e) {
                    // Every other IOException, a failed disk write included, is reported as
                    // TYPE_NETWORK_DENIED. This class never reports TYPE_STORAGE_SPACE_IS_FULL.
                    failType = FileDownloadStatusFailReason.TYPE_NETWORK_DENIED;
                    failure = e;
                }
                if (cancelled || paused) {
                    break;
                }
            }
            running = false;
            if (!cancelled) {
                FileDownloadStatusFailReason reason = new FileDownloadStatusFailReason(failType, failure);
                notifyListeners(l -> l.onFileDownloadStatusFailed(info.url, info, reason));
            }
        }

        /** One attempt: returns when done, paused or cancelled; throws on a network failure. */
        private void download() throws IOException {
            File file = new File(info.filePath);
            file.getParentFile().mkdirs();
            long have = file.exists() ? file.length() : 0;
            HttpURLConnection conn = (HttpURLConnection) new URL(openUrl.serverUrl(info.url)).openConnection();
            conn.setConnectTimeout(config.connectTimeout);
            conn.setReadTimeout(config.connectTimeout);
            if (have > 0) {
                conn.setRequestProperty("Range", "bytes=" + have + "-");
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                conn.disconnect();
                file.delete();
                throw new IOException("HTTP " + code + " for " + info.url);
            }
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            if (!append) {
                have = 0;
            }
            info.downloadedSize = have;
            info.fileSize = have + conn.getContentLengthLong();
            notifyListeners(l -> l.onFileDownloadStatusPrepared(info));
            long started = System.currentTimeMillis();
            long lastReport = 0;
            long startSize = have;
            byte[] buffer = new byte[16 * 1024];
            try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(file, append)) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (cancelled) {
                        return;
                    }
                    out.write(buffer, 0, n);
                    info.downloadedSize += n;
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= 100) {
                        lastReport = now;
                        reportProgress(started, startSize);
                    }
                    if (stopIfPaused()) {
                        notifyListeners(l -> l.onFileDownloadStatusPaused(info));
                        return;
                    }
                }
            } finally {
                conn.disconnect();
            }
            info.fileSize = info.downloadedSize;
            reportProgress(started, startSize);
            notifyListeners(l -> l.onFileDownloadStatusCompleted(info));
        }

        /** Progress that arrives after a pause() is not reported: the download is paused. */
        private void reportProgress(long started, long startSize) {
            float seconds = Math.max(1, System.currentTimeMillis() - started) / 1000f;
            float speed = (info.downloadedSize - startSize) / 1024f / seconds;
            long remaining = speed > 0 ? (long) ((info.fileSize - info.downloadedSize) / 1024f / speed) : -1;
            notifyListeners(l -> {
                if (!paused) {
                    l.onFileDownloadStatusDownloading(info, speed, remaining);
                }
            });
        }
    }
}
