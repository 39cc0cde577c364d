/*
 * Lists the trip backups kept in the user's Dropbox so that one can be picked for restore.
 * onCreate applies the stored theme and binds the views. On every return to the screen, onResume
 * gets an access token, either the stored one or a fresh one from the OAuth flow, builds one
 * DbxClientV2 and starts LoadBackupsTask. The task lists the folder off the main thread, then
 * hands the reversed entries and the shared client to RestoreTripsAdapter and switches between the
 * list and the empty-state text. backupFiles and dropboxClient are the state the activity and the
 * task share.
 */
package com.dev.tripexpensemanager.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.trip.adapter.RestoreTripsAdapter;
import app.export.DateFormats;
import app.export.ExportUtils;

import androidx.appcompat.app.AppCompatActivity;
import com.dropbox.core.android.Auth;
import androidx.core.content.ContextCompat;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.v2.DbxClientV2;

import com.dev.tripexpensemanager.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivityRestoreTrips extends AppCompatActivity implements DateFormats
{
    public ListView backupList;
    public TextView noBackupText;
    public RelativeLayout listLayout;
    public ProgressBar progressBar;
    /**
     * This list is replaced rather than appended to: onPreExecute sets a fresh empty list and
     * onPostExecute swaps in the listed entries.
     */
    public List<Metadata> backupFiles = new ArrayList<>();
    /**
     * Created once in onResume and reused on later resumes; it stays null until a token exists,
     * and a null client is what starts the OAuth flow.
     */
    public DbxClientV2 dropboxClient;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Apply the theme chosen in the settings
        int themeColorNumber = ExportUtils.getIntPreference(this, "pref_app_theme_color_number", 0);
        // Values 0 to 24 each select one style; any other value calls no setTheme, so the manifest
        // theme stays. This must run before setContentView so the inflated views pick up the
        // theme.
        if (themeColorNumber == 0)
        {
            setTheme(R.style.AppThemeForAll);
        }
        if (themeColorNumber == 1)
        {
            setTheme(R.style.AppThemeForAll1);
        }
        if (themeColorNumber == 2)
        {
            setTheme(R.style.AppThemeForAll2);
        }
        if (themeColorNumber == 3)
        {
            setTheme(R.style.AppThemeForAll3);
        }
        if (themeColorNumber == 4)
        {
            setTheme(R.style.AppThemeForAll4);
        }
        if (themeColorNumber == 5)
        {
            setTheme(R.style.AppThemeForAll5);
        }
        if (themeColorNumber == 6)
        {
            setTheme(R.style.AppThemeForAll6);
        }
        if (themeColorNumber == 7)
        {
            setTheme(R.style.AppThemeForAll7);
        }
        if (themeColorNumber == 8)
        {
            setTheme(R.style.AppThemeForAll8);
        }
        if (themeColorNumber == 9)
        {
            setTheme(R.style.AppThemeForAll9);
        }
        if (themeColorNumber == 10)
        {
            setTheme(R.style.AppThemeForAll10);
        }
        if (themeColorNumber == 11)
        {
            setTheme(R.style.AppThemeForAll11);
        }
        if (themeColorNumber == 12)
        {
            setTheme(R.style.AppThemeForAll12);
        }
        if (themeColorNumber == 13)
        {
            setTheme(R.style.AppThemeForAll13);
        }
        if (themeColorNumber == 14)
        {
            setTheme(R.style.AppThemeForAll14);
        }
        if (themeColorNumber == 15)
        {
            setTheme(R.style.AppThemeForAll15);
        }
        if (themeColorNumber == 16)
        {
            setTheme(R.style.AppThemeForAll16);
        }
        if (themeColorNumber == 17)
        {
            setTheme(R.style.AppThemeForAll17);
        }
        if (themeColorNumber == 18)
        {
            setTheme(R.style.AppThemeForAll18);
        }
        if (themeColorNumber == 19)
        {
            setTheme(R.style.AppThemeForAll19);
        }
        if (themeColorNumber == 20)
        {
            setTheme(R.style.AppThemeForAll20);
        }
        if (themeColorNumber == 21)
        {
            setTheme(R.style.AppThemeForAll21);
        }
        if (themeColorNumber == 22)
        {
            setTheme(R.style.AppThemeForAll22);
        }
        if (themeColorNumber == 23)
        {
            setTheme(R.style.AppThemeForAll23);
        }
        if (themeColorNumber == 24)
        {
            setTheme(R.style.AppThemeForAll24);
        }
        setContentView(R.layout.activity_restore_trips);

        if (getSupportActionBar() != null)
        {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);                  
		}
        setTitle(getString(R.string.strRestore));

        backupList = findViewById(R.id.listViewBackedUpTrips);
        listLayout = findViewById(R.id.layListView);
        noBackupText = findViewById(R.id.textViewNoBackupFound);
        progressBar = findViewById(R.id.progressBar1);

        // The stored background colour wins; the colorBackground resource is only the default when
        // nothing is stored.
        int colorBG = ExportUtils.getIntPreference(ActivityRestoreTrips.this, "pref_app_theme_color_background", ContextCompat.getColor(ActivityRestoreTrips.this, R.color.colorBackground));
        RelativeLayout layout = findViewById(R.id.layMain);
        layout.setBackgroundColor(colorBG);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // When offline, only a message is shown and no token work happens, but a client kept from
        // an earlier resume still starts the listing below.
        if (!ExportUtils.isNetworkAvailable(this))
        {
            ExportUtils.showMessage(this, getResources().getString(R.string.strInternetAppearsToBeOffline));
        }
        else
        {
            SharedPreferences sp = getSharedPreferences("sharedpreferences", Context.MODE_PRIVATE);
            String accessToken = sp.getString("pref_dropbox_access_token", "");
            // An empty stored token means none has been saved yet; Auth.getOAuth2Token() then
            // gives the token from a just-finished OAuth flow, or null if none finished, and only
            // a non-null token is persisted.
            if (accessToken.equals(""))
            {
                accessToken = Auth.getOAuth2Token();
                if (accessToken != null)
                {
                    ExportUtils.saveStringPreference(ActivityRestoreTrips.this, "pref_dropbox_access_token", accessToken);
                }
            }
            if (accessToken != null)
            {
                // The client is built only once per activity instance and uses the OkHttp3
                // transport.
                if ((dropboxClient == null) && (dropboxClient == null))
                {
                    DbxRequestConfig.Builder requestConfig = DbxRequestConfig.newBuilder("YOUR_DROPBOX_APP_KEY");
                    requestConfig.withHttpRequestor(new OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient()));
                    DbxRequestConfig config = requestConfig.build();
                    dropboxClient = new DbxClientV2(config, accessToken);
                }
            }
        }
        // Either list the backups or, with no client but a working connection, launch the Dropbox
        // OAuth flow; when the user comes back, onResume runs again and the token branch above
        // picks up the new token.
        if (dropboxClient != null)
        {
            // The empty string is the root path for a Dropbox folder listing.
            new LoadBackupsTask().execute(new String[]{""});
        }
        else if (ExportUtils.isNetworkAvailable(this))
        {
            Auth.startOAuth2Authentication(this, "YOUR_DROPBOX_APP_KEY");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The action-bar Up arrow acts like the back button.
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Raw AsyncTask, so parameters and result travel as Object; error is written on the worker
     * thread and read in onPostExecute on the main thread.
     */
    public class LoadBackupsTask extends AsyncTask
    {
        public Exception error;
        public String lastPath = "";

        public LoadBackupsTask()
        {
        }

        public Object doInBackground(Object...params)
        {
            ListFolderResult result = null;
            try
            {
                // execute(new String[]{""}) passes that array itself as the varargs array, so the
                // cast to String[] holds and index 0 is the path.
                lastPath = ((String[])params)[0];
                result = dropboxClient.files().listFolder(lastPath);
            }
            catch (DbxException e)
            {
                // On failure result stays null, and the exception is kept for onPostExecute
                // instead of escaping the worker thread.
                error = e;
            }
            return result;
        }

        public void onPostExecute(Object resultObject)
        {
            ListFolderResult result = (ListFolderResult)resultObject;
            super.onPostExecute(result);
            // error must be checked before result is used, because result is null whenever
            // listFolder threw.
            if (error != null)
            {
                ExportUtils.showMessage(ActivityRestoreTrips.this, getResources().getString(R.string.strFailedToLoadBackupFiles));
            }
            else
            {
                backupFiles = result.getEntries();
                // Reverses the listed order in place; the adapter receives this same list.
                Collections.reverse(backupFiles);
                RestoreTripsAdapter adapter = new RestoreTripsAdapter(ActivityRestoreTrips.this, backupFiles, dropboxClient);
                backupList.setAdapter(adapter);
                // With zero entries, the no-backup text is shown and the list container is hidden.
                if (backupFiles.size() == 0)
                {
                    noBackupText.setVisibility(View.VISIBLE);
                    listLayout.setVisibility(View.GONE);
                }
                else
                {
                    noBackupText.setVisibility(View.GONE);
                    listLayout.setVisibility(View.VISIBLE);
                }


            }
            // Runs after both success and failure, so the spinner is always taken down.
            progressBar.setVisibility(View.GONE);
        }

        public void onPreExecute()
        {
            super.onPreExecute();
            // Drops the previous listing before the new request starts.
            backupFiles = new ArrayList<>();
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
