/*
 * Tracks and fetches three fast-follow Play asset packs and opens files from them, falling back to
 * the app's bundled assets. initInstallTime must run first to store the activity and build the
 * package context whose AssetManager backs the fallback. initAssetPackManager then obtains the
 * AssetPackManager and, with a network present, calls registerListener, which fetches the packs
 * only while any lacks a location. One shared listener stores each pack's latest state by name,
 * and the size getters sum those states. A WAITING_FOR_WIFI state raises the cellular confirmation
 * once per instance, and accepting it re-enters registerListener.
 */
package com.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class AABUtil {
    private final String TAG = "AABUtil";
    ///////////////////////////////////////////////////////////////////////////////////////////////
    private boolean isFastFollow = false;
    private boolean isOnDemand = false;

    private AssetManager assetManager;
    private Context context = null;
    private Activity _activity = null;
    private AssetPackManager assetPackManager;
    /**
     * Scratch slot written by getPackStates for whichever pack it examined last.
     */
    private AssetPackState assetPackState;
    private final int REQUEST_WRITE_PERMISSION = 111;
    private boolean isPaused = false;
    private int pausedLength = 0;
    /**
     * Byte count of the last pack found waiting for Wi-Fi in getPackStates.
     */
    private long totalSizeToDownloadInBytes = 0;
    private final String[] fastFollowAssetPacks = new String[]{"fast_follow1_asset_pack","fast_follow2_asset_pack","fast_follow3_asset_pack" };
    /**
     * Index-aligned with fastFollowAssetPacks; a slot stays null until a state for that pack
     * arrives from the listener or getPackStates.
     */
    private final AssetPackState[] states_fastFollowAssetPacks = new AssetPackState[]{null,null,null };

    /**
     * Set once the cellular confirmation has been requested and never cleared here, so the dialog
     * is asked for at most once per instance.
     */
    private boolean waitForWifiConfirmationShown = false;
    ///////////////////////////////////////////////////////////////////////////////////////////////
    public long GetTotalSize(){
        // If any slot is still null the loop stops and returns the fixed fallback instead of a
        // partial sum: with states of 100 and 200 bytes and a null third slot, the result is
        // 1073741824, not 300.
        long size = 0;
        for(int i=0;i< states_fastFollowAssetPacks.length; i++) {
            AssetPackState state = states_fastFollowAssetPacks[i];
            if (state==null)
            {
                LogUtil.i("GetTotalSize Error! states is null");
                return 1024*1024*1024; //设置1G的预期大小
            }
            size+= state.totalBytesToDownload();
        }
        return size;
    }
    public long GetDownloadedSize(){
        // Returns 0 while any state is unknown, so a ratio against GetTotalSize reads 0 until all
        // three packs have reported.
        long downloadedsize = 0;
        for(int i=0;i< states_fastFollowAssetPacks.length; i++) {
            AssetPackState state = states_fastFollowAssetPacks[i];
            if (state==null)
            {
                LogUtil.i("GetTotalSize Error! states is null");
                return 0;
            }
            downloadedsize += state.bytesDownloaded();
        }
        return downloadedsize;
    }

    /**
     * Registered in registerListener, it keeps states_fastFollowAssetPacks current and reacts to
     * each status change.
     */
    AssetPackStateUpdateListener assetPackStateUpdateListener = new AssetPackStateUpdateListener() {
        @Override
        public void onStateUpdate(final AssetPackState assetPackState) {
            //handle state updates based on the status returned
            for(int i=0;i< fastFollowAssetPacks.length; ++i) {
                // Only names in fastFollowAssetPacks are stored; updates for any other pack are
                // still logged by the switch below.
                if(assetPackState.name().equals(fastFollowAssetPacks[i])) {
                    states_fastFollowAssetPacks[i] = assetPackState;
                }
            }
            switch (assetPackState.status()) {
                case AssetPackStatus.DOWNLOADING:
                    final long bytesDownloaded = assetPackState.bytesDownloaded();
                    final long totalBytesToDownload = assetPackState.totalBytesToDownload();
                    LogUtil.i("PercentDone="+assetPackState.name()+":" + bytesDownloaded + "/" + totalBytesToDownload);
                    // Percentage with two decimals, e.g. 50 of 200 bytes gives 25.00.
                    LogUtil.i("PercentDone=" + String.format("%.2f", bytesDownloaded * 100.0 / totalBytesToDownload));
                    break;
                case AssetPackStatus.TRANSFERRING:
                    LogUtil.i(assetPackState.name() + " TRANSFERRING");
                    break;
                case AssetPackStatus.COMPLETED:
                    LogUtil.i(assetPackState.name() + " COMPLETED");
                    break;
                case AssetPackStatus.FAILED:
                    LogUtil.i(assetPackState.name() + " FAILED" + assetPackState.errorCode());
                    LogUtil.e(String.valueOf(assetPackState.errorCode()));
                    break;

                case AssetPackStatus.WAITING_FOR_WIFI:
                    LogUtil.i(assetPackState.name() + " WAITING_FOR_WIFI");
                    // The dialog helper ignores calls once it has asked, so repeated Wi-Fi waits
                    // raise it at most once.
                    showWifiConfirmationDialog();
                    break;
                case AssetPackStatus.NOT_INSTALLED :
                    LogUtil.i(assetPackState.name() + " NOT_INSTALLED");
                    break;
                case AssetPackStatus.UNKNOWN:
                    LogUtil.i(assetPackState.name() + " UNKNOWN");
                    break;
                case AssetPackStatus.PENDING:
                    LogUtil.i( "Pending");
                    break;
                default:
                    break; // no action required

            }
        }

    };

    private String getAbsoluteAssetPath(String packName, String assetName) {
        // A null location means the pack is not yet available on the device; otherwise the asset
        // name is joined onto the pack's assets folder.
        final AssetPackLocation assetPackLocation = assetPackManager.getPackLocation(packName);
        if (assetPackLocation == null) {
            //  asset pack is not ready
            LogUtil.i(packName + " is null");
            return null;
        }

        final String assetsFolderPath = assetPackLocation.assetsPath();
        //  the asset file path
        String fullAssetPath = FilenameUtils.concat(assetsFolderPath, assetName);
        return fullAssetPath;
    }

    private void getPackStates(String[] assetPackNames) {

        // Copies the names into a mutable list for the manager's query; the result arrives
        // asynchronously in the completion listener.
        List<String> assetPackList = new ArrayList<>(Arrays.asList(assetPackNames));
        assetPackManager
            .getPackStates(assetPackList)
            .addOnCompleteListener(new OnCompleteListener<AssetPackStates>() {
                @Override
                public void onComplete(Task<AssetPackStates> task) {
                    try {
                        // Asset Pack states will be in task.result
                        AssetPackStates assetPackStates = task.getResult();
                        for (int i = 0; i < fastFollowAssetPacks.length; i++) {
                            // A pack missing from the result stores null in its slot, so the size
                            // getters fall back until it is reported.
                            assetPackState = assetPackStates.packStates().get(fastFollowAssetPacks[i]);
                            states_fastFollowAssetPacks[i] = assetPackState;
                            if (assetPackState != null) {
                                if (assetPackState.status() == AssetPackStatus.WAITING_FOR_WIFI) {
                                     totalSizeToDownloadInBytes = assetPackState.totalBytesToDownload();

                                     if (totalSizeToDownloadInBytes > 0) {
                                         // Whole megabytes by integer division decide the path:
                                         // 209715200 bytes is 200 MB and asks for Wi-Fi, while
                                         // 104857600 bytes is 100 MB and fetches over cellular at
                                         // once.
                                         if (totalSizeToDownloadInBytes / (1024 * 1024) >= 150) {
                                             //Ask user to connect to wifi
                                             showWifiConfirmationDialog();
                                         } else {
                                             //Small asset pack. Download under cellular
                                             registerListener();
                                         }
                                     }
                                }
                                LogUtil.d("status: " + assetPackState.status()
                                        + ", name: " + assetPackState.name()
                                        + ", errorCode: " + assetPackState.errorCode()
                                        + ", bytesDownloaded: " + assetPackState.bytesDownloaded()
                                        + ", totalBytesToDownload: " + assetPackState.totalBytesToDownload()
                                        + ", transferProgressPercentage: " + assetPackState.transferProgressPercentage()
                                );
                            }
                        }
                    }
                    catch (Exception e){
                        LogUtil.e(e.getMessage());
                    }

                }
            });
}
/*
 * 初始化FastFollow 方式下载，检查assetpack是否可用
 * */
private void initFastFollow()
        {
            getPackStates(fastFollowAssetPacks);
        }


public static boolean isInternetConnected(Context context) {
    // True only when the active network is Wi-Fi or mobile; no active network or any other type
    // yields false.
    ConnectivityManager connectivityManager =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

    if (activeNetworkInfo != null) {
        if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            return true;
        }
    }
    return false;
}

