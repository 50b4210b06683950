/*
 * Shows a splash layout for two seconds while it initializes the push service and starts location
 * updates. It then opens MainActivity and finishes, so back does not return to the splash.
 */
package com.elrera.frame.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.elrera.frame.BaseMainPageActivity;
import com.elrera.frame.util.MapUtil;
import com.elrera.haguang.R;
import com.elrera.haguang.activity.MainActivity;
import com.elrera.haguang.listener.MyLocationListener;
import com.igexin.sdk.PushManager;

 public class SplashActivity extends BaseMainPageActivity { //加载画面
	 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // This window feature must be requested before setContentView; Android rejects it once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.frame_splash);
        initPush();
		MapUtil.startLocation(getApplicationContext(), new MyLocationListener());
		Handler handler=new Handler();
		// The delayed runnable runs on the main-thread Handler after 2000 ms.
		handler.postDelayed(new splashhandler(), 2000);//延时2秒后跳转
	}

	private void initPush() {
		PushManager.getInstance().initialize(this.getApplicationContext());
	}
	
	/**
	 * 加载画面结束后跳转到主页面
	 */
	class splashhandler implements Runnable{  
       public void run() {  
    	   startActivity(MainActivity.class);//启动下一个activity
           finish();//结束当前Activity 
       }  
	}
}
