package com.meltavel.catchfish;

import com.meltavel.net.InternetHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Asks the redeem server (the REDEEM_URL meta-data) for the award of a code, off the main thread,
 * and tells the game its answer.
 */
public class RedeemAward extends Thread {
	private String url;
	private List<NameValuePair> params = new ArrayList<NameValuePair>();

	public RedeemAward(String award_code){
		url = NativeInterface.activity.GetMetaData("REDEEM_URL");
		params.add(new BasicNameValuePair("code", award_code));
		params.add(new BasicNameValuePair("device_id", NativeInterface.GetDeviceId()));
		// The thread starts in the constructor, so url and params are set before run can read
		// them.
		start();
	}

	@Override
	public void run(){
		String answer = InternetHelper.PostData(url, params);
		// A failed post (null) reaches the game as an empty answer, never as null.
		new NativeInterface().CallC("RequestRedeem", answer == null ? "" : answer);
	}
}
