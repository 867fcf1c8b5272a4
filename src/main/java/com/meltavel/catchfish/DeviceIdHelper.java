/*
 * Produces a device identifier and keeps it in two places: a private SharedPreferences entry and a
 * file on external storage, each holding the Base64 text of the DES-CBC encrypted id. GetDeviceId
 * first calls GetId, which reads preferences, falls back to the file, writes the value into
 * whichever store lacks it, and decrypts it. When nothing usable is stored, it tries ANDROID_ID,
 * the Wi-Fi MAC address, the telephony device id and then a random UUID, saving the first
 * non-empty one. Each method reads NativeInterface.activity, so that must be set before any call.
 */
package com.meltavel.catchfish;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.meltavel.alipay.Base64;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DeviceIdHelper {
	private static final String KEY = "DEVICE_ID_KEY_PLACEHOLDER";
	private static final byte[] iv = {0x01,0x02,0x03,0x04,0x05,0x06,0x07,0x08};
	private static final String sd_file = "/fishdevice.dat";

	/**
	 * Uses the first DESKeySpec.DES_KEY_LEN (8) bytes of KEY with a fixed IV, so the same id
	 * always encrypts to the same text; GetId must use identical cipher settings to decrypt.
	 */
	private static void SaveDeviceId(String deviceId){
		try{
			IvParameterSpec iv_spec = new IvParameterSpec(iv);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(), 0, DESKeySpec.DES_KEY_LEN, "DES"), iv_spec);
			byte [] data = cipher.doFinal(deviceId.getBytes());
			
			String s = Base64.encode(data);
			
			// Both stores write only when empty, so an id already saved in either place is never
			// replaced.
			SaveLocal(s);
			SaveSDCard(s);
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
    private static void SaveLocal(String deviceId){    	
        SharedPreferences sp= NativeInterface.activity.getSharedPreferences("DeviceId", Context.MODE_PRIVATE);
        // An existing entry wins, which keeps the first saved id stable.
        if(sp != null && sp.contains("STRING_KEY")){
        	return;
        }
        else{
        	SharedPreferences.Editor editor = sp.edit();
        	editor.putString("STRING_KEY", deviceId);
        	editor.commit();
        }
    }
    
    private static void SaveSDCard(String deviceId) throws Exception{
    	String path = NativeInterface.GetSDCard();
		// GetSDCard signals no card with the text "no sd card"; in that case nothing is written.
		if(!path.equals("no sd card")){
			File file = new File(path + sd_file);
			if(!file.exists()){
			    DataOutputStream output = new DataOutputStream(new FileOutputStream(file));
			    try {
			        // writeUTF writes a length-prefixed string, which matches the readUTF call in
			        // GetId.
			        output.writeUTF(deviceId);
			        
			        output.flush();
			    } finally {
			        output.close();
			    }
			}
		}
	}
    
    private static String GetId(){
    	String device_str = null;
 	    try{
         	// sharedpreferences
         	SharedPreferences sp= NativeInterface.activity.getSharedPreferences("DeviceId", Context.MODE_PRIVATE);      
     		// Preferences are checked first, and the file is read only when they hold no entry.
     		if( sp!= null && sp.contains("STRING_KEY")){
     			device_str = sp.getString("STRING_KEY", "");
     		}
     		
     		// sdcard
     		if(device_str == null){
   		        String path = NativeInterface.GetSDCard();
   		        // No preference entry and no card means there is no stored id.
   		        if(path.equals("no sd card")){
   		        	return null;
   		        }
   		        File file = new File(path + sd_file);  		        
   		        if( file.exists() )  {
   		            DataInputStream input = new DataInputStream(new FileInputStream(file));
   		            try {
   		                device_str = input.readUTF();
   		            } finally {
   		                input.close();
   		            }
   		        }
     		}
     		
     		if( device_str == null ) { 
         	    return null;
     	    } 
     	    else {
     	    	
     	    	// Copies the encoded text into whichever store lacks it before decrypting, so
     	    	// losing one store is repaired from the other.
     	    	SaveLocal(device_str);
     	    	SaveSDCard(device_str);
     	    	
     	    	byte[] data = Base64.decode(device_str);
     	    	
    	        IvParameterSpec iv_spec = new IvParameterSpec(iv);
    	        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
    	        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(), 0, DESKeySpec.DES_KEY_LEN, "DES"), iv_spec);
    	        data = cipher.doFinal(data);
    	        
    	        device_str = new String(data);
     	    }
 	        
 	    }catch(Exception e){
 		    // Any failure, such as a bad Base64 or decryption error, yields null, which sends
 		    // GetDeviceId down its fallback chain.
 		    e.printStackTrace();
 		    // an id that can't be read or decrypted is no id
 		    device_str = null;
 	    }	
 	    
     	return device_str;
    }

    public static String GetDeviceId(){
		String device_id = GetId();
		// An empty stored id is treated like a missing one.
		if(device_id == null || device_id.isEmpty()){
			// android id-----------------------------------
			String android_id = Settings.Secure.getString(NativeInterface.activity.getContentResolver(),Settings.Secure.ANDROID_ID); 
		    if(android_id != null && !android_id.isEmpty()){
		    	device_id = android_id;
		    	// The plain id is returned, while only its encrypted form is stored.
		    	SaveDeviceId(device_id);
		    	return device_id;
			}
		    
			// mac address----------------------------------
			WifiManager wifi =(WifiManager) NativeInterface.activity.getSystemService(Context.WIFI_SERVICE);
			if(wifi != null && wifi.getConnectionInfo() != null){
				WifiInfo info = wifi.getConnectionInfo();
				
				String mac_address = info.getMacAddress();
				if(mac_address != null && !mac_address.isEmpty()){
					device_id = mac_address;
					SaveDeviceId(device_id);
					return device_id;
				}
				
			}
		
			// imei-----------------------------------------
			TelephonyManager tm = (TelephonyManager) NativeInterface.activity.getSystemService(Context.TELEPHONY_SERVICE);
			if(tm != null)
				device_id =tm.getDeviceId();  //the imei is the device_id
			// The telephony id is accepted unless it is null, empty or begins with "what ";
			// otherwise a UUID is generated.
			if(device_id != null && !device_id.isEmpty() && !device_id.startsWith("what ")){
				SaveDeviceId(device_id);
				return device_id;
			}
			else {
		   
				//UUID-----------------------------------------
				String uuid = UUID.randomUUID().toString();
				// UUID.toString always gives a 36-character string, so in practice this branch
				// runs and the new id is saved.
				if(uuid != null && !uuid.isEmpty()){
					device_id = uuid;
					SaveDeviceId(device_id);
				}
				else{
					device_id = null;
				}
			}	  
		}
	
	    return device_id;
	}
}
