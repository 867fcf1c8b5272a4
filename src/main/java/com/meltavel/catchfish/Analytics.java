/*
 * Wraps UMGameAgent game-analytics calls for one Activity and keeps a small JSON record in the
 * app's data directory holding the first-launch time, the play time added up over sessions, and
 * two one-shot flags. The constructor starts the agent and loads that record. After that, onResume
 * marks the start of a play span, and onPause adds that span to the total and writes the record.
 * dispatchEvent reports each of the two one-shot events with durations just once and then saves
 * the cleared flag; any other event id passes straight to the agent.
 */
package com.meltavel.catchfish;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;

import com.umeng.analytics.game.UMGameAgent;

import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

public class Analytics {
	/**
	 * The constructor casts its Context to Activity, so it must be given an Activity or it throws
	 * ClassCastException.
	 */
	private Activity activity;
	private long first_launch_time = 0;
	private long last_launch_time = 0;
	/**
	 * Foreground milliseconds summed over play spans; each encode adds the time since
	 * last_launch_time.
	 */
	private long total_launch_time = 0;
	private Boolean is_first_7_coin = true;
	private Boolean is_first_buy_coin = true;
	private String data_name;

	public Analytics(Context context){
		activity = (Activity) context;

		UMGameAgent.onError(activity);
		UMGameAgent.init(activity);
		
        // data_name must be set before readData, because readData and saveData both open this
        // path.
        data_name = "/data/data/" + activity.getApplicationInfo().packageName + "/.fish_hunter_analytics";
        
		readData();
	}
	
