/*
 * Static helpers with no state of their own: URL opening, byte and string checks, date formatting
 * and arithmetic, permission checks, login lookups, colour parsing, byte-wise key transforms of
 * files and small formatting. Methods that touch the screen, preferences or toasts read
 * Ones.activity, Ones.context or Ones.msgHandler, so those must be set first. The date methods
 * share the pattern "yyyy-MM-dd HH:mm:ss", so strings from GetCurDate or addDate can be fed back
 * into dateToLong, checkDate and addDate.
 */
package com.zaldetec.blocks.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

import androidx.core.app.ActivityCompat;

import com.zaldetec.blocks.base64.BASE64Encoder;
import com.zaldetec.blocks.http.httpDown;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Util {
	public Util(){}
	
	//打开网址
	public static void openURL(Context context, String url) {  
		if(!url.startsWith("http://") && !url.startsWith("https://")) {
			url = "http://" + url;
		}
        Intent intent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK lets this start an activity from a context that is not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        context.startActivity(intent);
    }
	
	//作用：判断输入的字符串是否可能是utf8中文
	//返回：如果错误一定不是,正确是一种可能
	public static boolean isUtf8Chinese(byte[] temp) {
		// Checks only that the bytes form well-shaped UTF-8 lead and continuation sequences, not
		// that they are Chinese, so plain ASCII such as "A" also returns true; a null array
		// returns false.
		if(temp == null) return false;
		int nBytes = 0;					//UFT8可用1-6个字节编码,ASCII用一个字节
		int index = 0;
		//判断字符串是否是utf-8编码加点的串,utf-8头三个字节ef bb bf
		if(temp.length >= 3) {
			// A leading EF BB BF byte-order mark is skipped rather than checked as characters.
			if(		(temp[0]&0xff) == 239 &&
					(temp[1]&0xff) == 187 &&
					(temp[2]&0xff) == 191 ) {
				index = 3;
			}
		}
		for(int i=index; i<temp.length; i++) {	//逐个字节剖析,0表示结束
			// A zero byte ends the scan early, so anything after it is never checked.
			if(temp[i] == 0) break;
			int c = temp[i] & 0xFF;
			if(nBytes == 0) {				//为0时表示是新字符的第一个字节
				 // Example: lead byte 0xE4 gives 3, so the next two bytes must be continuation
				 // bytes; the decrement below counts every byte, the lead included.
				 nBytes = GetUtf8charByteNum(c);//看头两位是否11开头
				 if(nBytes == 0) {  		//半个字符,不能算
		        	 return false;			//如果第一个字节都不对,说明就不是中文串
				 }
			} else {						//不是新字符的后继字节
		        // Continuation bytes must have the form 10xxxxxx, that is 0x80 to 0xBF.
		        if((c & 0xC0) != 0x80) {  	//下个字节不合规
		        	return false;
		        }
			}
		    nBytes--;
		}
		// A sequence cut off at the end fails: E4 B8 leaves one byte still owed.
		if(nBytes > 0) {					//末尾字符不完整
		       return false;
		}
		return true;
	}
	//作用：得到与UTF8汉字对应的字节数
	/*
		1字节: 	0***|****(00-7F)			
		2字节:	110*|****(C0-DF)			5-11(11-7ff)
		3字节:	1110|****(E0-EF)			9-16(800-ffff)
		4字节:	1111|0***(F0-F7)			13-21(10000-1fffff)
		5字节:	1111|10**(F8-FB)			17-26(200000-3ffffff)
		6字节:	1111|110*(FC-FD)			22-31(4000000-7fffffff)
	*/
	private static int GetUtf8charByteNum(int ascCh) {
		// Tested from the highest prefix down so each branch needs only a lower bound; bytes 0x80
		// to 0xBF match none of them and give 0.
		if(ascCh >= 0xFC && ascCh < 0xFE) {
			return 6;						//此时ascCh>=252
		} else if(ascCh >= 0xF8) {
			return 5;						//此时ascCh>=248
		} else if(ascCh >= 0xF0) {
			return 4;						//此时ascCh>=240
		} else if(ascCh >= 0xE0) {
			return 3;						//此时ascCh>=224
		} else if(ascCh >= 0xC0) {
			return 2;						//此时ascCh>=192
		} else if((ascCh & 0x80) == 0) {
			return 1;						//此时ascCh<128
		} else {
			return 0;						//不是字符的首字节
		}
	}
	
	public static long getMsecTime() {
    	return System.currentTimeMillis();
    }
	
	//是否纯数字
	public static boolean isAllNum(String str) {
		if(str == null) return false;
		if(str.length() == 0) return false;
		
		// getBytes uses the default charset; bytes of non-ASCII characters are negative as signed
		// Java bytes, fall below '0' and fail. Example: "0123" passes, "12a" fails.
		byte[] temp = str.getBytes();
		for(int i=0; i<temp.length; i++) {
			if(temp[i] < '0' || temp[i] > '9') {
				return false;
			}
		}
		return true;
	}

	//负数或正整数
	public static boolean isNum(String str) {
		if(str == null) return false;
		if(str.length() == 0) return false;

		byte[] temp = str.getBytes();
		for(int i=0; i<temp.length; i++) {
			if(temp[i] < '0' || temp[i] > '9') {
			    // A minus sign is allowed only at index 0: "-12" passes, "1-2" fails.
			    if(i == 0 && temp[i] == '-')continue;
				return false;
			}
		}
		return true;
	}

	//是否为纯数字+一个小数点
	public static boolean isAllFloat(String str) {
		boolean havePoint = false;
		if(str == null) return false;
		if(str.length() == 0) return false;

		byte[] temp = str.getBytes();
		for(int i=0; i<temp.length; i++) {
			if(temp[i] < '0' || temp[i] > '9') {
				// At most one dot, in any position: "3.14", ".5" and "5." pass, "1.2.3" fails; no
				// sign is accepted.
				if( !havePoint && temp[i] == '.' ) {
					havePoint = true;
				} else {
					return false;
				}
			}
		}
		return true;
	}
	
	
	//获得当前系统时间的年-月-日 - 时:分:秒
	@SuppressLint("SimpleDateFormat")
	public static String GetCurDate() {
		Date aData = new Date();
		// A fresh formatter per call, since SimpleDateFormat is not thread-safe; output uses the
		// default time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(aData);
	}
	//获取指定time值的日期
	@SuppressLint("SimpleDateFormat")
	public static String GetDateString(long time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(new Date(time));
	}
	//获得当前系统时间的当前时间 - 时:分:秒
	@SuppressLint("SimpleDateFormat")
	public static String GetCurTime() {
		Date aData = new Date();
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		return format.format(aData);
	}
	//获得当前系统时间的当前月份 -- 当前年:月
	@SuppressLint("SimpleDateFormat")
	public static String GetCurMonth() {
		Date aData = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
		return format.format(aData);
	}
	//获得当前系统时间的当前日期 -- 当前年-月-日
	@SuppressLint("SimpleDateFormat")
	public static String GetCurDay() {
		Date aData = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(aData);
	}
	
	//对指定时间加x分钟
	@SuppressLint("SimpleDateFormat")
	public static String addDate(String date, int addMinutes) {
		// Expects the same pattern as GetCurDate; unparsable input is logged and returned
		// unchanged.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = null;
		try {
			curDate = format.parse(date);
		} catch (ParseException e) {
			System.out.println("addDate日期格式错误1");
			return date;
		} catch (java.text.ParseException e) {
			System.out.println("addDate日期格式错误2");
			return date;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(curDate);
		// Whole days are added through Calendar and the leftover below as raw milliseconds: 1500
		// minutes is 1 day plus 60 minutes, while -90 gives 0 days and -90 minutes because Java's
		// % keeps the sign.
		cal.add(Calendar.DAY_OF_YEAR, addMinutes/(24*60));
		Date newDate = new Date(cal.getTime().getTime()+((addMinutes%(24*60))*1000*60));
		return format.format(newDate);
	}
	
	//对比new时间与old时间，如果new时间大于old时间，则返回1，否则返回0
	//格式错误返回-1
	public static int checkDate(String oldTime, String newTime) {
		long lOld = dateToLong(oldTime);
		long lNew = dateToLong(newTime);
		// Equal times give 0, since only a strictly later new time gives 1.
		if(lOld == 0 || lNew == 0) return -1;
		else if(lNew>lOld) return 1;
		else return 0;
	}
	
	//将指定时间(格式yyyy-MM-dd HH:mm:ss)换成从1970年以来的毫秒数
	@SuppressLint("SimpleDateFormat")
	public static long dateToLong(String date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long lRet = 0;
		try {
			// A parse failure leaves lRet at 0, which checkDate reads as an error.
			lRet = format.parse(date).getTime();
		} catch (ParseException e) {
			System.out.println("dateToLong日期格式错误1");
		} catch (java.text.ParseException e) {
			System.out.println("dateToLong日期格式错误2");
		}
		return lRet;
	}

    /**
     * The message carries what=1, arg1=time and obj=str; showing it is left to the handler in
     * Ones, and nothing happens while that handler is null.
     */
    public static void toastMsg(String str, int time) {
        if (Ones.msgHandler != null) {
            Ones.msgHandler.sendMessage(Ones.msgHandler.obtainMessage(1, time, 0, str));
        }
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    public static void checkSDPermission(Activity activity) {
    /*
		当targetSdkVersion的值大于等于23时，同时该应用运行在Android6.0或以上的手机上，那么权限的申请和管理需要手动写代码控制。
		当targetSdkVersion的值大于等于23，同时该应用运行在Android6.0以下的手机上，那么权限和之前一样，需要在安装时获取。
		当targetSdkVersion的值小于23时，同时该应用运行在Android6.0或以上的手机上，那么权限和之前一样，需要在安装时获取。
	*/
        int api = Build.VERSION.SDK_INT;
        // From API 23 on, the two-permission check below both tests and requests read and write
        // access.
        if(api >= Build.VERSION_CODES.M) {			//大于23版本时候
            checkPermission(activity);
        } else {
            if(!checkPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Util.toastMsg("为了软件正常使用\n请允许SD卡的读写权限!", 3000);
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{
                                    Manifest.permission.READ_EXTERNAL_STORAGE},
                            100);

                } else {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            100);
                }
            }
        }
    }

    //for versionCode >= 23
    @TargetApi(Build.VERSION_CODES.M)
    public static Boolean checkPermission(Activity activity) {
        // Requests read and write together under code 100 when either is missing, but returns the
        // state from before the request, so a false here means the answer arrives later through
        // the activity's permission callback. Below API 23 it returns true.
        boolean hasPermissionWR = true;
        boolean hasPermissionRE = true;
        int apiVer = Build.VERSION.SDK_INT;
        if (apiVer >= 23) {
            //写入外置SD卡的权限
            hasPermissionWR = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED;
            //读取外置SD卡的权限
            hasPermissionRE = activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED;
            if (	!hasPermissionWR ||
                    !hasPermissionRE ) {
                activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        100);
            }
        }
        return hasPermissionRE && hasPermissionWR;
    }
    public static boolean checkPermission(Activity activity, String permission) {
        // Before API 23 permissions are granted at install time, so this returns true without
        // asking.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.M) {
            int status = ActivityCompat.checkSelfPermission(activity, permission);
            return (status == PackageManager.PERMISSION_GRANTED);
        }
        return true;
    }

    //前提：登录成功
    public static String getLoginUserName() {
        // Reads "username" from the private "userinfo" preferences through Ones.context; any
        // Throwable, such as from a null context, is swallowed and "" is returned.
        String userName = "";
        try {
            SharedPreferences userinfo = Ones.context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
            userName = userinfo.getString("username", "");
        } catch (Throwable e) {
        }
        return userName;
    }

    public static String getLoginUserID() {
        // Same store as getLoginUserName but key "uid", returned as a string, with "0" when absent
        // or on any error.
        String uid = "0";
        try {
            SharedPreferences userinfo = Ones.context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
            uid = userinfo.getString("uid", "0");
        } catch (Throwable e) {
        }
        return uid;
    }
    //输入"RGB(NO)"或"rgb(no)"时返回0
    //rgb格式类似"rgb(123,1,200)"
    public static int getColor(String color) {
        // color must be non-null. Example: "rgb(255,0,128)" gives substring "255,0,128", three
        // parts, then Color.rgb(255,0,128). Spaces, signs or a wrong part count fail isAllNum or
        // the length check and give 0, the same value as "RGB(NO)".
        if(color.equals("RGB(NO)") || color.equals("rgb(no)")) { return 0;}
        if(color.startsWith("RGB(") || color.startsWith("rgb(")) {
            // Drops the last character on the assumption that it is ")", without checking it.
            String sub = color.substring(4, color.length()-1);
            String[] split = sub.split(",");
            if(split.length != 3) return 0;
            if(Util.isAllNum(split[0]) && Util.isAllNum(split[1]) && Util.isAllNum(split[2])) {
                int red = new Integer(split[0]).intValue();
                int green = new Integer(split[1]).intValue();
                int blue = new Integer(split[2]).intValue();
                return Color.rgb(red, green, blue);
            }else{
                return 0;
            }
        }else{
            return 0;
        }
    }

    public static boolean checkSpecialSymbols(String str) {
        // True if the string holds any one of the listed characters, including space, dot, comma,
        // newline and '='; str must be non-null.
        if( str.indexOf(" ") != -1 ||
            str.indexOf("/") != -1 ||
            str.indexOf("\\") != -1 ||
            str.indexOf(":") != -1 ||
            str.indexOf("*") != -1 ||
            str.indexOf("?") != -1 ||
            str.indexOf("\"") != -1 ||
            str.indexOf("<") != -1 ||
            str.indexOf(">") != -1 ||
            str.indexOf("|") != -1 ||
            str.indexOf("~") != -1 ||
            str.indexOf("┊") != -1 ||
            str.indexOf("\n") != -1 ||
            str.indexOf(".") != -1 ||
            str.indexOf("=") != -1 ||
            str.indexOf(",") != -1 )
            return true;
        return false;
    }

    //获取设备屏幕尺寸，返回数组{宽，高}
    public static int[] getDevScreenMsg() {
        // Reads Ones.activity, so it must be set; getRealMetrics is called by reflection and, if
        // that throws, directly into the same metrics object.
        int[] ret = new int[2];
        //在api<17时，获取的是应用显示区域的高度，不包括系统任务栏的高度
        //在api=17时，获取的是包含系统任务栏在内的整个屏幕高度
        Display display = Ones.activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        try {
            Class<?> c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, metrics);
        } catch (Exception e) {
            e.printStackTrace();
            DisplayMetrics realMetrics = metrics;
            Ones.activity.getWindowManager().getDefaultDisplay().getRealMetrics(realMetrics);
            int widthPixels = realMetrics.widthPixels;
            int heightPixels = realMetrics.heightPixels;
            ret[0] = widthPixels;
            ret[1] = heightPixels;
        }
        // The returned pair always comes from metrics, whichever path filled it.
        int[] widthHeight = {metrics.widthPixels, metrics.heightPixels};
        ret = widthHeight;
        return ret;
    }

    /**
     * Accepts 6 to 16 ASCII letters or digits only: "abc123" passes, "abc12" is too short and
     * "abc_123" fails on '_'; non-ASCII bytes are negative and fail as well.
     */
    public static boolean isPassStr(String str) {
        if (str == null || str.equals("")) return false;//密码不能为空
        if (str.length() < 6) return false;//密码不能小于6位
        if (str.length() > 16) return false;
        byte[] p = str.getBytes();
        for (int i = 0; i < p.length; i++) {
            if(p[i]>='0'&&p[i]<='9');
            else if(p[i]>='a'&&p[i]<='z');
            else if(p[i]>='A'&&p[i]<='Z');
            else return false;

        }
        return true;
    }

    /**
     * Reads the whole file into memory, adds the key bytes cyclically and writes the result to
     * toCompleteFile; unpassZip with the same key undoes it. A missing or empty file, an empty key
     * or any IOException returns false.
     */
    public static boolean passZip(String pathToZip, String toCompleteFile, String keys) {
        File file = new File(pathToZip);
        if(!file.exists() || file.length() < 1) return false;
        if(keys.length() < 1) return false;
        int len = (int) file.length();
        byte[] temp = new byte[len];
        try {
            FileInputStream inputStream = new FileInputStream(file);
            inputStream.read(temp, 0, len);
            inputStream.close();
        } catch(IOException e) {
            return false;
        }
        //按密钥逐字节加密
        byte[] keystemp = keys.getBytes();
        int cur = 0;
        for(int i=0; i<len; i++) {
            // Byte addition wraps modulo 256: 250 plus 10 stores 4 as an unsigned value, and
            // unpassZip's 4 minus 10 restores 250.
            temp[i] += keystemp[cur++];
            // The key index wraps, so key "ab" is applied as a, b, a, b and so on.
            if(cur >= keystemp.length) cur = 0;
        }
        File toZip = new File(toCompleteFile);
        try {
            // false makes the output replace any existing file rather than append to it.
            FileOutputStream outputStream = new FileOutputStream(toZip, false);
            outputStream.write(temp, 0, len);
            outputStream.flush();
            outputStream.close();
        } catch(IOException e) {
            return false;
        }
        return true;
    }

    /**
     * Inverse of passZip: subtracts the same cyclic key bytes, with the same input checks and
     * false on any IOException.
     */
    public static boolean unpassZip(String pathToZip, String toCompleteFile, String keys) {
        File file = new File(pathToZip);
        if(!file.exists() || file.length() < 1) return false;
        if(keys.length() < 1) return false;
        int len = (int) file.length();
        byte[] temp = new byte[len];
        try {
            FileInputStream inputStream = new FileInputStream(file);
            inputStream.read(temp, 0, len);
            inputStream.close();
        } catch(IOException e) {
            return false;
        }
        //按密钥逐字节解密
        byte[] keystemp = keys.getBytes();
        int cur = 0;
        for(int i=0; i<len; i++) {
            temp[i] -= keystemp[cur++];
            if(cur >= keystemp.length) cur = 0;
        }
        File toZip = new File(toCompleteFile);
        try {
            FileOutputStream outputStream = new FileOutputStream(toZip, false);
            outputStream.write(temp, 0, len);
            outputStream.flush();
            outputStream.close();
        } catch(IOException e) {
            return false;
        }
        return true;
    }

    /**
     * Subtracts the key bytes as unpassZip does, then writes the result as Base64 text; unlike the
     * other two, an existing empty file is not rejected.
     */
    public static boolean passSb3(String pathToZip, String toCompleteFile, String keys) {
        File file = new File(pathToZip);
        if(!file.exists()) return false;
        if(keys.length() < 1) return false;
        int len = (int) file.length();
        byte[] temp = new byte[len];
        try {
            FileInputStream inputStream = new FileInputStream(file);
            inputStream.read(temp, 0, len);
            inputStream.close();
        } catch(IOException e) {
            e.printStackTrace();
            return false;
        }
        //按密钥逐字节解密后转成base64
        byte[] keystemp = keys.getBytes();
        int cur = 0;
        for(int i=0; i<len; i++) {
            temp[i] -= keystemp[cur++];
            if(cur >= keystemp.length) cur = 0;
        }

        BASE64Encoder encoder = new BASE64Encoder();
        String s = encoder.encode(temp);

        File toZip = new File(toCompleteFile);
        try {
            FileOutputStream outputStream = new FileOutputStream(toZip, false);
            // Base64 output is ASCII, so the default-charset getBytes writes it byte for byte.
            outputStream.write(s.getBytes(), 0, s.getBytes().length);
            outputStream.flush();
            outputStream.close();
        } catch(IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static int UrlDown(String url, String localPath,int timeoutMs) {
        // Delegates to a new httpDown per call; the meaning of the returned int comes from
        // httpDown.UrlDown.
        return new httpDown().UrlDown(url, localPath,timeoutMs);
    }

	public static String getVersionName() {
		return Ones.versionName;
	}

	/**
	 * Formats an amount in hundredths as a two-decimal string: 5 gives "0.05", 42 gives "0.42",
	 * 1234 gives "12.34".
	 */
	public static String peasToMoney(int peas) {
		if(peas < 10) return "0.0" + peas;
		else if(peas < 100) return "0." +peas;
		else {
			// The remainder below 100 supplies the two decimals; one below 10 needs the padding
			// zero, so 1205 gives "12.05".
			int yuan = peas % 100;
			if(yuan < 10) {
				return (peas / 100) + ".0" + yuan;
			}
			return (peas / 100) + "." + yuan;
		}
	}

    public static void sleep(int t) {
        try {
            // An interruption is printed and swallowed, which leaves the thread's interrupt flag
            // cleared.
            Thread.sleep(t);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
