package com.quamevik.enterprise.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.ImageView;

import com.quamevik.enterprise.R;
import com.quamevik.enterprise.comm.Constant;
import com.quamevik.enterprise.entity.AdImageEntity;
import com.quamevik.enterprise.http.HttpService;
import com.quamevik.enterprise.http.HttpUrl;
import com.quamevik.enterprise.http.NetResponse;
import com.quamevik.enterprise.http.NetResult;
import com.quamevik.enterprise.util.AppInfoUtil;
import com.quamevik.enterprise.util.IntentUtils;
import com.quamevik.enterprise.util.SharedPreferencesUtil;
import com.quamevik.enterprise.util.ZipUtils;

import java.util.HashMap;

import okhttp3.Call;

public class SplashActivity extends Activity {
    public static final String TAG = "SplashActivity";
    private Context mContext;
    private ImageView startupImg;
    /**
     * 1 means the ad should be shown; any other value, including the default 0 before a response
     * arrives, skips it.
     */
    private int status;
    private String adImageUrl;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //应用已在运行时被带到前台,直接关闭闪屏页
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) == Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) {
            finish();
        } else {
            setContentView(R.layout.activity_splash);
            startupImg = findViewById(R.id.iv_splash);

            getAdImage();

            // Read now, before isFirstRunActivity overwrites it, so the delayed code still sees
            // the previous version.
            final String localVerison = SharedPreferencesUtil.getString(mContext, Constant.VERSION_CODE, "");
            final String appVersion = AppInfoUtil.getAppVersion(mContext);
            // The two seconds are also the window for the ad request; if no response has set the
            // fields by then, MainActivity opens.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    unzipWWW(localVerison,appVersion);
                }
            },2000);

        }
    }

    private void getAdImage() {
        HashMap<String, String> map =new HashMap<>(16);
        map.put("type","4");
        HttpService.get(HttpUrl.GET_AD_IMAGE, map, new NetResponse<AdImageEntity>() {
            @Override
            public void onResponse(NetResult<AdImageEntity> adImageResult) {
                // Only a code of 0 with both data and an activity image present updates the
                // fields; errors leave them unset.
                if(adImageResult.getCode() == 0){
                    if(adImageResult.getData() != null && adImageResult.getData().getActivityImage() != null){
                        adImageUrl = adImageResult.getData().getActivityImage().getUrl();
                        status = adImageResult.getData().getStatus();
                    }
                }
            }
            @Override
            public void onError(Call call, Exception e) {

            }
        });

    }

    private void isFirstRunActivity(String localVerison, String appVersion) {
        // The guide is shown for both a first install and an upgrade, and the current version is
        // saved below in both cases, so it appears once per version.
        if (TextUtils.isEmpty(localVerison)){//第一次安装
            IntentUtils.showActivity(SplashActivity.this, GuideActivity.class);
        }else if(!localVerison.equals(appVersion)){//版本号不同,跳到新版本引导页
            IntentUtils.showActivity(SplashActivity.this, GuideActivity.class);
        }else {
            Bundle bundle= new Bundle();
            // The ad needs both status 1 and a non-empty URL; if either is missing the launch goes
            // straight to MainActivity.
            if(status == 1){
                if(!TextUtils.isEmpty(adImageUrl)){
                    bundle.putString("adImageUrl",adImageUrl);
                    IntentUtils.showActivity(SplashActivity.this, AdActivity.class,bundle);
                }else {
                    IntentUtils.showActivity(SplashActivity.this, MainActivity.class);
                }
            }else {
                IntentUtils.showActivity(SplashActivity.this, MainActivity.class);
            }


        }
        // Saved on every route, so the next launch with the same version takes the ad or
        // MainActivity path.
        SharedPreferencesUtil.setString(mContext, Constant.VERSION_CODE, appVersion);
        finish();
    }


    /**
     * Keyed on Constant.VERSION_CODE; MainActivity runs its own check against the separate
     * H5_VERSION_CODE key.
     */
    private void unzipWWW(String localVerison, String appVersion) {
        String filePath = mContext.getFilesDir().getAbsolutePath();
        try {
            if(TextUtils.isEmpty(localVerison)){
                ZipUtils.UnZipFolder(mContext.getAssets().open("www.zip"), filePath);
            }else {
                if(!TextUtils.isEmpty(localVerison) && !localVerison.equals(appVersion)){
                    ZipUtils.UnZipFolder(mContext.getAssets().open("www.zip"), filePath);
                }
            }
        } catch (Exception e) {
            // A failed extraction is only logged, and navigation below still runs.
            e.printStackTrace();
        }
        isFirstRunActivity(localVerison, appVersion);
    }
}
