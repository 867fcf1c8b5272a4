/*
 * Bridges string-named commands to Android features and returns every result as a String.
 * nativeInvoke parses param once as a JSON array, except for CopyText, then picks a branch by
 * comparing method against fixed names. Branches either return a value directly (device, network,
 * volume, version), call helpers on the static activity (sound manager, analytics, sensor), or put
 * a Bundle whose "method" key names the command into a Message sent to activity.my_handle. A
 * branch with no return value, an unknown name, or any caught exception all yield an empty string.
 */
package com.meltavel.catchfish;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.meltavel.szty.fishhunter.CatchFish;
import com.meltavel.szty.fishhunter.R;

import java.io.File;

import org.json.JSONArray;

public class NativeInterface {
	/**
	 * Shared pool allowing up to 10 simultaneous streams on the music stream type; the last
	 * argument is the sample-rate quality, passed as 0.
	 */
	public static SoundPool sound_pool = new SoundPool(10,AudioManager.STREAM_MUSIC,0);
	public static int sound_id = -1;
	/**
	 * Must be assigned before nativeInvoke reaches any branch that uses the activity, because
	 * those branches dereference it with no null check.
	 */
	public static CatchFish activity;
	//读取SDCard
	public static String GetSDCard(){
    	//判断是否存在sd卡，当sd卡存在时才可以操作
    	boolean sdCardExist=Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    	// Returned as-is when no card is mounted, so callers must compare against this text rather
    	// than test for null.
    	String path="no sd card";
    	if(sdCardExist)
    	{
    		File sdDir=Environment.getExternalStorageDirectory(); //获取根目录   
    		// The trailing slash lets callers append a file name directly, e.g. a root of /sdcard
    		// becomes /sdcard/.
    		path=sdDir.toString()+"/";
    	}
    	return path;
    }
	public static String GetDeviceId(){
		return DeviceIdHelper.GetDeviceId();
	}
	public native String CallNative(String method,String param);
	/**
	 * Instance pass-through to the native method, with the same arguments and result.
	 */
	public String CallC(String method,String param){
		return CallNative(method,param);
	}
	
