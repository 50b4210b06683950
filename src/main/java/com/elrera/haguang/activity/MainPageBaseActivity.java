/*
 * Gives main-page activities a two-press exit: a second back press within five seconds calls
 * exitApp, and a later one resets and prompts again.
 */
package com.elrera.haguang.activity;

import com.elrera.frame.BaseMainPageActivity;
import com.elrera.frame.util.DialogUtil;

public class MainPageBaseActivity extends BaseMainPageActivity {

	int flog = 0;
	long startTime = 0;

	@Override
	public void onBackPressed() {

		if (flog == 1) {
			long end = System.currentTimeMillis();
			if(end-startTime > 5*1000){
				flog = 0;
				startTime = 0;
				onBackPressed();
			} else {
				exitApp();			
			}
		} else {
			DialogUtil.showToast(this, "再按一次返回键退出程序！");
			startTime = System.currentTimeMillis();
			flog++;
		}
	}
}
