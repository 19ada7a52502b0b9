/*
 * Shows a full-screen ad image passed in the "adImageUrl" extra and counts down before opening
 * MainActivity. The handler drives the countdown: onCreate posts the first message, and each
 * message calls countNum and, while continueCount is true, queues the next one a second later.
 * Tapping the skip layout or reaching initTimeCount stops the loop and goes to MainActivity, and
 * onDestroy drops any pending tick.
 */
package com.quamevik.enterprise.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quamevik.enterprise.R;
import com.quamevik.enterprise.ui.activity.base.BaseActivity;
import com.quamevik.enterprise.util.IntentUtils;

public class AdActivity extends BaseActivity{
    private ImageView ivAdvertising;

    private LinearLayout layoutSkip;

    private TextView tvSecond;
    /** 秒数 */
    private int timeCount = 4;

    /**
     * Countdown target; onCreate resets it to 0, so the ticks show 3, 2, 1, and navigation happens
     * when the value reaches 0, about three seconds in.
     */
    private int initTimeCount;
    /** 是否继续倒数 */
    private boolean continueCount = true;

    private String adImageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);
        initTimeCount = 0;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ivAdvertising = findViewById(R.id.iv_advertising);
        layoutSkip = findViewById(R.id.layout_skip);
        tvSecond = findViewById(R.id.tv_second);
        layoutSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continueCount = false;
                // Removing the queued -1 message stops a tick that is already scheduled from
                // navigating a second time.
                handler.removeMessages(-1);
                toNextActivity();
            }
        });
        // Without extras no image loads and no countdown starts, so only the skip button leaves
        // the screen.
        if(getIntent().getExtras() != null){
            adImageUrl = getIntent().getExtras().getString("adImageUrl");
            Glide.with(this)
                    .load(adImageUrl)
                    .error(R.mipmap.default_image)
                    .placeholder(R.mipmap.default_image)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)//让Glide既缓存全尺寸又缓存其他尺寸
                    .into(ivAdvertising);
            handler.sendMessage(handler.obtainMessage(-1));
        }
    }

    /** 倒数一秒, 到点后跳转首页 */
    private int countNum(){
        timeCount--;
        if(timeCount != 4)
            tvSecond.setText(timeCount + "");
        if(timeCount == initTimeCount) {
            continueCount = false;
            toNextActivity();
            finish();
        }
        return timeCount;
    }

    /** 定时更新显示秒数 */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            countNum();
            if(continueCount){
                handler.sendMessageDelayed(handler.obtainMessage(-1), 1000);
            }
        };
    };
    /** 跳转下一页 */
    public void toNextActivity() {
        IntentUtils.showActivity(AdActivity.this, MainActivity.class);
        finish();
    }



    @Override
    protected void onDestroy() {
        // Clears every pending message so no tick runs countNum on a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /** 设置倒数结束的秒数 */
    public void setAdTime(int second){
        // For example, second 0 gives a target of 3, so the first tick (4 to 3) ends the
        // countdown.
        initTimeCount = 3 + second;
    }

}
