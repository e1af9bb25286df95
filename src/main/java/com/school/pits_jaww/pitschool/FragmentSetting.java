/*
 * Alert settings screen. It fills a switch, three checkboxes and a two-sound choice from default
 * shared preferences, and writes them all back only when Save is tapped. declaration runs from
 * onCreateView: it binds the views and listeners and loads the saved values. Tapping a sound
 * option plays a preview through one shared MediaPlayer, and a separate row opens the system
 * notification settings for this app.
 */
package com.school.pits_jaww.pitschool;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

public class FragmentSetting extends Fragment implements View.OnClickListener {
    /**
     * Root view kept so declaration can find children; it is set in onCreateView just before
     * declaration is called.
     */
    private View v;
    private Switch switch_alarm;
    private LinearLayout layout_alert;
    private SharedPreferences prefs;
    private LinearLayout liner_notification, liner_open_setting;
    private CheckBox check_arr, check_barr, check_abss;
    private RadioGroup radioGroup;
    private TextView save, txt_soundname;
    private String chosenRingtone;
    private RadioButton sound2, sound1;
    /**
     * Preview player: at most one is kept, it is replaced on each preview and released in
     * onDestroy.
     */
    private MediaPlayer mp;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_setting, container, false);
        v = rootView;
        declaration();
        return rootView;

    }

    private void declaration() {
        switch_alarm = (Switch) v.findViewById(R.id.switch_alarm);
        layout_alert = (LinearLayout) v.findViewById(R.id.layout_alert);
        liner_notification = (LinearLayout) v.findViewById(R.id.liner_notification);
        liner_notification.setOnClickListener(this);
        radioGroup = (RadioGroup) v.findViewById(R.id.radioGroup);
        check_arr = (CheckBox) v.findViewById(R.id.check_arr);
        check_barr = (CheckBox) v.findViewById(R.id.check_barr);
        check_abss = (CheckBox) v.findViewById(R.id.check_abss);
        txt_soundname = (TextView) v.findViewById(R.id.txt_soundname);
        liner_open_setting = (LinearLayout) v.findViewById(R.id.liner_open_setting);
        liner_open_setting.setOnClickListener(this);
        sound2 = (RadioButton) v.findViewById(R.id.sound2);
        sound2.setOnClickListener(this);
        sound1 = (RadioButton) v.findViewById(R.id.sound1);
        sound1.setOnClickListener(this);
        save = (TextView) v.findViewById(R.id.save);
        save.setOnClickListener(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Values never saved before give: alerts on, alert_abs on, alert_arr and alert_barr off,
        // sound "2".
        boolean alert = prefs.getBoolean("alert", true);
        boolean alert_abs = prefs.getBoolean("alert_abs", true);
        boolean alert_arr = prefs.getBoolean("alert_arr", false);
        boolean alert_barr = prefs.getBoolean("alert_barr", false);
        String noti_sound = prefs.getString("noti_sound", "2");
        // The checkboxes are set from preferences whether alerts are on or off, so Save writes
        // them back unchanged.
        if (alert) {
            switch_alarm.setChecked(true);
            layout_alert.setVisibility(View.VISIBLE);
        } else {
            switch_alarm.setChecked(false);
            layout_alert.setVisibility(View.GONE);
        }
        check_abss.setChecked(alert_abs);
        check_arr.setChecked(alert_arr);
        check_barr.setChecked(alert_barr);

        // Only "1" and "2" are handled; any other stored value leaves the group as the layout
        // defines it.
        switch (noti_sound) {
            case "1":
                radioGroup.check(R.id.sound1);
                break;
            case "2":
                radioGroup.check(R.id.sound2);
                break;
        }
        // Registered after the initial setChecked, so only user toggles reach it. It only shows or
        // hides the options; nothing is stored until Save.
        switch_alarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {

                    layout_alert.setVisibility(View.VISIBLE);
                } else {
                    layout_alert.setVisibility(View.GONE);
                }
            }
        });
    }

    private void openSound(int sound) {

        // Stops and releases any sound still playing so two previews do not overlap.
        if (mp != null) {
            mp.stop();
            mp.release();
        }
        mp = MediaPlayer.create(getContext(), sound);
        mp.start();

    }

    @Override
    public void onDestroy() {
        if (mp != null)
            mp.release();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.save) {
            String noti_somund = "2";
            // "2" is kept when neither sound button is checked.
            switch (radioGroup.getCheckedRadioButtonId()) {
                case R.id.sound1:
                    noti_somund = "1";
                    break;
                case R.id.sound2:
                    noti_somund = "2";
                    break;
            }
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("alert", switch_alarm.isChecked());
            edit.putBoolean("alert_abs", check_abss.isChecked());
            edit.putBoolean("alert_arr", check_arr.isChecked());
            edit.putBoolean("alert_barr", check_barr.isChecked());
            edit.putString("noti_sound", noti_somund);
            edit.apply();
            ALL.show_custom_msg(getContext(), getActivity(), getString(R.string.str21));

        } else if (view.getId() == R.id.other) {

        } else if (view.getId() == R.id.sound1) {
            // Tapping an option both selects it and previews it; the selection is stored only on
            // Save.
            openSound(R.raw.sound);
        } else if (view.getId() == R.id.sound2) {
            openSound(R.raw.arrival);
        } else if (view.getId() == R.id.liner_open_setting) {
            // Open the notification setting of apps
            Intent it = new Intent();
            // Android 8.0 and later use the public notification settings action and package extra.
            // Android 5.0 to 7.1 use the same action string with "app_package" and "app_uid"
            // extras. Older versions open the app's details page instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                it.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                it.putExtra(Settings.EXTRA_APP_PACKAGE, getContext().getPackageName());
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                it.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                it.putExtra("app_package", getContext().getPackageName());
                it.putExtra("app_uid", getContext().getApplicationInfo().uid);
            } else {
                it.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                it.addCategory(Intent.CATEGORY_DEFAULT);
                it.setData(Uri.parse("package:" + getContext().getPackageName()));
            }
            getContext().startActivity(it);
        }
    }
}
