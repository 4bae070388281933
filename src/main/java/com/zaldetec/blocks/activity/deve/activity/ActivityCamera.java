/*
 * Takes a photo with the system camera into a fixed file on external storage and previews it
 * cropped and resized to 960x540 or 540x960. It then encodes it as a PNG data URI in
 * Ones.CameraPhoneBase64 and finishes. Permissions are checked one at a time, CAMERA and then
 * READ_EXTERNAL_STORAGE, before requestCamera launches the capture. onActivityResult decodes the
 * photo and sets isImage, which the OK button requires. OK shows an await_dialog and runs
 * zipImageThread, which decodes the same imageUri again, writes the result and closes the dialog
 * on the UI thread.
 */
package com.zaldetec.blocks.activity.deve.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.zaldetec.blocks.R;
import com.zaldetec.blocks.activity.my.login.portrait.BitmapHelper;
import com.zaldetec.blocks.dialog.await_dialog;
import com.zaldetec.blocks.file.MyFileHoop;
import com.zaldetec.blocks.util.Ones;
import com.zaldetec.blocks.util.Util;

import java.io.File;
import java.io.FileNotFoundException;

public class ActivityCamera extends AppCompatActivity {

  /**
   * Request code passed to startActivityForResult and matched in onActivityResult.
   */
  public static final int TAKE_PHOTO = 1;

  private ImageView picture;

  /**
   * Set in requestCamera and read by both onActivityResult and zipImageThread, so both decode the
   * file the camera last wrote.
   */
  private Uri imageUri;

  //拍摄照片路径
  private final String filePath=Environment.getExternalStorageDirectory()+ File.separator+"output_image.jpg";
  private String imagePath;

  @Override
  protected void onCreate(Bundle savedInstanceState) {                //实例化
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_camera);

    isImage=false;
    // Cleared on entry so a caller finds null unless this session reaches the end of
    // zipImageThread.
    Ones.CameraPhoneBase64=null;

    picture = findViewById(R.id.picture);
    Button takePhoto = findViewById(R.id.take_photo);
    takePhoto.setOnClickListener(new View.OnClickListener() {                   //拍摄照片点击事件
      @Override
      public void onClick(View v) {
        requestPermission();
      }
    });

    Button photoOk = findViewById(R.id.photo_ok);
    photoOk.setOnClickListener(new View.OnClickListener() {                     //确定按钮点击事件
      @Override
      public void onClick(View v) {
        if(!isImage){
          Util.toastMsg("请先拍照后,再点确定!",3000);
          return;
        }

        //图片处理
        mAwait=new await_dialog(ActivityCamera.this,"照片压缩处理中...");
        mAwait.show();
        // Decoding, resizing and encoding run off the UI thread; the dialog stays up until that
        // thread posts quitDialog.
        new zipImageThread().start();

        Util.toastMsg("照片压缩处理中...",30*1000);

      }
    });

