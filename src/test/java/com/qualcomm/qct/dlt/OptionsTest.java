/*
 * Drives the option and configuration screens through Robolectric the way a user would, by tapping
 * preference rows, answering dialogs and following started activities. next, back and open
 * together act as a back stack. next takes the intent the current screen just started, pauses that
 * screen if it is in open and builds the target. back destroys the top controller and resumes the
 * one below. tap, pick, yes and the helpers built on them act on the latest AlertDialog and end by
 * idling the main looper, so posted work runs before the next step. Other test classes create an
 * OptionsTest directly and reuse these helpers.
 */
package com.qualcomm.qct.dlt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.widget.ListAdapter;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.qualcomm.qct.locsession.standard.SessionConfigParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Options and configuration screens, driven from the app's start as a user would. */
@RunWith(RobolectricTestRunner.class)
public class OptionsTest {
    /**
     * Holds the activity set up by start. It is never added to open, so back never resumes it.
     */
    MainActivity main;
    /**
     * Controllers opened by next, oldest first; the last one is the screen on top.
     */
    final List<ActivityController<?>> open = new ArrayList<>();

    @Before
    public void start() {
        main = MainActivityTest.startApp();
    }

    /** Opens the activity that from last started, pausing from as Android does. */
    @SuppressWarnings("unchecked")
    <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        // Fails if the screen started any other activity, which guards against following the wrong
        // entry.
        assertEquals(cls.getName(), i.getComponent().getClassName());
        // Only a controller this helper opened is paused. main is not in open, so it is never
        // paused here.
        for (ActivityController<?> c : open) if (c.get() == from) c.pause();
        // The activity is built from the started intent itself, so the intent's extras reach the
        // new screen.
        ActivityController<T> c = Robolectric.buildActivity(cls, i).setup();
        open.add(c);
        idle();
        return c.get();
    }

    /** Leaves the top screen (back) and returns to the one below it. */
    void back() {
        // The caller must have opened a screen, because on an empty list remove(-1) throws.
        ActivityController<?> c = open.remove(open.size() - 1);
        c.pause().stop().destroy();
        // When nothing is left in open, no screen is resumed, main included.
        if (!open.isEmpty()) open.get(open.size() - 1).resume();
        idle();
    }

    /**
     * Runs everything queued on the main looper, so clicks and dialog callbacks take effect before
     * the next step.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /** Taps the preference row with the given key. */
    static Preference tap(PreferenceActivity a, String key) {
        Preference p = a.findPreference(key);
        ListAdapter ad = a.getPreferenceScreen().getRootAdapter();
        int pos = 0;
        while (ad.getItem(pos) != p) pos++;
        // No row view is passed, only the position and an id equal to it.
        a.getListView().performItemClick(null, pos, pos);
        idle();
        return p;
    }

    /** Taps an edit-text preference, types text and presses OK. */
    static void type(PreferenceActivity a, String key, String text) {
        EditTextPreference p = (EditTextPreference) tap(a, key);
        // This sets the text on the dialog's EditText. The preference only stores it when yes
        // presses OK.
        p.getEditText().setText(text);
        yes();
    }

    /** Presses the positive button of the dialog that is open. */
    static void yes() {
        // A dialog must have been shown, because the latest dialog is otherwise null.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps a list preference and picks the item at index. */
    static void pick(PreferenceActivity a, String key, int index) {
        tap(a, key);
        // Picks by index in the list dialog that tapping the preference opened.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        idle();
    }

    static String message() {
        // Reads the most recent dialog, which may already be dismissed.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    MainOptionsActivity options() {
        // The options screen is reached from main's menu, so next is given main as the screen that
        // started it.
        shadowOf(main).clickMenuItem(R.id.mainmenu_item_options);
        return next(main, MainOptionsActivity.class);
    }

    @Test
    public void everyScreenOpensFromItsEntry() {
        MainOptionsActivity o = options();
        tap(o, "editConfigPref");
        EditConfigPrefsActivity e = next(o, EditConfigPrefsActivity.class);
        pick(e, "apiPref", 1); // Loc API enables the engine's screens
        Object[][] entries = {{"fixParamsMenu", FixParamsPrefsActivity.class},
                {"adDeleteMenu", AssistDataDeletePrefsActivity.class},
                {"autoCpiMenu", AutoCPIParamsActivity.class},
                {"coarsePosTimeInjMenu", CoarsePosTimeInjectionPrefsActivity.class},
                {"staticTruthMenu", TruthPositionPrefsActivity.class},
                {"appIdConfigMenu", ApplicationIdConfigPrefsActivity.class},
                {"lppMenu", LPPConfigParamsActivity.class},
                {"epiMenu", PEConfigParamsActivity.class},
                {"zppMenu", ZPPConfigParamsActivity.class},
                {"loggingPrefMenu", LoggingPrefsActivity.class},
                {"nmeaConfigMenu", com.qualcomm.qct.dlt.ui.preference.NMEAConfigPrefsActivity.class}};
        for (Object[] entry : entries) {
            tap(e, (String) entry[0]);
            // Each entry must open its own screen with a preference screen, and back closes it
            // before the next entry is tapped.
            assertNotNull(((PreferenceActivity) next(e, (Class<? extends Activity>) entry[1])).getPreferenceScreen());
            back();
        }
        // Disabled on this screen on purpose, they still open when started.
        for (Class<? extends PreferenceActivity> c : List.of(E911TestParamsActivity.class,
                SensorPlaybackPrefsActivity.class)) {
            // These screens are set up directly rather than tapped, and they are not added to
            // open.
            assertNotNull(Robolectric.setupActivity(c).getPreferenceScreen());
        }
        // Closes the config editor and resumes the options screen for the last entry.
        back();
        tap(o, "appSettingsPref");
        next(o, AppSettingsActivity.class);
        back();
    }

    /** Taps entry on from, picks file name in the file selection screen and returns to from. */
    void choose(PreferenceActivity from, String entry, String name) {
        tap(from, entry);
        // The intent is peeked, not taken, because next then takes the same intent and
        // receiveResult needs it to match the result to the request.
        Intent request = shadowOf(from).peekNextStartedActivity();
        FileSelectionActivity fs = next(from, FileSelectionActivity.class);
        int pos = 0;
        while (!fs.pathList.get(pos).endsWith("/" + name)) pos++;
        fs.getListView().performItemClick(null, pos, pos);
        // Choosing a row must finish the selector. Its result is then handed back to from by hand.
        assertTrue(fs.isFinishing());
        shadowOf(from).receiveResult(request, shadowOf(fs).getResultCode(), shadowOf(fs).getResultIntent());
        // Pops the selector's controller and resumes from.
        back();
    }

    static String read(String path) throws Exception {
        // Reads the whole file with the platform's default charset.
        return new String(java.nio.file.Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void editsShowInSummaryAndSavedConfigWhichLoadsBack() throws Exception {
        DLTApplication app = DLTApplication.getInstance();
        MainOptionsActivity o = options();
        tap(o, "editConfigPref");
        EditConfigPrefsActivity e = next(o, EditConfigPrefsActivity.class);
        pick(e, "apiPref", 1);
        assertEquals("API to be Used (Loc API)", e.findPreference("apiPref").getSummary().toString());
        tap(e, "enableRL");
        tap(e, "fixParamsMenu");
        FixParamsPrefsActivity f = next(e, FixParamsPrefsActivity.class);
        type(f, "numFixesPref", "7");
        type(f, "minIntervalPref", "3.5");
        assertEquals("Number of Fixes in this Session (7)", f.findPreference("numFixesPref").getSummary());
        back();
        tap(e, "nmeaConfigMenu");
        CheckBoxPreference gsv = (CheckBoxPreference) tap(
                next(e, com.qualcomm.qct.dlt.ui.preference.NMEAConfigPrefsActivity.class), "logGpgsv");
        assertFalse(gsv.isChecked());
        back();
        tap(e, "configSummaryPref");
        String summary = message();
        for (String line : new String[] {"API Type = Loc API", "Robust Location Enabled = Yes",
                "Num Fixes = 7", "Min Interval = 3.5", "$GPGSV: No"}) {
            assertTrue(line, summary.contains(line));
        }
        back();
        // Saving writes mycfg.properties under the app config path, which is read back below.
        type(o, "saveConfigPref", "mycfg");
        assertEquals("'mycfg' saved.", message());
        String saved = read(app.getAppConfigPath() + "/mycfg.properties");
        for (String line : new String[] {"ApiType=1", "NumFixes=7", "MinInterval=3.5", "LogNmeaGPGSV=false"}) {
            assertTrue(line, saved.contains(line));
        }
        for (String name : new String[] {"default.properties", "mycfg.properties"}) {
            // default.properties is loaded first and mycfg second. So each check below sees values
            // that change between the two loads: 7 fixes and $GPGSV off only for mycfg.
            choose(o, "loadConfigPref", name);
            SessionConfigParams loaded = app.getSessionConfigParams();
            assertEquals(name.startsWith("mycfg"), loaded.getNumFixes() == 7);
            // the request's copy of the count and the NMEA mask ($GPGSV is 0x4) follow the file
            assertEquals(loaded.getNumFixes(), loaded.getFixCriteria().getGplsNumFixes());
            assertEquals(name.startsWith("mycfg"), (loaded.getNmeaConfig().getOptionsMask() & 0x4) == 0);
        }
        assertEquals("Name for Specific Set of Config Parameters (mycfg)",
                o.findPreference("configNamePref").getSummary().toString());
        // Leaves the options screen; main's settings menu then shows the config still holding 7
        // fixes.
        back();
        shadowOf(main).clickMenuItem(R.id.mainmenu_settings);
        assertTrue(message().contains("Num Fixes = 7"));
    }

    @Test
    public void appSettingReachesAppConfigFileAndBadNumbersGetTheirMessage() throws Exception {
        MainOptionsActivity o = options();
        tap(o, "appSettingsPref");
        AppSettingsActivity a = next(o, AppSettingsActivity.class);
        type(a, "maxSessHistory", "50");
        assertEquals("Max Sessions to Keep in RAM for Plots/Graphs (50)",
                a.findPreference("maxSessHistory").getSummary());
        tap(a, "overrideScreenLock");
        back();
        // App settings are written to .appConfigParams in the files directory, separate from the
        // saved session configs.
        String file = read(o.getFilesDir() + "/.appConfigParams");
        assertTrue(file.contains("MaxSessHistory=50"));
        assertTrue(file.contains("OverrideScreenLock=true"));
        tap(o, "appSettingsPref");
        // Types a non-number into a numeric setting; its error dialog is checked after leaving the
        // screen.
        type(next(o, AppSettingsActivity.class), "numConsecutiveNoFixes", "ten");
        back();
        assertEquals("Invalid Value (Consecutive No-Fixes)", message());
        tap(o, "editConfigPref");
        EditConfigPrefsActivity e = next(o, EditConfigPrefsActivity.class);
        tap(e, "fixParamsMenu");
        // An empty fix count is rejected too.
        type(next(e, FixParamsPrefsActivity.class), "numFixesPref", "");
        back();
        assertEquals("Invalid Value (Num Fixes)", message());
    }

    /** Long-presses the session row and picks the context menu item at index. */
    static void onSession(FileSelectionActivityExt m, String name, int item) {
        int pos = 0;
        while (!m.pathList.get(pos).endsWith("/" + name)) pos++;
        // getChildAt(pos) assumes every row up to pos is laid out as a child, which holds while
        // the list fits on screen.
        m.getListView().getChildAt(pos).performLongClick();
        // As used below, the menu items by index are: 0 shows the config, 1 lists the files, 2
        // renames, and 3 deletes after a confirmation.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    static <T extends View> T find(View v, Class<T> cls, String text) {
        // The search is depth-first and returns the first match. A null text matches any view of
        // cls; otherwise cls must be a TextView type for the cast.
        if (cls.isInstance(v) && (text == null || ((TextView) v).getText().toString().equals(text))) return cls.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), cls, text);
            if (t != null) return t;
        }
        return null;
    }

    @Test
    public void sessionManagerViewsRenamesAndDeletesSessions() {
        DLTApplication app = DLTApplication.getInstance();
        File sess = new File(app.getAppSessionsPath(), "sess1");
        sess.mkdirs();
        // The config is written into sess1 before the session manager opens, so the manager lists
        // it with 42 fixes.
        app.getSessionConfigParams().setNumFixes(42);
        app.getSessionConfigParams().WriteToFile(sess + "/sess1");
        MainOptionsActivity o = options();
        tap(o, "manageSessionPref");
        FileSelectionActivityExt m = next(o, FileSelectionActivityExt.class);
        onSession(m, "sess1", 0);
        assertTrue(message().contains("Num Fixes = 42"));
        onSession(m, "sess1", 1);
        // The listing shows the session's one file.
        assertEquals(">sess1.properties\n", message());
        onSession(m, "sess1", 2);
        Activity form = next(m, com.qualcomm.qct.dlt.utils.GenericFormActivity.class);
        find(form.getWindow().getDecorView(), EditText.class, null).setText("walk");
        find(form.getWindow().getDecorView(), Button.class, "Rename").performClick();
        // Closing the form returns to the manager, which must now list the renamed folder as walk.
        back();
        File walk = new File(app.getAppSessionsPath(), "walk");
        assertTrue(walk.isDirectory() && !sess.exists());
        // Index 3 deletes the session, once yes confirms it.
        onSession(m, "walk", 3);
        yes();
        assertFalse(walk.exists());
    }

    @Test
    public void truthFileSavesAndLoadsBackAndAidingDataDeletes() {
        SessionConfigParams cfg = DLTApplication.getInstance().getSessionConfigParams();
        MainOptionsActivity o = options();
        tap(o, "editConfigPref");
        EditConfigPrefsActivity e = next(o, EditConfigPrefsActivity.class);
        tap(e, "staticTruthMenu");
        TruthPositionPrefsActivity t = next(e, TruthPositionPrefsActivity.class);
        tap(t, "useStaticTruthPref");
        type(t, "staticTruthLatPref", "37.5");
        // Saving goes through a name form. The name home entered below is later chosen as
        // home.txt.
        tap(t, "saveStaticTruthFilePref");
        Activity form = next(t, com.qualcomm.qct.dlt.utils.GenericFormActivity.class);
        find(form.getWindow().getDecorView(), EditText.class, null).setText("home");
        find(form.getWindow().getDecorView(), Button.class, "Save").performClick();
        back();
        // The latitude is changed to 1, so the 37.5 checked below can only come from loading the
        // file.
        type(t, "staticTruthLatPref", "1");
        choose(t, "staticTruthFileNamePref", "home.txt");
        assertEquals(37.5, cfg.getStaticTruthLat(), 0);
        assertEquals("Static Truth Latitude (37.5 decimal)", t.findPreference("staticTruthLatPref").getSummary());
        back();
        tap(e, "adDeleteMenu");
        AssistDataDeletePrefsActivity d = next(e, AssistDataDeletePrefsActivity.class);
        tap(d, "delAll");
        type(d, "delayAfterDeleteAssistanceData", "2.5");
        // An empty delay is typed after 2.5, and the check below expects 2.5 to be kept.
        type(d, "delayAfterDeleteAssistanceData", "");
        tap(d, "delNow");
        assertTrue(cfg.isDeleteAll());
        assertEquals(2.5f, cfg.getDelayAfterDeleteAssistanceData(), 0);
        // No dialog may remain showing after delNow.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