//开始发起下载
private void registerListener() {
    LogUtil.i("Call registerListener");
    // Fetching is skipped once every pack has a location; otherwise the listener is registered
    // before fetch so the fetch's progress is reported.
    if(!isFastFollowAllReady())
    {
        LogUtil.i("fetch assetpack.registerListener");
        assetPackManager.registerListener(assetPackStateUpdateListener);
        List<String> fastFollowAssetPack_Arrays = new ArrayList<>();
        for(int i=0;i<fastFollowAssetPacks.length;i++)
        {
            fastFollowAssetPack_Arrays.add(fastFollowAssetPacks[i]);
        }
        // All three names are requested even when only some are missing.
        assetPackManager.fetch(fastFollowAssetPack_Arrays);
    }
    else
    {LogUtil.i("All Ready");}
}

public static void showToast(Context context, String showText) {
    // A null context, as left by a failed initInstallTime, shows nothing.
    if (context != null) {
        Toast toast = Toast.makeText(context, showText, Toast.LENGTH_SHORT);
        toast.show();
    }
}
//弹出wifi下载确认框
private void showWifiConfirmationDialog() {
     if(!waitForWifiConfirmationShown) {
         // Needs _activity from initInstallTime to host the confirmation; the outcome arrives
         // later through the success listener.
         assetPackManager.showCellularDataConfirmation(_activity)
                 .addOnSuccessListener(new OnSuccessListener<Integer>() {
                     @Override
                     public void onSuccess(Integer resultCode) {
                         // Acceptance re-enters registerListener to start fetching, a cancel shows
                         // a toast, and any other code is ignored.
                         if (resultCode == Activity.RESULT_OK) {
                             LogUtil.d("Confirmation dialog has been accepted.");
                            registerListener();
                         } else if (resultCode == Activity.RESULT_CANCELED) {
                             LogUtil.d("Confirmation dialog has been denied by the user.");
                             showToast(context, "Please Connect to Wifi to begin app files to download" );
                         }
                     }
                 });
         // The flag is set as soon as the request is made, not when the user answers, so status
         // updates arriving meanwhile don't ask again.
         waitForWifiConfirmationShown = true;
     }
}

