/*
 * Records audio through AudioUtil, shows a blinking indicator with the elapsed time, and hands the
 * finished WAV file back as a base64 data URI in Ones.RecordAudioBase64 before closing. Recording
 * starts from onCreate once RECORD_AUDIO is granted, either at once or from
 * onRequestPermissionsResult. After that the record button toggles between startRecord and
 * stopRecord. Each take runs a recordThread that refreshes the UI every 500 ms while luyin is
 * true. The OK button sets isEnd, so that endRecord runs either directly or from that thread's
 * last UI post once the recorder stops.
 */
package com.zaldetec.blocks.activity.deve.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.zaldetec.blocks.R;
import com.zaldetec.blocks.activity.deve.audio.AudioUtil;
import com.zaldetec.blocks.file.MyFileHoop;
import com.zaldetec.blocks.util.Ones;
import com.zaldetec.blocks.util.Util;

public class ActivityAudio extends Activity {

    /**
     * While true, the current take's recordThread keeps looping. Once it turns false, the thread
     * posts the final duration and, if isEnd is set, finishes the recording.
     */
    boolean luyin=false;
    /**
     * Start timestamp in milliseconds, set in startRecord just after the recorder starts;
     * getRecordTime measures elapsed time from it.
     */
    long luyinTime=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {                //实例化
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio);
        initView();                 //初始化视图
        requestPermission();
    }

    private void requestPermission() {                  //请求权限
        //检查录音权限
        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)!= PackageManager.PERMISSION_GRANTED) {
            // Request code 11005 is matched in onRequestPermissionsResult, which checks only the
            // first result, RECORD_AUDIO, before starting to record.
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WAKE_LOCK },11005);
        }else {
            startRecord();
        }
    }

    /**
     * Formats whole elapsed seconds as minutes:seconds. For example, 7 s gives "00:07", 45 s gives
     * "00:45" and 125 s gives 125/60 = 2 and 125%60 = 5, so "2:05". Minutes are not zero-padded.
     */
    private String getRecordTime(){
        long sec =(Util.getMsecTime()-luyinTime)/1000;
        if(sec<10){
            return "00:0"+sec;
        }else if(sec<60){
            return "00:"+sec;
        }else {
            String str=sec/60+":";
            sec=sec%60;

            if(sec<10){
                str+="0"+sec;
            }else {
                str+=sec;
            }
            return str;
        }
    }
    
    void startRecord(){                                 //开始录音
        AudioUtil.getInstance("YJBCAudio").startRecord();
        luyinTime=Util.getMsecTime();       //录音时长清0
        Button luyinButton= findViewById(R.id.but_luyin);
        luyinButton.setText("停止录音");
        luyin=true;
        (mRecordThread=new recordThread()).start();
    }

    /** The thread of the current take; an older one ends its loop. */
    Thread mRecordThread;

    void stopRecord(){
        AudioUtil.getInstance("YJBCAudio").stopRecord();
        Button luyinButton= findViewById(R.id.but_luyin);
        luyinButton.setText("重新录音");
        luyin=false;
    }

    void initView(){
        Button luyinButton= findViewById(R.id.but_luyin);
        luyinButton.setOnClickListener(new View.OnClickListener() {     //录音按钮
            @Override
            public void onClick(View v) {
                // Which action runs depends on luyin at tap time: true stops the recorder, false
                // starts a new take.
                v.setEnabled(false);
                if (luyin){
                    stopRecord();
                }else {
                    startRecord();
                }
                v.setEnabled(true);
            }
        });

        Button okbut=findViewById(R.id.audio_ok);                   //确定按钮

        okbut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isEnd is set before stopping so that the thread's final UI post sees it and
                // calls endRecord. When nothing is recording there is no thread to do that, so
                // endRecord is called here.
                isEnd=true;
                if (luyin){
                    stopRecord();
                }else {
                    endRecord();
                }
            }
        });
    }

    /**
     * Set only by the OK button and never reset, so every later end of a take also calls
     * endRecord.
     */
    boolean isEnd=false;

    /**
     * If the file at the fixed path is missing, a toast is shown and the activity stays open.
     * Otherwise the file is read as base64, prefixed as a WAV data URI and published before
     * finish.
     */
    void endRecord(){
        //文件处理
        String file="/sdcard/YJBCAudio.wav";
        if(!MyFileHoop.isExists(file)){
            Util.toastMsg("当前没有任何录音数据,请先录音!",3000);
            return;
        }
        Ones.RecordAudioBase64="data:audio/wav;base64,"+ MyFileHoop.readBase64(file);
        finish();
    }

    /**
     * Flipped on every 500 ms tick so the indicator alternates between its two drawables.
     */
    boolean ivAudio1=false;
    class recordThread extends Thread{
        @Override
        public void run()
        {
            while (luyin && mRecordThread==this){
                try {
                    // An interrupt only prints the stack trace; the loop then re-checks its
                    // condition and carries on.
                    sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                //更新UI
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ImageView ivAudio = findViewById(R.id.iv_record_audio);
                        if(ivAudio1){
                            ivAudio.setImageResource(R.drawable.record_audio1);
                            ivAudio1=false;
                        }else {
                            ivAudio.setImageResource(R.drawable.record_audio2);
                            ivAudio1=true;
                        }
                        TextView tvAudio = findViewById(R.id.tv_record_audio);
                        tvAudio.setText("录音中["+getRecordTime()+"]");
                    }
                });

            }

            //更新UI
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TextView tvAudio = findViewById(R.id.tv_record_audio);
                    tvAudio.setText("录音时长["+getRecordTime()+"]");
                    if(isEnd){        //结束录制
                        endRecord();
                    }
                }
            });

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When permission is refused nothing starts here; the record button can still call
        // startRecord.
        if (grantResults == null || grantResults.length==0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)// 如果用户取消，permissions可能为null.
            return;
        if (requestCode == 11005)
            startRecord();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the recorder if the activity is destroyed mid-take; clearing luyin also lets the
        // thread leave its loop.
        if(luyin){
            stopRecord();
        }
    }
}
