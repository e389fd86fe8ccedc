/*
 * Adapts the shared live wallpaper base to this app. It supplies the app data, the settings
 * activity class, and a SnowyWinterGlRenderer built with this object as both context arguments,
 * the handler, the system alarm service and the orientation master. The daymood methods return
 * this app's free-version restriction message and free app name.
 */
package de.norlerix.livewallpaper.snowywinter;

import android.app.AlarmManager;
import android.content.Context;

import com.bridevan.wallpaper.mainlib.CustomBasicGlRenderer;
import com.bridevan.wallpaper.mainlib.DroidTecAbstractLiveWallpaper;
import com.bridevan.wallpaper.mainlib.RenderSupervisor;

import de.norlerix.livewallpaper.snowywinter.activity.DroidTecLiveWallpaperSettings;

public class DroidTecLiveWallpaper extends DroidTecAbstractLiveWallpaper {

	/**
	 * Each call returns a fresh AppData.
	 */
	public AppData appData(){ return new AppData(); }
	
	public Class getSettingsClass(){ return DroidTecLiveWallpaperSettings.class; }
	
	public CustomBasicGlRenderer startNewRenderer(RenderSupervisor renderSu){
		// The renderer gets the system alarm service and the orientation master from this service.
		return new SnowyWinterGlRenderer(this, this, renderSu,
				 getSettingsClass(), mHandler, (AlarmManager) getSystemService(Context.ALARM_SERVICE), mOrientationMaster );
	}
	
	public String getDaymoodNotInSettingsMessage(){
		return getString(R.string.free_version_backgrounds_restriction);
	}
	
	public String getDaymoodNotInSettingsTitle(){
		return getString(R.string.app_name_free);
	}
}
