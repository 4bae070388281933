// Stand-in for the QQ open SDK (not served by any registry; a sign-in and share service): the
// listener the app hands to Tencent and UserInfo. Written from the app's calls.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
