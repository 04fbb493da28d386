package com.study.library;

import com.pelbeza.commons.base.AndApplication;

/**
 * 库的Application基类；AQuery的初始化在AndApplication.onCreate中
 */
public class BaseApplication extends AndApplication {
}
