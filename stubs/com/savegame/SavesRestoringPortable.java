// Stand-in for the save-restore tool that the launcher screen calls first; it only logs the call.
package com.savegame;

import android.content.Context;
import android.util.Log;

public class SavesRestoringPortable {
	public static void DoSmth(Context context) {
		Log.i("SavesRestoring", "DoSmth");
	}
}
