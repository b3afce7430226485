/*
 * Startup screen that refreshes the app's Resources folder in internal storage from the APK assets
 * whenever a marker file does not match resourcesVersion, and then launches MainActivity. onCreate
 * reads the marker on the UI thread and passes its decision to startInitializingTask. That
 * method's background thread does the copy, rewrites the marker, posts status text to the UI
 * thread, and finally starts MainActivity from the UI thread.
 */
package com.eldeto.ccr.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class LoadingActivity extends Activity
{
    /**
     * Set in onCreate to the internal files directory. Because it is public and static, any class
     * can read it once onCreate has run.
     */
    public static String appDataDir;
    String resourcesVersion = "2175";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        CCRBinding.Get();

        appDataDir = getFilesDir().getAbsolutePath();

        File f = new File(appDataDir + "/.res_ver.resources");
        boolean copyResources = true;
        // A missing marker forces a copy. A marker that cannot be read skips it.
        if(f.exists())
        {
            try
            {
                FileInputStream fis = new FileInputStream(appDataDir + "/.res_ver.resources");
                byte[] bytes = new byte[1024];
                fis.read(bytes, 0, 1024);
                fis.close();
                // The buffer is 1024 bytes, and trim removes the zero bytes after the text, so a
                // marker holding just the version string compares equal.
                String res = new String(bytes).trim();
                if(res.compareTo(resourcesVersion) == 0)
                    copyResources = false;
            }
            catch(Exception e)
            {
                e.printStackTrace();
                copyResources = false;
            }
        }

        setContentView(R.layout.loading);

        startInitializingTask(copyResources);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    public void startInitializingTask(final boolean copyResources)
    {
        Thread t = new Thread()
        {
            public void run()
            {
                boolean resourcesCopied = true;
                if(copyResources)
                {
                    // This Thread is only used as a Runnable. runOnUiThread calls its run() on the
                    // UI thread without starting it, because views may only be changed on that
                    // thread.
                    Thread t = new Thread()
                    {
                        public void run()
                        {
                            TextView status = (TextView)findViewById(R.id.TXT_MSG);
                            status.setText("Copying resources...");
                        }
                    };

                    LoadingActivity.this.runOnUiThread(t);

                    // The old tree is removed before copying, so no file from an earlier copy
                    // remains.
                    Utility.deleteDirectory(new File(appDataDir + "/Resources"));
                    resourcesCopied = Utility.CopyAssets(getAssets(), "Resources", appDataDir);
                }

                // The version is written after a complete copy, and when no copy was needed. After a
                // failed copy the marker is left as it was, so the next start copies again.
                if(resourcesCopied)
                {
                    try
                    {
                        FileOutputStream fos = new FileOutputStream(appDataDir + "/.res_ver.resources");
                        fos.write(resourcesVersion.getBytes());
                        fos.close();
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                Thread t = new Thread()
                {
                    public void run()
                    {
                        TextView status = (TextView)findViewById(R.id.TXT_MSG);
                        status.setText("Initializing...");
                    }
                };

                LoadingActivity.this.runOnUiThread(t);

                // A short pause gives the UI thread time to show the status text before
                // MainActivity starts.
                try{Thread.sleep(100);}catch(InterruptedException e){e.printStackTrace();}

                Thread t1 = new Thread()
                {
                    public void run()
                    {
                        startupApp();
                    }
                };

                LoadingActivity.this.runOnUiThread(t1);
            }
        }; t.start();
    }

    public void startupApp()
    {
        Intent i = new Intent(LoadingActivity.this, MainActivity.class);
        // Request code 0 is used, and this class defines no onActivityResult, so the result is not
        // acted on.
        startActivityForResult(i, 0);
    }
}
