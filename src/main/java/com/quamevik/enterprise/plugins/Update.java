/*
 * Downloads updates for the app. downloadWebContent fetches a zip of web pages and unpacks it into
 * files/www; downloadAppContent hands an install-package URL to a download task; checkVersion asks
 * the server for the latest version and shows an update dialog. On Android M and above both
 * downloads need WRITE_EXTERNAL_STORAGE. Without it they keep the URL in a field and resume from
 * onRequestPermissionResult using request codes 1 and 2. The latest CallbackContext is kept in
 * mCallBackContext and answered from the network callbacks.
 */
package com.quamevik.enterprise.plugins;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.quamevik.enterprise.entity.VersionBean;
import com.quamevik.enterprise.http.HttpService;
import com.quamevik.enterprise.http.HttpUrl;
import com.quamevik.enterprise.http.NetResponse;
import com.quamevik.enterprise.http.NetResult;
import com.quamevik.enterprise.ui.fragment.AppUpdateDialogFragment;
import com.quamevik.enterprise.util.AppInfoUtil;
import com.quamevik.enterprise.util.FileUtils;
import com.quamevik.enterprise.util.ZipUtils;
import com.pgyersdk.update.UpdateManagerListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.HashMap;

import okhttp3.Call;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class Update extends CordovaPlugin {

    public static final String DOWNLOAD_WEBCONTENT = "downloadWebContent";//下载web内容
    public static final String DOWNLOAD_APPCONTENT = "downloadAppContent";//下载原生内容
    /**
     * Created at most once per plugin instance, so a later checkVersion never adds a second
     * dialog.
     */
    private AppUpdateDialogFragment appUpdateDialogFragment;

    private CallbackContext mCallBackContext;
    /**
     * url and downLoadUrl hold the argument until a permission result arrives.
     */
    private String url;
    private ProgressDialog progressDialog;
    private String downLoadUrl;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        mCallBackContext = callbackContext;
        if(DOWNLOAD_WEBCONTENT.equals(action)){
            url = args.getString(0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (cordova.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    downLoadWebContent(url);
                } else {
                    // Request code 1 marks the web-content download in onRequestPermissionResult;
                    // code 2 below marks the app download.
                    cordova.requestPermission(this, 1, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }else{
                downLoadWebContent(url);
            }
        }else if(DOWNLOAD_APPCONTENT.equals(action)){
            downLoadUrl = args.getString(0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (cordova.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    downLoadApp(downLoadUrl);
                } else {
                    cordova.requestPermission(this, 2, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }else{
                downLoadApp(downLoadUrl);
            }
        }else if("checkVersion".equals(action)){
            checkVersion();
        }else{
            // Unknown actions return false so Cordova treats them as unhandled.
            return false;
        }
        return true;
    }

    private void downLoadApp(String downLoadUrl) {
        // The literal text "null" is rejected too, because a JSON null read with getString arrives
        // as that string.
        if (!TextUtils.isEmpty(downLoadUrl)&&!"null".equals(downLoadUrl)) {
            // This method sends no reply to the page.
            UpdateManagerListener.startDownloadTask(cordova.getActivity(), downLoadUrl);
        }
    }

    /**
     * 下载h5内容
     */
    private void downLoadWebContent(String url) {
        // The dialog is created and shown on the UI thread, while the request below is started at
        // once on the calling thread.
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog = new ProgressDialog(cordova.getActivity());
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);
                progressDialog.setMessage("正在更新，请稍候！");
                progressDialog.show();
            }
        });
        // The file name is the text after the last slash, so a/b/web.zip gives web.zip; with no
        // slash, lastIndexOf gives -1, so the whole string is used.
        final String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new FileCallBack(getWebDirectoryPath(cordova.getActivity()), fileName) {
                    @Override
                    public void inProgress(float progress, long total) {
                        // progress runs from 0 to 1 and is scaled to a percentage, so 0.42 becomes
                        // 42.
                        progressDialog.setProgress((int) (100 * progress));
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        progressDialog.dismiss();
                        mCallBackContext.error(e.getMessage());
                    }

                    @Override
                    public void onResponse(File file) {
                        try {
                            // The zip is read from the cache folder and extracted into www under
                            // the app's files directory. The whole cache folder is then deleted,
                            // so the next download starts empty.
                            ZipUtils.UnZipFolder(getWebDirectoryPath(cordova.getActivity())
                                    + File.separator + fileName, cordova.getActivity().getFilesDir().getAbsolutePath() + "/www");
                            FileUtils.deleteFile(new File(getWebDirectoryPath(cordova.getActivity())));
                            // The dialog is dismissed and success is sent only after a one-second
                            // delay.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    mCallBackContext.success();
                                }
                            }, 1000);
                        } catch (Exception e) {
                            // Any failure while unpacking or deleting dismisses the dialog and
                            // reports the exception text as the error.
                            progressDialog.dismiss();
                            mCallBackContext.error(e.toString());
                        }
                    }
                });
    }

    /**
     * 路径获取：应用私有目录，其他应用无法替换下载的压缩包
     */
    public static String getWebDirectoryPath(Context context) {
        // mkdirs runs on every lookup so callers can write into the folder without checking first;
        // it changes nothing when the folder already exists.
        File cache = new File(context.getCacheDir(), "web");
        cache.mkdirs();
        return cache.getAbsolutePath();
    }

    private void checkVersion() {
        //请求服务端判断是否需要更新
        HashMap<String, String> params = new HashMap<String, String>();
        // type and appType are fixed values sent with every version check.
        params.put("type", "0");
        params.put("appType", "3");
        HttpService.get(HttpUrl.GET_VERSION, params,
                new NetResponse<VersionBean>() {


                    @Override
                    public void onError(Call call, Exception e) {
                        mCallBackContext.error(2);
                    }

                    @Override
                    public void onResponse(NetResult<VersionBean> versionResult) {
                        // A non-zero result code and a network error both answer error(2).
                        if (versionResult.getCode() == 0) {
                            VersionBean version = versionResult.getData();
                            // type stays 1 unless a force version is set and the local version
                            // sorts below it, in which case it becomes 0.
                            int type = 1;
                            String localVersion = AppInfoUtil.getAppVersion(cordova.getActivity());
                            if (version != null) {
                                // Versions are compared as strings. Local 1.2 against latest 1.3
                                // and force 1.3 gives type 0 and shows the dialog; with force 1.1,
                                // type stays 1. Any latest version that differs answers
                                // success(1), even when the local one sorts higher and no dialog
                                // appears.
                                if (!localVersion.equals(version.getLastVersion())) {
                                    if (localVersion.compareTo(version.getLastVersion()) < 0) {
                                        if (!TextUtils.isEmpty(version.getLastForceVersion())) {
                                            if (localVersion.compareTo(version.getLastForceVersion()) < 0) {
                                                type = 0;
                                            } else {
                                                type = 1;
                                            }
                                        }
                                        if (appUpdateDialogFragment == null) {
                                            appUpdateDialogFragment = AppUpdateDialogFragment.newInstance(version.getLastVersion(), version.getVersionDesc(), version.getDownloadUrl(), type);
                                            // commitAllowingStateLoss lets the dialog be added
                                            // even after the activity has saved its state.
                                            cordova.getActivity().getFragmentManager().beginTransaction().add(appUpdateDialogFragment, "update").commitAllowingStateLoss();
                                        }
                                    }
                                    mCallBackContext.success(1);
                                } else {
                                    // Equal versions answer success(0), and so does a null data
                                    // object below.
                                    mCallBackContext.success(0);
                                }
                            } else {
                                mCallBackContext.success(0);
                            }
                        } else {
                            mCallBackContext.error(2);
                        }
                    }
                });
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        switch (requestCode) {
            case 1:
                // Only the first grant result is read, since a single permission is requested.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downLoadWebContent(url);
                } else {
                    Toast.makeText(cordova.getActivity(), "请打开手机权限允许访问", Toast.LENGTH_SHORT).show();
                    // A denied web download reports an error to the page; a denied app download
                    // below only shows the toast.
                    mCallBackContext.error("请打开手机权限允许访问");
                }
                break;
            case 2:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downLoadApp(downLoadUrl);
                } else {
                    Toast.makeText(cordova.getActivity(), "请打开手机权限允许访问", Toast.LENGTH_SHORT).show();
                }
                break;
        }
        super.onRequestPermissionResult(requestCode, permissions, grantResults);
    }


}
