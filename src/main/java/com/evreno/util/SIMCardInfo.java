/*
 * Wraps the system TelephonyManager to read the line number, the subscriber id and the device id.
 * It also strips the phone number's prefix and maps subscriber-id prefixes to a provider name.
 */
package com.evreno.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SIMCardInfo {
	private TelephonyManager telephonyManager;
	private String IMSI;

	public SIMCardInfo(Context context) {
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	// 获取手机号码
	public String getPhoneNumber() {
		// Strips every "+" and a leading "86"; for example, "+86123" becomes "123". A null or
		// empty value is returned unchanged.
		String phoneNumber =telephonyManager.getLine1Number();
		if(phoneNumber!=null&&!"".equals(phoneNumber)){
			//校正电话
			phoneNumber= phoneNumber.replace("+", "");
			if(phoneNumber!=null&&phoneNumber.startsWith("86")){
				phoneNumber = phoneNumber.substring(2);
			}
		}
		return phoneNumber;
	}

	// 获取运营商名称
	public String getProvidersName() {
		String ProvidersName = null;
		// 返回唯一的用户ID;就是这张卡的编号神马的
		IMSI = telephonyManager.getSubscriberId();
		if (IMSI == null) {
			return ProvidersName;
		}
		if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
			ProvidersName = "中国移动";
		} else if (IMSI.startsWith("46001")) {
			ProvidersName = "中国联通";
		} else if (IMSI.startsWith("46003")) {
			ProvidersName = "中国电信";
		}
		return ProvidersName;
	}
	// 获取IMEI
	public String getIMEI() {
		// Reading the device id requires the phone-state permission; without it the platform
		// throws a SecurityException.
		String deviceid = telephonyManager.getDeviceId();
		return deviceid;
	}
	
	public String getIMSI(){
		String imsi = telephonyManager.getSubscriberId();
		return imsi;
	}

}
