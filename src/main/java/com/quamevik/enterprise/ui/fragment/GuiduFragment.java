/*
 * Shows one guide-page image from a drawable resource given to the constructor, stretched with
 * FIT_XY to fill the fragment.
 */
package com.quamevik.enterprise.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 引导页的一页，显示一张图片
 */
public class GuiduFragment extends Fragment {
    private int imageRes;

    public GuiduFragment(int imageRes) {
        this.imageRes = imageRes;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A plain ImageView built in code is returned, so no layout file is inflated.
        ImageView imageView = new ImageView(getActivity());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageResource(imageRes);
        return imageView;
    }
}
