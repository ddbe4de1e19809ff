/*
 * Each test arranges the effect or the output before or after opening the screen, then acts as a
 * user, the system or the tile would. It checks the outcome in several places at once: the effect
 * object, the audio parameters, the stored preferences and the rows on screen. Effect profiles 0,
 * 1 and 2 appear as the Dynamic, Movie and Music rows and in the profile parameter as smart, movie
 * and music, which reads off while the switch is off. Output states are 0 for the speaker, 1 for
 * wired headphones, 2 for Bluetooth and 3 for HDMI.
 */
package com.huawei.imedia.dolby;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.media.AudioDeviceInfo;
import android.os.Looper;
import android.os.UserManager;
import android.service.quicksettings.Tile;
import android.view.View;
import android.widget.Switch;

import com.dolby.dax.DolbyAudioEffect;
import com.huawei.imedia.dolby.prefence.NewSwitchPreference;
import com.huawei.imedia.dolby.prefence.RadioPrefence;
import com.huawei.imedia.dolby.service.FastSetService;
import com.huawei.imedia.dolby.views.VerticalDiscreteSeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * One test for each of the app's jobs, through the screen and the tile as a user or the system
 * reaches them.
 */
public class JobsTest extends AppTestBase {
    private NewSwitchPreference switchRow() {
        return (NewSwitchPreference) shown("NewSwitchPrefence");
    }

    private boolean checked(String key) {
        return ((RadioPrefence) shown(key)).isChecked();
    }

    @Test
    public void openScreenCopiesEffectIntoRows() {
        music(16).setIeqPreset(2);

        open();

        ActionBar bar = activity.getActionBar();
        assertEquals("Dolby Atmos", bar.getTitle());
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertTrue(prefs().getBoolean("MusicModelRadio", false));
        assertTrue(checked("MusicModelRadio"));
        // Effect IEQ preset 2 is stored as screen index 1.
        assertEquals(1, prefs().getInt("GraphicPrefence", -1));
        // Progress 50 stands for gain 0, and each 48 of gain moves it by 50, so the first band's
        // 16 gives 33.
        assertEquals(33, prefs().getInt("VerSeekbarsPreference-0", -1));
        assertNotNull(row("NewSwitchPrefence"));
        assertNotNull(row("GraphicPrefence"));
    }

    @Test
    public void speakerForcesSwitchOn() {
        // The effect is off before opening, yet the speaker, the output when nothing is plugged
        // in, shows the switch checked and locked.
        new DolbyAudioEffect(0, 0).setDsOn(false);
        open();

        assertTrue(switchRow().isSwitchChecked());
        assertTrue(((Switch) row("NewSwitchPrefence").findViewById(R.id.switchView)).isChecked());
        assertFalse(switchRow().isEnabled());
        assertEquals("Always on for the speaker", switchRow().getSummary());
    }

    @Test
    public void switchTurnsEffectOffAndOn() {
        open();
        // Headphones first, since on the speaker the switch row is disabled.
        plug(AudioDeviceInfo.TYPE_WIRED_HEADPHONES);

        tap("NewSwitchPrefence");
        assertFalse(setting().getDolbySwitchOn());
        // Off sets the profile parameter to off, hides the mode category and shows the info row in
        // its place.
        assertEquals("off", param("dolby_profile"));
        assertNull(shown("ChoiceModelCategory"));
        assertNotNull(shown("DolbyInfo"));

        tap("NewSwitchPrefence");
        assertTrue(setting().getDolbySwitchOn());
        // Back on, the parameter names the current profile again, here 0, which is smart.
        assertEquals("smart", param("dolby_profile"));
        assertNotNull(shown("ChoiceModelCategory"));
        assertNull(shown("DolbyInfo"));
    }

    @Test
    public void soundModeSetsProfile() {
        open();

        tap("MovieModelRadio");
        assertEquals(1, setting().getDolbyAudioProfile());
        assertEquals("movie", param("dolby_profile"));
        assertTrue(checked("MovieModelRadio"));
        assertFalse(checked("DynamicModelRadio"));
        assertTrue(prefs().getBoolean("MovieModelRadio", false));
        // The graphic equalizer category disappears with Movie and returns with Music.
        assertNull(shown("GraphicEquaCategory"));

        tap("MusicModelRadio");
        assertEquals(2, setting().getDolbyAudioProfile());
        assertEquals("music", param("dolby_profile"));
        assertFalse(checked("MovieModelRadio"));
        assertNotNull(shown("GraphicEquaCategory"));
    }

