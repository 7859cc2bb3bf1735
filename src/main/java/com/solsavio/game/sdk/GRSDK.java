/*
 * Lazily created singleton that receives the host Application's lifecycle hooks. Only onAppCreate
 * does anything: it stores the Application in GrBaseInfo.gContext.
 */
package com.solsavio.game.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.solsavio.gamesdk.net.status.GrBaseInfo;

/**
 * H5壳 Application 的三个生命周期钩子；onAppCreate 先记下 Application 作为 GrBaseInfo.gContext。
 */
public class GRSDK {

	private static GRSDK instance = null;

	private GRSDK() {

	}

	public static GRSDK getInstance() {
		if (instance == null) {
			instance = new GRSDK();
		}
		return instance;
	}

	public void onAppAttachBaseContext(Application application, Context context) {
	}

	public void onAppCreate(Application application) {
		// Sets the shared context before any SDK call runs. GrControlCenter.inital later
		// overwrites it with the application context of the GrAppInfo context.
		GrBaseInfo.gContext = application;
	}

	public void onAppConfigurationChanged(Application application, Configuration newConfig) {
	}
}
