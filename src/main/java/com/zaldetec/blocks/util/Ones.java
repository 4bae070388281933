/*
 * Holds app-wide static state: the context, activity and handler that Util and WorksUtil rely on,
 * storage paths, login flags, version and notice strings, server addresses and cached data.
 * Nothing here sets the context, activity or handler, so they stay null until other code assigns
 * them.
 */
package com.zaldetec.blocks.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;

@SuppressLint("SdCardPath")
public class Ones {
    //基础变量
    public static Context context;
    public static Activity activity;
    /**
     * Util.toastMsg posts what=1 messages here and silently skips posting while this is null.
     */
    public static Handler msgHandler;
    public static final String RootName = "yjwblocks";//根目录名字

    public static String sdFilePath = "/sdcard";//SD卡路径
    /**
     * Built once when the class loads; reassigning sdFilePath later does not change it.
     */
    public static String RootPath = sdFilePath + "/" + RootName;

    public static String EditWorksName = "";//编辑作品的文件名
    public static boolean isLogin = false;
    //play从发布到本软件打开，develop从开发中界面打开
    public static boolean isDevelopWorks = false;
    public static boolean isPlayWorks = false;
    //版本信息
	public static String versionName = "版本号:V1.0";
	public static int versionNum = 1;
	public static int serverVersionNum = 1;
	public static String updateContent = "";
    public static int mustUpdateVersion = 0;//大于此版本号需要强制升级
    public static String notice = "";
    //首页作品列表缓存
    public static String homeNewestWorks = null;
    public static String homeRecommendWorks = null;

	//服务器地址
	public static final String WebRoot = "http://www.app-server.example";
	public static final String loginUrl = WebRoot + ":8806/"; //登录服务端
	public static final String AdsUrl = "https://ads-bucket.example/app-blocks";//广告服
	public static String wxAppId = "YOUR_WX_APP_ID";

    //手机功能
    public static String CameraPhoneBase64 = null;
    public static String RecordAudioBase64 = null;
    public static String SelectFileDataBase64 = null;

    //用户中心
    public static String contactUsUrl = "";//我的页面，联系我们
    /**
     * Starts at -1, which is outside both listed states.
     */
    public static int jsAppUserLogin = -1;//app登录状态，0没登录，1：登录
    public static String noticeMessage = "";//签名

    //lego解压标记
    public static boolean isDownTemplateCreate = false;
}
