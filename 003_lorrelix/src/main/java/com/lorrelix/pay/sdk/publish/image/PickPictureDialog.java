/*
 * A bottom-anchored dialog that lets the user take a photo or pick one from the gallery, crops it
 * to a small square and hands the cropped file to NameEditDialog. Each choice launches an external
 * activity, and onActivityResult chains that result into a crop request. The crop result opens
 * NameEditDialog with crop_path and the edit_name received in the arguments. cameraFilePath and
 * cropFilePath are fields because each path is chosen before an activity starts and is read back
 * when its result arrives, so each path builder must run before its matching launch.
 */
package com.lorrelix.pay.sdk.publish.image;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.abc.def.ghi.Rm;
import com.lorrelix.pay.sdk.library.modle.User;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.publish.common.AccountManager;
import com.lorrelix.pay.sdk.publish.dialog.SecondBaseDialog;

import java.io.File;
import java.util.List;

public class PickPictureDialog extends SecondBaseDialog {
    /**
     * Request codes that onActivityResult uses to tell the three external activities apart.
     */
    public static final int TAKE_PICTURE_REQUEST = 101;
    public static final int ALBUM_PICK_REQUEST = 102;
    public static final int CROP_REQUEST = 103;

    private TextView takePictureText;
    private TextView albumPickText;
    private TextView cancelPickText;
    private User user;
    /**
     * Set by newCameraFilePath just before the camera starts; the camera writes the photo here,
     * and the crop step reads it back.
     */
    private String cameraFilePath = "";
    /**
     * Set by newCropFilePath before each crop; the crop result is found through this path, not
     * through the returned Intent.
     */
    private String cropFilePath = "";
    private String editName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = AccountManager.getInstance().getUser();
        if (getArguments() != null) {
            // Carried unchanged to NameEditDialog after cropping.
            editName = getArguments().getString("edit_name");
        }
    }

    @Override
    protected String getContentView() {
        return Rm.layout.dialog_choice_pick_picture;
    }

    @Override
    protected void initView(View rootView, Bundle stateBundle) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
            }
        }
        if (rootView!=null){
            rootView.setPadding(5,0,5,0);
        }
        takePictureText = (TextView) findViewById(Rm.id.take_picture);
        albumPickText = (TextView) findViewById(Rm.id.album_pick);
        cancelPickText = (TextView) findViewById(Rm.id.cancel_pick);
        bindTexts();
    }

    private void bindTexts() {
        setText(Rm.id.take_picture, Rm.string.take_picture);
        setText(Rm.id.album_pick, Rm.string.album_pick);
        setText(Rm.id.cancel_pick, Rm.string.cancel_pick);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        takePictureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchCamera(TAKE_PICTURE_REQUEST, newCameraFilePath());
            }
        });
        albumPickText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchGallery(ALBUM_PICK_REQUEST);
            }
        });
        // The cancel_pick option opens a NameEditDialog with no arguments, so it passes no
        // crop_path or edit_name.
        cancelPickText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toDialog(new NameEditDialog());
            }
        });
    }

    private void launchCamera(int resultId, String path) {
        // Camera and gallery both require mounted external storage; otherwise a toast is shown and
        // nothing launches.
        if (ImageUrlBuilder.isSdCardMounted()) {
            Intent intent = new Intent();
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera save the full photo to the given file instead of
            // returning it in the result.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, toFileUri(path));
            startActivityForResult(intent, resultId);
        } else {
            showLongToast(Rm.string.no_sd_card);
        }
    }

    private void launchGallery(int resultId) {
        if (ImageUrlBuilder.isSdCardMounted()) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, resultId);
        } else {
            showLongToast(Rm.string.no_sd_card);
        }
    }

    /**
     * Creates the camera folder on external storage if it is absent and names the file by the
     * current millisecond, for example camera/1234.jpg.
     */
    private String newCameraFilePath() {
        String directoryPath = Environment.getExternalStorageDirectory() + File.separator + "camera";
        File dir = new File(directoryPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        cameraFilePath = directoryPath + File.separator + System.currentTimeMillis() + ".jpg";
        return cameraFilePath;
    }

    /**
     * Uses the same scheme as newCameraFilePath, in a crop folder.
     */
    private String newCropFilePath() {
        String directoryPath = Environment.getExternalStorageDirectory() + File.separator + "crop";
        File dir = new File(directoryPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        cropFilePath = directoryPath + File.separator + System.currentTimeMillis() + ".jpg";
        return cropFilePath;
    }

    private void cropFromPaths(String fromPath, String targetPath, int resultId) {
        startCrop(toFileUri(fromPath), toFileUri(targetPath), resultId);
    }

    /**
     * Uses the common crop action, so it first checks that some installed activity handles it and
     * shows a no_app toast otherwise. The extras ask for a 1:1 crop scaled to 60 by 60 pixels and
     * written as JPEG to outputUri. return-data is false, so the image is read from the file
     * rather than from the result Intent.
     */
    private void startCrop(Uri inputUri, Uri outputUri, int resultId) {
        Intent intent = new Intent();
        intent.setAction("com.android.camera.action.CROP");
        intent.setDataAndType(inputUri, "image/*");
        List<ResolveInfo> resolveInfoList = queryActivities(intent);
        if (resolveInfoList.size() == 0) {
            showLongToast(Rm.string.no_app);
            return;
        }
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 60);
        intent.putExtra("outputY", 60);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, resultId);
    }

    private Uri toFileUri(String path) {
        return Uri.fromFile(new File(path));
    }

    private List<ResolveInfo> queryActivities(Intent intent) {
        // MATCH_DEFAULT_ONLY limits the check to activities that can be started by an implicit
        // Intent.
        return getActivity().getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("onActivityResult::requestCode = " + requestCode +
                "    resultCode = " + resultCode);
        // Cancelled or failed results fall through with no action.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case TAKE_PICTURE_REQUEST:
                    // Both branches crop from cameraFilePath, because the photo was written there
                    // through EXTRA_OUTPUT; the extras are only logged.
                    if (data != null && data.getExtras() != null) {
                        Bundle extras = data.getExtras();
                        Logger.debug("onActivityResult::CAMERA_OPEN_REQUEST_CODE::data = " + extras.get("data"));
                        cropFromPaths(cameraFilePath, newCropFilePath(), CROP_REQUEST);
                    } else {
                        Logger.debug("onActivityResult::CAMERA_OPEN_REQUEST_CODE::data null");
                        newCropFilePath();
                        cropFromPaths(cameraFilePath, cropFilePath, CROP_REQUEST);
                    }
                    break;
                case ALBUM_PICK_REQUEST:
                    if (data != null) {
                        Logger.debug("onActivityResult::GALLERY_OPEN_REQUEST_CODE::data = " + data.getData());
                        // ImageUrlBuilder turns the returned Uri into a file path for the crop
                        // input.
                        String picPath = ImageUrlBuilder.getPathFromUri(mContext, data.getData());
                        Logger.debug("onActivityResult::GALLERY_OPEN_REQUEST_CODE::mGalleryPath = " + picPath);
                        cropFromPaths(picPath, newCropFilePath(), CROP_REQUEST);
                    } else {
                        Logger.debug("onActivityResult::GALLERY_OPEN_REQUEST_CODE::data null");
                    }
                    break;
                case CROP_REQUEST:
                    // The crop writes to cropFilePath, so that field, not data, gives the result
                    // path that is passed on with edit_name.
                    Logger.debug("onActivityResult::CROP_IMAGE_REQUEST_CODE::mCropImgFilePath = " + cropFilePath);
                    Bundle bundle = new Bundle();
                    bundle.putString("crop_path", cropFilePath);
                    bundle.putString("edit_name", editName);
                    toDialog(new NameEditDialog(), bundle);
                    break;
                default:
                    break;
            }
        }
    }
}
