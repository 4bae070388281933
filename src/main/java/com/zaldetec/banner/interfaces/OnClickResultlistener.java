package com.zaldetec.banner.interfaces;

/**
 * 点击事件传递
 */

public interface OnClickResultlistener<T> {
    /**
     * 返回结果回调
     */
    void onResult(T result);
}
