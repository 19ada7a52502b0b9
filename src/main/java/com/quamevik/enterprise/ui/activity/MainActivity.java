package com.quamevik.enterprise.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.quamevik.enterprise.comm.Constant;
import com.quamevik.enterprise.util.AppInfoUtil;
import com.quamevik.enterprise.util.SharedPreferencesUtil;
import com.quamevik.enterprise.util.ZipUtils;

import java.io.File;

import cn.jpush.android.api.JPushInterface;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity {
    private static final String TAG = "MainActivity";

    /**
     * Only read in the debug branch, where an empty value falls back to launchUrl.
     */
    private String url = "";
    /**
     * Time of the last first back press on a top-level page; 0 means the next press only shows the
     * toast.
     */
    private long exitTime = 0;
    public static final int INTERVAL_TIME = 2000;
    public static final String WEB_HOUSE = "find";
    public static final String WEB_INDEX = "home";
    public static final String WEB_LOGIN = "login";
    public static final String WEB_MY = "my";

    /**
     * Static so the push handling can tell whether a MainActivity instance is resumed; onResume
     * sets it and onPause clears it.
     */
    public static boolean isForeground = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerMessageReceiver();
        unzipWWW();
	    // Fixed to false, so the packaged branch below is the one that runs.
	    boolean isDebug = false;
        if(isDebug){/** 开发 */
            if(TextUtils.isEmpty(url)){
                super.loadUrl(launchUrl);
            }else {
                super.loadUrl(url);
            }
        }else {/** 打包 */
            String filePath = this.getFilesDir().getAbsolutePath() + "/www";

            File wwwDir = new File(filePath);
            // Checks the folder rather than index.html, so an existing folder without the file
            // still gets a file URL.
            if(wwwDir.exists()){
                String localUrl = "file:///" + this.getFilesDir().getAbsolutePath() + "/www/index.html";
                super.loadUrl(localUrl);
            }else {
                super.loadUrl(launchUrl);
            }

        }

        // Runs after loadUrl, so the page has started loading before the delayed push callback
        // calls into it.
        loadMessageUrl();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /** 处理推送消息 */
    private void loadMessageUrl() {
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            final String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
            // Read during onCreate, before this instance's onResume, so it reflects whether an
            // earlier instance was in the foreground.
            final int foreground = isForeground == true?1:0;
            // The one-second delay gives the page time to define msgParseTo; an empty or "{}"
            // payload is skipped.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!TextUtils.isEmpty(extras) && !"{}".equals(extras)){
                        // extras is inserted verbatim as the first argument, so it has to be a
                        // JavaScript expression such as a JSON object.
                        loadUrl("javascript:msgParseTo("+ extras +","+ foreground + ")");
                    }
                }
            }, 1000);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean isKeyDown = true;
        // Back is consumed here and never passed to super, and only key-up triggers onBackPressed,
        // so one press acts once.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {

                if (!appView.canGoBack() ) {
                    onBackPressed();
                } else {
                    this.onBackPressed();
                }

            }else{
                isKeyDown = true;
            }
        }else{
            isKeyDown = super.dispatchKeyEvent(event);
        }
        return isKeyDown;
    }
    @Override
    public void onBackPressed(){
        if(appView != null){
            // Substring match on the current URL: any address containing home, find, my or login
            // counts as a top-level page.
            if(appView.getUrl().contains(WEB_INDEX) ||appView.getUrl().contains(WEB_HOUSE) ||
                    appView.getUrl().contains(WEB_MY) || appView.getUrl().contains(WEB_LOGIN) ){
                // Example: a first press at t shows the toast and stores t. A second press at
                // t+1500 falls within 2000 ms and exits, while one at t+2500 shows the toast again
                // and restarts the window.
                if(System.currentTimeMillis() - exitTime > INTERVAL_TIME){
                    Toast.makeText(this,"再按一次退出",Toast.LENGTH_SHORT).show();

                    exitTime = System.currentTimeMillis();
                }else {
                    finish();
                    System.exit(0);
                }
            }else {
                // On any other page, moves back in the web view's history instead of leaving the
                // activity.
                appView.getEngine().goBack();
            }

        }

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        isForeground = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Pairs with registerMessageReceiver in onCreate, so the receiver does not outlive the
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);


    }

    //for receive customer msg from jpush server
    private MessageReceiver mMessageReceiver;
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";

    /**
     * Receives only local broadcasts with MESSAGE_RECEIVED_ACTION sent within this app process.
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1000);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
    }
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String messge = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
                StringBuilder showMsg = new StringBuilder();
                showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
                if (!TextUtils.isEmpty(extras)) {
                    showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
                }
                Toast.makeText(MainActivity.this, showMsg.toString(), Toast.LENGTH_SHORT).show();
                Log.d(TAG,"推送内容: " +showMsg.toString());
                // Broadcasts are handled while the activity exists, so the foreground flag is
                // passed as 1; a null extras becomes the literal null in the script.
                loadUrl("javascript:msgParseTo("+ extras +",1)");

            }
        }
    }
    private void unzipWWW() {
        String localVerison = SharedPreferencesUtil.getString(this,Constant.H5_VERSION_CODE, "");
        String appVersion = AppInfoUtil.getAppVersion(this);
        String filePath = this.getFilesDir().getAbsolutePath();
        try {
            if(TextUtils.isEmpty(localVerison)){
                // If extraction throws, the version is not stored, so the next launch tries again.
                ZipUtils.UnZipFolder(this.getAssets().open("www.zip"), filePath);
                SharedPreferencesUtil.setString(this, Constant.H5_VERSION_CODE, appVersion);
            }else {
                if(!TextUtils.isEmpty(localVerison) && !localVerison.equals(appVersion)){
                    ZipUtils.UnZipFolder(this.getAssets().open("www.zip"), filePath);
                    SharedPreferencesUtil.setString(this, Constant.H5_VERSION_CODE, appVersion);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void start(Activity activity){
        activity.startActivity(new Intent(activity, MainActivity.class));
    }

}
