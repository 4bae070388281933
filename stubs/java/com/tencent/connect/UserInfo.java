// Stand-in for the QQ open SDK's UserInfo: with no QQ on this machine, the user-info request
// reports that to its listener as an error.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class UserInfo {
    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        Tencent.reportNoQQ(listener);
    }
}
