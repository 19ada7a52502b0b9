/*
 * Bridges calls from the web page to native device helpers: execute turns the action string into
 * an Action constant, and executeAction then runs a clipboard copy, a map-picker sheet, push
 * device registration or a version lookup. The latest CallbackContext is kept in mCallbackContext.
 * userId and mAction survive between calls, so a READ_PHONE_STATE permission prompt can resume
 * registration later in onRequestPermissionResult. On Android M and above, registration waits for
 * that permission; below M it runs at once. Results reach the page through success calls, where 0
 * means nothing was registered.
 */
package com.quamevik.enterprise.plugins;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.quamevik.enterprise.comm.Constant;
import com.quamevik.enterprise.http.PushService;
import com.quamevik.enterprise.util.AppInfoUtil;
import com.quamevik.enterprise.util.SharedPreferencesUtil;
import com.quamevik.enterprise.widget.ActionSheetDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class SHMToolsPlugin extends CordovaPlugin {

    /**
     * Request code passed to requestPermission and compared again in onRequestPermissionResult;
     * both sides read this one field.
     */
    public static int READ_PHONE_STATE=1;

    /**
     * Constant names must match the action strings sent from the page exactly, because execute
     * resolves them with valueOf.
     */
    private enum Action {
        closeFinance,
        copyToPasteboard,//复制到粘贴板
        skipToMap,//跳转到地图
        registerDevices,//注册设备
        unRegisterDevices,
        getAppVersion,//获取客户端版本号

    }

    /**
     * Overwritten on every execute call, so a later call also receives the results of work still
     * pending, such as a permission prompt.
     */
    private CallbackContext mCallbackContext;
    /**
     * Kept as a field because onRequestPermissionResult needs the id that was passed before the
     * prompt appeared.
     */
    private String userId;
    /**
     * Set only when a permission prompt is started; the value "registerDevices" selects register,
     * and anything else selects unregister.
     */
    private String mAction;

    @Override
    public boolean execute(String actionStr, JSONArray args, CallbackContext callbackContext) throws JSONException {
        mCallbackContext = callbackContext;
        Action action;
        try {
            // An unknown action string throws IllegalArgumentException, which becomes false so
            // Cordova treats the action as unhandled.
            action = Action.valueOf(actionStr);
        } catch (IllegalArgumentException e) {
            return false;
        }
        try {
            // JSON errors from missing or mistyped arguments, such as an empty args array read
            // with getString(0), also end as false rather than as an error callback.
            return executeAction(action, args, callbackContext);
        } catch (JSONException e) {
            return false;
        }
    }

    private boolean executeAction(Action action, JSONArray args, final CallbackContext callbackContext) throws JSONException {

        switch (action) {
            case closeFinance:
                sort();
                callbackContext.success();
                break;
            case copyToPasteboard:
                // Only the first argument is used; copy trims it before storing it.
                String content = args.getString(0);
                copy(content, cordova.getActivity());
                mCallbackContext.success();
                break;
            case skipToMap:
                // Coordinates are read on the calling thread, so a missing argument fails before
                // any dialog is built.
                final double latitude = args.getDouble(0);
                final double longitude = args.getDouble(1);
                // execute is not called on the UI thread, so the sheet is posted there. Success is
                // sent straight after posting, without waiting for the user's choice.
                cordova.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActionSheetDialog dialog = new ActionSheetDialog(cordova.getActivity()).builder().setCancelable(true).setCanceledOnTouchOutside(true)
                                .setTitle("请选择地图")
                                .addSheetItem("用百度地图导航", ActionSheetDialog.SheetItemColor.Blue,
                                        new ActionSheetDialog.OnSheetItemClickListener() {
                                            @Override
                                            public void onClick(int which) {
                                                // 判断是否安装百度地图，没有安装的话提示需要安装
                                                if (isAvilible(cordova.getActivity(), "com.baidu.BaiduMap")) {
                                                    // 通过geo协议打开地图
                                                    Uri mUri = Uri.parse("geo:" + latitude + "," + longitude + "?q=");
                                                    // For latitude 31.2 and longitude 121.5 the URI is
                                                    // geo:31.2,121.5?q=, and ACTION_VIEW leaves the
                                                    // system to pick the activity that handles it.
                                                    Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
                                                    cordova.getActivity().startActivity(mIntent);
                                                } else {
                                                    // When the package is missing, a short toast asks
                                                    // the user to install it and nothing else happens;
                                                    // the page has already received success.
                                                    Toast.makeText(cordova.getActivity(), "请安装百度地图", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        })
                                .addSheetItem("用高德地图导航", ActionSheetDialog.SheetItemColor.Blue,
                                        new ActionSheetDialog.OnSheetItemClickListener() {
                                            @Override
                                            public void onClick(int which) {
                                                // 判断是否安装高德地图，没有安装的话提示需要安装
                                                if (isAvilible(cordova.getActivity(), "com.autonavi.minimap")) {
                                                    // 通过geo协议打开地图
                                                    Uri mUri = Uri.parse("geo:" + latitude + "," + longitude + "?q=");
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, mUri);
                                                    cordova.getActivity().startActivity(intent);
                                                } else {
                                                    Toast.makeText(cordova.getActivity(), "请安装高德地图", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                        dialog.show();
                    }
                });
                mCallbackContext.success();
                break;
            case registerDevices:
                userId = args.getString(0);
               // Register and unregister both go through dealRegisterDevices, passing the enum
               // name as the mode string it compares against.
               dealRegisterDevices(userId,action.name());
                break;
            case unRegisterDevices:
                userId = args.getString(0);
                dealRegisterDevices(userId,action.name());
                break;
            case getAppVersion:
                String versionCode = AppInfoUtil.getAppVersion(cordova.getActivity());
                // The version text from AppInfoUtil is returned as the success message.
                mCallbackContext.success(versionCode);
                break;

        }
        // Every recognized action returns true, even when its result is sent later, or by
        // PushService on the register paths.
        return true;
    }

    /**
     * Static so that other code can copy without a plugin instance; content must be non-null
     * because trim is called on it.
     */
    public static void copy(String content, Context context) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(content.trim());
    }

    /**
     * Collects the package name of every installed package and checks whether the list contains
     * the target. A null list from the manager counts as not installed.
     */
    private boolean isAvilible(Context context, String packageName) {
        // 获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        // 获取所有已安装程序的包信息
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        // 用于存储所有已安装程序的包名
        List<String> packageNames = new ArrayList<String>();
        // 从pinfo中将包名字逐一取出，压入pName list中
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packName = packageInfos.get(i).packageName;
                packageNames.add(packName);
            }
        }
        // 判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
        return packageNames.contains(packageName);
    }

    private void sort() {
        int[] array = {6, 3, 8, 2, 9, 1};
        for (int i = 0; i < array.length - 1; i++) {
            for (int j = 0; j < array.length - i - 1; j++) {
                if (array[j] > array[j + 1]) {
                    int temp = array[j];
                    array[j] = array[j + 1];
                    array[j + 1] = temp;
                }
            }
            for (int a = 0; a < array.length; a++) {
                System.out.print(array[a] + "\t");
            }
            System.out.println("");
        }
        for (int a = 0; a < array.length; a++) {
            System.out.print(array[a] + "\t");
        }
    }

    /**
     * 注册或注销设备
     */
    private void dealRegisterDevices(String userId, final String action){
        // An empty or null userId stores nothing and answers success(0) at once.
        if (!TextUtils.isEmpty(userId)) {
            // The id is saved to preferences before the permission check, so it is stored even if
            // the user then denies access.
            SharedPreferencesUtil.setString(cordova.getActivity(),
                    Constant.KEY_USERID,userId);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The permission path and the below-M path call the same PushService methods,
                // which receive mCallbackContext and report to the page themselves.
                if(cordova.hasPermission(Manifest.permission.READ_PHONE_STATE)) {
                    if("registerDevices".equals(action)){
                        PushService.registerDevices(userId, cordova.getActivity(), mCallbackContext);
                    }else{
                        PushService.unRegisterDevices(userId, cordova.getActivity(), mCallbackContext);
                    }
                } else{
                    // 权限回调时据此决定注册还是注销
                    mAction = action;
                    // The answer arrives later in onRequestPermissionResult with this request
                    // code; the page gets nothing until then.
                    cordova.requestPermission(this, READ_PHONE_STATE, Manifest.permission.READ_PHONE_STATE);
                }

            }else{
                if("registerDevices".equals(action)){
                    PushService.registerDevices(userId, cordova.getActivity(), mCallbackContext);
                }else{
                    PushService.unRegisterDevices(userId, cordova.getActivity(), mCallbackContext);
                }
            }
        }else {
            mCallbackContext.success(0);
        }
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        // An empty grantResults array, which Android delivers when a request is cancelled, skips
        // all handling, including the call to super.
        if (grantResults.length!=0) {
            if(requestCode == READ_PHONE_STATE) {
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // mAction and userId, left by the earlier dealRegisterDevices call, decide
                    // what runs here; a denial answers success(0), the same as an empty id.
                    if("registerDevices".equals(mAction)){
                        PushService.registerDevices(userId, cordova.getActivity(), mCallbackContext);
                    }else{
                        PushService.unRegisterDevices(userId, cordova.getActivity(), mCallbackContext);
                    }
                } else {
                    mCallbackContext.success(0);
                }
            }
            super.onRequestPermissionResult(requestCode, permissions, grantResults);
        }
    }
}
