/*
 * Cordova plugin that lets the web page take a photo or pick several from the gallery, then
 * compresses them and returns the compressed file paths; it also deletes a list of files. execute
 * shows an action sheet, and runtime permissions are asked for in a chain (storage, then camera)
 * whose results come back through onRequestPermissionResult. The camera or picker activity returns
 * through onActivityResult into compressImage. Fields carry state across these steps: the latest
 * callback, the selection limit and the camera output file.
 */
package com.quamevik.enterprise.plugins;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.quamevik.enterprise.util.CollectionUtils;
import com.quamevik.enterprise.util.FileUtils;
import com.quamevik.enterprise.util.ImageCompressUtils;
import com.quamevik.enterprise.util.PictureUtil;
import com.quamevik.enterprise.widget.ActionSheetDialog;
import com.quamevik.enterprise.widget.GlideImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 拍照或从相册选择图片并压缩，以及删除文件
 */

public class PhotoPickerPlugin extends CordovaPlugin {
    /**
     * Replaced on every execute call, so the results of a pending pick go to the most recent
     * caller.
     */
    private CallbackContext mCallbackContext;
    /**
     * Set from the first argument of getPictures and given to the picker as its selection limit.
     */
    private int maxCount = 0; //可以选择的最大的数目
    /**
     * Request code for the picker, kept apart from the camera's 1001 so onActivityResult can tell
     * the two returns apart.
     */
    private int REQUEST_CODE_SELECT = 1000;
    /**
     * File the camera writes to; openCamera(int) sets it, and it is read back when the camera
     * returns.
     */
    private File takeImageFile;
    /**
     * Permission request codes, matched in onRequestPermissionResult to decide what to open next.
     */
    public static final int CAMEAR = 1;
    public static final int WRITE_EXTERNAL_STORAGE = 2;
    public static final int ALBUM_EXTERNAL_STORAGE = 3;
    private String TAG = "PhotoPickerPlugin";

