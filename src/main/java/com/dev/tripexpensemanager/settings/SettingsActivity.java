/*
 * Lets the user change app-wide preferences: theme colour, passcode, the daily notification time,
 * the Dropbox link and the share, store and feedback actions. onCreate applies the saved theme
 * number before inflating the layout and wires each row to onClick. onClick either acts in place
 * (dialogs, the notification toggle, Dropbox linking) or fills one Intent that is started at its
 * end. onResume re-reads the stored passcode and Dropbox token to decide which rows show, so it
 * refreshes the screen after the passcode screens and the Dropbox sign-in return. The theme grid
 * shares themeColors and themeColor with colorAdapter, and picking an entry saves four preferences
 * and recreates the activity.
 */
package com.dev.tripexpensemanager.settings;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import androidx.appcompat.app.AppCompatActivity;
import com.dropbox.core.android.Auth;
import androidx.core.content.ContextCompat;

import app.export.DateFormats;
import app.export.ExportUtils;
import app.model.Bounds;
import com.dropbox.core.DbxException;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.v2.DbxClientV2;

import com.dev.tripexpensemanager.R;
import com.dev.tripexpensemanager.utils.AlertReceiver;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Settings screen covering the theme colour, passcode, daily notification time, Dropbox backup and
 * store and feedback links. Most rows route through onClick, and onTimeSet receives the time chosen in the
 * picker.
 */
public class SettingsActivity extends AppCompatActivity implements DateFormats, View.OnClickListener, TimePickerDialog.OnTimeSetListener
{
    /**
     * These views are looked up in onCreate and read by onResume, updateNotificationViews and
     * setDropboxBackupEnabled, so those methods rely on onCreate having assigned them first.
     */
    public LinearLayout passcodeSetupLayout,passcodeChangeLayout, passcodeDisableLayout, securityQuestionLayout, notificationTimeLayout;
    public View notificationTimeDivider,passcodeSetupDivider,passcodeChangeDivider,passcodeDisableDivider;
    public SwitchCompat notificationSwitch;
    public TextView notificationTimeText;
    public LinearLayout importTripsLayout;
    public View importTripsDivider;
    public SwitchCompat dropboxSwitch;
    /**
     * Primary colour read in onCreate from "pref_app_theme_color", falling back to
     * R.color.colorPrimary. It tints the section headers, the About dialog's OK text and the time
     * picker, and it marks the current swatch in the colour grid.
     */
    public int themeColor;
    public Dialog colorDialog;
    /**
     * Empty until the theme row is tapped. Until then colorAdapter reports zero cells, and onClick
     * replaces the list with a new one each time the dialog opens.
     */
    public ArrayList<Bounds> themeColors = new ArrayList<>();
    /**
     * Null until the Dropbox row links an account, and set back to null when it is unlinked. A
     * null value is what lets the link branch build a new client. DropboxUserInfoTask reads this
     * field from its background thread.
     */
    public DbxClientV2 dropboxClient;

    /**
     * Grid adapter with one cell per themeColors entry, read at bind time. getItem and getItemId
     * return fixed values because the click handler works from the position alone.
     */
    public BaseAdapter colorAdapter = new BaseAdapter() {

        // Holds the two child views in the cell's tag, so a recycled cell skips the findViewById
        // lookups.
        public class ColorViewHolder {
            public CircleImageView colorCircle;
            public ImageView checkIcon;
        }

        @Override
        public int getCount() {
            return themeColors.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ColorViewHolder holder;
            // A null view means the grid has no cell to recycle. A new cell is inflated and its
            // holder is stored with setTag, which the else branch depends on when the cell is
            // reused.
            if (view == null) {
                holder = new ColorViewHolder();

                LayoutInflater inflater = LayoutInflater.from(SettingsActivity.this);
                view = inflater.inflate(R.layout.dialog_app_color_list_items, viewGroup, false);
                holder.colorCircle = (CircleImageView) view.findViewById(R.id.viewColor1);
                holder.checkIcon = (ImageView)view.findViewById(R.id.ImageViewColor1);
                view.setTag(holder);
            } else {
                holder = (ColorViewHolder) view.getTag();
            }
            // The tint and the image are set on every bind because a recycled cell still shows
            // whatever entry it displayed last.
            holder.checkIcon.setColorFilter(ContextCompat.getColor(SettingsActivity.this, R.color.colorWhite));
            holder.colorCircle.setImageDrawable(new ColorDrawable(themeColors.get(i).getColorPrimary()));
            // Entries are matched by colour value, not by position. If themeColor equals the value
            // of colorPrimary3, only cell 3 shows the check, and any two entries with the same
            // primary value would both show it. Both branches set visibility, so a reused cell
            // never keeps a stale check.
            if(themeColors.get(i).getColorPrimary() ==themeColor )
                holder.checkIcon.setVisibility(View.VISIBLE);
            else
                holder.checkIcon.setVisibility(View.GONE);

            return view;
        }
    };

