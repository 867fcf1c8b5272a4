/*
 * Stand-in for the billing service: it keeps what it is asked for and answers unpaid. Only a
 * test's own call to setPaid makes it answer paid.
 */
package stub;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Billing {
	public static final List<String> asked = new ArrayList<String>();
	private static boolean paid = false;

	public static void setPaid(boolean is_paid){
		paid = is_paid;
	}

	public static boolean buy(String item, int cash){
		asked.add(item + " " + cash);
		Log.i("Billing", "buy " + item + " " + cash + (paid ? " paid" : " unpaid"));
		return paid;
	}
}
