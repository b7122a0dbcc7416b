package com.jalneto;

/**
 * 登录回调接口。
 * 登录回调函数，所有登录登出信息均通过这个回调接口通知到游戏中
 * 
 */
public interface ILoginCallback {

    // 登录方式创建失败
    int SDK_INIT_FAILED = -1;
    String SDK_INIT_FAILED_DES = "SDK_INIT_FAILED";

    /**
     * 0 is the only success code. PayCallbackInfo.STATUS_SUCCESS is defined from it, and the
     * listener treats any other code as failure.
     */
    int SUCCEEDED = 0;
    String SUCCEEDED_DES = "SUCCEEDED";

    // 退出
    int USER_QUIT = -2;
    String USER_QUIT_DES = "USER_QUIT";

    // 登录失败
    int SDK_LOGIN_FAILED = -3;
    String SDK_LOGIN_FAILED_DES = "SDK_LOGIN_FAILED";


    /**
     * 登录结果回调，包括初始化、登录、登出等结果
     *
     * @param resultCode 结果码（见上方常量描述）
     * @param resultDesc 描述
     * @param loginResult 登录结果
     */
    void callback(int resultCode, String resultDesc, LoginResult loginResult);


}