    @Test
    public void presetSetsIeqAndGraphicEqualizer() throws ReflectiveOperationException {
        openMusicOnHeadphones(0);
        assertNotNull(shown("resetPreference"));

        tapView(R.id.rich);
        // Screen preset rich is effect preset 2 and parameter rich. Preset none below is effect
        // preset 0, parameter off and screen index 3.
        assertEquals(2, new DolbyAudioEffect(0, 0).getIeqPreset());
        assertEquals("rich", param("dolby_ieq"));
        assertEquals(1, prefs().getInt("GraphicPrefence", -1));
        // The effect's static parameter array follows the preset, holding 0 with rich and 1 with
        // none. The reset row hides with rich and comes back with none.
        assertArrayEquals(new int[]{0}, dapValues());
        assertNull(shown("resetPreference"));

        tapView(R.id.none);
        assertEquals(0, new DolbyAudioEffect(0, 0).getIeqPreset());
        assertEquals("off", param("dolby_ieq"));
        assertEquals(3, prefs().getInt("GraphicPrefence", -1));
        assertArrayEquals(new int[]{1}, dapValues());
        assertNotNull(shown("resetPreference"));
    }

    @Test
    public void dragBandSendsGains() {
        openMusicOnHeadphones(0);
        VerticalDiscreteSeekBar bar = activity.findViewById(R.id.csr1);

        // From the middle to y 0, above the track's top, so the move clamps to progress 0.
        drag(bar, bar.getHeight() / 2f, 0);

        assertEquals(0, bar.getProgress());
        assertEquals(0, prefs().getInt("VerSeekbarsPreference-0", -1));
        int[] gains = new DolbyAudioEffect(0, 0).getGeqBandGains();
        // Progress 0 is gain 48 in slot 0. Slot 1 lies halfway between slot 0 and slot 2, which
        // stays 0, so it gets 24. dolby_geq1 carries slots 0 to 4 joined by colons.
        assertEquals(48, gains[0]);
        assertEquals(24, gains[1]);
        assertEquals("48:24:0:0:0", param("dolby_geq1"));
        // A nonzero gain shows the reset button.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.resetBtn).getVisibility());
    }

