/*
 * Holds shared integer constants that Activities use as request codes, alongside an empty
 * result-code interface.
 */
package com.talnera.android.model;

/**
 * 描述： 跳转页面统一定义Activity的ResultCode和RequestCode
 */
public class ActivityCode {

    public interface ResultCode {}


    public interface RequestCode {

        int ACCESSTOKEN_INVALID_LOGIN = 2001;
        int CLIENT_MOBILE_LOGIN       = 2002;

    }

}
