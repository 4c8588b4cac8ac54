/*
 * Opens a web page for this app in whatever app handles ACTION_VIEW, then shuts the app down.
 * onCreate builds the address from the url field, starts the viewer, and calls close. close
 * finishes the activity, then either calls restartPackage at once or starts a thread that watches
 * the running processes, depending on the platform level.
 */
package kr.talnedor;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

public class MainActivity extends AppCompatActivity {
    /**
     * The string must contain a '?', because onCreate cuts it at the first one; the whole string
     * is used only when the package lookup fails.
     */
    private String url = "http://app-site.example//?mode=apps&package=kr.talnedor&version=1.0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri;
        try {
            // Replaces the fixed url's query with this package's name and versionName; if the lookup
            // fails, the fixed url is used unchanged.
            uri = Uri.parse(url.substring(0, url.indexOf('?')) + "?mode=apps" + "&package=" + getPackageManager().getPackageInfo(getPackageName(), 0).packageName + "&version=" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            uri = Uri.parse(url);
            e.printStackTrace();
        }
        // Runs after either branch, so a page is always requested; this activity sets no layout of
        // its own.
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
        close();
    }

    public void close () {
        finish();
        // Build.VERSION.SDK holds the level as a string; below FROYO the restart is called
        // directly on the calling thread.
        if(Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
            ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.restartPackage(getPackageName());
        }
        else {
            // Keep polling until this process goes to the background, then kill it
            new Thread (new Runnable () {
                public void run() {
                    ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
                    String pn = getApplicationInfo().processName;
                    System.out.println (pn);
                    while(true) {
                        List<ActivityManager.RunningAppProcessInfo> procs = activityManager.getRunningAppProcesses();
                        for(ActivityManager.RunningAppProcessInfo proc:procs) {
                            // Importance values grow as a process becomes less visible, so this
                            // test matches once this process has left the foreground.
                            if(proc.processName.equals(pn) && proc.importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                                activityManager.restartPackage(getPackageName());
                                Thread.yield();
                                break;
                            }
                        }
                    }
                }
            }, "Process Killer").start();
        }
    }
}
