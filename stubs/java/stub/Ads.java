/*
 * Stand-in for the ads and offers services: a Toast naming the request and its values.
 */
package stub;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import java.util.TreeSet;

public class Ads {
	public static void show(Context context, Bundle request){
		StringBuilder text = new StringBuilder(request.getString("method"));
		for(String key : new TreeSet<String>(request.keySet())){
			if(!key.equals("method")){
				text.append(' ').append(key).append(' ').append(request.get(key));
			}
		}
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
}
