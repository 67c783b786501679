/*
 * Settings screen that inflates a preference XML, fills its dynamic lists (default country, alarm
 * radio, equalizer presets), keeps summaries and enabled states in line with stored values, and
 * turns changes into side effects such as weekly alarm scheduling, a sleep-timer stop via
 * AlarmManager with an ongoing notification, analytics events and app broadcasts. onCreateView
 * builds the media browser connection; onStart connects it, runs init() and registers a receiver
 * for two app events; onStop undoes both. The shared-preferences listener is registered only
 * between onResume and onPause. The sleep-timer preference follows playback state and is refreshed
 * from the connection and playback callbacks.
 */
package com.garlano.ituner.application.fragments.navigation;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.XmlRes;
import androidx.core.app.NotificationCompat;
import androidx.media.session.MediaButtonReceiver;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.PreferenceScreen;
import androidx.preference.PreferenceViewHolder;
import androidx.recyclerview.widget.RecyclerView;

import com.garlano.ituner.MyApplication;
import com.garlano.ituner.analytics.AnalyticsManager;
import com.garlano.ituner.application.AppSettingsManager;
import com.garlano.ituner.billing.BillingManager;
import com.garlano.ituner.media.service2.MediaService2;
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection;
import com.garlano.ituner.media.service2.session.PlaybackStateUtils;
import com.garlano.ituner.preference.ExpandableListPreference;
import com.garlano.ituner.preference.ExpandableListPreferenceDialogFragmentCompat;
import com.garlano.ituner.preference.ImageListPreference;
import com.garlano.ituner.preference.ImageListPreferenceDialogFragmentCompat;
import com.garlano.ituner.preference.NumberPickerPreference;
import com.garlano.ituner.preference.NumberPickerPreferenceDialogFragmentCompat;
import com.garlano.ituner.preference.Preferences;
import com.garlano.ituner.preference.SupportPreference;
import com.garlano.ituner.preference.SupportPreferenceDialogFragmentCompat;
import com.garlano.ituner.preference.TimePreference;
import com.garlano.ituner.preference.TimePreferenceDialogFragmentCompat;
import com.garlano.ituner.preference.WebViewPreference;
import com.garlano.ituner.preference.WebViewPreferenceDialogFragmentCompat;
import com.garlano.ituner.utils.AlarmScheduler;
import com.garlano.ituner.utils.AppInviteUtils;
import com.garlano.ituner.utils.UIUtils;
import com.garlano.ituner.utils.Utils;
import com.garlano.itunerlib.R;
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.objects.Country;
import com.garlano.mytuner.dataprovider.db.objects.NavigationEntityItem;
import com.garlano.mytuner.dataprovider.db.objects.Radio;
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable;
import com.garlano.mytuner.dataprovider.db.objects.UserSelectedEntity;
import com.garlano.mytuner.dataprovider.helpers.EventsHelper;
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers;

