/*
 * Loads images by URL, first from an in-memory map of soft references, then from a file cache on
 * external storage, then from the network. The result goes to a callback on the thread that called
 * loadDrawable. loadDrawable and saveBitmap2File run their work on a lazily created four-thread
 * pool, and a synchronized list of in-progress URLs keeps two pool tasks from downloading the same
 * URL at once. loadImageFromUrl instead pushes onto a stack that one background DownloadThread
 * drains. Cache files are named by the URL's hashCode, under the thumbnail directory or a
 * directory chosen by type.
 */
package com.yk.cosmo.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.yk.cosmo.settings.LocalSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class AsyncImageLoader {

    private final String TAG = "manku-AsyncImageLoader";

    /**
     * Created on the first getThreadPool call; cancelTask shuts it down and sets it back to null,
     * so the next call builds a fresh pool.
     */
    private ExecutorService mImageThreadPool = null;

    /**
     * URLs that pool tasks are downloading right now. It stays null when external storage was not
     * mounted at construction, and loadDrawable then skips the duplicate check.
     */
    private List<String> mCurentDownloading = null;

    /**
     * When set, loadDrawable crops each bitmap to an oval before delivering and caching it.
     */
    private boolean mSaveOvalBitmap = false;
    private boolean mSaveOvalCorner = false;
    private float mCornerAngle = 0.0f;

    /**
     * 内存图像缓存
     */
    private HashMap<String, SoftReference<Bitmap>> imageCache;

    /**
     * SDCard 缓存
     */
    private FileUtils fileUtils;

    /**
     * 下载任务管理类
     */
    private DownloadTaskManager downloadTaskManager;

    public AsyncImageLoader(Context context) {
        imageCache = new HashMap<String, SoftReference<Bitmap>>();
        downloadTaskManager = new DownloadTaskManager();

        // Directories, fileUtils and the in-progress list are set up only when storage is mounted.
        // Otherwise fileUtils stays null, loadDrawable never decodes a file, and its callback is
        // not invoked.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File downloadFile = new File(LocalSettings.downloadDir);
            File cacheFile = new File(LocalSettings.cacheDir);
            File thumbFile = new File(LocalSettings.thumbnailDir);
            if (!cacheFile.exists()) {
                cacheFile.mkdirs();
            }
            if (!downloadFile.exists()) {
                downloadFile.mkdirs();
            }
            if (!thumbFile.exists()) {
                thumbFile.mkdirs();
            }

            fileUtils = new FileUtils(context);

            mCurentDownloading = Collections.synchronizedList(new ArrayList<String>());
        } else {
            Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * @param url           要保存的图片URL
     * @param storageFile   要保存到的文件
     *
     */
    private void saveBitmapFormUrl(String url, File storageFile) {
        // An existing non-empty file counts as already cached and ends the call. A missing file is
        // created empty first, so a failed download leaves a zero-length file, which the size
        // checks in loadDrawable treat as absent.
        if (!StringUtil.isEmpty(url)) {
            if (!storageFile.exists()) {
                try {
                    storageFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (storageFile.length() != 0) {
                LogUtil.i(TAG, "文件已经存在");
                return;
            }

            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            HttpURLConnection con = null;
            URL mImageUrl = null;

            boolean isMobileUrl = false;
            try {
                // The same encoded string is used both for the request and as the Referer header.
                String codeurl = Utils.encode(url);
                mImageUrl = new URL(codeurl);// 转码URL
                HttpGet httpRequest = new HttpGet(mImageUrl.toURI());
                httpRequest.addHeader("Referer", codeurl);
                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse response = httpclient.execute(httpRequest);
                HttpEntity entity = response.getEntity();
                // BufferedHttpEntity reads the whole response body into memory before it is copied
                // to the file.
                BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
                inputStream = bufHttpEntity.getContent();
                // Only a 200 response is written; any other status leaves the file as it was,
                // empty if it was just created.
                if (inputStream != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    outputStream = new FileOutputStream(storageFile);
                    Utils.safeCopyStream(inputStream, outputStream);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (isMobileUrl) {
                    con.disconnect();
                }

                // Both streams are closed whether or not the copy succeeded; errors while closing
                // are ignored.
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {

                }
            }
        }
    }

    /**
     * 通过type 和 url 异步保存图片到SD 中
     *
     * @param type
     * @param imageUrl
     */
    public void saveBitmap2File(final String type, final String imageUrl) {
        // The download runs on the pool, so this returns before the file is written; null or empty
        // URLs queue nothing.
        if (imageUrl == null || imageUrl.equals("")) {
            return;
        }

        getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                String filename;

                // "thumbnail" maps to thumbnailDir and any other type to cacheDir, named by
                // imageUrl.hashCode(). This is the same path loadDrawable reads, so a file saved
                // here becomes a file hit there.
                if (type.equals("thumbnail")) {
                    filename = LocalSettings.thumbnailDir + File.separator + imageUrl.hashCode();
                } else {
                    filename = LocalSettings.cacheDir + File.separator + imageUrl.hashCode();
                }

                File storageFile = new File(filename);

                saveBitmapFormUrl(imageUrl, storageFile);
            }
        });
    }

    /**
     * 获取图片加载任务执行器，此方法为多线程加载图片，支持限制同时执行的任务数目
     */
    public ExecutorService getThreadPool() {
        // Lazily creates one fixed pool of 4 threads, so at most four load or save tasks run at
        // once and further tasks wait in the pool's queue.
        if (mImageThreadPool == null) {
            synchronized (ExecutorService.class) {
                if (mImageThreadPool == null) {
                    mImageThreadPool = Executors.newFixedThreadPool(4);
                }
            }
        }
        return mImageThreadPool;
    }

    /**
     * 设置保存的图像为圆形
     *
     * @param flag
     */
    public void saveOvalBitmap(boolean flag) {
        mSaveOvalBitmap = flag;
    }

    /**
     * 设置保存的图像为圆角矩形
     *
     * @param flag
     * @param pix
     */
    public void saveOvalCornor(boolean flag, float pix) {
        mSaveOvalCorner = flag;
        mCornerAngle = pix;
    }

    /**
     * Returns true and records the URL when no task holds it yet, and false if it is already
     * listed. The check and the add happen under one lock, so two tasks cannot both claim the same
     * URL.
     */
    private boolean markDownloading(String url) {
        synchronized (mCurentDownloading) {
            if (mCurentDownloading.contains(url)) {
                return false;
            }
            mCurentDownloading.add(url);
            return true;
        }
    }


    /**
     * 若缓存存在，获取新的图片； 若缓存不存在或者缓存被释放，则开辟线程下载其要下载的布局的背景图片
     *
     * @param imageUrl         image/bg的Url
     * @param imageCallback 释放缓存后回调函数将被调用，以便装载图片
     */
    public Drawable loadDrawable(final String imageUrl, final String type, final ImageCallback imageCallback) {
        // 如果缓存过就会从缓存中取出数据
        synchronized (imageCache) {
            // A memory hit returns a drawable at once and the callback is not called. A soft
            // reference the GC has cleared falls through to a fresh load.
            if (imageCache.containsKey(imageUrl)) {
                SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
                Bitmap bitmap = softReference.get();
                if (bitmap != null) {
                    return new BitmapDrawable(bitmap);
                }
            }
        }
        // This check comes after the cache lookup, which a HashMap accepts even for a null key.
        // Null or empty URLs then return null without starting any work.
        if (imageUrl == null || imageUrl.equals("")) {
            return null;
        }
        // The Handler binds to the calling thread's Looper, so imageLoaded runs on that thread,
        // normally the UI thread. Messages with no bitmap are dropped.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                if (null != message.obj) {
                    imageCallback.imageLoaded((Drawable) new BitmapDrawable((Bitmap) message.obj), imageUrl);
                }
            }
        };

        // On a memory miss the method returns null at once, and the bitmap, if any, arrives later
        // through the handler.
        getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                String filename;
                if (type.equals("thumbnail")) {
                    filename = LocalSettings.thumbnailDir + File.separator + imageUrl.hashCode();
                } else {
                    filename = LocalSettings.cacheDir + File.separator + imageUrl.hashCode();
                }
                // A non-empty cache file is decoded, optionally made oval, sent to the handler,
                // and then stored in the memory cache, so the next call for this URL returns
                // directly.
                if (fileUtils != null && filename != null && fileUtils.isFileExists(filename) && fileUtils.getFileSize(filename) != 0) {
                    Bitmap bitmap = fileUtils.getBitmap(filename);

                    if (bitmap != null) {
                        Message message = handler.obtainMessage();
                        if (mSaveOvalBitmap) {
                            bitmap = ((BitmapDrawable) (Utils.toOvalBitmap(new BitmapDrawable(bitmap)))).getBitmap();
                        }
                        // 不使用 corner bitmap
                        message.obj = bitmap;
                        handler.sendMessage(message);
                        synchronized (imageCache) {
                            imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
                        }
                    }
                } else {
                    // If another pool task already holds this URL, this task ends without
                    // delivering anything. This caller's callback is not invoked even when the
                    // other download succeeds, because each call has its own handler.
                    if (mCurentDownloading == null || markDownloading(imageUrl)) {
                        // 1.若文件不存在，则去下载图片,bitmap

                        if (type.equals("thumbnail")) {
                            filename = LocalSettings.thumbnailDir + File.separator + imageUrl.hashCode();
                        } else {
                            filename = LocalSettings.cacheDir + File.separator + imageUrl.hashCode();
                        }
                        File storageFile = new File(filename);

                        // Downloads synchronously on this pool thread, then re-reads the file with
                        // the same non-empty check, so a failed download yields no bitmap and no
                        // callback.
                        saveBitmapFormUrl(imageUrl, storageFile);

                        Bitmap bitmap = null;
                        if (fileUtils != null && filename != null && fileUtils.isFileExists(filename) && fileUtils.getFileSize(filename) != 0) {
                            bitmap = fileUtils.getBitmap(filename);
                        }

                        // 2.将下载得来的bitmap重新装载
                        if (bitmap != null) {
                            Message message = handler.obtainMessage();
                            if (mSaveOvalBitmap) {
                                bitmap = ((BitmapDrawable) (Utils.toOvalBitmap(new BitmapDrawable(bitmap)))).getBitmap();
                            }
                            // 不使用 corner bitmap
                            message.obj = bitmap;
                            handler.sendMessage(message);
                            synchronized (imageCache) {
                                imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
                            }
                        }
                        // 移除当前正在加载的 imageUrl
                        if (mCurentDownloading != null) {
                            // The URL leaves the in-progress list once this attempt ends, whether
                            // or not a bitmap has been decoded.
                            mCurentDownloading.remove(imageUrl);
                        }
                    }
                }
            }
        });

        // null means "not loaded yet"; the caller waits for imageLoaded.
        return null;
    }

    /**
     * shutdownNow interrupts running pool tasks and discards queued ones. The separate
     * DownloadThread is not affected, and getThreadPool creates a new pool afterwards.
     */
    public synchronized void cancelTask() {
        if (mImageThreadPool != null) {
            mImageThreadPool.shutdownNow();
            mImageThreadPool = null;
        }
    }

    /**
     * Synchronous. If the cache file exists it is decoded through a file: URL. Otherwise the image
     * is read straight from the network, and addDownLoadTask also queues a background download of
     * the same URL into the file.
     */
    public Bitmap loadImageFromUrl(String imageUrl, String type) {
        URL mImageUrl = null;
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            File storageFile;
            if (type.equals("thumbnail")) {
                storageFile = new File(LocalSettings.thumbnailDir + File.separator
                        + imageUrl.hashCode());
            } else {
                // The type string is appended to cacheDir without a separator. For example, type
                // "news" gives ".../yk_cosmo/cachenews/<hash>"; the folder is created if missing.
                File cacheFile = new File(LocalSettings.cacheDir + type);
                if (!cacheFile.exists()) {
                    cacheFile.mkdirs();
                }
                storageFile = new File(cacheFile.getAbsolutePath()
                        + File.separator + imageUrl.hashCode());
            }
            if (!storageFile.exists()) {
                mImageUrl = new URL(Utils.encode(imageUrl));
                addDownLoadTask(imageUrl, type);
            } else {
                mImageUrl = new URL("file:///" + storageFile.getAbsolutePath());
            }
            if (mImageUrl != null) {
                is = (InputStream) mImageUrl.getContent();
            }
            // decodeStream returns null for data it cannot decode, and I/O or URL errors also end
            // with null.
            if (is != null) {
                bitmap = BitmapFactory.decodeStream(is);
            }
            if (is != null) {
                is.close();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            bitmap = null;
        } catch (IOException e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * The push happens only when no queued task has the same URL, and notify wakes the
     * DownloadThread if it is waiting. A URL already popped and downloading is no longer queued,
     * so it can be queued again.
     */
    public void addDownLoadTask(String imageUrl, String type) {
        TaskData data = new TaskData();
        data.type = type;
        data.url = imageUrl;

        synchronized (downloadTaskManager.taskQueue) {
            if (!downloadTaskManager.isExist(imageUrl)) {
                downloadTaskManager.taskQueue.push(data);
                downloadTaskManager.taskQueue.notify();
            }
        }

        // NEW state means start() was never called, so only the first call starts the thread and
        // later calls skip this.
        synchronized (downloadTaskManager) {
            if (downloadTaskManager.downloadThread
                    .getState() == Thread.State.NEW
                    && !downloadTaskManager.downloadThread.isAlive()) {
                downloadTaskManager.downloadThread.start();
            }
        }
    }

    /**
     * Only logs; neither the memory map nor the files are touched.
     */
    public void clear() {
        LogUtil.v(TAG, "------------------------------------------------------------------------------------清理缓存");
    }

    // 回调接口
    public interface ImageCallback {
        public void imageLoaded(Drawable imageDrawable, String imageUrl);
    }

    /**
     * One queued download: the URL, plus the type that chooses its directory as in
     * loadImageFromUrl.
     */
    class TaskData {
        public String url;
        public String type;
    }

    // 下载任务管理类
    class DownloadTaskManager {
        // 缓存任务队列
        private Stack<TaskData> taskQueue = null;
        // 缓存线程
        public DownloadThread downloadThread = null;

        public DownloadTaskManager() {
            downloadThread = new DownloadThread();
            // A Stack makes the queue last-in first-out, so the most recently requested image is
            // downloaded first.
            taskQueue = new Stack<TaskData>();
        }

        // 清除对应的任务队列
        public void Clean(String url) {
            for (int j = 0; j < taskQueue.size(); j++) {
                if (taskQueue.get(j).url.equals(url)) {
                    taskQueue.remove(j);
                }
            }
        }

        // 是否是已经存在的任务
        public boolean isExist(String url) {
            // Linear scan of the queue. addDownLoadTask calls it while holding the queue lock, so
            // the check and the push happen together.
            boolean exist = false;

            for (int j = 0; j < taskQueue.size(); j++) {
                if (taskQueue.get(j).url.equals(url)) {
                    exist = true;
                    break;
                }
            }
            return exist;
        }
    }

    /**
     * The file and streams are fields so the catch and finally blocks can clean up after any step
     * of a task.
     */
    class DownloadThread extends Thread {
        private TaskData taskData;
        private File storageFile = null;
        private URL mURL = null;
        private InputStream inputStream = null;
        private FileOutputStream outputStream = null;

        public DownloadThread() {
        }

        @Override
        public void run() {
            // Loops until interrupted. It waits on the queue's monitor while the queue is empty;
            // otherwise it pops the newest task and downloads it when the file is absent.
            while (true) {
                try {
                    if (downloadTaskManager.taskQueue.size() == 0) {
                        synchronized (downloadTaskManager.taskQueue) {
                            // The size is checked again under the lock. A push that lands between
                            // the unlocked check and taking the lock is then seen here, rather
                            // than the thread waiting for a notify that has already happened.
                            if (downloadTaskManager.taskQueue.size() == 0) {
                                downloadTaskManager.taskQueue.wait();
                            }
                        }
                    } else {
                        synchronized (downloadTaskManager.taskQueue) {
                            taskData = downloadTaskManager.taskQueue.pop();
                        }
                        if (taskData.type.equals("thumbnail")) {
                            storageFile = new File(
                                    LocalSettings.thumbnailDir + File.separator
                                            + taskData.url.hashCode());
                        } else {
                            File cacheFile = new File(
                                    LocalSettings.cacheDir + taskData.type);
                            if (!cacheFile.exists()) {
                                cacheFile.mkdirs();
                            }
                            storageFile = new File(
                                    cacheFile.getAbsolutePath() + File.separator
                                            + taskData.url.hashCode());
                        }

                        // An existing file of any length counts as downloaded.
                        if (!storageFile.exists()) {
                            mURL = new URL(Utils.encode(taskData.url));
                            inputStream = (InputStream) mURL.getContent();
                            outputStream = new FileOutputStream(storageFile);

                            byte[] buff = new byte[1024];
                            Utils.CopyStream(inputStream, outputStream, buff);

                            outputStream.close();
                            inputStream.close();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    if (storageFile != null && storageFile.exists()) {
                        storageFile.delete();
                    }
                    return;
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    // A malformed URL or an I/O failure deletes the partial file, so a later
                    // request retries it, and the loop moves on to the next task.
                    if (storageFile != null && storageFile.exists()) {
                        storageFile.delete();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (storageFile != null && storageFile.exists()) {
                        storageFile.delete();
                    }
                } finally {
                    try {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (IOException e) {
                    }
                    // The fields are reset so the next iteration's finally does not close the same
                    // streams again.
                    outputStream = null;
                    inputStream = null;
                }
            }
        }
    }
}