	/**
	 * Gives "" when activity is null or the lookup throws; if metadata exists but lacks the key,
	 * getString's null is returned as is.
	 */
	public static String getMetaData(Activity activity , String key){  
		String value = "";
		if(activity != null){
	        try {  
	            ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);  
	            Bundle bundle = ai.metaData;  
	            value = bundle.getString(key);
	        } catch (NameNotFoundException e) {  
	        }
	        catch (NullPointerException e) {
			}
		}
        return value;  
	}
	
	public void readData() {
		try {
            FileInputStream fin = new FileInputStream(data_name);  
            try {
                // The buffer is sized from available() and filled with one read, so the whole
                // small record is taken at once.
                int length = fin.available();  
                  
                byte[] buffer = new byte[length];  
                fin.read(buffer);   
                String json_str = EncodingUtils.getString(buffer, "UTF-8");
                decode(json_str);
            } finally {
                fin.close();
            }
        } catch(Exception e){  
        	// no stored data yet: treat this as the first launch
        	first_launch_time = System.currentTimeMillis();
        	last_launch_time = first_launch_time;
        	// Writes an initial record so the next launch finds a file; the span added by encode
        	// is zero here, because last_launch_time equals the current time.
        	saveData();
        }
	}
	
	public void saveData() {
        try {
            FileOutputStream fout = new FileOutputStream(data_name);  
            try {
                String json_str = encode();
                byte[] bytes = json_str.getBytes();
                fout.write(bytes);
            } finally {
                fout.close();
            }
        } catch(Exception e){  
        }
	}

	private void decode(String str){
		try {
			JSONObject json = new JSONObject(str);
			first_launch_time = json.getLong("first_launch_time");
			total_launch_time = json.getLong("total_launch_time");
			is_first_7_coin = json.getBoolean("is_first_7_coin");
			is_first_buy_coin = json.getBoolean("is_first_buy_coin");
		} catch (Exception e) {
			// stored data can't be read: count from now, as on the first launch
			first_launch_time = System.currentTimeMillis();
			last_launch_time = first_launch_time;
		}
	}
	
	private String encode(){
		String s = "";
		try {
			long cur_time = System.currentTimeMillis();
			// Example: if last_launch_time is 1,000 and now is 61,000, the total grows by 60,000
			// and last_launch_time becomes 61,000, so a second save right after adds nearly
			// nothing instead of counting the span twice.
			total_launch_time += cur_time - last_launch_time;
			last_launch_time = cur_time;
			
			JSONObject json = new JSONObject();
			json.put("first_launch_time", first_launch_time);
			json.put("total_launch_time", total_launch_time);
			json.put("is_first_7_coin", is_first_7_coin);
			json.put("is_first_buy_coin", is_first_buy_coin);
			s = json.toString();
		} catch (Exception e) {
		}
		// If building the JSON throws, "" is returned and written; on the next read decode cannot
		// parse it and falls back to the current time.
		return s;
	}
	
	public void onResume(){
		UMGameAgent.onResume(activity);
		// Starts a new span so that time spent paused is not added to the total.
		last_launch_time = System.currentTimeMillis();
	}
	
	public void onPause(){
		UMGameAgent.onPause(activity);
		// saveData, through encode, adds the span since onResume to the total before writing.
		saveData();
	}
	
	public void pay(String code_toBuy){
		double money = getPayMoney(code_toBuy);
		String pay_type = getPayType(code_toBuy);
		// The channel looked up from metadata has no effect, since getPayChannel returns 30 for
		// any input.
		int pay_channel = getPayChannel(getMetaData(activity, "UMENG_CHANNEL"));
	    UMGameAgent.pay(money, pay_type, 1, 1.0, pay_channel);
	}
	
	public void buy(String item, int num, double price){
		UMGameAgent.buy(item, num, price);
	}
	
	public void use(String item, int num, double price){
		UMGameAgent.use(item, num, price);
	}
	
	public void dispatchEvent(String eventId) {
		if("first_7_coin".equals(eventId)) {
			// The flag is saved right after it is cleared, so this event is sent at most once
			// across launches while the record file survives.
			if(is_first_7_coin) {
				is_first_7_coin = false;
				// Wall-clock time since first launch, in contrast to the total below, which counts
				// only the spans between onResume and a save.
				long first_launch_duration = System.currentTimeMillis() - first_launch_time;
				long total_launch_duration = getTotalLaunchTime();
				UMGameAgent.onEventDuration(activity, "first_7_coin_first_launch", first_launch_duration);
				UMGameAgent.onEventDuration(activity, "first_7_coin_total_launch", total_launch_duration);
				saveData();
			}
		}
		else if("first_buy_coin".equals(eventId)) {
			if(is_first_buy_coin) {
				is_first_buy_coin = false;
				long total_launch_duration = getTotalLaunchTime();
				UMGameAgent.onEventDuration(activity, "first_buy_coin_total_launch", total_launch_duration);
				saveData();
			}
		}
		else {
			UMGameAgent.onEvent(activity, eventId);
		}
	}
	
	public long getTotalLaunchTime() {
		// Adds the current span that has not been saved yet, without changing any field.
		return total_launch_time + (System.currentTimeMillis() - last_launch_time);
	}
	
	private double getPayMoney(String code_toBuy){
		// An unknown code keeps 0 here, and getPayType likewise returns "".
		double money = 0;
		if(code_toBuy.equals("fish001")){ 	
			money=0.99;
		}
		else if(code_toBuy.equals("fish002")){	
			money=1.99;
		}
		else if(code_toBuy.equals("fish003")){ 	
			money=3.99;
		}
		else if(code_toBuy.equals("fish004")){ 	
			money=7.99;
		}
		else if(code_toBuy.equals("fish005")){ 		
			money=17.99;
		}
		else if(code_toBuy.equals("fish006")){	
			money=99.99;
		}
		else if(code_toBuy.equals("fish007")){
			money=4.99;
		}
		else if(code_toBuy.equals("fish008")){	
			money=1.99;
		}
		else if(code_toBuy.equals("fish009")){
			money=0.99;
		}
		else if(code_toBuy.equals("fish010")){
			money=0.99;
		}
		return money;
	}
	
	private String getPayType(String code_toBuy){
		String pay_type = "";
		if(code_toBuy.equals("fish001")){ 	
			pay_type="70cash";
		}
		else if(code_toBuy.equals("fish002")){	
			pay_type="150cash";
		}
		else if(code_toBuy.equals("fish003")){ 	
			pay_type="310cash";
		}
		else if(code_toBuy.equals("fish004")){ 	
			pay_type="660cash";
		}
		else if(code_toBuy.equals("fish005")){ 		
			pay_type="1570cash";
		}
		else if(code_toBuy.equals("fish006")){	
			pay_type="10000cash";
		}
		else if(code_toBuy.equals("fish007")){
			pay_type="gifts";
		}
		else if(code_toBuy.equals("fish008")){	
			pay_type="Unlock 10 times zones";
		}
		else if(code_toBuy.equals("fish009")){
			pay_type="250*2coins";
		}
		else if(code_toBuy.equals("fish010")){
			pay_type="250coins";
		}
		return pay_type;
	}
	
	private int getPayChannel(String channel){
			// the channel is currently ignored
			return 30;
	}
}