    setDefaultImage();
    // Capture is launched as soon as the screen opens, once permissions allow it.
    requestPermission();
  }

  /**
   * Only one permission is requested per call. onRequestPermissionsResult continues to
   * requestCamera only for 11003; after a storage grant, the next take-photo tap runs these checks
   * again.
   */
  private void requestPermission() {
    //检查相机和存储区卡读写权限
    if(ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA },11003);
    }else if(ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED){
      ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE },11004);
    }else {
      requestCamera();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (grantResults == null || grantResults.length==0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)// 如果用户取消，permissions可能为null.
      return;

    if (requestCode == 11003) {
      requestCamera();
    }
  }

  private void requestCamera() {
    File outputImage = new File(filePath);    //将拍摄照片保存到这个路径下
    try {
      if(!outputImage.getParentFile().exists()){
        outputImage.getParentFile().mkdirs();
      }
      // Deleted and recreated so the camera writes to a fresh, empty file; the photo taken before
      // is gone, so OK needs the new one.
      if (outputImage.exists()) {     //如果已经存在,则删除重建。
        outputImage.delete();
      }
      isImage=false;
      outputImage.createNewFile();
      imagePath=outputImage.getAbsolutePath();
      // On API 24 and later a content URI from FileProvider is handed to the camera. Its authority
      // string has to match the provider declared for the app, or getUriForFile throws and the
      // catch below swallows it.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        imageUri = FileProvider.getUriForFile(this, "com.zaldetec.blocks.fileProvider", outputImage);

      } else {
        imageUri = Uri.fromFile(outputImage);
      }

      Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
      intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
      startActivityForResult(intent, TAKE_PHOTO);
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);


    switch (requestCode) {
      case TAKE_PHOTO:
        // isImage is set only once the photo decodes and is shown. A cancelled capture or a photo
        // that can't be decoded leaves it false.
        if (resultCode == RESULT_OK) {
          try {
            System.out.println("-------------imageUri"+imageUri);
            System.out.println("--------path:"+imagePath);

            Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri));
            if(bitmap==null){
              break;
            }

            //裁剪图片
            int bmpWidth=bitmap.getWidth();
            int bmpHeight=bitmap.getHeight();
            // Orientation decides the target. For example, a 4000x3000 photo becomes 960x540 and a
            // 3000x4000 photo becomes 540x960. A square photo takes the portrait size because the
            // test is <=.
            int newWidth=960,newHeight=540;
            if(bmpWidth<=bmpHeight){
              newWidth=540;
              newHeight=960;
            }

            // The preview goes through the same crop and resize as zipImageThread, so what is
            // shown matches what gets encoded.
            bitmap = BitmapHelper.cropBitmap(bitmap,newWidth,newHeight);
            bitmap=BitmapHelper.changeBitmapSize(bitmap,newWidth,newHeight);

            picture.setImageBitmap(bitmap);
            isImage=true;
          } catch (FileNotFoundException e) {
            e.printStackTrace();
          }
        }
        break;
      default:
        break;
    }
  }

  /**
   * Shows a photo left at filePath by an earlier session. isImage stays false, so OK still needs a
   * new capture.
   */
  private void setDefaultImage(){
    File file=new File(filePath);
    if(!file.exists()){
      return;
    }
    picture.setImageBitmap(BitmapFactory.decodeFile(filePath));
  }

  /**
   * True only after a capture in this session has decoded and been shown; OK checks it.
   */
  private boolean isImage=false;
  private await_dialog mAwait;

  private class zipImageThread extends Thread{

    @Override
    public void run(){
      try {
        // Decodes from imageUri again rather than reusing the previewed bitmap, then repeats the
        // orientation choice and the crop and resize.
        Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri));

        //裁剪图片
        int bmpWidth=bitmap.getWidth();
        int bmpHeight=bitmap.getHeight();
        int newWidth=960,newHeight=540;
        if(bmpWidth<=bmpHeight){
          newWidth=540;
          newHeight=960;
        }

        System.out.println("---------压缩前:"+bitmap.getWidth()+"x"+bitmap.getHeight()+","+bitmap.getByteCount());
        //裁剪图片
        bitmap = BitmapHelper.cropBitmap(bitmap,newWidth,newHeight);

        //图片压缩
        bitmap=BitmapHelper.changeBitmapSize(bitmap,newWidth,newHeight);

        System.out.println("--------压缩后:"+bitmap.getWidth()+"x"+bitmap.getHeight());
        Util.toastMsg("照片编码中...",30*1000);

        //转换成base64
        String cacheFile="/sdcard/cameraCache.png";
        BitmapHelper.saveBitmap(bitmap,cacheFile);
        Ones.CameraPhoneBase64 ="data:image/png;base64,"+MyFileHoop.readBase64(cacheFile);

        System.out.println("--------压缩后base64大小:"+Ones.CameraPhoneBase64.length());
        MyFileHoop.delFile(cacheFile);

        Util.toastMsg("照片处理完成!",1000);

        // The dialog is closed and the activity finished on the UI thread, after
        // Ones.CameraPhoneBase64 is set.
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            mAwait.quitDialog();        //关闭提示框
            finish();
          }
        });

      } catch (FileNotFoundException e) {
        e.printStackTrace();
      }
    }

  }

}