    @Test
    public void resetEqualizerZeroesGains() {
        openMusicOnHeadphones(16);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.resetBtn).getVisibility());

        tapView(R.id.resetBtn);

        // The reset zeroes all twenty slots, puts the first bar back at 50 for gain 0 and hides
        // the button.
        assertArrayEquals(new int[20], new DolbyAudioEffect(0, 0).getGeqBandGains());
        assertEquals("0:0:0:0:0", param("dolby_geq1"));
        assertEquals(50, ((VerticalDiscreteSeekBar) activity.findViewById(R.id.csr1)).getProgress());
        assertEquals(View.GONE, activity.findViewById(R.id.resetBtn).getVisibility());
    }

    @Test
    public void resetAllRestoresEffectAndRows() {
        // Movie, preset 2 and gains of 16 everywhere give reset all something to restore, and the
        // item is enabled while they hold.
        DolbyAudioEffect effect = new DolbyAudioEffect(0, 0);
        effect.setProfile(1);
        effect.setIeqPreset(2);
        effect.setGeqBandGains(new int[]{16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16,
            16, 16});
        open();
        assertTrue(resetAllItem().isEnabled());

        shadowOf(activity).clickMenuItem(R.id.resetallsetting);
        idle();

        // Reset all returns the effect to profile 0 with the switch on, preset 0 and zero gains.
        // The rows and stored values follow, the first bar at 50, and the item turns disabled.
        assertEquals(0, effect.getProfile());
        assertTrue(effect.getDsOn());
        assertEquals(0, effect.getIeqPreset());
        assertArrayEquals(new int[20], effect.getGeqBandGains());
        assertTrue(prefs().getBoolean("DynamicModelRadio", false));
        assertFalse(prefs().getBoolean("MovieModelRadio", true));
        assertEquals(50, prefs().getInt("VerSeekbarsPreference-0", -1));
        assertTrue(checked("DynamicModelRadio"));
        assertFalse(checked("MovieModelRadio"));
        assertFalse(resetAllItem().isEnabled());
    }

    @Test
    public void outputChangesMoveScreenBetweenStates() {
        open();

        AudioDeviceInfo headphones = plug(AudioDeviceInfo.TYPE_WIRED_HEADPHONES);
        assertEquals(1, fragment().getState());
        assertTrue(switchRow().isEnabled());
        assertEquals("", switchRow().getSummary());

        AudioDeviceInfo bluetooth = plug(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP);
        // With headphones and Bluetooth both plugged in, the state is 2.
        assertEquals(2, fragment().getState());

        unplug(bluetooth);
        unplug(headphones);
        // Unplugging both brings back the speaker, state 0, which locks the switch again.
        assertEquals(0, fragment().getState());
        assertFalse(switchRow().isEnabled());

        plug(AudioDeviceInfo.TYPE_HDMI);
        // HDMI is state 3: a toast says the output is not supported and the whole screen is
        // disabled.
        assertEquals(3, fragment().getState());
        assertEquals("Not available for this audio output", ShadowToast.getTextOfLatestToast());
        assertFalse(fragment().getPreferenceScreen().isEnabled());
    }

    @Test
    public void changesMadeElsewhereReachScreen() {
        new DolbyAudioEffect(0, 0).setProfile(1);
        open();
        plug(AudioDeviceInfo.TYPE_WIRED_HEADPHONES);

        // The broadcasts carry changes made outside the screen, first to profile 0, then turning
        // the effect off.
        broadcast("profile_change", 0);
        assertTrue(checked("DynamicModelRadio"));
        assertFalse(checked("MovieModelRadio"));

        broadcast("ds_state_change", 0);
        assertFalse(switchRow().isSwitchChecked());
        assertNull(shown("ChoiceModelCategory"));

        // A tile click turns the effect back on, and the screen follows without being touched.
        Robolectric.buildService(FastSetService.class).create().get().onClick();
        idle();
        assertTrue(switchRow().isSwitchChecked());
        assertNotNull(shown("ChoiceModelCategory"));
    }

    @Test
    public void tileFollowsOutputAndToggles() {
        // Created with nothing plugged in, the tile reads active, matching the speaker's forced
        // switch.
        FastSetService service = Robolectric.buildService(FastSetService.class).create().get();
        service.onTileAdded();
        Tile tile = service.getQsTile();
        assertEquals("Dolby Atmos", tile.getLabel());
        assertEquals(Tile.STATE_ACTIVE, tile.getState());

        plug(AudioDeviceInfo.TYPE_WIRED_HEADPHONES);
        // On headphones the click turns the effect off, stores the switch row off and sets
        // KEY_NOTICE_SWITCH.
        service.onClick();
        assertFalse(setting().getDolbySwitchOn());
        assertFalse(prefs().getBoolean("NewSwitchPrefence", true));
        assertTrue(prefs().getBoolean("KEY_NOTICE_SWITCH", false));
        assertEquals(Tile.STATE_INACTIVE, tile.getState());

        // A ds_state_change of 1 makes the tile active again without a click.
        broadcast("ds_state_change", 1);
        assertEquals(Tile.STATE_ACTIVE, tile.getState());

        plug(AudioDeviceInfo.TYPE_HDMI);
        assertEquals(Tile.STATE_UNAVAILABLE, tile.getState());
    }

    @Test
    public void usageIsReported() {
        // Each step leaves a report. Closing the screen adds the summary line checked last, whose
        // profile field is the effect profile plus one, so Dynamic after reset all is 1.
        openMusicOnHeadphones(16);
        tapView(R.id.resetBtn);
        tap("MovieModelRadio");
        shadowOf(activity).clickMenuItem(R.id.resetallsetting);
        plug(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER);
        controller.pause().stop().destroy();

        String log = reports();
        assertTrue(log, log.contains("event 990981002 {model:1}"));
        assertTrue(log, log.contains("event 990981003 {profile:2}"));
        assertTrue(log, log.contains("event 990981002 {model:2}"));
        assertTrue(log, log.contains("event 990981005 {switch:true}"));
        assertTrue(log, log.contains("event 990981001 {state:2,switch:true,profile:1,ieqChoose:0,geqChoose:0}"));
    }

    @Test
    public void upClosesAndReturnRefreshesRows() {
        open();
        controller.pause().stop();
        // While stopped, the effect and the stored rows both move to Movie, and on return the rows
        // show Movie.
        new DolbyAudioEffect(0, 0).setProfile(1);
        prefs().edit().putBoolean("DynamicModelRadio", false).putBoolean("MovieModelRadio", true).commit();

        controller.restart().start().resume();
        idle();
        assertTrue(checked("MovieModelRadio"));
        assertFalse(checked("DynamicModelRadio"));

        // The up item finishes the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherUserCannotChangeAnything() {
        // Makes the app run as a user other than the system user.
        shadowOf(app.getSystemService(UserManager.class)).setIsSystemUser(false);
        open();
        // Two seconds, far beyond idle's 100 ms, so work the screen posts with longer delays has
        // run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertFalse(fragment().getPreferenceScreen().isEnabled());
        assertFalse(resetAllItem().isEnabled());

        FastSetService service = Robolectric.buildService(FastSetService.class).create().get();
        service.onTileAdded();
        plug(AudioDeviceInfo.TYPE_WIRED_HEADPHONES);
        service.onClick();
        // The tile click leaves the effect on for this user.
        assertTrue(setting().getDolbySwitchOn());
    }
}
