/*
 * Builds a bottom-anchored menu dialog entirely in code: a white vertical list of centred text
 * rows, the first of which is a hidden title. builder must run before every other method, because
 * it creates the layout and dialog they use. Each added row closes the dialog and reports its
 * position to its listener.
 */
package com.quamevik.enterprise.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 底部弹出的选项菜单
 */
public class ActionSheetDialog {
    private Context context;
    private Dialog dialog;
    private LinearLayout layout;
    private TextView tvTitle;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    /**
     * Calling it again drops earlier rows and starts a fresh dialog.
     */
    public ActionSheetDialog builder() {
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        // The title row is added first even when unused, so it always holds child index 0.
        tvTitle = newItem("", Color.GRAY);
        tvTitle.setVisibility(View.GONE);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        // Bottom gravity and full width are set on the window so the sheet spans the bottom of the
        // screen.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public ActionSheetDialog setTitle(String title) {
        tvTitle.setText(title);
        tvTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * 添加选项，点击后关闭菜单并回调
     */
    public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, final OnSheetItemClickListener listener) {
        // The index is the child count before this row is added. Because the title holds 0, the
        // first item reports 1, the second 2, and so on.
        final int which = layout.getChildCount();
        newItem(strItem, Color.parseColor(color.getName())).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the callback runs, even when listener is null.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(which);
                }
            }
        });
        return this;
    }

    public void show() {
        dialog.show();
    }

    private TextView newItem(String text, int color) {
        TextView item = new TextView(context);
        item.setText(text);
        item.setTextColor(color);
        item.setTextSize(18);
        item.setGravity(Gravity.CENTER);
        // Padding is in pixels, while the text size is in scaled pixels.
        item.setPadding(0, 36, 0, 36);
        layout.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return item;
    }

    public enum SheetItemColor {
        Blue("#037BFF");

        private String name;

        SheetItemColor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }
}
