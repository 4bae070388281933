/*
 * Keeps the signed-in user's data. saveLoginMsg parses the login reply JSON into the "userinfo"
 * SharedPreferences, and the getters and setters read or write single keys there, mostly returning
 * "", 0 or false for a null context. Ones.isLogin is set while saving and cleared on logout, and
 * the coin getters return 0 while it is false. The token may also live in a file keyed by
 * username, which getToken checks before preferences. Remembered credentials go to login_save.txt
 * in the app's private folder, with the password passed through the reversible pass/unPass scheme.
 */
package com.zaldetec.blocks.activity.my;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaldetec.blocks.activity.main_acitvity_my;
import com.zaldetec.blocks.file.MyFileHoop;
import com.zaldetec.blocks.file.srcCopyToData;
import com.zaldetec.blocks.util.Ones;
import com.zaldetec.blocks.util.Util;
import com.zaldetec.blocks.util.noticeUtil;

import java.io.UnsupportedEncodingException;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class login_save {

    /**
     * Marker at the start of every string pass produces; unPass uses it to tell encoded strings
     * from plain ones.
     */
    private static final String PASS_SIGN = "*S(O@K!E%T!#";
    /**
     * Its bytes form the key stream added to each password byte. pass and unPass must share the
     * same value or saved passwords no longer decode.
     */
    private final static String PASS_STR = "加密字符串$SDER#FDSSDR@#$@";

    //保存登录返回信息
    public static void saveLoginMsg(Context context, String msg, boolean isNotice) {
        // A null or empty reply, or a null context, leaves stored data and Ones.isLogin untouched.
        if (msg == null || msg.equals("") || context == null) return;

        System.out.println("---------------------login_save");
        try {
            // Cleared first and set true only after the whole reply parses. A JSONException leaves
            // isLogin false, and if it happens after the clear below, the old preferences are gone
            // as well.
            Ones.isLogin=false;
            JSONObject info = new JSONObject(msg);

            int uid = 0; //uid

            SharedPreferences sp = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
            // Wipes every userinfo key synchronously with commit before writing. Values not in
            // this reply, such as QQ, coins, realName or scriptLock, are therefore dropped.
            sp.edit().clear().commit();
            SharedPreferences.Editor editor = sp.edit();
            if (!info.isNull("token")) {
                String token = info.getString("token");
                editor.putString("token", token);
            }
            if (!info.isNull("userName")) {
                String username = info.getString("userName");
                editor.putString("username", username);
            }
            if (!info.isNull("uid")) {
                uid = info.getInt("uid");
                // uid is stored as a string, which getID parses back. It stays 0 when the reply
                // has no uid, and that 0 is also sent to the notice request.
                editor.putString("uid", "" + uid);
            }
            if (!info.isNull("msg")) {
                String msgUser = info.getString("msg");
                // The msg field holds a JSON array encoded as a string. Every entry writes the
                // same keys, so with several entries the last one carrying a key wins.
                JSONArray arrayUser = new JSONArray(msgUser);
                for (int i = 0; i < arrayUser.length(); i++) {
                    JSONObject j = arrayUser.getJSONObject(i);
                    if (!j.isNull("nickname")) {
                        String nickname = j.getString("nickname");
                        editor.putString("nickname", nickname);
                    }
                    if (!j.isNull("phone")) {
                        String phoneNum = j.getString("phone");
                        editor.putString("phoneNum", phoneNum);
                    }
                    if (!j.isNull("email")) {
                        String email = j.getString("email");
                        editor.putString("email", email);
                    }
                    if (!j.isNull("portrait")) {
                        // portrait 1 stores "true" and any other number stores "false".
                        // setPortrait uses its own editor, on a key this editor never touches.
                        if (j.getInt("portrait") == 1) setPortrait(context, true);
                        else setPortrait(context, false);
                    }
                }
            }
            editor.apply();

            //获取通知
            //不在主线程中执行网络访问
            if (!isNotice) {
                final int finalUid = uid;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        noticeUtil.getNoticeList(finalUid);
                    }
                }).start();
            }
            Ones.isLogin = true;
        } catch (JSONException e) {
            e.printStackTrace();
            System.out.println("---------------------login_save_err:"+e.getMessage());
        }

    }

    //退出登录
    public static void quitLogin(Context context,boolean isNotice) {
        if (context == null) return;
        Ones.isLogin=false;

        //清除保存的用户登录token
        if(getUsername(context).length()>0) {
            MyFileHoop.saveObject("/sdcard/工程文件/token.pz", getUsername(context), "");
        }

        SharedPreferences sp = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        sp.edit().clear().commit();
        // Deleting the external cache folder also removes the notice.txt that setNotice writes.
        MyFileHoop.delFolder(context.getExternalCacheDir().getPath());

        //刷新我的页面
        if (main_acitvity_my.mThis != null) main_acitvity_my.mThis.shuaxin();

        //退出时获取通知
        if (!isNotice) {
            //不在主线程中执行网络访问
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // uid 0 is passed because no user is logged in any more.
                    noticeUtil.getNoticeList(0);
                }
            }).start();
        }

    }


    //获取登录名
    public static String getUsername(Context c) {
        if(c==null) return "";
        SharedPreferences sp = c.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        return sp.getString("username", "");
    }

    //获取头像
    public static boolean getPortrait(Context c) {
        if(c==null) return false;
        SharedPreferences sp = c.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        String sPortrait = sp.getString("portrait", "0");
        // setPortrait writes "true" or "false"; the default "0" and anything else read as false.
        return sPortrait.equals("true")?true:false;
    }

    //获取昵称
    public static String getNickname(Context c) {
        if(c==null) return "";
        SharedPreferences sp = c.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        String nickName = sp.getString("nickname", "");
        // An empty nickname falls back to the login username, which may itself be empty.
        if (nickName.equals("")) return getUsername(c);
        return nickName;
    }

    //获取ID
    public static int getID(Context c) {
        if(c==null) return 0;
        SharedPreferences sp = c.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        String uid = sp.getString("uid", "0");
        // A uid string accepted by Util.isAllNum is converted; otherwise 0 is returned.
        if(Util.isAllNum(uid)) return new Integer(uid);
        return 0;
    }

    //获取QQ
    public static String getQQ(Context c) {
        if(c==null) return "";
        SharedPreferences sp = c.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        return sp.getString("QQ", "");
    }

    //获取phoneNum
    public static String getPhoneNum(Context c) {
        if(c==null) return "";
        SharedPreferences sp = c.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        return sp.getString("phoneNum", "");
    }

    //获取email
    public static String getEmail(Context c) {
        if(c==null) return "";
        SharedPreferences sp = c.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        return sp.getString("email", "");
    }

    //获取zhifubao
    public static String getZhifubao(Context c) {
        if(c==null) return "";
        SharedPreferences sp = c.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        return sp.getString("zhifubao", "");
    }

    //获取student
    public static boolean getStudents(Context c) {
        if(c==null) return false;
        SharedPreferences sp = c.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // True only when userinfo holds the string "true" under the students key.
        String sPay = sp.getString("students", "0");
        return sPay.equals("true")?true:false;
    }

    //设置student
    public static void setStudents(Context c,boolean ispay) {
        if(c==null) return;
        SharedPreferences sp = c.getSharedPreferences("students", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("students", ispay);
        editor.apply();
    }

    //获取是否实名认证
    public static int getRealName(Context c) {
        if(c==null) return 0;
        SharedPreferences sp = c.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        String sRealName = sp.getString("realName", "0");
         if(Util.isAllNum(sRealName)) return new Integer(sRealName);
        return 0;
    }

    //获取token
    public static String getToken(Context c) {
        // The token file entry for the current username wins when it is non-empty. Only otherwise
        // is the userinfo token read, which saveLoginMsg stores from the login reply.
        String t=MyFileHoop.readObject("/sdcard/工程文件/token.pz" ,getUsername(c));
        if(t!=null&&!t.equals("")) return t;

        if(c==null) return "";
        SharedPreferences sp = c.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        return sp.getString("token", "");
    }

    //保存支付宝
    public static void setZhifubao(Context c,String s) {
        if(c==null) return;
        SharedPreferences sp = c.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("zhifubao", s);
        editor.apply();
    }

    //保存qq
    public static void setqq(Context c,String s) {
        if(c==null) return;
        SharedPreferences sp = c.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("QQ", s);
        editor.apply();
    }

    //保存nickname
    public static void setnickname(Context c,String s) {
        if(c==null) return;
        SharedPreferences sp = c.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("nickname", s);
        editor.apply();
    }

    //保存PhoneNum
    public static void setPhoneNum(Context c,String s) {
        if(c==null) return;
        SharedPreferences sp = c.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("phoneNum", s);
        editor.apply();
    }

    //保存Email
    public static void setEmail(Context c,String s) {
        if(c==null) return;
        SharedPreferences sp = c.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("email", s);
        editor.apply();
    }

    //保存头像
    public static void setPortrait(Context c,boolean b) {
        if(c==null) return;
        SharedPreferences sp = c.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("portrait", b+"");
        editor.apply();
    }

    //保存实名认证
    public static void setRealName(Context c,int i) {
        if(c==null) return;
        SharedPreferences sp = c.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("realName", i+"");
        editor.apply();
    }
    //获取金币
    public static int getPeasNum(Context c) {
        if(c==null) return 0;
        // Coin counts read as 0 whenever Ones.isLogin is false, even if a value is stored. Stored
        // strings that Util.isAllNum rejects also give 0.
        if(Ones.isLogin==false) return 0;
        SharedPreferences sp = c.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        if(Util.isAllNum(sp.getString("peasNum", "0"))) return new Integer(sp.getString("peasNum", "0"));
        return 0;
    }
    //获取最大金币
    public static int getPeasMax(Context c) {
        if(c==null) return 0;
        if(Ones.isLogin==false) return 0;
        SharedPreferences sp = c.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        if(Util.isAllNum(sp.getString("peasMax", "0"))) return  new Integer(sp.getString("peasMax", "0"));
        return  0;
    }
    //保存金币
    public static void setPeasNum(Context c,String s) {
        if(c==null) return;
        SharedPreferences sp = c.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("peasNum", s);
        editor.apply();
    }
    //保存最大金币
    public static void setPeasMax(Context c,String s) {
        if(c==null) return;
        SharedPreferences sp = c.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("peasMax", s);
        editor.apply();
    }
    //姓名
    public static String getXingMing(Context c) {
        if(c==null) return "";
        SharedPreferences sp = c.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        return sp.getString("xingming", "");
    }

    //保存通知
    public static void setNotice(Context c,String notice) {
        if(c==null) return;
        System.out.println("--------satNotice:"+notice);
        // The notice text lives in notice.txt in the external cache folder, which quitLogin
        // deletes.
        MyFileHoop.writeFile(c.getExternalCacheDir()+"/notice.txt", notice, false);
    }
    //获取通知内容
    public static String getNotice(Context c) {
        if(c==null) return"";
        return  MyFileHoop.readFile(c.getExternalCacheDir()+"/notice.txt");
    }

    //获取scriptLock
    public static String getScriptLock(Context c) {
        if(c==null) return "";
        SharedPreferences sp = c.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        return sp.getString("scriptLock", "");
    }
    public static void setScriptLock(Context c,String s) {
        if(c==null) return;
        SharedPreferences sp = c.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("scriptLock", s);
        editor.apply();
    }

    //解密
    static String unPass(String usPass) {
        // null and strings without the PASS_SIGN prefix come back unchanged, so plain stored
        // values still read.
        if (usPass==null||!usPass.startsWith(PASS_SIGN)) return usPass;

        usPass = usPass.substring(PASS_SIGN.length());  //解析前缀后面的字符串

        int addValue = 0;//默认加密数值

        // The number before the first "?" is the offset pass chose. After the prefix, "5?70?71"
        // gives addValue 5 and the tokens "70" and "71".
        int pos = usPass.indexOf("?");
        if (pos != -1) {
            String pp = usPass.substring(0, pos);
            addValue = new Integer(pp);
            usPass = usPass.substring(pos + 1);
        }

        byte[] dest=new byte[usPass.length()];
        String[] sValue = usPass.split("\\?");
        int passLen = sValue.length;
        byte[] bb = PASS_STR.getBytes(); //加密字符串
        // The key index starts at addValue and wraps to 0 at 21, as in pass. Each token therefore
        // loses the same key byte and offset that were added to it.
        int gg = addValue >= 21 ? 0 : addValue;
        for (int i = 0; i < passLen; i++) {
            // Example: a byte 65 encoded with offset 5 and key byte k became 70 + k, and 70 + k -
            // k - 5 gives back 65.
            dest[i] = (byte) ((new Integer(sValue[i]) - bb[gg] - addValue));
            gg++;
            gg = gg >= 21 ? 0 : gg;
        }
        try {
            dest[passLen] = 0;
            // Only the first passLen bytes, one per token, are decoded as UTF-8.
            usPass = new String(dest, 0, passLen, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return usPass;
    }

    //加密
    static String pass(String usPass) {
        if (usPass.equals("")) return "";

        Random rand = new Random();
        // nextInt(21) yields 0 to 20, so the starting key index below is always addValue itself.
        int addValue = rand.nextInt(21);  //加密数值

        String value = "" + addValue;

        byte[] ps = usPass.getBytes();//待加密字符串
        byte[] bb = PASS_STR.getBytes(); //加密字符串
        String spass = PASS_SIGN;
        int gg = addValue >= 21 ? 0 : addValue;//从随机位置开始
        // Output is PASS_SIGN, the offset, then one "?"-prefixed decimal sum per input byte. With
        // offset 5, the byte 65 adds "?" and 70 plus the key byte at index 5.
        spass = spass + value;


        for (int i = 0; i < ps.length; i++) {
            // Java bytes are signed, so bytes above 127, such as parts of multi-byte characters,
            // add as negative numbers. unPass casts the difference back to a byte.
            String sp = "" + (ps[i] + bb[gg] + addValue);//加密
            spass = spass + "?" + sp;
            gg++;//加密计数
            gg = gg >= 21 ? 0 : gg;
        }
        return spass;
    }

    //记住密码
    public static void saveLoginPass(Context c, String name,String pass) {
        if(c==null) return;
        // The username is saved as given and the password only after pass, both under fixed keys
        // in login_save.txt in the app's private folder. getLoginName and getLoginPass read those
        // same keys.
        String loginPath = srcCopyToData.getAppPrivateDir(c) + "/login_save.txt";
        System.out.println("---------savePath:"+loginPath+",username:"+name);
        MyFileHoop.saveObject(loginPath, "username", name);
        MyFileHoop.saveObject(loginPath, "userpass", pass(pass));
    }

    //获取用户名
    public static String getLoginName(Context c) {
        if(c==null) return "";
        String loginPath = srcCopyToData.getAppPrivateDir(c) + "/login_save.txt";
        return MyFileHoop.readObject(loginPath, "username");
    }

    //获取密码
    public static String getLoginPass(Context c) {
        if(c==null) return  "";
        String loginPath = srcCopyToData.getAppPrivateDir(c) + "/login_save.txt";
        // unPass reverses pass, and returns the stored value unchanged when it lacks PASS_SIGN.
        return  unPass(MyFileHoop.readObject(loginPath, "userpass"));
    }
}