	public static String nativeInvoke(String method,String param){
		try{
		  JSONArray json = null;
		  // CopyText is excluded because its param is raw text, not a JSON array. An empty or null
		  // param leaves json null, so any branch that indexes json then throws into the catch
		  // below and yields "".
		  if(param!=null && !param.equals("") && !method.equals("CopyText")){
			  json = new JSONArray(param);
		  }
		  if(method.equals("send_mail")){//发送邮件
			  Intent email = new Intent(android.content.Intent.ACTION_SEND);  
			  // 收件人
			  email.setType("plain/text");  
			  String[] emailReceiver = new String[1];				  
			  emailReceiver[0] = json.getString(0);				  
			  // 邮件标题　
			  String emailSubject = json.getString(1);	
			  // 邮件内容
			  String emailBody = json.getString(2);
			  email.putExtra(android.content.Intent.EXTRA_EMAIL, emailReceiver);  
			  email.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
			  email.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);
			  // The chooser title comes from a string resource, so it follows the device locale.
			  activity.startActivity(Intent.createChooser(email, activity.getResources().getString(R.string.select_email_software)));
			  
		  }else if(method.equals("share")){//分享
			  String file_name = json.getString(0);
			  String content = json.getString(1);
			  Intent shareIntent = new Intent(Intent.ACTION_SEND);
			  // Element 0 must be a filesystem path; it is wrapped as a file Uri, and the MIME
			  // type is fixed to image/png whatever the file holds.
			  shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(file_name)));
			  // An empty text skips the extra, so only the image is shared.
			  if(!content.equals("")){
				  shareIntent.putExtra(Intent.EXTRA_TEXT, content);
			  }
			  shareIntent.setType("image/png");
			  activity.startActivity(Intent.createChooser(shareIntent, "分享"));
		  }else if(method.equals("GetModel")){//获取手机型号
			  return Build.MODEL;
		  }else if(method.equals("GetSystemInfo")){//获取设备信息
			  TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);   
		      // Element 0 picks the property; a key matching none of the cases leaves the chain
		      // and the method returns "".
		      String key = json.getString(0);
		      if(key.equals("device_id")){              	  
		    	
		    	  return telephonyManager.getDeviceId();//获取设备id   
		      }
		      else if(key.equals("system_version")){
		    	  return telephonyManager.getDeviceSoftwareVersion();//获取软件版本
		      }
		      else if(key.equals("version_name")){
		    	  return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;//获取游戏版本号
		      }
		      else if(key.equals("package_name")){
		    	  return activity.getApplication().getPackageName();//获取包名
		      }
		      else if(key.equals("channel")){
		    	  // Reads the activity's metadata entry under this key as written.
		    	  return activity.GetMetaData("UMENG_CHANNEL");
		      }else if(key.equals("phone_channel")){
                  // Maps the subscriber id prefix to a label; two prefixes share the first label,
                  // and a null id or an unmatched prefix gives "NoNumber".
                  String imsi = telephonyManager.getSubscriberId();
                  if (imsi != null) {
                      if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
                          return "YiDong";
                      } else if (imsi.startsWith("46001")) {
                          return "LianTong";
                      } else if (imsi.startsWith("46003")) {
                          return "DianXin";
                      }
                  }

                  return "NoNumber";
              }
		  }else if(method.equals("GetSDCardPath")){
			  return GetSDCard();
		  }else if(method.equals("ShowWebView")){
			  if(json!=null){
				  Log.d("ShowWebView","json.length="+json.length());
				  Log.d("ShowWebView",json.toString());
				  // The array holds paths in its first half and states in its second, capped at 5
				  // pairs. With 6 elements len is 3, paths come from indexes 0 to 2 and states
				  // from 3 to 5; with 7 elements len is still 3 and the last element is ignored.
				  int len = Math.min(5,json.length()/2);
				  String[] url_list = new String[len];
				  int[] state=new int[len];
				  for(int i=0;i<len;i++){
					  // Each entry is treated as a local path and turned into a file URL.
					  url_list[i] = "file:///"+json.getString(i);
					  state[i]=json.getInt(json.length()/2+i);
				  }
				  Bundle bundle = new Bundle();
				  bundle.putString("method", method);
				  bundle.putStringArray("param", url_list);
				  bundle.putIntArray("state", state);
				  android.os.Message m = new android.os.Message();
				  m.setData(bundle);
				  // sendMessage only queues the work, so this returns "" before the handler shows
				  // anything.
				  activity.my_handle.sendMessage(m);
			  }
		  }else if(method.equals("IsConnectNet")){
				
              ConnectivityManager mConnectivity = (ConnectivityManager)  
                      activity.getSystemService(Context.CONNECTIVITY_SERVICE);
             //获取网络连接管理的对象
              NetworkInfo info =  mConnectivity.getActiveNetworkInfo();
              // getActiveNetworkInfo returns null when no network is active, and that case reports
              // "false" as well.
              if (info == null || !info.isAvailable()) {
                   return "false";
              }else {
                  return "true" ;
              }
		  }else if(method.equals("RegisterSensor")){
			  // The flag is set before registering, so it is already true during RegisterSensor.
			  activity.is_sensor = true;
			  activity.RegisterSensor();
		  }else if(method.equals("PlayEffect")){
			  int priority = json.getInt(0);
			  boolean loop = false;
			  // Only the value 1 enables looping; any other number plays once.
			  if(json.getInt(1)==1){
				  loop = true;
			  }
			  String path = json.getString(2);
			  activity.sound_manager.playEffect(path, priority, loop);
		  }else if(method.equals("GetEffectVolume")){
			  // Float volume turned into decimal text by string concatenation.
			  return ""+activity.sound_manager.getEffectsVolume();
		  }else if(method.equals("SetEffectVolume")){
			  // The integer is divided by 10 as a float: 7 becomes 0.7f.
			  float volume = (float)json.getInt(0)/10;
			  activity.sound_manager.setEffectsVolume(volume);
		  }else if(method.equals("PreloadEffect")){
			  String path = json.getString(0);
			  activity.sound_manager.preloadEffect(path);
		  }
		  else if(method.equals("onEvent")){
			  activity.mAnalytics.dispatchEvent(json.getString(0));
		  }else if(method.equals("GetInfoHeight")){
			  String text = json.getString(0);
			  if(text != null)
			  {
				  // The elements are read in order: text, an int, a string, an int; the computed
				  // height goes back as decimal text.
				  int height = StringTool.GetInfoHeight(text, json.getInt(1), json.getString(2), json.getInt(3));			  
				  return height+"";
			  }else{
				  return "0";
			  }
		  }else if(method.equals("BuyCash")){
			  // Element 0 is the amount and element 1 the code, forwarded under the keys "cash"
			  // and "code".
			  int cash_toBuy = json.getInt(0);
			  String buy_code = json.getString(1);
			  android.os.Bundle bundle=new android.os.Bundle();
			  android.os.Message msg=new android.os.Message();
			  bundle.putString("method",method);
			  bundle.putInt("cash", cash_toBuy);
			  bundle.putString("code", buy_code);
			  msg.setData(bundle);
			  activity.my_handle.sendMessage(msg);
		  }else if(method.equals("ShowAppList")){
			  android.os.Bundle bundle=new android.os.Bundle();
			  bundle.putString("method",method);
			  android.os.Message msg=new android.os.Message();
			  msg.setData(bundle);
			  activity.my_handle.sendMessage(msg);
		  }else if(method.equals("GetPromotionAward")){
		  }else if(method.equals("ReducePromotionAward")){
			  android.os.Bundle bundle=new android.os.Bundle();
			  bundle.putString("method",method);
			  int value = json.getInt(0);
			  bundle.putInt("value", value);
			  android.os.Message msg=new android.os.Message();
			  msg.setData(bundle);
			  activity.my_handle.sendMessage(msg);
		  }else if(method.equals("ShowAds")||method.equals("HideAds"))
		  {
			  int level = json.getInt(0);
			  android.os.Bundle bundle=new android.os.Bundle();
			  bundle.putString("method",method);
			  bundle.putInt("level", level);
			  android.os.Message msg=new android.os.Message();
			  msg.setData(bundle);
			  activity.my_handle.sendMessage(msg);
		  }else if(method.equals("CheckPurchased") || method.equals("CheckSMSPurchased"))
		  {

		  }else if(method.equals("RequestRedeem")){
			  String award_code = json.getString(0);
			  // Constructing RedeemAward is the whole action here; nothing comes back from it, so
			  // the caller always gets "".
			  new RedeemAward(award_code);
		  }else if(method.equals("Purchase")){
			  // Here element 0 is the channel and element 1 the amount, the reverse of BuyCash,
			  // and the bundle keys are capitalised.
			  int cash = json.getInt(1);
			  String channel = json.getString(0);
			  android.os.Bundle bundle=new android.os.Bundle();
			  bundle.putString("Channel",channel);
			  bundle.putInt("Cash", cash);
			  bundle.putString("method", "Purchase");
			  android.os.Message msg=new android.os.Message();
			  msg.setData(bundle);
			  activity.my_handle.sendMessage(msg);
		  }else if(method.equals("CheckCurrentVersion"))
		  {
			 // Numeric version code as text, unlike the version_name key, which returns the
			 // display name.
			 return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode+""; 	
		  }
		  else if(method.equals("GetDeviceId"))
		  {
			  return GetDeviceId();
		  }else if(method.equals("CopyText")){
			  android.os.Bundle bundle=new android.os.Bundle();
			  bundle.putString("method",method);
			  // The unparsed param is forwarded, since this branch skips JSON parsing.
			  bundle.putString("Text", param);
			  android.os.Message msg=new android.os.Message();
			  msg.setData(bundle);
			  activity.my_handle.sendMessage(msg);
		  }else if(method.equals("ShowBaiduMobAd")){
			  Bundle bundle=new android.os.Bundle();
			  android.os.Message msg=new android.os.Message();
			  bundle.putString("method",method);
			  msg.setData(bundle);
			  activity.my_handle.sendMessage(msg);
		  }else if(method.equals("SendMessage")){
				Bundle bundle=new android.os.Bundle();
				bundle.putString("method",method);
				// Same element order as Purchase but with lowercase bundle keys.
				bundle.putInt("cash", json.getInt(1));
				bundle.putString("channel", json.getString(0));
				android.os.Message msg=new android.os.Message();
				msg.setData(bundle);
				activity.my_handle.sendMessage(msg);
		  }else if(method.equals("WebBrowser")){
				Bundle bundle=new android.os.Bundle();
				bundle.putString("method",method);
				bundle.putString("URL", json.getString(0));
				android.os.Message msg=new android.os.Message();
				msg.setData(bundle);
				activity.my_handle.sendMessage(msg);
		  }else if(method.equals("MKDir"))
		  {
			  String path = json.getString(0);
			  File file = new File(path);
			  // mkdirs also creates missing parent directories; its result is ignored and the
			  // caller gets "".
			  if(!file.exists())
			  {
				  file.mkdirs();
			  }
		  }
		  else if(method.equals("GetFreeCash"))
		  {
			  Bundle bundle=new android.os.Bundle();
			  bundle.putString("method",method);
			  android.os.Message msg=new android.os.Message();
			  msg.setData(bundle);
			  activity.my_handle.sendMessage(msg);
		  }
		  else if(method.equals("QuitGame"))
		  {
			  Bundle bundle=new android.os.Bundle();
			  bundle.putString("method",method);
			  android.os.Message msg=new android.os.Message();
			  msg.setData(bundle);
			  activity.my_handle.sendMessage(msg);
		  }else if(method.equals("BuyGold"))
		  {
			  String buy_code = json.getString(0);
			  Bundle bundle=new android.os.Bundle();
			  bundle.putString("method",method);
			  bundle.putString("code",buy_code);
			  android.os.Message msg=new android.os.Message();
			  msg.setData(bundle);
			  activity.my_handle.sendMessage(msg);
		  }else if(method.equals("YDMoreGame")){
			  Bundle bundle=new android.os.Bundle();
			  bundle.putString("method",method);
			  android.os.Message msg=new android.os.Message();
			  msg.setData(bundle);
			  activity.my_handle.sendMessage(msg);
		  }else if(method.equals("CheckYDSoundSet"))
		  {
			  // Constant answer; no setting is read.
			  return "On";
		  }else if(method.equals("BuyLockTimes"))
		  {
			  Bundle bundle=new android.os.Bundle();
			  bundle.putString("method",method);
			  bundle.putString("code",json.getString(0));
			  android.os.Message msg=new android.os.Message();
			  msg.setData(bundle);
			  activity.my_handle.sendMessage(msg);
		  }else if(method.equals("BuyAddon"))
		  {
			  Bundle bundle=new android.os.Bundle();
			  bundle.putString("method",method);
			  bundle.putString("code",json.getString(0));
			  android.os.Message msg=new android.os.Message();
			  msg.setData(bundle);
			  activity.my_handle.sendMessage(msg);
		  }else if(method.equals("Analytics_buy")){
			  // Forwards element 0 as a string and elements 1 and 2 as ints.
			  activity.mAnalytics.buy(json.getString(0), json.getInt(1), json.getInt(2));
		  }else if(method.equals("Analytics_use")){
			  activity.mAnalytics.use(json.getString(0), json.getInt(1), json.getInt(2));
		  }else if(method.equals("first_7_coin"))
		  {
			  // Sends a fixed event name; param is not read.
			  activity.mAnalytics.dispatchEvent("first_7_coin");
		  }
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// The same "" means both "done, nothing to return" and "failed", so callers cannot tell
		// the two apart from the result alone.
		return "";
	}
}
