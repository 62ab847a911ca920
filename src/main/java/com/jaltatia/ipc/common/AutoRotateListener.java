/*
 * Watches the device tilt angle and asks the activity to use one of four screen orientations, but
 * only while the system auto-rotate setting is on. Each reported angle is sorted into portrait,
 * reverse landscape, reverse portrait or landscape. Reverse portrait is suppressed when AppUtils
 * reports it disabled. The last chosen orientation is remembered, so setRequestedOrientation is
 * called only when the angle moves into a different range.
 */
package com.jaltatia.ipc.common;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.view.OrientationEventListener;

import base.common.util.AppUtils;

public class AutoRotateListener extends OrientationEventListener
{
	/** 记录上一次设置的屏幕方向 */
	private int lastOrientation = -1;
	private Activity activity;
	
	public AutoRotateListener(Activity activity)
	{
		super(activity);
		this.activity = activity;
	}

	@Override
	public void onOrientationChanged(int newOrientation)
	{
		int canRotate = 0;
		try
		{
			// The setting is read again on every sensor callback, so toggling auto-rotate takes
			// effect without re-registering the listener. A value of 1 means enabled.
			canRotate = Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
		}
		catch (Settings.SettingNotFoundException e)
		{
			e.printStackTrace();
			canRotate = 1;//没有找到设置，默认状态为旋转
		}
		if (newOrientation < 0)
		{
			return; //手机平放时，检测不到有效的角度
		}
		// Angles map by range: 0–45 and above 315 give portrait, 46–134 give reverse landscape,
		// 135–225 give reverse portrait, and 226–315 give landscape. For example, 90 gives reverse
		// landscape.
		boolean isReverse = AppUtils.isReversePortraitDisabled(activity);
		
		//只检测是否有四个角度的改变
		if ((newOrientation >= 0 && newOrientation <= 45) || newOrientation > 315)
		{
			 //设置竖屏
			newOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; 
		}
		else if (newOrientation > 45 && newOrientation < 135)
		{
			 //设置反向横屏
			newOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE; 
		}
		else if (newOrientation >= 135 && newOrientation <= 225)
		{
			 //设置反向竖屏
			newOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT; 
			if (isReverse)
			{
				canRotate = 0;
			}
		}
		else
		{ 
			 //设置横屏
			newOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE; 
		}

		// lastOrientation is updated even when rotation is off. After auto-rotate is turned on,
		// the current range is therefore not applied until the angle crosses into another range.
		if (lastOrientation != newOrientation)
		{
			lastOrientation = newOrientation;
			//系统开启了自动旋转
			if (canRotate == 1)
			{
				//改变横竖屏
				activity.setRequestedOrientation(lastOrientation);
			}
		}
	}

}
