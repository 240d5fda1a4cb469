/*
 * The app-wide Application object: it keeps a static reference to itself, then creates the
 * database, loads Config and starts CoreService when pushing is on. The polling methods start and
 * stop that same service by explicit Intent.
 */
package net.valvato.emuch.app;

import android.app.Application;
import android.content.Intent;

import net.valvato.emuch.Config;
import net.valvato.emuch.storage.Database;
import net.valvato.framework.service.CoreService;

public class ValvatoApp extends Application {

	/**
	 * Set only in onCreate, so getInstance returns null if called before the Application is
	 * created.
	 */
	private static ValvatoApp mInstance;

	public static ValvatoApp getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Set first, so code run by the database and Config setup below can already use
		// getInstance.
		mInstance = this;

		// 创建数据库
		Database.createDB(this);

		// 初始化配置
		Config.initialize(this);
		
		//开启推送服务
		if(Config.IS_PUSHING){
			// IS_PUSHING is read only after Config.initialize, so it reflects the loaded
			// configuration.
			sendPollingService();
		}

	}

	@Override
	public void onTerminate() {
		// Kills this app's own process by its pid.
		android.os.Process.killProcess(android.os.Process.myPid());
		super.onTerminate();
	}
	
	//开启服务
	public  void sendPollingService() {
		Intent intent = new Intent(this, CoreService.class);
		this.startService(intent);
	}

	// 停止服务
	public  void stopPollingService() {
		Intent intent = new Intent(this,CoreService.class);
		this.stopService(intent);
	}


}