/*
 * Install-time Model
 * */
public void initInstallTime(final Activity activity){
    try {
        _activity = activity;

        String packageName = activity.getPackageName();
        Log.i(TAG, "initInstallTimePackage:"+packageName);
        // A context for the app's own package supplies the AssetManager used as the file fallback;
        // if the lookup fails, both stay unset.
        context = activity.createPackageContext(packageName, 0);

        assetManager = context.getAssets();
    } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
    }
}

///////////////////////////////////////////////////////////////////////////////////////////////////
public AABUtil(){}

public void initAssetPackManager(){
    // Requires initInstallTime to have set _activity. The manager also finds the packs on the
    // device offline; only the fetch needs a connection.
    if (assetPackManager == null) {
        // Made once and reused on later calls.
        assetPackManager = AssetPackManagerFactory.getInstance(_activity.getApplicationContext());
    }
    // Without a network only a toast is shown, and nothing is fetched until registerListener runs
    // again.
    if(isInternetConnected(_activity.getApplicationContext())) {
        registerListener();
    }
    else
    {
        showToast(context, "Please Connect to Internet");
    }
}
public boolean isFastFollowAllReady(){
    // Checks every pack without stopping early and is true only when all three have a location; it
    // needs assetPackManager, so initAssetPackManager must have run.
    boolean allReady = true;
    for(int i=0;i<fastFollowAssetPacks.length;i++){
        String path = getAbsoluteAssetPath(fastFollowAssetPacks[i],"");
        if (path==null)
            allReady = false;
    }
    return allReady;
}

public InputStream getFastFollowFileInput(String filename)throws IOException{

    LogUtil.i("try to getFastFollowFileInput" +filename);

    // While any pack is missing, this starts a fetch and returns null, so callers must handle null
    // as well as IOException.
    if(!isFastFollowAllReady()) {
        registerListener();
        LogUtil.i("Fast Files is no  Ready") ;
        return null;
    }
    // Packs are searched in declaration order and the first one holding the file wins.
    for(int i=0;i< fastFollowAssetPacks.length; i++) {
        String assetpath =  getAbsoluteAssetPath(fastFollowAssetPacks[i], "");
        assetpath = assetpath + File.separator+filename;
        File file = new File(assetpath);
        if (file.exists()){
            LogUtil.i("get file from "+assetpath);
            return new FileInputStream(assetpath);
        }
    }
    LogUtil.d("try to installpackage"+filename);
    // Files found in no pack come from the bundled assets, where open throws IOException if the
    // name is absent.
    return assetManager.open(filename);
}
}
