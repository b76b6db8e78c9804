/*
 * Asks the server for the latest app version and shows an update dialog when that version is newer
 * than the installed one. It then downloads the APK to the public Downloads folder and installs
 * it, but only if its signature matches the installed app. It runs either as a started Service,
 * where onCreate takes the top activity as context and onStartCommand runs the check, or through
 * getInstance(context), whose constructor runs the check at once. Control flows checkUpdate →
 * showUpdateDialog → startDownload → DownloadThread, which posts messages to progressHandler (1
 * for progress, 0 for done). The handler moves the dialog's progress bar and calls installApk at
 * the end. downloadProgress, downloadUrl and progressBar are shared between the download thread
 * and the main thread.
 */
package com.eldevel.yuntooapk.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.bean.VersionBean;
import com.eldevel.yuntooapk.bean.parser.UpdateVersionParser;
import com.eldevel.yuntooapk.utils.Logger;
import com.eldevel.yuntooapk.utils.PackageUtil;
import com.eldevel.yuntooapk.utils.StringCodec;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.http.Http;
import com.eldevel.yuntooapk.utils.http.core.AppConfig;
import com.eldevel.yuntooapk.utils.request.ApiParams;
import com.eldevel.yuntooapk.view.FlikerProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

public class VersionUpdateService  extends Service{


    /**
     * Percent downloaded, written by DownloadThread and read by progressHandler.
     */
    private int downloadProgress;
    private String localVersion;
    private String latestVersion;
    /**
     * Download URL exactly as the server returned it. The dialog switches to its progress view
     * only when this is non-null.
     */
    private String apkDownloadUrl;
    /**
     * URL that DownloadThread actually fetches. It is set from an intent extra or from the server
     * reply, whichever came last.
     */
    private String downloadUrl ;
    /**
     * Found in the update dialog's layout; progressHandler draws on it, so it is set once the
     * dialog has been built.
     */
    private FlikerProgressBar progressBar;
    private Notification.Builder        builder;
    private String                      updateIntro;
    private NotificationManager         nm;
    private Context                     context;
    private static VersionUpdateService instance;



    /**
     * Stores the context and starts the version check as soon as the object is built.
     */
    private VersionUpdateService(Context context) {
        this.context=context;
        Logger.debug("下载进入了服务构造方法");
        checkUpdate();

    }
    /**
     * Synchronized so concurrent callers share one instance. Later calls ignore their context
     * argument and return the first instance.
     */
    public static synchronized VersionUpdateService getInstance(Context context) {
        if (null == instance) {
            instance = new VersionUpdateService(context);
        }
        return instance;
    }

    /**
     * The system creates the service through this no-argument constructor, so context is filled in
     * onCreate instead.
     */
    public VersionUpdateService(){}
    @Override
    public void onCreate() {
        super.onCreate();
        // Started by the system, the service has no context of its own that can host the update
        // dialog, so it shows over the current activity.
        context = UiUtils.getTopActivity();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        checkUpdate();

        // An extra named downloadUrl sets the URL for now. When checkUpdate's reply arrives, the
        // server's URL replaces it. A restart by the system passes no intent.
        if(intent==null || intent.getStringExtra("downloadUrl")==null){
            Logger.debug("下载链接为空");
        }else{
            downloadUrl=intent.getStringExtra("downloadUrl");
            Logger.debug("下载 服务页 "+downloadUrl);
        }

        // Returns the base class's default restart mode.
        return super.onStartCommand(intent, flags, startId);
    }
    @Override
    public IBinder onBind(Intent intent) {
        // The service does not support binding.
        return null;

    }


