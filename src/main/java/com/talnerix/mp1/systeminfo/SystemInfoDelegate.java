/*
 * Static helpers that read device, SIM, network, build and screen details through the main
 * activity's system services and return them as text. The single-value getters for MAC, device ID,
 * phone number and operator replace a null or blank result with a readable message and log it.
 * getDeviceState instead joins many raw values into one multi-line report.
 */
package com.talnerix.mp1.systeminfo;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.talnerix.mp1.MainActivity;

public class SystemInfoDelegate {

	private static Object systemInfoDelegate = null;

	private static TelephonyManager getTM(){
		// Looked up on each call, so every telephony helper needs the main activity to be set.
		return (TelephonyManager)MainActivity.getMainActivity().getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static WifiManager getWM(){
		return (WifiManager)MainActivity.getMainActivity().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * 获取mac地址
	 * @return mac
	 */
	public static String getMacAddress() {
		WifiManager wifiManager = getWM(); 
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String macAdd = wifiInfo.getMacAddress();
		// A null or whitespace-only value becomes a fixed message, so these getters do not return
		// null.
		if(macAdd == null || macAdd.trim().equals("")){
			macAdd = "不能获取到mac地址";
			Log.d("SystemInfoDelegate::getMacAddress", macAdd);
		}
		return macAdd;
	}

	/**
	 * 获取设备ID
	 * @return
	 */
	public static String getDeviceId() {
		TelephonyManager tm = getTM();
		String deviceId = tm.getDeviceId();
		if(deviceId == null || deviceId.trim().equals("")){
			deviceId = "不能获取到DeviceID";
			Log.d("SystemInfoDelegate::getMacAddress", deviceId);
		}
		return deviceId;
	}

	/**
	 * 获取手机号码
	 * @return
	 */
	public static String getLine1Number() {
		TelephonyManager tm = getTM();
		String line1Number = tm.getLine1Number();
		if(line1Number == null || line1Number.trim().equals("")){
			line1Number = "不能获取到手机号码";
			Log.d("SystemInfoDelegate::getMacAddress", line1Number);
		}
		return line1Number;
	}

	/**
	 * 获取网络运营商
	 * @return
	 */
	public static String getNetworkOperator() {
		TelephonyManager tm = getTM();
		String networkOperator = tm.getNetworkOperator();
		if(networkOperator == null || networkOperator.trim().equals("")){
			networkOperator = "不能获取到网络运营商";
			Log.d("SystemInfoDelegate::getMacAddress", networkOperator);
		}
		return networkOperator;
	}

	/**
	 * 获取网络类型
	 * @return
	 */
	public static String getNetworkType() {
		TelephonyManager tm = getTM();
		// The integer network type code is returned as its decimal text, for example a code of 3
		// becomes "3".
		return tm.getNetworkType() + "";
	}

	/**
	 * 获取手机型号
	 */

	public static  String getModel(){
		// Manufacturer and model are joined with no separator, so Acme and X1 give AcmeX1.
		return Build.MANUFACTURER + Build.MODEL;
	}


	/**
	 * 获取SDK版本
	 */
	public static  String getSDKVersion(){
		return  Build.VERSION.SDK;
	}

	/**
	 * 获取系统版本
	 */
	public static String getReleaseVersion(){
		return Build.VERSION.RELEASE;
	}

	/**
	 * 获取屏幕尺寸
	 */
	public static String getPixels(){
		DisplayMetrics dm = new DisplayMetrics();
		MainActivity.getMainActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Width then height in pixels, for example 1080*1920.
		return dm.widthPixels+"*"+dm.heightPixels;
	}
	public static String getSubscriberId(){
		// Unlike the getters above, this passes the raw value through, and it may be null.
		return getTM().getSubscriberId();
	}
	private String getEquimentID(){
		return "";
	}




	/*
	 * 获取设备信息
	 */
	public static String getDeviceState(){
		MainActivity ma = MainActivity.getMainActivity();
		TelephonyManager tm =(TelephonyManager)ma.getSystemService(Context.TELEPHONY_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		ma.getWindowManager().getDefaultDisplay().getMetrics(dm);

		//获取mac
		WifiManager wifi = (WifiManager) ma.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();


		String returnString = "";
		// Each entry starts with a newline and values are appended unchecked, so the report begins
		// with a newline and a missing value prints as null.
		returnString += "\nDeviceId(IMEI) = " + tm.getDeviceId();
		returnString += "\nLine1Number = " + tm.getLine1Number();
		returnString += "\nNetworkOperator = " + tm.getNetworkOperator();
		returnString += "\nNetworkType = " + tm.getNetworkType();
		returnString += "\nSimCountryIso = " + tm.getSimCountryIso();
		returnString += "\nSimOperator = " + tm.getSimOperator();
		returnString += "\nSimOperatorName = " + tm.getSimOperatorName();
		returnString += "\nSimSerialNumber = " + tm.getSimSerialNumber();
		returnString += "\nSimState = " + tm.getSimState();


		returnString += "\nModel = " + Build.MANUFACTURER + Build.MODEL;  // 厂商型号
		returnString += "\nSDKVersion = " + Build.VERSION.SDK; //系统sdk版本
		returnString += "\nReleaseVersion = " + Build.VERSION.RELEASE; //版本SDK对应的版本号
		returnString += "\nMacAdress = " + info.getMacAddress();
		
		return returnString;
	}


	public static Object getSystemInfoDelegate() {
		if (null == systemInfoDelegate) {
			// Created on first request; the helpers are static and need no instance.
			systemInfoDelegate = new SystemInfoDelegate();
		}
		return systemInfoDelegate;
	}
}