import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PreferencesFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Id used by setupTimer both to post and to cancel the sleep-timer notification, so both paths
     * must use this same value.
     */
    public static final int SLEEP_TIMER_NOTIFICATION_ID = 3;
    private static final String TAG = PreferencesFragment.class.getSimpleName();
    /**
     * Argument key for the background colour; when it is absent, getBgColorRes falls back to the
     * default colour.
     */
    private static final String ARG_BG_COLOR_RES = "PreferencesFragment.ARG_BG_COLOR_RES";
    /**
     * Argument key for the preference XML; when it is absent, getPreferencesRes falls back to the
     * main preferences resource.
     */
    private static final String ARG_PREFS_RES = "PreferencesFragment.ARG_PREFS_RES";
    /**
     * Created in onCreateView and used by onStart, onStop and setupTimerPreference, so those must
     * not run before the view has been created.
     */
    private MyMediaBrowserConnection mediaBrowserConnection;
    /**
     * Registered in onStart and unregistered in onStop. A user-selection update rebuilds the alarm
     * preferences, whose radio list comes from favorites and recents. A successful in-app event
     * refreshes the version and equalizer preferences, because both depend on AppSettingsManager's
     * free flag.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Intents without an action are ignored, which keeps the string switch below from
            // throwing on null.
            if (action == null) {
                return;
            }
            switch (action) {
                case "com.garlano.mytuner.events.USER_SELECTED_UPDATE":
                    setupAlarmPreference();
                    break;
                case "com.garlano.mytuner.events.IN_APP_SUCCESSFUL":
                    setupVersionPreference();
                    setupEqualizerSetting();
                    break;
            }
        }
    };

    /**
     * Joins the strings in order with the separator between them. For example, ["Mon", "Wed"] with
     * ", " gives "Mon, Wed". An empty list gives "" and a one-element list returns that element
     * unchanged.
     */
    private String helper_StringJoin(List<String> aArray, String sSeparator) {
        // Check for empty list
        if (aArray.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder(128);
        sb.append(aArray.get(0));
        if (aArray.size() == 1) {
            return aArray.get(0);
        }
        for (int i = 1; i < aArray.size(); i++) {
            sb.append(sSeparator)
                    .append(aArray.get(i));
        }
        return sb.toString();
    }

    /**
     * Walks the preference tree depth-first and clears reserved icon space on every preference,
     * including the children of nested groups, so rows without icons are not indented.
     */
    private static void hideAllPreferenceIcons(PreferenceGroup preferenceGroup) {
        for (int i = 0; i < preferenceGroup.getPreferenceCount(); i++) {
            Preference pref = preferenceGroup.getPreference(i);
            pref.setIconSpaceReserved(false);
            if (pref instanceof PreferenceGroup) {
                hideAllPreferenceIcons((PreferenceGroup) pref);
            }
        }
    }

    /**
     * Runs on every onStart. Each setup method returns early when the fragment is not added. If
     * the media controller is still null at this point, setupTimerPreference disables the timer
     * and sets its value to 0 until a connection callback runs it again.
     */
    private void init() {
        setupDefaultCountryPreference();
        setupVersionPreference();
        setupTimerPreference();
        setupAlarmPreference();
        setupEqualizerSetting();
        setupListPreferencesSummary();
    }

    /**
     * Uses the default background colour and the main preferences XML.
     */
    public static PreferencesFragment newInstance() {
        return newInstance(R.color.backgroundcolor, R.xml.preferences);
    }

    /**
     * A colour id is stored only if it is >= 0 and an XML id only if it is > 0; otherwise the
     * getters return the defaults. For example, newInstance(-1, 0) stores nothing, so both
     * defaults are used.
     */
    public static PreferencesFragment newInstance(@ColorRes int bgColorRes, @XmlRes int prefsRes) {
        Bundle args = new Bundle();
        if (bgColorRes >= 0) {
            args.putInt(ARG_BG_COLOR_RES, bgColorRes);
        }
        if (prefsRes > 0) {
            args.putInt(ARG_PREFS_RES, prefsRes);
        }
        PreferencesFragment fragment = new PreferencesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Recursively walks a view tree. Every ViewGroup with at least one child gets start padding 0,
     * while its top, end and bottom padding are kept. Leaf views and empty groups are left as they
     * are. The padding is set once per child, which only repeats the same value.
     */
    private static void setPreferenceCategoryZeroPadding(View rootView) {
        if (rootView instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) rootView;
            int childrenCount = vg.getChildCount();
            for (int i = 0; i < childrenCount; i++) {
                View childView = vg.getChildAt(i);
                setPreferenceCategoryZeroPadding(childView);
                vg.setPaddingRelative(0, vg.getPaddingTop(), vg.getPaddingEnd(), vg.getPaddingBottom());
            }
        }
    }

    /**
     * Syncs the alarm on/off summary, the enabled states, and the radio, time and day summaries,
     * then rebuilds the radio list and reschedules. If the alarm, days or radio preference is
     * missing from this screen, only the rebuild and the reschedule run.
     */
    private void setupAlarmPreference() {
        if (!isAdded()) {
            return;
        }
        SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
        CheckBoxPreference alarm = (CheckBoxPreference) findPreference(getString(R.string.pref_key_alarm));
        MultiSelectListPreference daysPref = (MultiSelectListPreference) findPreference(getString(R.string.pref_key_alarm_days));
        TimePreference timePref = (TimePreference) findPreference(getString(R.string.pref_key_alarm_time));
        ExpandableListPreference radioPref = (ExpandableListPreference) findPreference(getString(R.string.pref_key_alarm_radio));
        if (alarm == null || radioPref == null || daysPref == null) {
            setupAlarmRadioPreference();
            scheduleAlarm(prefs);
            return;
        }
        // When the alarm is on, the day picker is enabled, and the time and radio pickers are
        // enabled only once at least one day is selected. When it is off, all three are disabled.
        boolean isOn = Preferences.getBooleanSetting(R.string.pref_key_alarm, false);
        Set<String> set = daysPref.getValues();
        if (isOn) {
            alarm.setSummary(getString(R.string.TRANS_GENERAL_ON));
            daysPref.setEnabled(true);
            if (!set.isEmpty()) {
                timePref.setEnabled(true);
                radioPref.setEnabled(true);
            } else {
                timePref.setEnabled(false);
                radioPref.setEnabled(false);
            }
        } else {
            alarm.setSummary(getString(R.string.TRANS_GENERAL_OFF));
            daysPref.setEnabled(false);
            timePref.setEnabled(false);
            radioPref.setEnabled(false);
        }
        // The value "0" means "last played radio" and is written by setupAlarmRadioPreference. Any
        // other value is parsed as a Radio id and shown by its name.
        CharSequence value = radioPref.getValue();
        if (value.equals("0")) {
            radioPref.setSummary(getString(R.string.TRANS_PREF_ALARM_LAST_RADIO));
        } else {
            Radio r = Radio.get(MyApplication.getInstance().getDaoSession(), Long.parseLong(value.toString()));
            radioPref.setSummary(r.getName());
        }
        // An empty stored time, or one where getHour or getMinute returns -1, shows "12:00".
        // Otherwise both fields are zero-padded; for example, hour 7 and minute 5 give "07:05".
        String alarmTime = Preferences.getStringSetting(R.string.pref_key_alarm_time, "");
        if (alarmTime == null || alarmTime.isEmpty()) {
            timePref.setSummary("12:00");
        } else {
            int hour = TimePreference.getHour(alarmTime);
            int minute = TimePreference.getMinute(alarmTime);
            if (hour == -1 || minute == -1) {
                timePref.setSummary("12:00");
            } else {
                String finalTime = (hour < 10 ? "0" + String.valueOf(hour) : String.valueOf(hour)) + ':'
                        + (minute < 10 ? "0" + String.valueOf(minute) : String.valueOf(minute));
                timePref.setSummary(finalTime);
            }
        }
        // Stored day numbers are sorted as strings, turned into day names with
        // Utils.getWeekDayFromInt and joined with ", ". For example, {"3", "1"} gives the name for
        // 1, then the name for 3. With no days selected the summary is " - ".
        if (!set.isEmpty()) {
            List<String> list = new ArrayList<>(set);
            Collections.sort(list);
            List<String> daysStrings = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                daysStrings.add(Utils.getWeekDayFromInt(Integer.parseInt(list.get(i))));
            }
            daysPref.setSummary(helper_StringJoin(daysStrings, ", "));
        } else {
            daysPref.setSummary(" - ");
        }
        // Runs on every path that passes the isAdded check, so the choice list and the scheduled
        // alarm both reflect the values just read.
        setupAlarmRadioPreference();
        scheduleAlarm(prefs);
    }

    /**
     * Fills the alarm radio choice list as four parallel arrays: label, stored value, image URL
     * and group header. If the current value is non-zero and resolves to a Radio, that radio takes
     * slot 0 and the "last radio" option takes slot 1; otherwise the option takes slot 0.
     * Favorites follow, then recents. For example, with current value 42 resolved, 2 favorites and
     * 3 recents: [radio 42, last-radio, fav1, fav2, rec1, rec2, rec3].
     */
    private void setupAlarmRadioPreference() {
        if (!isAdded()) {
            return;
        }
        DaoSession daoSession = MyApplication.getInstance().getDaoSession();
        Preference pRadio = findPreference(getResources().getString(
                R.string.pref_key_alarm_radio));
        if (pRadio != null && pRadio instanceof ExpandableListPreference) {
            ExpandableListPreference preference = (ExpandableListPreference) pRadio;

            // Write cursor into the arrays. It starts at 1 on the assumption that slot 0 holds the
            // current radio, and drops to 0 when it does not.
            int fakeIndex = 1;
            List<UserSelectedEntity> favorites = UserSelectedEntity.getAll(daoSession, 0, new int[]{0});
            List<UserSelectedEntity> recents = UserSelectedEntity.getAll(daoSession, 1, new int[]{0});

            //last radio
            int lastIndex = Integer.parseInt(preference.getValue().toString());

            // One slot for "last radio" option, plus one for the currently selected radio if any
            int size = (favorites != null ? favorites.size() : 0) + (recents != null ? recents.size() : 0)
                    + (lastIndex == 0 ? 1 : 2);

            // Index i describes one choice across all four arrays, so they are sized alike and
            // filled at the same cursor position.
            CharSequence[] entries = new CharSequence[size];
            CharSequence[] entryValues = new CharSequence[size];
            CharSequence[] entryImages = new CharSequence[size];
            CharSequence[] entryGroups = new CharSequence[size];

            //LAST RADIO
            Radio r;
            // The lookup happens inside the condition, so r is only used when the stored id
            // resolves to a Radio.
            if (lastIndex != 0 && (r = Radio.get(daoSession, lastIndex)) != null) {
                entries[0] = r.getTitle(getContext());
                entryValues[0] = "" + r.getId();
                entryImages[0] = r.getImageURL(false);
                entryGroups[0] = "";
            } else {
                fakeIndex = 0;
            }
            // The "last radio" option always has the value "0", which setupAlarmPreference and the
            // size calculation both treat as "no specific radio".
            entries[fakeIndex] = getString(R.string.TRANS_PREF_ALARM_SELECT_LAST_RADIO);
            entryValues[fakeIndex] = "0";
            entryImages[fakeIndex] = "";
            entryGroups[fakeIndex] = "";

            //FAVORITES
            if (favorites != null) {
                for (UserSelectedEntity entity : favorites) {
                    UserSelectable item = entity.getObject(daoSession);
                    if (item != null) {
                        // The cursor is advanced before each write, so items land after the option
                        // slot. Entities whose object lookup returns null are skipped and do not
                        // advance it.
                        fakeIndex++;
                        entries[fakeIndex] = item.getTitle(getContext());
                        entryValues[fakeIndex] = "" + item.getObjectId();
                        entryImages[fakeIndex] = item.getImageURL(false);
                        entryGroups[fakeIndex] = getString(R.string.TRANS_HOME_HEADER_FAVORITES);
                    }
                }
            }

            //RECENTS
            if (recents != null) {
                for (UserSelectedEntity entity : recents) {
                    // Recents go under their own group header, after all favorites.
                    NavigationEntityItem item = entity.getObject(daoSession);
                    if (item != null) {
                        fakeIndex++;
                        entries[fakeIndex] = item.getTitle(getContext());
                        entryValues[fakeIndex] = "" + item.getObjectId();
                        entryImages[fakeIndex] = item.getImageURL(false);
                        entryGroups[fakeIndex] = getString(R.string.TRANS_HOME_HEADER_RECENTS);
                    }
                }
            }

            //SET VALUES
            preference.setEntries(entries);
            preference.setEntryValues(entryValues);
            preference.setEntryImages(entryImages);
            preference.setEntryGroups(entryGroups);

        }
    }

    /**
     * Fills the default-country list from every stored Country: the name is the label, the code is
     * the stored value and the image URL is the icon. A null country list leaves the preference
     * untouched.
     */
    private void setupDefaultCountryPreference() {
        if (!isAdded()) {
            return;
        }
        Preference p = findPreference(getResources().getString(
                R.string.pref_key_default_country));
        if (p != null && p instanceof ImageListPreference) {
            ImageListPreference preference = (ImageListPreference) p;
            List<Country> countries = Country.getAll(MyApplication.getInstance().getDaoSession());
            if (countries == null)
                return;

            int size = countries.size();
            CharSequence[] entries = new CharSequence[size];
            CharSequence[] entryValues = new CharSequence[size];
            CharSequence[] entryImages = new CharSequence[size];
            for (int i = 0; i < size; i++) {
                entries[i] = countries.get(i).getName();
                entryValues[i] = countries.get(i).getCode();
                entryImages[i] = countries.get(i).getImageURL(false);
            }
            preference.setEntries(entries);
            preference.setEntryValues(entryValues);
            preference.setEntryImages(entryImages);
        }
    }

    /**
     * When the app is free and no successful invite is recorded, the equalizer preference is
     * removed from the start-settings category. Once removed, later calls find nothing to remove.
     * Otherwise the list is filled with "Off" (value "-1") followed by each device preset by
     * index. For example, 3 presets give values "-1", "0", "1", "2".
     */
    private void setupEqualizerSetting() {
        if (!isAdded()) {
            return;
        }
        boolean pro = AppSettingsManager.getInstance().isFree() && !PreferencesHelpers
                .didInviteSuccsessfuly(getContext());
        if (pro) {
            Preference category = findPreference(getString(R.string.pref_cat_key_start_settings));
            Preference pref = findPreference(getString(R.string.pref_key_eq));
            if (pref != null && category instanceof PreferenceCategory) {
                ((PreferenceCategory) category).removePreference(pref);
            }
            return;
        }

        List<String> eqEntries = new ArrayList<>();
        List<String> eqEntryValues = new ArrayList<>();
        // This Equalizer is used only to read the number and names of presets, and it is disabled
        // at the end of the method.
        Equalizer mEqualizer = new Equalizer(0, 1);

        short brands = mEqualizer.getNumberOfPresets();
        eqEntries.add("Off");
        eqEntryValues.add("-1");
        for (short i = 0; i < brands; i++) {
            eqEntries.add(mEqualizer.getPresetName(i));
            eqEntryValues.add(String.valueOf(i));
        }

        // ListPreference takes arrays, so the lists are copied over index by index in the same
        // order.
        String[] entries = new String[eqEntries.size()];
        String[] entryValues = new String[eqEntryValues.size()];

        for (int i = 0; i < eqEntries.size(); i++) {
            entries[i] = eqEntries.get(i);
        }
        for (int i = 0; i < eqEntryValues.size(); i++) {
            entryValues[i] = eqEntryValues.get(i);
        }

        Preference p = findPreference(getString(R.string.pref_key_eq));
        if (p instanceof ListPreference) {
            ListPreference eqList = (ListPreference) p;
            eqList.setEntries(entries);
            eqList.setEntryValues(entryValues);
        }
        mEqualizer.setEnabled(false);
    }

    /**
     * For every key that has a stored value and matches a ListPreference on this screen, shows the
     * selected entry's label as the summary. List preferences with no stored value are not
     * visited.
     */
    private void setupListPreferencesSummary() {
        if (!isAdded()) {
            return;
        }
        SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
        Map<String, ?> map = prefs.getAll();
        for (String key : map.keySet()) {
            Preference pref = findPreference(key);
            boolean value = pref instanceof ListPreference;
            if (value) {
                pref.setSummary(((ListPreference) pref).getEntry());
            }
        }
    }

    /**
     * Enables the sleep timer only while a media controller exists and its playback state counts
     * as playing. Otherwise it disables the timer and resets its value to 0. The summary shows the
     * Off text for 0 minutes, else the formatted summary with the minutes; for example, 30 gives
     * the summary string filled with "30".
     */
    private void setupTimerPreference() {
        if (!isAdded()) {
            return;
        }
        NumberPickerPreference preference = (NumberPickerPreference) findPreference(getString(R.string.pref_key_sleep_timer));
        if (preference != null) {
            if (mediaBrowserConnection.getMediaController() != null
                    && PlaybackStateUtils.isPlaying(mediaBrowserConnection.getMediaController().getPlaybackState())) {
                preference.setEnabled(true);
            } else {
                preference.setEnabled(false);
                preference.setValue(0);
            }
            int minutes = preference.getValue();
            String summary = minutes == 0 ? getString(R.string.TRANS_GENERAL_OFF)
                    : getString(R.string.TRANS_PREF_SLEEP_TIMER_SUMMARY, String.valueOf(minutes));
            preference.setSummary(summary);
        }
    }

    /**
     * Returns the colour stored by newInstance, or the default when there are no arguments or the
     * key is absent.
     */
    @ColorRes
    public int getBgColorRes() {
        if (getArguments() != null) {
            return getArguments().getInt(ARG_BG_COLOR_RES, R.color.backgroundcolor);
        }
        return R.color.backgroundcolor;
    }

    /**
     * Returns the XML resource stored by newInstance, or the main preferences resource in the same
     * fallback cases.
     */
    @XmlRes
    public int getPreferencesRes() {
        if (getArguments() != null) {
            return getArguments().getInt(ARG_PREFS_RES, R.xml.preferences);
        }
        return R.xml.preferences;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results to AppInviteUtils so the invite flow started from the invite-friend
        // preference can finish.
        AppInviteUtils.onInviteResult(requestCode, resultCode, data);
    }

    /**
     * Wraps the default adapter: after normal binding, rows for preference groups (categories) get
     * zero start padding through their whole view subtree.
     */
    @Override
    public RecyclerView.Adapter onCreateAdapter(PreferenceScreen preferenceScreen) {
        return new PreferenceGroupAdapter(preferenceScreen) {
            @SuppressLint("RestrictedApi")
                    @Override
            public void onBindViewHolder(@NonNull PreferenceViewHolder holder,
                                         int position) {
                super.onBindViewHolder(holder, position);

                final Preference preference = getItem(position);
                boolean isCategory = preference instanceof PreferenceGroup;
                if (isCategory) {
                    setPreferenceCategoryZeroPadding(holder.itemView);
                }
            }
        };
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Inflates whichever XML getPreferencesRes selects; setPreferenceScreen then hides the
        // icons.
        addPreferencesFromResource(getPreferencesRes());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        if (view != null) {
            // Sets the background colour from the fragment arguments.
            view.setBackgroundResource(getBgColorRes());
        }

        // A new connection is built each time the view is created. It is connected in onStart, and
        // both listeners only refresh the sleep-timer preference.
        mediaBrowserConnection = new MyMediaBrowserConnection(getContext(), MediaService2.class);
        mediaBrowserConnection.setConnectionListener(new ConnectionListener());
        mediaBrowserConnection.addMediaControllerListener(new DataListener());

        return view;
    }

    /**
     * Maps each custom preference type to its dialog fragment; the first matching instanceof wins.
     * Any other type goes to the default handling.
     */
    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        PreferenceDialogFragmentCompat f = null;
        if (preference instanceof ExpandableListPreference) {
            f = ExpandableListPreferenceDialogFragmentCompat.newInstance(preference.getKey());
        } else if (preference instanceof TimePreference) {
            f = TimePreferenceDialogFragmentCompat.newInstance(preference.getKey());
        } else if (preference instanceof NumberPickerPreference) {
            f = NumberPickerPreferenceDialogFragmentCompat.newInstance(preference.getKey());
        } else if (preference instanceof ImageListPreference) {
            f = ImageListPreferenceDialogFragmentCompat.newInstance(preference.getKey());
        } else if (preference instanceof WebViewPreference) {
            f = WebViewPreferenceDialogFragmentCompat.newInstance(preference.getKey());
        } else if (preference instanceof SupportPreference) {
            f = SupportPreferenceDialogFragmentCompat.newInstance(preference.getKey());
        }
        if (f == null) {
            super.onDisplayPreferenceDialog(preference);
        } else {
            // Setting this fragment as target lets the dialog find its preference by key through
            // this fragment.
            f.setTargetFragment(this, 0);
            f.show(getFragmentManager(), "preference.dialog");
        }
    }

    @Override
    public void onPause() {
        // Stops listening while paused, so changes made elsewhere meanwhile are picked up by the
        // init() run in the next onStart.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    /**
     * Handles clicks on action-only keys, then always returns the superclass result. Clicks with
     * no key go straight to false.
     */
    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        String key = preference != null ? preference.getKey() : null;

        if (key == null) {
            return false;
        }

        if (key.equals(getString(R.string.pref_key_buy_pro))) {
            // The purchase flow is skipped when the application's store flag is set; otherwise it
            // opens the pro URL and reports checkout steps 1 and 2 one after the other.
            if (!MyApplication.getInstance().isHuaweiStoreApp()) {
                String url = AppSettingsManager.getInstance().getProUrl();
                Utils.buyPro(getActivity(), url, "pro_upgrade");

                // events
                AnalyticsManager.getInstance().reportEcommerceCheckoutStep(1);
                AnalyticsManager.getInstance().reportEcommerceCheckoutStep(2);
            }
        } else if (key.equals(getString(R.string.pref_key_desktop_version))) {
            String emailContent = getString(R.string.TRANS_DESKTOP_EMAIL_MESSAGE);
            String emailSubject = getString(R.string.TRANS_DESKTOP_EMAIL_SUBJECT);

            Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
            sendIntent.putExtra(Intent.EXTRA_TEXT, emailContent);
            // Intent.setData clears the type set above, so the chooser resolves by the mailto:
            // scheme with no recipient, carrying only the subject and body.
            sendIntent.setData(Uri.parse("mailto:"));

            startActivity(Intent.createChooser(sendIntent, getString(R.string.TRANS_PREF_DESKTOP_VERSION)));
        } else if (key.equals(getString(R.string.pref_key_invite_friend))) {
            AppInviteUtils.startInviteFlow(this);
        } else if (key.equals(getString(R.string.pref_key_consent_sdk))) {
            EventsHelper.sendEvent(getContext(), "com.garlano.mytuner.events.SHOW_CONSENT_FRAGMENT");
        }

        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public void onResume() {
        // Registered here and removed in onPause, so summaries follow changes only while the
        // screen is resumed.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        super.onResume();
    }

    /**
     * First refreshes the summary if the key belongs to a ListPreference, then dispatches on the
     * key. A country change reports the stored code (default "unknown") and a goal. A timer change
     * reports non-zero minutes and arms or cancels the timer. Any alarm key reports and re-runs
     * setupAlarmPreference, which reschedules. An equalizer change broadcasts a preset event, and
     * night mode reapplies the theme.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (!isAdded()) {
            return;
        }
        Preference p = findPreference(key);
        if (p != null) {
            if (p instanceof ListPreference) {
                CharSequence value = ((ListPreference) p).getEntry();
                p.setSummary(value);
            }
        }
        String pref_default_country = getString(R.string.pref_key_default_country);
        String pref_sleep_timer = getString(R.string.pref_key_sleep_timer);
        String pref_alarm = getString(R.string.pref_key_alarm);
        String pref_alarm_days = getString(R.string.pref_key_alarm_days);
        String pref_alarm_time = getString(R.string.pref_key_alarm_time);
        String pref_alarm_radio = getString(R.string.pref_key_alarm_radio);
        String pref_equalizer = getString(R.string.pref_key_eq);
        String pref_night_mode = getString(R.string.pref_key_night_mode);

        // The keys are compared against string resources resolved on every call, so they always
        // match the resource definitions.
        if (key.equals(pref_default_country)) {
            String defaultCountry = prefs.getString(pref_default_country, "unknown");
            AnalyticsManager.getInstance().reportEvent("PREFERENCE_CHANGED", "CHANGED_COUNTRY", defaultCountry, 0L);
            AnalyticsManager.getInstance().reportGoalReached("CHANGED_COUNTRY",
                    7, R.string.pref_key_goal_changed_country);
        } else if (key.equals(pref_sleep_timer)) {
            final int minutes = prefs.getInt(pref_sleep_timer, 0);
            if (minutes != 0) {
                AnalyticsManager.getInstance().reportEvent("PREFERENCE_CHANGED", "TIMER", "", minutes);
            }
            setupTimer(prefs);
        } else if (key.equals(pref_alarm) || key.equals(pref_alarm_days) || key.equals(pref_alarm_time) || key.equals(pref_alarm_radio)) {
            AnalyticsManager.getInstance().reportEvent("PREFERENCE_CHANGED", "ALARM", "", 0L);
            setupAlarmPreference();
        } else if (key.equals(pref_equalizer)) {
            EventsHelper.sendEvent(getContext(), "com.garlano.mytuner.events.PREF_EQUALIZER_PRESET_CHANGED");
        } else if (key.equals(pref_night_mode)) {
            UIUtils.applyNightMode(getContext());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connects before init(), so the timer preference can become enabled once the connection
        // callback fires. The receiver is registered after init() has filled every preference.
        mediaBrowserConnection.connect();
        init();
        EventsHelper.registerReceiver(getContext(), mReceiver, "com.garlano.mytuner.events.USER_SELECTED_UPDATE",
                "com.garlano.mytuner.events.IN_APP_SUCCESSFUL");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Undoes the connect and the registration from onStart.
        mediaBrowserConnection.disconnect();
        EventsHelper.unregisterReceiver(getContext(), mReceiver);
    }

    /**
     * Reads the alarm time (default "12:00"), the day set and the on/off flag, and passes them to
     * AlarmScheduler for the week. Nothing is scheduled when no day set has ever been stored. The
     * flag is passed on rather than checked here, so switching the alarm off still calls the
     * scheduler. Analytics are reported only when the alarm is on.
     */
    public void scheduleAlarm(SharedPreferences prefs) {
        String time = prefs.getString(getString(R.string.pref_key_alarm_time), "12:00");
        Set<String> days = prefs.getStringSet(getString(R.string.pref_key_alarm_days), null);
        boolean alarm = prefs.getBoolean(getString(R.string.pref_key_alarm), false);
        if (days != null) {
            AlarmScheduler.scheduleAlarmForWeek(getContext(), days, TimePreference.getHour(time),
                    TimePreference.getMinute(time), alarm);

            if (alarm) {
                AnalyticsManager.getInstance().reportEvent(AnalyticsManager.Network.Firebase, "SET_ALARM", "", "", 0L);
            }
        }
    }

    @Override
    public void setPreferenceScreen(PreferenceScreen preferenceScreen) {
        // Icons are hidden before the screen is handed to the superclass, so the first bind
        // already has no icon space.
        if (preferenceScreen != null) {
            hideAllPreferenceIcons(preferenceScreen);
        }
        super.setPreferenceScreen(preferenceScreen);
    }

    /**
     * Arms or cancels the sleep timer from the stored minutes. Zero cancels the pending stop alarm
     * and the PendingIntent, stores 0 and removes the notification. Otherwise a one-shot
     * RTC_WAKEUP alarm fires the media-button stop intent, an ongoing notification shows the stop
     * time, and the timer preference is refreshed at the end.
     */
    public void setupTimer(SharedPreferences prefs) {
        int sleepMinutes = prefs.getInt(getString(R.string.pref_key_sleep_timer), 0);
        // Initiate interval in milliseconds (minutes * seconds * millis_in_one_sec)
        int interval = sleepMinutes * 1000 * 60;

        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntentStopPlayback = MediaButtonReceiver.buildMediaButtonPendingIntent(getContext(), PlaybackStateCompat.ACTION_STOP);
        NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);


        if (interval == 0) {
            alarmManager.cancel(pendingIntentStopPlayback);
            pendingIntentStopPlayback.cancel();
            Preferences.setIntSetting(R.string.pref_key_sleep_timer, 0);
            // Notification
            notificationManager.cancel(SLEEP_TIMER_NOTIFICATION_ID);
        } else {
            // The stop time is measured from the wall clock now, so it matches the RTC_WAKEUP
            // alarm type.
            long wakeUpTime = (System.currentTimeMillis() + interval);
            alarmManager.set(AlarmManager.RTC_WAKEUP, wakeUpTime, pendingIntentStopPlayback);

            // Notification
            DateFormat dateFormat = SimpleDateFormat.getTimeInstance();
            Date wakeUpDate = new Date(wakeUpTime);
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(getContext(), "DEFAULT_NOTIFICATION_CHANNEL");

            ApplicationInfo applicationInfo = getContext().getApplicationInfo();
            int appNameStringRes = applicationInfo.labelRes;
            CharSequence appName;
            // A labelRes of 0 means the label is not a resource, so the plain non-localized label
            // is used instead.
            if (appNameStringRes == 0) {
                appName = applicationInfo.nonLocalizedLabel;
            } else {
                appName = getContext().getString(appNameStringRes);
            }
            builder.setContentTitle(appName);
            builder.setContentText("Stopping at " + dateFormat.format(wakeUpDate));
            builder.setSmallIcon(android.R.drawable.ic_lock_idle_alarm);
            // The ongoing flag keeps the notification from being swiped away; it is removed only
            // by the cancel in the zero branch.
            builder.setFlag(NotificationCompat.FLAG_ONGOING_EVENT, true);

            notificationManager.notify(SLEEP_TIMER_NOTIFICATION_ID, builder.build());
            Log.e(TAG, "stopAfter set to : " + dateFormat.format(wakeUpDate));
        }
        setupTimerPreference();
    }

    /**
     * Shows the version name and removes "Buy Pro" when the app is not free, when neither in-app
     * billing nor a pro URL is available, or when the store flag is set. Tablets also lose the
     * tutorial entry. Removals are permanent for this screen, so later calls just find null.
     */
    public void setupVersionPreference() {
        if (!isAdded()) {
            return;
        }
        String version = MyApplication.getInstance().getVersionName();
        Preference deviceId = findPreference(getResources().getString(R.string.pref_key_app_version));
        if (deviceId != null) {
            deviceId.setSummary(version);
        }
        boolean useInApp = BillingManager.getInstance().shouldUseInApp();
        AppSettingsManager appSettings = AppSettingsManager.getInstance();
        Preference buyProPref = findPreference(getResources().getString(R.string.pref_key_buy_pro));
        String url = appSettings.getProUrl();
        if (buyProPref != null) {
            // Remove "Buy Pro" preference if app is premium or premium purchase is not possible
            boolean removePref = !appSettings.isFree()
                    || (!useInApp && (url == null || url.isEmpty()))
                    || MyApplication.getInstance().isHuaweiStoreApp();
            if (removePref) {
                getPreferenceScreen().removePreference(buyProPref);
            }
        }
        boolean isTablet = MyApplication.getInstance().isTablet();
        PreferenceCategory aboutPreferences = (PreferenceCategory) findPreference(getString(R.string.pref_cat_key_about));
        Preference tutorialPref = findPreference(getString(R.string.pref_key_tutorial));
        if (isTablet && aboutPreferences != null && tutorialPref != null) {
            aboutPreferences.removePreference(tutorialPref);
        }
    }

    /**
     * Only playback changes matter here; metadata changes are ignored.
     */
    class DataListener implements MyMediaBrowserConnection.DataListener {
        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {

        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat playbackState) {
            // Playing or stopping toggles whether the sleep timer can be set.
            setupTimerPreference();
        }
    }

    /**
     * Controller availability changes on connect and disconnect, so the timer preference is
     * re-evaluated on both.
     */
    class ConnectionListener implements MyMediaBrowserConnection.ConnectionListener {
        @Override
        public void onConnected() {
            setupTimerPreference();
        }

        @Override
        public void onDisconnected() {
            setupTimerPreference();
        }
    }

}
