// Stand-in for the mod-menu tool that the launcher screen starts first; it only logs the call.
package uk.lgl;

import android.content.Context;
import android.util.Log;

public class MainActivity {
	public static void Start(Context context) {
		Log.i("ModMenu", "Start");
	}
}