    /**
     * Stores the four values of the tapped entry as the app theme. getThemeNumber is the number
     * onCreate maps to an AppThemeForAll style, so it must stay in step with the fourth Bounds
     * argument built in onClick.
     */
    public void onColorSelected(AdapterView parent, View view, int position, long id) {
        ExportUtils.saveIntPreference(SettingsActivity.this,"pref_app_theme_color",themeColors.get(position).getColorPrimary());
        ExportUtils.saveIntPreference(SettingsActivity.this,"pref_app_theme_color_dark",themeColors.get(position).getColorPrimaryDark());
        ExportUtils.saveIntPreference(SettingsActivity.this,"pref_app_theme_color_number",themeColors.get(position).getThemeNumber());
        ExportUtils.saveIntPreference(SettingsActivity.this,"pref_app_theme_color_background",themeColors.get(position).getColorBackground());
        // Runs only after all four theme values have been saved.
        ExportUtils.updateLargeWidget(SettingsActivity.this);

        if (colorDialog != null && colorDialog.isShowing())
            colorDialog.dismiss();

        // setTheme only affects views inflated after it is called. Recreating re-runs onCreate,
        // which reads the newly saved number and applies the matching style before setContentView.
        recreate();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The number defaults to 0, which selects AppThemeForAll. A stored 7 selects
        // AppThemeForAll7. A value outside 0 to 24 matches no branch, so the activity keeps the
        // theme it started with. These calls must stay ahead of setContentView to take effect.
        int colorNumber = ExportUtils.getIntPreference(SettingsActivity.this,"pref_app_theme_color_number", 0);
        if (colorNumber == 0)
            setTheme(R.style.AppThemeForAll);
        if (colorNumber == 1)
            setTheme(R.style.AppThemeForAll1);
        if (colorNumber == 2)
            setTheme(R.style.AppThemeForAll2);
        if (colorNumber == 3)
            setTheme(R.style.AppThemeForAll3);
        if (colorNumber == 4)
            setTheme(R.style.AppThemeForAll4);
        if (colorNumber == 5)
            setTheme(R.style.AppThemeForAll5);
        if (colorNumber == 6)
            setTheme(R.style.AppThemeForAll6);
        if (colorNumber == 7)
            setTheme(R.style.AppThemeForAll7);
        if (colorNumber == 8)
            setTheme(R.style.AppThemeForAll8);
        if (colorNumber == 9)
            setTheme(R.style.AppThemeForAll9);
        if (colorNumber == 10)
            setTheme(R.style.AppThemeForAll10);
        if (colorNumber == 11)
            setTheme(R.style.AppThemeForAll11);
        if (colorNumber == 12)
            setTheme(R.style.AppThemeForAll12);
        if (colorNumber == 13)
            setTheme(R.style.AppThemeForAll13);
        if (colorNumber == 14)
            setTheme(R.style.AppThemeForAll14);
        if (colorNumber == 15)
            setTheme(R.style.AppThemeForAll15);
        if (colorNumber == 16)
            setTheme(R.style.AppThemeForAll16);
        if (colorNumber == 17)
            setTheme(R.style.AppThemeForAll17);
        if (colorNumber == 18)
            setTheme(R.style.AppThemeForAll18);
        if (colorNumber == 19)
            setTheme(R.style.AppThemeForAll19);
        if (colorNumber == 20)
            setTheme(R.style.AppThemeForAll20);
        if (colorNumber == 21)
            setTheme(R.style.AppThemeForAll21);
        if (colorNumber == 22)
            setTheme(R.style.AppThemeForAll22);
        if (colorNumber == 23)
            setTheme(R.style.AppThemeForAll23);
        if (colorNumber == 24)
            setTheme(R.style.AppThemeForAll24);

        // The layout is inflated only after the theme has been chosen, so its views use that
        // style's attributes.
        setContentView(R.layout.activity_settings);

        // Pressing this up arrow arrives in onOptionsItemSelected as android.R.id.home.
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);//display back button

        setTitle(getString(R.string.strSettings));

        TextView textViewAppVersion = (TextView) findViewById(R.id.textViewAppVersion);
        textViewAppVersion.setText("1.1.3");
        LinearLayout layAppTheme = (LinearLayout) findViewById(R.id.layAppTheme);
        LinearLayout layRateApp = (LinearLayout) findViewById(R.id.layRateApp);
        LinearLayout layShareApp = (LinearLayout) findViewById(R.id.layShareApp);
        LinearLayout layMoreApps = (LinearLayout) findViewById(R.id.layMoreApps);
        LinearLayout layFeedback = (LinearLayout) findViewById(R.id.layFeedback);
        LinearLayout layPrivacyPolicy = (LinearLayout) findViewById(R.id.layPrivacyPolicy);
        LinearLayout layAbout = (LinearLayout) findViewById(R.id.layAbout);
        LinearLayout layLanguage = (LinearLayout) findViewById(R.id.layLanguage);

        layAppTheme.setOnClickListener(this);
        layRateApp.setOnClickListener(this);
        layShareApp.setOnClickListener(this);
        layMoreApps.setOnClickListener(this);
        layFeedback.setOnClickListener(this);
        layPrivacyPolicy.setOnClickListener(this);
        layAbout.setOnClickListener(this);
        layLanguage.setOnClickListener(this);