    @Override
    public boolean execute(String action, CordovaArgs args, final CallbackContext callbackContext) throws JSONException {
        mCallbackContext = callbackContext;
        if ("getPictures".equals(action)) {
            maxCount = args.getInt(0);
            // Dialogs must be built on the UI thread, and Cordova does not call execute on it.
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new ActionSheetDialog(cordova.getActivity()).builder().setCancelable(true).setCanceledOnTouchOutside(true).addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            // Before API 23, permissions are granted at install, so the camera
                            // opens directly. From API 23, storage is checked first and camera
                            // second, and each missing one prompts in turn.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (cordova.hasPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    if (cordova.hasPermission(android.Manifest.permission.CAMERA)) {
                                        openCamera();
                                    } else {
                                        cordova.requestPermission(PhotoPickerPlugin.this, CAMEAR, android.Manifest.permission.CAMERA);
                                    }
                                } else {
                                    cordova.requestPermission(PhotoPickerPlugin.this, WRITE_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                }
                            } else {
                                openCamera();
                            }
                        }
                    }).addSheetItem("从手机相册选择", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (cordova.hasPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    openAlbum();
                                } else {
                                    cordova.requestPermission(PhotoPickerPlugin.this, ALBUM_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                }
                            } else {
                                openAlbum();
                            }
                        }
                    }).show();
                }
            });
        } else if ("deleteFile".equals(action)) {
            // The argument is a JSON array string of paths, e.g. ["/sdcard/a.jpg"]; a null or
            // empty list sends no result.
            String filePath = args.getString(0);
            Gson gson = new Gson();
            List<String> fileList = gson.fromJson(filePath, new TypeToken<List<String>>() {
            }.getType());
            if (!CollectionUtils.isNullList(fileList)) {
                if (FileUtils.deleteFile(fileList)) {
                    mCallbackContext.success("删除文件成功");
                } else {
                    mCallbackContext.error("删除文件失败");
                }
            }
        } else {
            // Unknown actions return false, which Cordova reports to the caller as an invalid
            // action.
            return false;
        }

        return true;
    }

    /**
     * NO_RESULT with keepCallback holds the JavaScript callback open, so the paths can be sent
     * later from onActivityResult.
     */
    private void openCamera() {
        openCamera(1001);
        PluginResult r = new PluginResult(PluginResult.Status.NO_RESULT);
        r.setKeepCallback(true);
        mCallbackContext.sendPluginResult(r);
    }

    private void openAlbum() {
        // The picker is a singleton, so these settings stay in place for later picks too.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader()); //设置图片加载器
        imagePicker.setShowCamera(false);  //不显示拍照按钮
        imagePicker.setCrop(false);         //不允许裁剪
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存
        imagePicker.setSelectLimit(maxCount);      //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(800);                       //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(800);                      //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(1000);                        //保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);                        //保存文件的高度。单位像素
        ImagePicker.getInstance().setSelectLimit(maxCount);
        Intent intent = new Intent(cordova.getActivity(), ImageGridActivity.class);
        cordova.startActivityForResult(this, intent, REQUEST_CODE_SELECT);
        PluginResult r = new PluginResult(PluginResult.Status.NO_RESULT);
        r.setKeepCallback(true);
        mCallbackContext.sendPluginResult(r);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_CODE_ITEMS marks a return from the gallery; any other result code is checked as a
        // possible camera return.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            //添加图片返回
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                if (!CollectionUtils.isNullList(images)) {
                    for (ImageItem imageItem :
                            images) {
                        String imageName = imageItem.name;
                        if (!TextUtils.isEmpty(imageName)) {
                            // A random six-digit suffix goes before the extension so compressed
                            // copies don't overwrite each other. For example, a random value of
                            // 0.5 gives (4.5+1)*100000 = 550000, turning "IMG.jpg" into
                            // "IMG_550000.jpg"; a name without a dot just gets the suffix
                            // appended.
                            int dotIndex = imageName.lastIndexOf(".");
                            String baseName = dotIndex >= 0 ? imageName.substring(0, dotIndex) : imageName;
                            String suffix = dotIndex >= 0 ? imageName.substring(dotIndex, imageName.length()) : "";
                            StringBuilder nameBuilder = new StringBuilder(128);
                            nameBuilder.append(baseName).append("_" + (int) ((Math.random() * 9 + 1) * 100000)).append(suffix);
                            imageItem.name = nameBuilder.toString();
                        }
                    }
                    compressImage(images);
                }
            }

        } else {
            // With EXTRA_OUTPUT set, the camera saves to takeImageFile and returns no data Intent.
            // So only a null Intent with RESULT_OK on code 1001 counts as a photo, and a cancelled
            // camera sends nothing back.
            if (data == null) {
                if (resultCode == Activity.RESULT_OK) {
                    if (requestCode == 1001) {
                        //表示是拍照之后的图片
                        ImageItem imageItem = new ImageItem();
                        imageItem.path = takeImageFile.getAbsolutePath();
                        //重新获取拍照所得图片之后,由于图片没有名称所以这里只能截取
                        String filePath = takeImageFile.getAbsolutePath();
                        // Takes the part after the last slash, e.g. ".../Pictures/123.jpg" gives
                        // "123.jpg", which names the compressed copy.
                        imageItem.name = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
                        List<ImageItem> images = new ArrayList<>();
                        images.add(imageItem);
                        compressImage(images);
                    }
                }
            }
        }
    }

    private void openCamera(int reqCode) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The output file is set only when some app can handle the capture intent.
        if (takePictureIntent.resolveActivity(cordova.getActivity().getPackageManager()) != null) {
            takeImageFile = PictureUtil.getImageDirectoryPath(cordova.getActivity());
            if (takeImageFile != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(takeImageFile));
            }
        }
        cordova.startActivityForResult(this, takePictureIntent, reqCode);
    }

    /**
     * Each image is compressed asynchronously into an album path named after it. Paths are
     * collected in the order compression finishes, and the full array is sent once the number of
     * successes equals the input count. Any failure sends an error to the callback.
     */
    private void compressImage(List<ImageItem> imageItems) {
        final ArrayList<String> imageList = new ArrayList<>();
        final JSONArray jsonArray = new JSONArray();
        for (final ImageItem imageItem :
                imageItems) {
            ImageCompressUtils.from(cordova.getActivity()).load(imageItem.path).setSaveFilePath(PictureUtil.getAlbumPath(imageItem.name, cordova.getActivity())).execute(new ImageCompressUtils.OnCompressListener() {
                @Override
                public void onSuccess(File file) {
                    imageList.add(file.getAbsolutePath());
                    jsonArray.put(file.getAbsoluteFile());
                    // 全部压缩完成后一次性返回
                    if (imageList.size() == imageItems.size()) {
                        Log.d(TAG, jsonArray.toString());
                        mCallbackContext.success(jsonArray);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    Log.d(TAG, "压缩图片失败");
                    mCallbackContext.error("压缩图片失败");
                }
            });
        }
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        // Each prompt asks for one permission, so only grantResults[0] is read. A granted storage
        // permission continues the camera chain by checking the camera next. A denial shows a
        // toast and leaves the JavaScript callback without a result.
        if (requestCode == WRITE_EXTERNAL_STORAGE) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (cordova.hasPermission(android.Manifest.permission.CAMERA)) {
                    openCamera();
                } else {
                    cordova.requestPermission(this, CAMEAR, android.Manifest.permission.CAMERA);
                }
            } else {
                Toast.makeText(cordova.getActivity(), "请打开手机权限允许访问SD卡", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == CAMEAR) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                Toast.makeText(cordova.getActivity(), "请打开手机权限允许访问相机", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == ALBUM_EXTERNAL_STORAGE) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openAlbum();
            } else {
                Toast.makeText(cordova.getActivity(), "请打开手机权限允许访问", Toast.LENGTH_SHORT).show();
            }
        }
        super.onRequestPermissionResult(requestCode, permissions, grantResults);
    }
}
