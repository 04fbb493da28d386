/*
 * Downloads files in the background for start requests and reports progress and results in the
 * notification bar. onStartCommand builds a DownloadTask from the intent extras, drops it when a
 * task with the same URL is already in the shared list, and starts a DownloadThread. That thread
 * calls downloadUpdateFile, which resumes a partial file with a Range request and updates the
 * notification in 5% steps. The thread then sends a result code to UpdateHandler on the main
 * thread and removes its task from the list. The handler replaces the progress view with a final
 * message and, on success, starts an activity to view the file.
 */
package com.study.library.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.study.library.R;
import com.study.library.model.AppAd;
import com.study.library.tools.SharedPreferencesUtil;
import com.study.library.tools.ToolUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.channels.FileChannel;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadService extends Service {

    /**
     * Used for both the connect and read timeouts, in milliseconds.
     */
    private static final int TIMEOUT = 30 * 1000;

    /**
     * These codes go from DownloadThread to UpdateHandler and pick the final notification text.
     */
    public final static int DOWN_OK = 3;
    /**
     * 下载失败
     */
    public final static int DOWN_ERROR = 4;


    public final static int REQUEST_TIME_OUT = 5;

    /**
     * This is the folder used when a request gives no save path, and getFilePath builds names
     * under it too.
     */
    public final static String ADS_DIR = Environment.getExternalStorageDirectory() + "/download";


    /**
     * 广告内部参数标识
     */
    public static String SHOWINNOTIFICATION = "showInNotification";
    /**
     * The APPAD extra carries an AppAd as JSON, and the SHALLKEEPKEY extra names a preference that
     * is set to true after a successful download.
     */
    public static String APPAD = "AppAd";
    public static String SHALLKEEPKEY = "keepDownResultKey";
    public static String OPENG_APP_ACTION = "openAppAction";


    private NotificationManager mNotificationManager;

    private Handler mHandler;

    /**
     * Holds the running tasks, which are checked for a duplicate URL before a new one starts. Each
     * thread removes its own task when done, and copy-on-write lets onStartCommand iterate while
     * download threads remove.
     */
    private List<DownloadTask> mDownloadTaskList = new CopyOnWriteArrayList<DownloadService.DownloadTask>();

    public class DownloadTask {
        /**
         * The start time in milliseconds, cast to int, is the notification id, so progress and
         * result updates replace the same notification.
         */
        public long id;
        /**
         * 下载任务名
         */
        public String name;
        public String url;
        public String path;
        public String keepDownResultKey;
        /** Whether this task shows in the notification bar, as its request asked. */
        public boolean showInNotification;

        /**
         * Set by createNotification, and stays null when the task is not shown or fails before
         * that call.
         */
        public Notification notification;

        public String getFilePath() {
            return path + File.separator + name;
        }

        /**
         * Equality and the hash rest on the URL alone, so two requests for one URL count as one
         * task, and a task with a null URL equals none.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((url == null) ? 0 : url.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (obj instanceof DownloadTask) {
                DownloadTask dt = (DownloadTask) obj;
                if (this.url == null || dt.url == null) {
                    return false;
                }
                return this.url.equals(dt.url);
            }
            return false;
        }


    }


    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent starts nothing.
        if (intent != null) {
            boolean showInNotification = intent.getBooleanExtra(SHOWINNOTIFICATION, true);
            String keepDownResultKey = intent.getStringExtra(SHALLKEEPKEY);
            DownloadTask dt = null;
            // An ad request takes its URL and name from the JSON and leaves the path null, so the
            // file goes to ADS_DIR. Otherwise download_url must be non-empty, or no task is made.
            if (intent.hasExtra(APPAD)) {
                String appAdStr = intent.getStringExtra(APPAD);
                AppAd appAd = JSON.parseObject(appAdStr, AppAd.class);
                dt = new DownloadTask();
                dt.keepDownResultKey = keepDownResultKey;
                dt.id = System.currentTimeMillis();
                dt.url = appAd.getLink();
                dt.name = appAd.getName();
            } else {
                String fileName = intent.getStringExtra("file_name");
                String downloadUrl = intent.getStringExtra("download_url");
                String savePath = intent.getStringExtra("save_path");
                if (!TextUtils.isEmpty(downloadUrl)) {
                    dt = new DownloadTask();
                    dt.id = System.currentTimeMillis();
                    dt.url = downloadUrl;
                    dt.name = fileName;
                    dt.path = savePath;
                    dt.keepDownResultKey = keepDownResultKey;
                }
            }
            if (dt != null) {
                // When a task with the same URL is already running, this request does nothing.
                for (DownloadTask df : mDownloadTaskList) {
                    if (dt.equals(df)) {
                        return super.onStartCommand(intent, flags, startId);
                    }
                }
                dt.showInNotification = showInNotification;
                mDownloadTaskList.add(dt);
                // Each task gets its own thread, so several downloads can run at once.
                DownloadThread dtd = new DownloadThread(dt);
                dtd.start();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        // Created in onCreate, which runs on the main thread, so result messages and toasts sent
        // from download threads run there.
        mHandler = new UpdateHandler();
    }


    /**
     * 创建通知栏
     */
    @SuppressWarnings("deprecation")
    public void createNotification(DownloadTask task) {
        // Progress starts at 0 of 100, and changeNotification later updates this same RemoteViews.
        Notification notification = new Notification(R.drawable.download, task.name + "开始下载", System.currentTimeMillis());
        //是否可以在通知栏中清除
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        //设置通知栏显示内容
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_item);
        contentView.setTextViewText(R.id.notificationTitle, "正在下载");
        contentView.setTextViewText(R.id.notificationPercent, "0%");
        contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);
        notification.contentView = contentView;
        task.notification = notification;
        mNotificationManager.notify((int) task.id, notification);

    }


    /**
     * 下载文件
     *
     * @throws IOException
     */
    public long downloadUpdateFile(DownloadTask dt) throws IOException {
        // Callers treat a result above 0 as success and 0 as failure; I/O errors propagate as
        // exceptions.
        int down_step = 5;// 提示step
        long totalSize;// 文件总大小
        long downloadCount = 0;// 已经下载好的大小
        int updateCount = 0;// 已经通知的进度百分比
        URL url = new URL(dt.url);

        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();

        // With no name, the last URL segment is taken and decoded, then cut again at any slash the
        // decoding revealed: .../a%2Fb.apk gives a%2Fb.apk, then a/b.apk, then b.apk.
        if (TextUtils.isEmpty(dt.name)) {
            String conUrl = httpURLConnection.getURL().toString();
            dt.name = URLDecoder.decode(conUrl.substring(conUrl.lastIndexOf("/") + 1, conUrl.length()), "utf-8");
            dt.name = dt.name.substring(dt.name.lastIndexOf("/") + 1, dt.name.length());
        }
        // A name that does not end in .apk gets the first 10 characters of ToolUtil.md5(url) plus
        // .apk appended, so report becomes report, those 10 characters, then .apk; a name already
        // ending in .apk is kept.
        dt.name = (dt.name.lastIndexOf(".apk") == -1 || dt.name.lastIndexOf(".apk") != (dt.name.length() - 4)) ? dt.name + ToolUtil.md5(dt.url).substring(0, 10) + ".apk" : dt.name;


        if (TextUtils.isEmpty(dt.path)) {
            dt.path = ADS_DIR;
        }
        File file = new File(dt.path);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                return 0;
            }
        }
        // A target whose canonical path falls outside the folder, such as a name containing ../,
        // returns 0, which the thread reports as a failure.
        File target = new File(dt.getFilePath());
        if (!target.getCanonicalPath().startsWith(file.getCanonicalPath() + File.separator)) {
            return 0;
        }
        if (dt.showInNotification) {
            createNotification(dt);
        }
        // Opened in append mode so bytes from an earlier attempt stay. Their count becomes the
        // resume offset: a 6000-byte partial file sends bytes=6000-.
        FileOutputStream fos = new FileOutputStream(target, true);
        FileChannel fc = fos.getChannel();
        if (fc.size() > 0) {
            downloadCount = fc.size();
            httpURLConnection.setRequestProperty("RANGE", "bytes=" + downloadCount + "-");
        }
        // The timeouts and the Range header must be set before getContentLength below opens the
        // connection.
        httpURLConnection.setConnectTimeout(TIMEOUT);
        httpURLConnection.setReadTimeout(TIMEOUT);
        // An empty body or a 416 (range past the end) counts as finished, and the existing size is
        // returned. So a complete earlier file is a success, while an empty new file returns 0 and
        // is reported as failed.
        if (httpURLConnection.getContentLength() == 0 || httpURLConnection.getResponseCode() == 416) {
            fos.close();
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            if (dt.showInNotification) {
                changeNotification(dt, 100);
            }
            return downloadCount;
        }
        if (downloadCount > 0 && httpURLConnection.getResponseCode() == 200) {
            // The server ignored the range and sends the whole file: start it over.
            fc.truncate(0);
            downloadCount = 0;
        }
        // An unknown length (-1) gives no total, and no percentage is shown.
        totalSize = httpURLConnection.getContentLength() < 0 ? 0 : downloadCount + httpURLConnection.getContentLength();
        // Only 404 is checked here; for other error statuses getInputStream throws an IOException,
        // which the thread reports as DOWN_ERROR.
        if (httpURLConnection.getResponseCode() == 404) {
            fos.close();
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            return 0;
        }
        InputStream inputStream = httpURLConnection.getInputStream();
        byte buffer[] = new byte[1024];
        int readsize = 0;
        while ((readsize = inputStream.read(buffer)) != -1) {
            fos.write(buffer, 0, readsize);
            downloadCount += readsize;// 时时获取下载到的大小
            if (dt.showInNotification && totalSize > 0) {
                // The first read always shows 5%. After that, each read can raise the shown value
                // by one 5% step once the real percentage is at least a step ahead. With a
                // 10000-byte total and 1024-byte reads, 5% shows at 1024 bytes and 10% at 2048
                // (20% real), so the display can lag.
                if (updateCount == 0 || (downloadCount * 100 / totalSize - down_step) >= updateCount) {
                    updateCount += down_step;
                    changeNotification(dt, updateCount);
                }
            }
        }
        if (httpURLConnection != null) {
            httpURLConnection.disconnect();
        }
        inputStream.close();
        fos.close();
        // Counts every byte on disk, resumed ones included.
        return downloadCount;
    }


    /**
     * 更新通知栏
     *
     * @param num 更新长度
     */
    @SuppressWarnings("deprecation")
    private void changeNotification(DownloadTask dt, int num) {
        // Needs dt.notification from createNotification; both calls are guarded by
        // showInNotification.
        RemoteViews contentView = dt.notification.contentView;
        contentView.setTextViewText(R.id.notificationPercent, num + "%");
        contentView.setTextViewText(R.id.notificationTitle, dt.name);
        contentView.setProgressBar(R.id.notificationProgress, 100, num, false);
        mNotificationManager.notify((int) dt.id, dt.notification);
    }


    @SuppressLint("HandlerLeak")
    private class UpdateHandler extends Handler {

        /**
         * Runs on the main thread and posts the final notification under the task's id, replacing
         * the progress one.
         */
        @Override
        public void handleMessage(Message msg) {
            @SuppressWarnings("deprecation")
            DownloadTask dt = (DownloadTask) msg.obj;
            Notification notification = dt.notification;
            String tickerText = TextUtils.isEmpty(dt.name) ? dt.url : dt.name;
            // No notification exists yet when the download failed before createNotification ran,
            // for example on a connection error.
            if (notification == null) {
                notification = new Notification(R.drawable.download, tickerText + "下载失败！", System.currentTimeMillis());
            }
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            //关键，覆盖了上面的进度条
            notification.contentView = null;
            notification.when = System.currentTimeMillis();
            switch (msg.what) {
                case DOWN_OK:
                    File file = new File(dt.getFilePath());
                    if (file != null) {
                        Uri uri = Uri.fromFile(file);
                        String extention = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extention);
                        // The view intent gets the file's URI and the type looked up from its
                        // extension. It is attached to the notification and also started right
                        // away.
                        Intent nintent = new Intent(android.content.Intent.ACTION_VIEW);
                        nintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (!TextUtils.isEmpty(mimeType)) {
                            nintent.setDataAndType(uri, mimeType);
                        }
                        PendingIntent pit = PendingIntent.getActivity(DownloadService.this, 0, nintent, 0);
                        notification.tickerText = dt.name + "下载完成";
                        notification.setLatestEventInfo(DownloadService.this, dt.name, "下载成功，点击打开", pit);
                        DownloadService.this.startActivity(nintent);
                    }
                    break;
                case DOWN_ERROR:
                    notification.setLatestEventInfo(DownloadService.this, tickerText, "下载失败", null);
                    break;
                case REQUEST_TIME_OUT:
                    notification.setLatestEventInfo(DownloadService.this, tickerText, "下载失败，请求超时", null);
                default:
                    break;
            }
            mNotificationManager.notify((int) dt.id, notification);
        }
    }


    private class DownloadThread extends Thread {
        private DownloadTask task;

        public DownloadThread(DownloadTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            Message message = null;
            try {
                if (task.showInNotification) {
                    showToast("开始下载" + (TextUtils.isEmpty(task.name) ? "" : task.name));
                }
                // Without external storage no message is made, so nothing is shown and the task is
                // only removed.
                if (ToolUtil.checkSdcard()) {
                    long down = downloadUpdateFile(task);
                    if (down > 0) {
                        message = Message.obtain();
                        message.what = DOWN_OK;
                        message.obj = task;
                        if (!TextUtils.isEmpty(task.keepDownResultKey)) {
                            SharedPreferencesUtil.getInstance(getApplicationContext()).saveBoolean(task.keepDownResultKey, true);
                        }
                    } else {
                        //下载失败
                        message = Message.obtain();
                        message.what = DOWN_ERROR;
                        message.obj = task;
                    }
                }
            } catch (SocketTimeoutException e) {
                //请求超时
                message = Message.obtain();
                // SocketTimeoutException is an IOException, so it must be caught first to get its
                // own timeout message.
                message.what = REQUEST_TIME_OUT;
                message.obj = task;
            } catch (IOException e) {
                //下载文件失败
                message = Message.obtain();
                message.what = DOWN_ERROR;
                message.obj = task;
            } finally {
                // Results are shown only for tasks that show in the notification bar. The task is
                // removed in every case, so the same URL can be requested again.
                if (message != null && mHandler != null && task.showInNotification) {
                    mHandler.sendMessage(message);
                }
                mDownloadTaskList.remove(task);
            }
        }
    }

    private void showToast(final String msg) {
        // Toasts must be shown from the main thread, so the download thread posts through
        // mHandler.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(DownloadService.this.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * 通过名称生成本地下载的文件地址
     *
     * @param name
     * @return
     */
    public static String getFilePath(String name) {
        // Matches where a task with no save path is written, given the same final name.
        return ADS_DIR + File.separator + name;
    }
}