        LinearLayout notificationOnOffLayout = (LinearLayout) findViewById(R.id.layNotificationOnOff);
        notificationTimeLayout = (LinearLayout) findViewById(R.id.layNotificationTime);
        // This divider is shown and hidden together with the time row by updateNotificationViews.
        notificationTimeDivider = (View) findViewById(R.id.viewNotificationTime);

        notificationOnOffLayout.setOnClickListener(this);
        notificationTimeLayout.setOnClickListener(this);

        notificationTimeText = (TextView) findViewById(R.id.textViewNotificationTime);
        notificationSwitch = (SwitchCompat) findViewById(R.id.switchNotification);

        // This call needs notificationTimeText and notificationSwitch, so it must stay below the
        // two lookups above it.
        updateNotificationViews();

        passcodeSetupLayout = (LinearLayout) findViewById(R.id.layPasscodeSetup);
        passcodeChangeLayout = (LinearLayout) findViewById(R.id.layPasscodeChange);
        passcodeDisableLayout = (LinearLayout) findViewById(R.id.layPasscodeDisable);
        securityQuestionLayout = (LinearLayout) findViewById(R.id.laySecurityQuestionChange);

        importTripsLayout=(LinearLayout) findViewById(R.id.layImportTrips);
        LinearLayout dropboxBackupLayout = (LinearLayout) findViewById(R.id.layDropboxBackup);

        passcodeSetupLayout.setOnClickListener(this);
        passcodeChangeLayout.setOnClickListener(this);
        passcodeDisableLayout.setOnClickListener(this);
        securityQuestionLayout.setOnClickListener(this);
        importTripsLayout.setOnClickListener(this);
        dropboxBackupLayout.setOnClickListener(this);

        passcodeSetupDivider = (View) findViewById(R.id.viewPasscodeSetup);
        passcodeChangeDivider = (View) findViewById(R.id.viewPasscodeChange);
        passcodeDisableDivider = (View) findViewById(R.id.viewPasscodeDisable);
        importTripsDivider = (View) findViewById(R.id.viewImportTrips);
        // setDropboxBackupEnabled drives this switch from onResume and the Dropbox row. A tap on
        // the row itself reads its checked state to decide between linking and unlinking.
        dropboxSwitch =(SwitchCompat) findViewById(R.id.switchDropboxBackup);

        //Get background colors
        int backgroundColor = 0;
        // Used as the fallback when no theme colour has been saved yet, which matches entry 0 of
        // the colour list.
        int primaryColor=ContextCompat.getColor(SettingsActivity.this,R.color.colorPrimary);//default color

        // Mode 0 is Context.MODE_PRIVATE. The same file name is opened directly elsewhere in this
        // class for the token and notification keys.
        SharedPreferences sf=getSharedPreferences("sharedpreferences",0);
        // Defaults to R.color.colorBackground, the background of theme entry 0, so a fresh install
        // shows the default entry's colours.
        backgroundColor=ExportUtils.getIntPreference(SettingsActivity.this,"pref_app_theme_color_background",ContextCompat.getColor(SettingsActivity.this,R.color.colorBackground));
        themeColor=sf.getInt("pref_app_theme_color",primaryColor);

        //Fill background with color
        ScrollView layMain=(ScrollView) findViewById(R.id.layMain);
        // The background comes from the saved theme entry and is applied at runtime, not by the
        // style set above.
        layMain.setBackgroundColor(backgroundColor);

        TextView textViewBackupAndRestore=(TextView) findViewById(R.id.textViewBackupAndRestoreTag);
        TextView textViewCustomize=(TextView) findViewById(R.id.textViewCustomizeTag);
        TextView textViewPasscode=(TextView) findViewById(R.id.textViewPasscodeTag);
        TextView textViewNotification=(TextView) findViewById(R.id.textViewNotificationTag);
        TextView textViewSupportUs=(TextView) findViewById(R.id.textViewSupportUsTag);
        TextView textViewOthers=(TextView) findViewById(R.id.textViewOthersTag);