    /**
     * 开始下载
     */
    public void  startDownload(){

        // Each call starts a separate download thread.
        new VersionUpdateService.DownloadThread().start();

    }
    /**
     * 下载进程
     */
     public class DownloadThread extends Thread{
        @Override
        public void run() {
            super.run();
            try{
                Logger.debug("下载进入了下载页");
                // When external storage is not mounted, nothing is downloaded and no message is
                // sent.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    if(downloadUrl==null)return;

                    // This network call runs on the download thread, off the main thread.
                    URL url = new URL(downloadUrl);//不是main-thread
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setReadTimeout(5000);
                    conn.setRequestMethod("GET");
                    //普通文件
                    conn.setRequestProperty("Charset", "GBK,utf-8;q = 0.7,*;q=0.3");

                    // HttpURLConnection returns -1 here when the server sends no length.
                    int totalSize = conn.getContentLength();


                    int downloadSize = 0;

                    byte[] buffer = new byte[1024];
                    int len = 0;
                    InputStream is = conn.getInputStream();
                    // Always the same fixed file name, so any earlier download is deleted first
                    // and replaced.
                    File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "myApp.apk");

                    if(file.exists()){
                        file.delete();
                    }
                    FileOutputStream fos = new FileOutputStream(file);
                    while (true) {
                        // read returns -1 at end of stream. A progress message is posted for every
                        // read, including the last one, before the end check. For example, with
                        // totalSize 2048, the first 1024-byte read gives (1024/2048)×100 = 50.
                        len = is.read(buffer);
                        downloadSize += len;
                        downloadProgress = (int) (((float) downloadSize / totalSize) * 100);

                        Logger.debug("下载正在进度" + downloadProgress);
                        Message tmp=new Message();
                        // obj is boxed to an Integer; progressHandler unboxes it and treats 1 as
                        // progress and 0 as finished.
                        tmp.obj=1;
                        progressHandler.sendMessage(tmp);

                        if (len <= 0) {
                            //下载完成，通知安装
                            Message msg=new Message();
                            msg.obj=0;
                            progressHandler.sendMessage(msg);
                            fos.close();
                            is.close();
                            return;
                        }
                        fos.write(buffer, 0, len);
                    }
                }
            }catch (Exception e){

            }
        }
    }

    /**安装*/
    private void installApk() {
        // The same fixed path DownloadThread writes to.
        File apkfile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "myApp.apk");
        if (!apkfile.exists()) {
            return;
        }
        // An APK whose package or signatures differ from the installed app is deleted and never
        // offered for install.
        if (!isSignedLikeInstalledApp(apkfile)) {
            Logger.debug("安装包签名不一致");
            apkfile.delete();
            return;
        }
        Intent install = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(context, "com.eldevel.yuntooapk.fileProvider", apkfile);
            install.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            install.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The install activity is started only if some activity can handle the intent.
        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(install, 0);
        if (resolveInfoList.size() > 0) {
            context.startActivity(install);
        }
    }

    /**
     * Returns true only when the archive's package name equals the installed one and both
     * signature arrays are equal element by element, in order. Any null info, an archive with no
     * signatures, or any exception gives false.
     */
    private boolean isSignedLikeInstalledApp(File apkfile) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || installed == null || archive.signatures == null || installed.signatures == null
                    || archive.signatures.length == 0) {
                return false;
            }
            return installed.packageName.equals(archive.packageName)
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            return false;
        }
    }

    private String getUpdateUrl() {
        return AppConfig.BASE_URL+"api/lastestapp/";
    }


    /**
     * Builds a notification builder titled with 0% progress and looks up the NotificationManager.
     * Both are stored in fields.
     */
    private void createNotification(){
        //状态栏下载进度
        builder =new Notification.Builder(context);
        builder.setSmallIcon(R.mipmap.icon_version);
        builder.setContentTitle("下载进度： 0%");
        Notification notification =builder.build();
        notification.contentIntent=PendingIntent.getActivity(context,0,new Intent(),PendingIntent.FLAG_CANCEL_CURRENT);
        nm =(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

    }
    private void checkUpdate() {
        final String url = getUpdateUrl();
        // Sends the common API parameters; the reply is parsed into a VersionBean by
        // UpdateVersionParser.
        Http.get(url, ApiParams.commonParams(),
                new UpdateVersionParser(), new Http.ResponseCallback() {
                    @Override
                    public void saveJson(String json) {

                    }

                    @Override
                    public void onSuccess(Object data) {
                        VersionBean versionBean = (VersionBean) data;
                        try {
                            // Any reply whose success is not 1 leaves all fields unchanged and
                            // shows no dialog.
                            if (1 == versionBean.getSuccess()) {
                                latestVersion = versionBean.getData().getVersion();
                                localVersion  = PackageUtil.getVersionName();
                                apkDownloadUrl= versionBean.getData().getDownload_url();
                                downloadUrl   = apkDownloadUrl;
                                updateIntro   = versionBean.getData().getUpdate_intro();
                                // Segments are compared in order up to the first that differs,
                                // and a segment the shorter version lacks counts as 0. For
                                // example, 1.9 is older than 1.10 and 1.0 older than 1.0.1. A
                                // non-numeric segment throws, is logged, and no dialog appears.
                                String[] latesteds = latestVersion.split("\\.");
                                String[] locals = localVersion.split("\\.");
                                // Loops over the longer of the two segment lists so that missing
                                // segments are compared as 0.
                                int l = latesteds.length > locals.length ? latesteds.length : locals.length;
                                int lser = 0, lder = 0;
                                // Trace for latest 2.0 against local 1.9.3: at i=0, lser=2 and
                                // lder=1 differ, so the loop stops and an update is offered. For
                                // 1.2 against 1.2.0, every step gives equal values, so nothing is
                                // shown.
                                for (int i = 0; i < l && lser == lder; i++) {
                                    //逐段比较版本号
                                    lser = i < latesteds.length ? Integer.parseInt(latesteds[i]) : 0;
                                    lder = i < locals.length ? Integer.parseInt(locals[i]) : 0;
                                }
                                // Only a strictly newer server version shows the dialog.
                                if (lder < lser) {
                                    //类似 1.2.3 - 2.0.0
                                    // 版本更新
                                    showUpdateDialog();
                                }
                            }
                        } catch (Exception e) {
                            Logger.debug("下载版本错误"+e);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        Logger.debug("版本进入错误");
                    }
                });

    }
    /**显示更新窗口*/
    private void showUpdateDialog() {
        View                        version_layout;
        AlertDialog.Builder         builder;
        final AlertDialog           dialog;
        TextView                    version_later;
        TextView                    version_now;
        TextView                    tv_version_back;
        final LinearLayout          ll_version_check;
        final LinearLayout          ll_version_down;
        TextView                    tv_info;
        // The dialog is inflated and shown with the stored context, the top activity when started
        // by the system.
        version_layout   = View.inflate(context, R.layout.dialog_main_version, null);
        builder          = new AlertDialog.Builder(context,R.style.transparentDialog);
        dialog           = builder.create();
        // Zero spacing lets the custom layout fill the transparent dialog.
        dialog.setView(version_layout, 0, 0, 0, 0);
        tv_version_back  = (TextView) version_layout.findViewById(R.id.tv_version_back);
        version_later    = (TextView) version_layout.findViewById(R.id.tv_version_later);
        version_now      = (TextView) version_layout.findViewById(R.id.tv_version_now);
        ll_version_check =(LinearLayout)version_layout.findViewById(R.id.ll_version_check);
        ll_version_down  =(LinearLayout)version_layout.findViewById(R.id.ll_version_down);
        tv_info          =(TextView)version_layout.findViewById(R.id.tv_info);
        progressBar      =(FlikerProgressBar)version_layout.findViewById(R.id.flikerBar_version_down);
        // The update notes arrive URL-encoded and are decoded before display; empty notes keep the
        // layout's default text.
        if(!TextUtils.isEmpty(updateIntro)){
            tv_info.setText(StringCodec.urlDecode(updateIntro));
        }
        //取消更新
        version_later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //取消更新
        tv_version_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //立即更新
        version_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //先判断有没写入权限
                if (ActivityCompat.checkSelfPermission(UiUtils.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(UiUtils.getTopActivity(),storagePermissions,1);
                }else{
                    // The layout switches from the buttons to the progress bar only when the
                    // server sent a URL. DownloadThread itself returns at once if downloadUrl is
                    // null.
                    if (apkDownloadUrl != null) {

                        ll_version_check.setVisibility(View.GONE);
                        ll_version_down.setVisibility(View.VISIBLE);

                    }
                    createNotification();
                    startDownload();
                }


            }
        });

        dialog.show();
    }
    /**监听下载线程的消息*/
    private Handler progressHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch ((int)msg.obj){
                case 1:
                    Logger.debug("下载量"+downloadProgress);
                    // One is added to the percentage, so 49 is drawn as 50 and the final 100 as
                    // 101.
                    progressBar.setProgress(downloadProgress+1);
                    break;
                case 0:
                    progressBar.finishLoad();
                    // Installation starts only after the end-of-stream message, once the file has
                    // been fully written.
                    installApk();
                    break;

            }
        }
    };
    /**
     * Requested together when the update button finds write permission missing.
     */
    private static String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
}
