/*
 * 替代品（stand-in）：图片选择库的选图页。列出手机 DCIM 和 Pictures 目录中的图片，
 * 用设置的图片加载器显示，最多勾选 ImagePicker 的数量限制，点完成返回所选图片。
 */
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;

public class ImageGridActivity extends Activity {
    private final ArrayList<ImageItem> images = new ArrayList<>();
    private final ArrayList<ImageItem> selected = new ArrayList<>();
    private ImagePicker imagePicker;
    private Button btnOk;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imagePicker = ImagePicker.getInstance();
        // Images come from a recursive scan of the DCIM and Pictures folders for .jpg, .jpeg or
        // .png names, whereas the library queries the media store, so images in other locations
        // never appear here.
        findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        btnOk = new Button(this);
        btnOk.setId(android.R.id.button1);
        // This button is always enabled, so finishing with nothing chosen returns an empty list;
        // the library keeps it disabled until an image is selected.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra(ImagePicker.EXTRA_RESULT_ITEMS, selected);
                setResult(ImagePicker.RESULT_CODE_ITEMS, data);
                finish();
            }
        });
        root.addView(btnOk);
        GridView gridView = new GridView(this);
        gridView.setId(android.R.id.list);
        gridView.setNumColumns(3);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public Object getItem(int position) {
                return images.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView imageView = convertView == null ? new ImageView(ImageGridActivity.this) : (ImageView) convertView;
                imageView.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageItem item = images.get(position);
                // 已选中的图片加蓝色边框
                imageView.setPadding(8, 8, 8, 8);
                imageView.setBackgroundColor(selected.contains(item) ? Color.BLUE : Color.TRANSPARENT);
                imagePicker.getImageLoader().displayImage(ImageGridActivity.this, item.path, imageView, 300, 300);
                return imageView;
            }
        };
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageItem item = images.get(position);
                if (selected.contains(item)) {
                    selected.remove(item);
                } else if (selected.size() >= imagePicker.getSelectLimit()) {
                    Toast.makeText(ImageGridActivity.this, "最多选择" + imagePicker.getSelectLimit() + "张图片", Toast.LENGTH_SHORT).show();
                } else {
                    selected.add(item);
                }
                refresh();
            }
        });
        root.addView(gridView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        refresh();
    }

    private void refresh() {
        btnOk.setText("完成(" + selected.size() + "/" + imagePicker.getSelectLimit() + ")");
        adapter.notifyDataSetChanged();
    }

    private void findImages(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                findImages(file);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                ImageItem item = new ImageItem();
                item.name = file.getName();
                item.path = file.getAbsolutePath();
                images.add(item);
            }
        }
    }
}