        //Fill theme color
        textViewBackupAndRestore.setTextColor(themeColor);
        textViewCustomize.setTextColor(themeColor);
        textViewPasscode.setTextColor(themeColor);
        textViewNotification.setTextColor(themeColor);
        textViewSupportUs.setTextColor(themeColor);
        textViewOthers.setTextColor(themeColor);

    }

    @Override
    public void onResume() {
        super.onResume();

        // An empty string stands for "no passcode". Disabling the passcode writes back exactly
        // this value.
        String returnedPasscode = ExportUtils.getStringPreference(SettingsActivity.this,"pref_passcode","");

        // With no passcode, only the setup row shows. With one, the change, disable and
        // security-question rows and their dividers show. The setup divider is hidden in both
        // branches.
        if(returnedPasscode.equals(""))
        {
            passcodeSetupLayout.setVisibility(View.VISIBLE);
            passcodeChangeLayout.setVisibility(View.GONE);
            passcodeSetupDivider.setVisibility(View.GONE);

            passcodeDisableLayout.setVisibility(View.GONE);
            passcodeChangeDivider.setVisibility(View.GONE);
            securityQuestionLayout.setVisibility(View.GONE);
            passcodeDisableDivider.setVisibility(View.GONE);
        }
        else
        {
            passcodeSetupLayout.setVisibility(View.GONE);
            passcodeSetupDivider.setVisibility(View.GONE);
            passcodeChangeLayout.setVisibility(View.VISIBLE);

            passcodeDisableLayout.setVisibility(View.VISIBLE);
            passcodeChangeDivider.setVisibility(View.VISIBLE);
            securityQuestionLayout.setVisibility(View.VISIBLE);
            passcodeDisableDivider.setVisibility(View.VISIBLE);
        }


        // When no token is stored, the value from Auth.getOAuth2Token() is tried. A null result writes
        // nothing and leaves the stored token empty.
        String accessCode = getSharedPreferences("sharedpreferences",0).getString("pref_dropbox_access_token","");
        if(accessCode.equals(""))
            accessCode = Auth.getOAuth2Token();
        if(accessCode!=null) {
            ExportUtils.saveStringPreference(SettingsActivity.this, "pref_dropbox_access_token", accessCode);
        }
        // The stored value is read again rather than the local variable, so a token just saved
        // from Auth above counts, while a null result leaves the rows hidden.
        if(getSharedPreferences("sharedpreferences",0).getString("pref_dropbox_access_token","").equals(""))
        {
            setDropboxBackupEnabled(false);
        }
        else
        {
            setDropboxBackupEnabled(true);
        }
    }

    @Override
    public void onClick(View view) {

        // Cases that only need to launch something fill this Intent, which is started once below
        // the switch. Cases that act in place, or start their own activity, leave it null.
        Intent intent = null;

        switch (view.getId()) {

            case R.id.layAppTheme:

                // A new dialog is built on each tap. It is kept in the field so onColorSelected
                // can dismiss it after a pick.
                colorDialog = new Dialog(SettingsActivity.this);
                colorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                colorDialog.setContentView(R.layout.dialog_app_color);
                GridView colorGrid=(GridView)colorDialog.findViewById(R.id.gridViewAppColor);

                // The list is rebuilt from colour resources each time, with 25 entries numbered 0
                // to 24. Each entry's fourth argument equals its position and is the number
                // onCreate maps to a style, so position 5 saves 5 and selects AppThemeForAll5.
                // Adding an entry needs a matching style branch in onCreate.
                themeColors = new ArrayList<>();

                themeColors.add(new Bounds(ContextCompat.getColor(SettingsActivity.this, R.color.colorPrimary),
                        ContextCompat.getColor(SettingsActivity.this, R.color.colorPrimaryDark),
                        ContextCompat.getColor(SettingsActivity.this, R.color.colorBackground),0));

                themeColors.add(new Bounds(ContextCompat.getColor(SettingsActivity.this, R.color.colorPrimary1),
                        ContextCompat.getColor(SettingsActivity.this, R.color.colorPrimaryDark1),
                        ContextCompat.getColor(SettingsActivity.this, R.color.colorBackground1),1));

                themeColors.add(new Bounds(ContextCompat.getColor(SettingsActivity.this, R.color.colorPrimary2),
                        ContextCompat.getColor(SettingsActivity.this, R.color.colorPrimaryDark2),
                        ContextCompat.getColor(SettingsActivity.this, R.color.colorBackground2),2));

                themeColors.add(new Bounds(ContextCompat.getColor(SettingsActivity.this, R.color.colorPrimary3),
                        ContextCompat.getColor(SettingsActivity.this, R.color.colorPrimaryDark3),
                        ContextCompat.getColor(SettingsActivity.this, R.color.colorBackground3),3));

                themeColors.add(new Bounds(ContextCompat.getColor(SettingsActivity.this, R.color.colorPrimary4),
                        ContextCompat.getColor(SettingsActivity.this, R.color.colorPrimaryDark4),
                        ContextCompat.getColor(SettingsActivity.this, R.color.colorBackground4),4));

                themeColors.add(new Bounds(ContextCompat.getColor(SettingsActivity.this, R.color.colorPrimary5),
                        ContextCompat.getColor(SettingsActivity.this, R.color.colorPrimaryDark5),
                        ContextCompat.getColor(SettingsActivity.this, R.color.colorBackground5),5));

                themeColors.add(new Bounds(ContextCompat.getColor(SettingsActivity.this, R.color.colorPrimary6),
                        ContextCompat.getColor(SettingsActivity.this, R.color.colorPrimaryDark6),
                        ContextCompat.getColor(SettingsActivity.this, R.color.colorBackground6),6));

                themeColors.add(new Bounds(ContextCompat.getColor(SettingsActivity.this, R.color.colorPrimary7),
                        ContextCompat.getColor(SettingsActivity.this, R.color.colorPrimaryDark7),
                        ContextCompat.getColor(SettingsActivity.this, R.color.colorBackground7),7));

                themeColors.add(new Bounds(ContextCompat.getColor(SettingsActivity.this, R.color.colorPrimary8),
                        ContextCompat.getColor(SettingsActivity.this, R.color.colorPrimaryDark8),
                        ContextCompat.getColor(SettingsActivity.this, R.color.colorBackground8),8));

                themeColors.add(new Bounds(ContextCompat.getColor(SettingsActivity.this, R.color.colorPrimary9),
                        ContextCompat.getColor(SettingsActivity.this, R.color.colorPrimaryDark9),
                        ContextCompat.getColor(SettingsActivity.this, R.color.colorBackground9),9));

                themeColors.add(new Bounds(ContextCompat.getColor(SettingsActivity.this, R.color.colorPrimary10),
                        ContextCompat.getColor(SettingsActivity.this, R.color.colorPrimaryDark10),
                        ContextCompat.getColor(SettingsActivity.this, R.color.colorBackground10),10));

                themeColors.add(new Bounds(ContextCompat.getColor(SettingsActivity.this, R.color.colorPrimary11),
                        ContextCompat.getColor(SettingsActivity.this, R.color.colorPrimaryDark11),
                        ContextCompat.getColor(SettingsActivity.this, R.color.colorBackground11),11));

                themeColors.add(new Bounds(ContextCompat.getColor(SettingsActivity.this, R.color.colorPrimary12),
                        ContextCompat.getColor(SettingsActivity.this, R.color.colorPrimaryDark12),
                        ContextCompat.getColor(SettingsActivity.this, R.color.colorBackground12),12));

                themeColors.add(new Bounds(ContextCompat.getColor(SettingsActivity.this, R.color.colorPrimary13),
                        ContextCompat.getColor(SettingsActivity.this, R.color.colorPrimaryDark13),
                        ContextCompat.getColor(SettingsActivity.this, R.color.colorBackground13),13));

                themeColors.add(new Bounds(ContextCompat.getColor(SettingsActivity.this, R.color.colorPrimary14),
                        ContextCompat.getColor(SettingsActivity.this, R.color.colorPrimaryDark14),
                        ContextCompat.getColor(SettingsActivity.this, R.color.colorBackground14),14));

                themeColors.add(new Bounds(ContextCompat.getColor(SettingsActivity.this, R.color.colorPrimary15),
                        ContextCompat.getColor(SettingsActivity.this, R.color.colorPrimaryDark15),
                        ContextCompat.getColor(SettingsActivity.this, R.color.colorBackground15),15));

                themeColors.add(new Bounds(ContextCompat.getColor(SettingsActivity.this, R.color.colorPrimary16),
                        ContextCompat.getColor(SettingsActivity.this, R.color.colorPrimaryDark16),
                        ContextCompat.getColor(SettingsActivity.this, R.color.colorBackground16),16));

                themeColors.add(new Bounds(ContextCompat.getColor(SettingsActivity.this, R.color.colorPrimary17),
                        ContextCompat.getColor(SettingsActivity.this, R.color.colorPrimaryDark17),
                        ContextCompat.getColor(SettingsActivity.this, R.color.colorBackground17),17));

                themeColors.add(new Bounds(ContextCompat.getColor(SettingsActivity.this, R.color.colorPrimary18),
                        ContextCompat.getColor(SettingsActivity.this, R.color.colorPrimaryDark18),
                        ContextCompat.getColor(SettingsActivity.this, R.color.colorBackground18),18));

                themeColors.add(new Bounds(ContextCompat.getColor(SettingsActivity.this, R.color.colorPrimary19),
                        ContextCompat.getColor(SettingsActivity.this, R.color.colorPrimaryDark19),
                        ContextCompat.getColor(SettingsActivity.this, R.color.colorBackground19),19));

                themeColors.add(new Bounds(ContextCompat.getColor(SettingsActivity.this, R.color.colorPrimary20),
                        ContextCompat.getColor(SettingsActivity.this, R.color.colorPrimaryDark20),
                        ContextCompat.getColor(SettingsActivity.this, R.color.colorBackground20),20));

                themeColors.add(new Bounds(ContextCompat.getColor(SettingsActivity.this, R.color.colorPrimary21),
                        ContextCompat.getColor(SettingsActivity.this, R.color.colorPrimaryDark21),
                        ContextCompat.getColor(SettingsActivity.this, R.color.colorBackground21),21));

                themeColors.add(new Bounds(ContextCompat.getColor(SettingsActivity.this, R.color.colorPrimary22),
                        ContextCompat.getColor(SettingsActivity.this, R.color.colorPrimaryDark22),
                        ContextCompat.getColor(SettingsActivity.this, R.color.colorBackground22),22));

                themeColors.add(new Bounds(ContextCompat.getColor(SettingsActivity.this, R.color.colorPrimary23),
                        ContextCompat.getColor(SettingsActivity.this, R.color.colorPrimaryDark23),
                        ContextCompat.getColor(SettingsActivity.this, R.color.colorBackground23),23));

                themeColors.add(new Bounds(ContextCompat.getColor(SettingsActivity.this, R.color.colorPrimary24),
                        ContextCompat.getColor(SettingsActivity.this, R.color.colorPrimaryDark24),
                        ContextCompat.getColor(SettingsActivity.this, R.color.colorBackground24),24));

                // The adapter reads the themeColors field at bind time, so it sees the list just
                // rebuilt above. A tapped cell's position indexes that same list in
                // onColorSelected.
                colorGrid.setAdapter(colorAdapter);
                colorGrid.setOnItemClickListener(this::onColorSelected);
                colorDialog.show();

                break;

            // First the store app's own URI is started directly. If no activity can handle it,
            // ActivityNotFoundException leads to the web store address, which is started at the
            // end of onClick through intent.
            case R.id.layRateApp:
                try
                {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                }
                catch (ActivityNotFoundException e)
                {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
                }
                break;

            case R.id.layShareApp:

                // The share text joins the app name with a web store link built from this package
                // name, so it points at whichever package is installed.
                String playStoreLink="https://play.google.com/store/apps/details?id="+getPackageName();
                String appName=getString(R.string.app_name) ;
                String msg=appName+", Easily manage your Trip Expenses!\nDownload URL: "+playStoreLink;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.app_name));
                sendIntent.putExtra(Intent.EXTRA_TEXT, msg);

                // Wrapping the send intent in a chooser lets the user pick the target app each
                // time.
                intent=Intent.createChooser(sendIntent, "Share Via");
                break;

            case R.id.layMoreApps:
                try
                {
                    // The publisher name comes from a string resource and follows the same
                    // pattern: store app URI first, then the web address on
                    // ActivityNotFoundException.
                    String publisherAccountName=getString(R.string.strDeveloperPublisherAccount);
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + publisherAccountName)));
                }
                catch (ActivityNotFoundException e)
                {
                    String publisherAccountName=getString(R.string.strDeveloperPublisherAccount);
                    intent=new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=" + publisherAccountName));
                }
                break;

            case R.id.layFeedback:

                String strSupportEmailID=getString(R.string.strSupportEmailID);

                // ACTION_SENDTO with a bare "mailto:" URI limits handlers to email apps. The
                // support address goes in EXTRA_EMAIL as a one-element array, and the subject
                // carries the app name and package name.
                intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:"));

                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{strSupportEmailID});
                intent.putExtra(Intent.EXTRA_SUBJECT, "Mail to "+ getString(R.string.app_name)+" (" + getPackageName() +")");
                intent.putExtra(Intent.EXTRA_TEXT, "");
                break;

            case R.id.layPrivacyPolicy:

                String privacyUrl="https://privacy-policy.example/pub";
                // Like the other link rows, this only builds the view intent. It is launched by
                // the shared startActivity at the end of onClick.
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(privacyUrl));
                break;

            case R.id.layAbout:
                // Declared final because the OK text's click lambda below captures it to dismiss
                // the dialog.
                final Dialog dialogAbout=new Dialog(SettingsActivity.this);

                dialogAbout.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogAbout.setContentView(R.layout.dialog_about);

                TextView versionText=(TextView) dialogAbout.findViewById(R.id.textViewAppVersion);
                versionText.setText("1.1.3");

                TextView okText=(TextView) dialogAbout.findViewById(R.id.textViewOK);
                // The OK text takes the saved theme colour so the dialog matches the rest of the
                // screen.
                okText.setTextColor(themeColor);
                okText.setOnClickListener(v-> dialogAbout.dismiss());

                dialogAbout.show();
                break;

            case R.id.layPasscodeSetup:
                // After the passcode setup, change or security-question screen closes, onResume
                // runs again and switches the rows to match the stored passcode.
                intent = new Intent(SettingsActivity.this,ActivityPasscodeSetup.class);
                break;

            case R.id.layPasscodeChange:
                intent = new Intent(SettingsActivity.this,ActivityPasscodeChange.class);
                break;
            case R.id.laySecurityQuestionChange:
                intent = new Intent(SettingsActivity.this,ActivitySecurityQuestionChange.class);
                break;

            case R.id.layPasscodeDisable:

                AlertDialog.Builder disablePasscodeAlertBuilder = new AlertDialog.Builder(SettingsActivity.this);
                // dialog title and message
                disablePasscodeAlertBuilder.setTitle(getString(R.string.strAlert));
                disablePasscodeAlertBuilder.setMessage(getString(R.string.strAreYouSureYouWantToDisablePasscode));

                // Choosing No only closes the dialog and changes no preference.
                disablePasscodeAlertBuilder.setNegativeButton(getString(R.string.strNo),
                        (di, which) -> {
                            di.cancel();
                        });

                disablePasscodeAlertBuilder.setPositiveButton(getString(R.string.strYes),
                        (di, which) -> {
                            // Clearing the passcode, question and answer to empty strings puts the
                            // app back in the state onResume treats as "no passcode".
                            ExportUtils.saveStringPreference(SettingsActivity.this,"pref_passcode","");
                            ExportUtils.saveStringPreference(SettingsActivity.this,"pref_question","");
                            ExportUtils.saveStringPreference(SettingsActivity.this,"pref_answer","");

                            di.cancel();
                            Toast.makeText(SettingsActivity.this,getString(R.string.strPasscodeDisabled),Toast.LENGTH_SHORT).show();
                            // onResume is called directly to redraw the passcode rows at once.
                            // This also re-runs its Dropbox token check.
                            onResume();
                        });

                disablePasscodeAlertBuilder.show();

                break;
            case R.id.layNotificationOnOff:

                // An unset value counts as "on", so a fresh install starts with notifications
                // enabled, matching updateNotificationViews.
                String turnedON = ExportUtils.getStringPreference(SettingsActivity.this, "pref_notification_visibility","on");//turned ON by default(When app is installed for first time).

                if (turnedON.equals("on")) {

                    // The new value is saved before updateNotificationViews runs, because that
                    // method reads it back to set the switch and the time row. Turning off also
                    // cancels the pending alarm.
                    ExportUtils.saveStringPreference(SettingsActivity.this, "pref_notification_visibility","off");
                    updateNotificationViews();
                    cancelNotificationAlarm();

                } else {
                    ExportUtils.saveStringPreference(SettingsActivity.this,"pref_notification_visibility", "on");
                    updateNotificationViews();

                    SharedPreferences sf = SettingsActivity.this.getSharedPreferences("sharedpreferences", 0);
                    String notificationTime = sf.getString("pref_notification_time", "08:00 PM");

                    Date date = new Date();

                    try {
                        date = timeFormat.parse(notificationTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    Calendar c = Calendar.getInstance();
                    c.setTime(date);
                    // The alarm time comes from the time text that updateNotificationViews just
                    // filled from "pref_notification_time", which defaults to "08:00 PM".
                    ExportUtils.scheduleAlarm(SettingsActivity.this, notificationTimeText.getText().toString());

                }
                break;
            case R.id.layNotificationTime:

                // If the shown text cannot be parsed, date keeps the current moment, so the picker
                // opens at the present time.
                Date date = new Date();
                try {
                    date = timeFormat.parse(notificationTimeText.getText().toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                final Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);

                // HOUR_OF_DAY runs from 0 to 23, so a PM time gives 12 or more. The picker
                // receives a 24-hour value.
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);

                // Configure the picker: listener, initial time, flags, button texts and version
                TimePickerDialog timePicker = TimePickerDialog.newInstance(this, hour, minute, 0, false);

                // The picker's accent follows the saved theme colour.
                int color = themeColor;
                // accent colour
                timePicker.setAccentColor(color);

                // Because this activity was passed as the listener, the chosen time arrives in
                // onTimeSet.
                timePicker.show(getSupportFragmentManager(), "TimePickerDialog");

                break;

            case R.id.layImportTrips:

                // Restoring needs a connection. When offline, a message is shown and no screen
                // opens.
                if(ExportUtils.isNetworkAvailable(SettingsActivity.this)) {
                    Intent restoreIntent = new Intent(SettingsActivity.this, ActivityRestoreTrips.class);
                    startActivity(restoreIntent);
                }
                else
                {
                    ExportUtils.showMessage(SettingsActivity.this,getResources().getString(R.string.strInternetAppearsToBeOffline));
                }
                break;

            case R.id.layDropboxBackup:

                // The switch state selects the action. Checked means unlink: drop the client,
                // clear the stored token and hide the import row.
                if(dropboxSwitch.isChecked())
                {
                    dropboxSwitch.setChecked(false);
                    dropboxClient=null;

                    ExportUtils.saveStringPreference(SettingsActivity.this, "pref_dropbox_access_token", "");

                    // This call also unchecks the switch again and hides the import row and its
                    // divider.
                    setDropboxBackupEnabled(false);

                }
                else
                {
                    // Linking needs a connection. When offline, only a message is shown and the
                    // switch is left as it was.
                    if(ExportUtils.isNetworkAvailable(SettingsActivity.this)) {
                        String accessToken = getSharedPreferences("sharedpreferences", 0).getString("pref_dropbox_access_token", "");
                        // A stored token is used first. Otherwise the token from the Auth sign-in
                        // result is tried and saved only when it is non-null.
                        if (accessToken.equals("")) {
                            accessToken = Auth.getOAuth2Token();
                            if (accessToken != null) {
                                ExportUtils.saveStringPreference(SettingsActivity.this, "pref_dropbox_access_token", accessToken);
                            }
                        }
                        if (accessToken != null) {
                            // A client is built only when none exists. A tap while a client is
                            // still held changes nothing in this branch.
                            if (dropboxClient == null) {

                                DbxRequestConfig.Builder configBuilder;
                                configBuilder = DbxRequestConfig.newBuilder("YOUR_DROPBOX_APP_KEY");
                                // Requests go through the Dropbox SDK's OkHttp 3 requestor with
                                // its default client.
                                configBuilder.withHttpRequestor(new OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient()));

                                DbxRequestConfig config = configBuilder.build();
                                dropboxClient = new DbxClientV2(config, accessToken);

                                setDropboxBackupEnabled(true);

                                // The account lookup makes network calls, so it runs on the
                                // thread-pool executor. Android rejects network use on the main
                                // thread.
                                new DropboxUserInfoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                            }
                        }

                        // no token yet: start the Dropbox authentication
                        if (accessToken == null) {
                            // With no token at all, the Dropbox sign-in flow starts. When the user
                            // comes back, onResume fetches the token through Auth.getOAuth2Token,
                            // saves it and shows the import row.
                            Auth.startOAuth2Authentication(SettingsActivity.this, "YOUR_DROPBOX_APP_KEY");
                        }
                    }
                    else
                    {
                        ExportUtils.showMessage(SettingsActivity.this,getResources().getString(R.string.strInternetAppearsToBeOffline));
                    }
                }

                break;
        }

        // Single launch point for the Intent filled by the cases above. It stays null for cases
        // that handled everything themselves.
        if(intent!=null)
            startActivity(intent);
    }

    /**
     * Syncs the switch and the time row with "pref_notification_visibility", where an unset value
     * counts as on. The time text is refreshed in both states. It is called from onCreate and
     * after each toggle.
     */
    public final void updateNotificationViews() {

        String notificationSet = ExportUtils.getStringPreference(SettingsActivity.this, "pref_notification_visibility","on");//turned ON by default(When app is installed for first time).

        if (notificationSet.equals("on")) {
            notificationSwitch.setChecked(true);

            notificationTimeLayout.setVisibility(View.VISIBLE);
            notificationTimeDivider.setVisibility(View.VISIBLE);

        } else {
            notificationSwitch.setChecked(false);

            notificationTimeLayout.setVisibility(View.GONE);
            notificationTimeDivider.setVisibility(View.GONE);
        }

        SharedPreferences sf=getSharedPreferences("sharedpreferences",0);
        // The shown time defaults to "08:00 PM", the same default the toggle-on branch uses.
        notificationTimeText.setText(sf.getString("pref_notification_time","08:00 PM"));
    }

    /**
     * Removes the pending notification alarm. It is used when notifications are turned off and
     * before a new time is scheduled in onTimeSet.
     */
    public final void cancelNotificationAlarm()
    {
        Intent notifyIntent = new Intent(SettingsActivity.this, AlertReceiver.class);

        // Cancelling only matches an alarm whose PendingIntent is equal: same request code 121
        // and an Intent for AlertReceiver. Changing either here or where the alarm is scheduled
        // leaves the old alarm active.
        PendingIntent notifyPendingIntent = PendingIntent.getBroadcast
                (SettingsActivity.this, 121, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmService = (AlarmManager)SettingsActivity.this.getSystemService(ALARM_SERVICE);
        alarmService.cancel(notifyPendingIntent);
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);

        // The picked time is formatted with the same timeFormat that parses it back in onClick, so
        // saving and re-reading use one pattern.
        String timeString = timeFormat.format(calendar.getTime());

        notificationTimeText.setText(timeString);

        //set hour and minute to share preferences
        ExportUtils.saveStringPreference(SettingsActivity.this,"pref_notification_time", timeString);

        //cancel alarm
        cancelNotificationAlarm();

        //Schedule Alarm
        ExportUtils.scheduleAlarm(SettingsActivity.this, notificationTimeText.getText().toString());
    }

    /**
     * Keeps the switch and the import row in step: the row can be reached only while a Dropbox
     * account is linked. It is called from onResume and from both Dropbox branches of onClick.
     */
    public final void setDropboxBackupEnabled(boolean enabled)
    {
        dropboxSwitch.setChecked(enabled);

        if(enabled) {
            importTripsLayout.setVisibility(View.VISIBLE);
            importTripsDivider.setVisibility(View.VISIBLE);
        }
        else
        {
            importTripsLayout.setVisibility(View.GONE);
            importTripsDivider.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow shown in onCreate finishes this activity and returns to whatever screen
        // opened it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Raw AsyncTask that fetches the linked account's details. It runs only after onClick has
     * built dropboxClient, and its result is always null.
     */
    public class DropboxUserInfoTask extends AsyncTask {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onPostExecute( Object result) {
            // doInBackground always returns null, and casting null to String succeeds.
            super.onPostExecute((String) result);

        }

        @Override
        public Object doInBackground(Object... params) {

            try {
                // Each value comes from a separate getCurrentAccount() call on the client. If the request fails,
                // the exception is only logged and the previously saved user name, email and photo
                // remain.
                String emailId = dropboxClient.users().getCurrentAccount().getEmail();
                String userName = dropboxClient.users().getCurrentAccount().getName().getDisplayName();
                String profileUrl = dropboxClient.users().getCurrentAccount().getProfilePhotoUrl();

                // These saves run on the background thread and only after all three lookups have
                // returned.
                ExportUtils.saveStringPreference(SettingsActivity.this, "pref_user_email_id", emailId);
                ExportUtils.saveStringPreference(SettingsActivity.this, "pref_user_name", userName);
                ExportUtils.saveStringPreference(SettingsActivity.this, "pref_user_profile_photo", profileUrl);
            } catch (DbxException e) {
                e.printStackTrace();
            }

            return null;
        }
    }
}
