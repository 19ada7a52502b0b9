/*
 * Builds the version-update alert from arguments stored by newInstance, so they survive the
 * fragment being recreated. With type 0 the dialog cannot be cancelled and has no later button.
 * The update button always starts the download, but it closes the dialog only when the update is
 * optional.
 */
package com.quamevik.enterprise.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.pgyersdk.update.UpdateManagerListener;

/**
 * 版本更新弹框，type 为 0 时强制更新，不能关闭
 */
public class AppUpdateDialogFragment extends DialogFragment {

    public static AppUpdateDialogFragment newInstance(String version, String desc, String downloadUrl, int type) {
        AppUpdateDialogFragment fragment = new AppUpdateDialogFragment();
        Bundle args = new Bundle();
        args.putString("version", version);
        args.putString("desc", desc);
        args.putString("downloadUrl", downloadUrl);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        // Any other type, such as 1, counts as optional.
        final boolean force = args.getInt("type") == 0;
        setCancelable(!force);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle("发现新版本 " + args.getString("version"))
                .setMessage(args.getString("desc"))
                .setPositiveButton("立即更新", null);
        if (!force) {
            builder.setNegativeButton("以后再说", null);
        }
        final AlertDialog dialog = builder.create();
        // Dialog buttons only exist after the dialog is shown, so the click handler is attached in
        // onShow. Replacing the button's own listener bypasses AlertDialog's automatic dismiss,
        // and that is what lets a forced dialog stay open.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // 强制更新时点击更新后弹框保留
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UpdateManagerListener.startDownloadTask(getActivity(), args.getString("downloadUrl"));
                        if (!force) {
                            dismiss();
                        }
                    }
                });
            }
        });
        return dialog;
    }
}
