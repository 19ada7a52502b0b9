/*
 * 替代品（stand-in）：应用分发服务的更新 SDK 不在这里，也没有它的服务器。
 * 只做 src/ 用到的一件事：下载安装包，然后打开系统安装界面。
 */
package com.pgyersdk.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

public class UpdateManagerListener {

    public static void startDownloadTask(final Activity activity, String url) {
        // Progress and errors are ignored in this stub, so nothing is shown while downloading and
        // a failed download ends silently.
        OkHttpUtils.get().url(url).build().execute(new FileCallBack(activity.getExternalCacheDir().getAbsolutePath(), "update.apk") {
            @Override
            public void inProgress(float progress, long total) {
            }

            @Override
            public void onError(Call call, Exception e) {
            }

            @Override
            public void onResponse(File file) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        });
    }
}
