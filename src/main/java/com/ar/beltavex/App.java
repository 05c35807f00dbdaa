package com.ar.beltavex;

import android.app.Application;
import android.os.Bundle;

import com.baidu.mapapi.SDKInitializer;

public class App extends Application {
    /**
     * 初始化百度地图SDK
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate();
        SDKInitializer.initialize(this);
    }
}
