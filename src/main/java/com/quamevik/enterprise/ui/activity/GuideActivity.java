/*
 * Runs a full-screen onboarding pager of five image fragments with one indicator dot per page.
 * initView builds the fragment list, creates the dots from its size and binds both to the
 * ViewPager, so page index and dot index always match. The page listener keeps exactly one dot
 * selected and shows the enter button only on the final page. Tapping enter records the version
 * from the launching intent's extras, opens MainActivity and finishes.
 */
package com.quamevik.enterprise.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quamevik.enterprise.R;
import com.quamevik.enterprise.comm.Constant;
import com.quamevik.enterprise.ui.fragment.GuiduFragment;
import com.quamevik.enterprise.util.IntentUtils;
import com.quamevik.enterprise.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends FragmentActivity {

    private LinearLayout llHot;
    private TextView tvEnter;
    private ArrayList<Integer> localImages = new ArrayList<>();
    private List<View> viewList = new ArrayList<>();
    private ViewPager viewPager;
    List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_guide);
        initData();
        initView();

    }
    /** 初始化数据 */
    private void initData() {
    }
    /** 引导页点翻页面 */
    private void initView() {
        tvEnter = findViewById(R.id.tv_enter);
        llHot = findViewById(R.id.ll_hot);
        fragments = new ArrayList<>();
        // The order of adds is the display order, and each GuiduFragment gets one image resource.
        fragments.add(new GuiduFragment(R.mipmap.one));
        fragments.add(new GuiduFragment(R.mipmap.two));
        fragments.add(new GuiduFragment(R.mipmap.three));
        fragments.add(new GuiduFragment(R.mipmap.four));
        fragments.add(new GuiduFragment(R.mipmap.five));

        // Dots are created from the fragment count, so their indexes line up with pager positions,
        // and changing the page list needs no change here.
        initDots(fragments.size(), R.drawable.dot_selector);

        viewPager = findViewById(R.id.viewpager);
        // The adapter returns the prebuilt fragment instances rather than creating new ones for
        // each position.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };

        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // 设置底部小点选中状态
                for (int i = 0; i < llHot.getChildCount(); i++) {
                    if (i == position) {
                        llHot.getChildAt(i).setSelected(true);
                    } else {
                        llHot.getChildAt(i).setSelected(false);
                    }
                }
                // The last index is the child count minus one, 4 for five dots, so the enter
                // button appears only on the final page and hides again if the user swipes back.
                if (position == llHot.getChildCount() - 1) {
                    tvEnter.setVisibility(View.VISIBLE);
                } else {
                    tvEnter.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tvEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = getIntent().getExtras();
                // Stores the "versionCode" extra under Constant.VERSION_CODE; with no extras the
                // stored value is left as it is.
                if(bundle != null){
                    SharedPreferencesUtil.setString(GuideActivity.this,Constant.VERSION_CODE,bundle.getString("versionCode"));
                }

                IntentUtils.showActivity(GuideActivity.this, MainActivity.class);
                finish();
                // After the first click viewList is null, so this cleanup and the Glide memory
                // clear run at most once.
                if (viewList != null) {
                    viewList.clear();
                    viewList = null;
                    Glide.get(GuideActivity.this).clearMemory();
                }

            }
        });

    }

    /** 初始化小点 */
    private void initDots(int size, int bgSelector) {
        // Each dot is an ImageView using the selector drawable, so its look follows setSelected;
        // 20 px of horizontal padding spaces the dots apart.
        for (int i = 0; i < size; i++) {
            ImageView background;

            background = new ImageView(this);
            background.setPadding(20, 0 , 20, 0);
            background.setImageResource(bgSelector);
            llHot.addView(background);
        }

        // 默认选中第一个点
        llHot.getChildAt(0).setSelected(true);
    }

    /**
     * Builds a FIT_XY image view for a drawable resource, using the same resource as placeholder
     * and skipping the Glide animation so the image shows at once.
     */
    private ImageView initImageView(int image) {
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        Glide.with(this)
                .load(image)
                .dontAnimate()
                .placeholder(image)//设置占位图
                .into(imageView);
        return imageView;
    }
}
