/*
 * Talks to the remote server named in MyProperties. Each request method joins the http.url base
 * with a service path. Three of the four network methods also send a device-description map,
 * turned into JSON and encrypted with Des, as the single "req" parameter. JSON responses become
 * lists or maps through JSonConvertUtil. Every network method catches all exceptions, so callers
 * get null or nothing rather than an error, while getVerCode reads the installed package version
 * with a configured fallback.
 */
package com.evreno.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.evreno.util.Des;
import com.evreno.util.JSonConvertUtil;
import com.evreno.util.MyProperties;
import com.evreno.util.SIMCardInfo;
import com.evreno.util.http.AjaxCon;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArServerManager {
	
	/**
	 * 根根分组编号传的值获得对应的标记信息
	 * @param groupId
	 * @return
	 */
	public List<Map<String, Object>> getTrackMarkerByGroupId(String groupId,Context context){
		// Stays null if any step throws, whether the property lookup, the encryption, the HTTP
		// call or the JSON parsing, so callers must null-check the result.
		List<Map<String, Object>> list =null;
		try{
			//拼接访问路径
			StringBuilder requestAddress=new StringBuilder();
			// The base and the service path are joined with no separator, so the configured values
			// must supply any slash themselves.
			requestAddress.append(MyProperties.getValue("http.url")).append(MyProperties.getValue("http.sevirce.url.getTrackByGroupId"));
				
			//向请求路径中添加需要传输的参数
			Map<String, String> publicParams = new HashMap<String, String>();
			SIMCardInfo siminfo = new SIMCardInfo(context);
			String channelid = MyProperties.getValue("channelid");
			// The channel id is also reported as the software version.
			String mobileSoftVersion = channelid;
			String model = android.os.Build.MODEL;
			String sdk = android.os.Build.VERSION.RELEASE;
			String brand = android.os.Build.BRAND;
			// Device fields sit in an inner map that is serialised and encrypted, so the server
			// sees them only inside req.
			Map<String, String> paramsmap = new HashMap<String, String>();
			paramsmap.put("phone", siminfo.getPhoneNumber());
			paramsmap.put("sysOption", sdk);
			paramsmap.put("deviceName", model);
			paramsmap.put("deviceModel", brand);
			paramsmap.put("IMEI", siminfo.getIMEI());
			paramsmap.put("IMSI", siminfo.getIMSI());
			paramsmap.put("mobileSoftVersion", mobileSoftVersion);
			String jsonStr = JSonConvertUtil.convertTString(paramsmap);
			String rstStr = Des.encrypt(jsonStr);
			publicParams.put("req", rstStr);
			
			// groupId travels in plain form beside req, outside the encrypted payload.
			publicParams.put("groupId", groupId);
			
			// This lookup uses GET, while getAllMarket sends the same kind of payload with POST.
			String json =AjaxCon.get(requestAddress.toString(), publicParams,context);
			
			// Turns the JSON text into a list of maps, one per marker.
			list = JSonConvertUtil.getList(json);
		} catch(Exception e){
			
		}
		return list;
	}
	
	
	/**
	 * 获得所有的标记信息
	 * @return
	 */
	public List<Map<String, Object>> getAllMarket(Context context){
		List<Map<String, Object>> list= null;
		try{
			//拼接访问路径
			StringBuilder requestAddress=new StringBuilder();
			requestAddress.append(MyProperties.getValue("http.url")).append(MyProperties.getValue("http.sevirce.url.getAllMarket"));
			
			
			//向请求路径中添加需要传输的参数
			Map<String, String> publicParams = new HashMap<String, String>();
			SIMCardInfo siminfo = new SIMCardInfo(context);
			String channelid = MyProperties.getValue("channelid");
			String mobileSoftVersion = channelid;
			String model = android.os.Build.MODEL;
			String sdk = android.os.Build.VERSION.RELEASE;
			String brand = android.os.Build.BRAND;
			Map<String, String> paramsmap = new HashMap<String, String>();
			paramsmap.put("phone", siminfo.getPhoneNumber());
			paramsmap.put("sysOption", sdk);
			paramsmap.put("deviceName", model);
			paramsmap.put("deviceModel", brand);
			paramsmap.put("IMEI", siminfo.getIMEI());
			paramsmap.put("IMSI", siminfo.getIMSI());
			paramsmap.put("mobileSoftVersion", mobileSoftVersion);
			String jsonStr = JSonConvertUtil.convertTString(paramsmap);
			String rstStr = Des.encrypt(jsonStr);
			publicParams.put("req", rstStr);

			
			// Same payload as the group lookup but without groupId.
			String json =AjaxCon.post(requestAddress.toString(), publicParams,context);

			list = JSonConvertUtil.getList(json);
		}catch(Exception e){
			
		}
		return list;
	}
	
	
	/**
	 * 获得版本号
	 */
	public int getVerCode(Context context) {
		// Overwritten on both paths: by the package versionCode, or by the configured fallback.
		int verCode = -1;
		try {
			String packName = context.getPackageName();
			verCode = context.getPackageManager().getPackageInfo(packName, 0).versionCode;
		} catch (Exception e) {
			Log.e("UpdateManager", "版本号获取异常");
			// This parse sits inside the catch block, so a missing or non-numeric version.vervode
			// makes the exception escape from this method.
			verCode=Integer.parseInt(MyProperties.getValue("version.vervode"));
		}

		return verCode;
	}


	/**
	 * 进入百宝箱的标记
	 */
	public void recordMarket(String marketId,Context context) {
		// Fire-and-forget: the response is ignored and any exception is swallowed.
		try{
			//拼接访问路径
			StringBuilder requestAddress=new StringBuilder();
			requestAddress.append(MyProperties.getValue("http.url")).append(MyProperties.getValue("http.sevirce.url.recordMarket"));

			//获得手机的各种信息
			SIMCardInfo siminfo = new SIMCardInfo(context);
			String channelid = MyProperties.getValue("channelid");
			String mobileSoftVersion = channelid;
			String model = android.os.Build.MODEL + "";
			String sdk = android.os.Build.VERSION.RELEASE;
			String brand = android.os.Build.BRAND + "";
			// Empty when there is no active network, otherwise the lower-cased type name, such as
			// "wifi" or "mobile".
			String lanType = "";
			ConnectivityManager connectMgr = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();
			if(mNetworkInfo!=null){
				lanType= mNetworkInfo.getTypeName().toLowerCase();
			}
			//向请求路径中添加需要传输的参数
			Map<String, String> publicParams = new HashMap<String, String>();
			// Unlike the other payloads, this one carries marketId and lanType and leaves out IMEI
			// and the device name and model.
			Map<String, String> paramsmap = new HashMap<String, String>();
			paramsmap.put("phone", siminfo.getPhoneNumber());
			paramsmap.put("sysOption", sdk);
			paramsmap.put("marketId", marketId);
			paramsmap.put("mobileSoftVersion", mobileSoftVersion);
			paramsmap.put("lanType", lanType);
			paramsmap.put("IMSI", siminfo.getIMSI());
			String jsonStr = JSonConvertUtil.convertTString(paramsmap);
			String rstStr = Des.encrypt(jsonStr);
			publicParams.put("req", rstStr);
			AjaxCon.post(requestAddress.toString(), publicParams,context);

		}catch(Exception e){

		}
	}

	/**
	 * 获得标记对应的页面信息
	 * @param marketId
	 * @return
	 */
	public Map<String, Object> getdMarketHtml(String marketId,Context context){
		// Stays null on any exception or on an empty response.
		Map<String, Object> map= null;
		try{
			//拼接访问路径
			StringBuilder requestAddress=new StringBuilder();
			requestAddress.append(MyProperties.getValue("http.url")).append(MyProperties.getValue("http.sevirce.url.getMarketHtml"));

			//向请求路径中添加需要传输的参数
			Map<String, String> publicParams = new HashMap<String, String>();
			publicParams.put("marketId", marketId);
			// Only marketId is sent here, with no encrypted req payload.
			String json =AjaxCon.get(requestAddress.toString(), publicParams,context);
			if(json!=null&&json.length()>0){
				map =JSonConvertUtil.getMap(json);
			}
		}catch(Exception e){

		}
		return map;
	}

}
