// Stand-in for Umeng's MobclickAgent (com.umeng.umsdk:common 9.8.9): the served class fails
// Robolectric's bytecode verifier (VerifyError in onResume), and an analytics SDK would send
// traffic off this machine. The app only reports page starts and stops, so this records nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public enum EScenarioType {
        E_UM_NORMAL
    }

    public static void setScenarioType(Context context, EScenarioType type) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
