/*
 * Builds a preference-based audio effect settings screen: an on/off switch, three mode radios, a
 * graphic equalizer preset picker, a vertical seekbar section with a reset icon, and an info
 * entry. Onchange callbacks from those preferences are forwarded to the host activity's settings
 * object and then drive which categories are added to or removed from the root screen. Visibility
 * is tracked in one flag per section, and each setter acts only when the requested state differs
 * from its flag. The output state (speaker, earphone, audio, other) set through setState decides
 * whether the switch may be changed and whether the seekbar section can appear. The host also
 * calls the public notice methods to resync the UI from stored preferences after settings change
 * elsewhere.
 */
package com.huawei.imedia.dolby.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.huawei.imedia.dolby.DolbyActivity;
import com.huawei.imedia.dolby.R;
import com.huawei.imedia.dolby.internal.CustomScrollbarView;
import com.huawei.imedia.dolby.prefence.DolbyPreferenceCategory;
import com.huawei.imedia.dolby.prefence.GraphicPrefence;
import com.huawei.imedia.dolby.prefence.NewSwitchPreference;
import com.huawei.imedia.dolby.prefence.OnChangedListener;
import com.huawei.imedia.dolby.prefence.RadioPrefence;
import com.huawei.imedia.dolby.prefence.VerSeekbarsPreference;
import com.huawei.imedia.dolby.setting.DolbySetting;
import com.huawei.imedia.dolby.util.SWSLog;
import com.huawei.uikit.phone.hwscrollbarview.widget.HwScrollbarView;

import java.util.Locale;

/**
 * Class of MainFragment
 */
public class MainFragment extends PreferenceFragment implements OnChangedListener {
    private static final String TAG = "MainFragment";

    private static final String STRING_MOVIE = "MovieModelRadio";

    private static final String STRING_MUSIC = "MusicModelRadio";

    private static final String STRING_DYNAMIC = "DynamicModelRadio";

    private static final String STRING_GRAPHIC = "GraphicPrefence";

    private static final String STRING_SWITCH = "NewSwitchPrefence";

    private static final String STRING_SCREEN = "PreferenceScreen";

    private static final String STRING_VERSEEKBAR = "VerSeekbarsPreference";

    private static final String STRING_CHOICEMODEL = "ChoiceModelCategory";

    private static final String STRING_GRAPHICEQA = "GraphicEquaCategory";

    private static final String STRING_DIVIDER = "resetPreference";

    private static final String STRING_INFO = "DolbyInfo";

    /**
     * Preset index for which the seekbar/reset section may be shown and, on earphone or audio
     * output, the graphic equalizer is enabled; also the fallback when no preset is stored.
     */
    private static final int INTEL_GRAPHIC_EQUA_ID = 3;

    /**
     * Same value as RADIO_MUSIC: only the music mode shows the graphic equalizer category.
     */
    private static final int GRAPHIC_AND_INTEL_SHOWN_MODEL = 2;

    /**
     * Output states passed to setState; only earphone and audio allow the seekbar section to
     * appear.
     */
    private static final int STATE_SPEAKER = 0;

    private static final int STATE_EARPHONE = 1;

    private static final int STATE_AUDIO = 2;

    private static final int STATE_OTHER = 3;

    /**
     * Mode indices, passed unchanged to chooseProfile and stored in mSelectModel.
     */
    private static final int RADIO_DYNAMIC = 0;

    private static final int RADIO_MOVIE = 1;

    private static final int RADIO_MUSIC = 2;

    private boolean mIsSystemUser;

    /**
     * Last summary written to the switch; it starts empty, so showSwitchSummary("") does nothing
     * until another summary has been shown.
     */
    private String mShowContent;

    private String mSpeaker;

    private String mOther;

    /**
     * Currently checked mode index, or -1 when no mode key is stored as true.
     */
    private int mSelectModel;

    private int mState;

    /**
     * Current equalizer preset index; compared with INTEL_GRAPHIC_EQUA_ID whenever the seekbar
     * section's visibility is recomputed.
     */
    private int mGraphicSelect;

    /**
     * Kept from onCreateOptionsMenu so later state changes can refresh the reset-all item; null
     * until the menu exists.
     */
    private Menu mMenu;

    private DolbySetting mDolbySetting;

    private NewSwitchPreference mSwitchPrefence;

    private PreferenceScreen mPreferenceScreen;

    private RadioPrefence mDynamicRadio;

    private RadioPrefence mMovieRadio;

    private PreferenceCategory mChoiceModeCategory;

    private RadioPrefence mMusicRadio;

    private PreferenceCategory mGraphicCategory;

    private GraphicPrefence mGraphicPrefence;

    private DolbyPreferenceCategory mResetPreference;

    private Preference mInfoPreference;

    private VerSeekbarsPreference mVerseekbarPrefence;

    /**
     * One lock per visibility flag; each setter holds its lock while comparing the flag and adding
     * or removing the preference.
     */
    private final Object mSwitchLock = new Object();

    private final Object mChoiceModleLock = new Object();

    private final Object mGraphicLock = new Object();

    private final Object mIntelLock = new Object();

    private final Object mInfoLock = new Object();

    private final Object mRadioSelectLock = new Object();

    /**
     * All four flags start true because the XML inflates every category onto the screen, so the
     * first request to hide one really removes it.
     */
    private volatile boolean mIsShowModel = true;

    private boolean mIsShowGraphic = true;

    private volatile boolean mIsShowIntel = true;

    private volatile boolean mIsShowInfo = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        initStringContent();
        addPreferencesFromResource(R.xml.main_fragment);
        init(getPreferenceManager());
        if (mDolbySetting != null) {
            mGraphicSelect = mDolbySetting.getIeqPreset();
        }
        initView();
    }

    private void initStringContent() {
        // The state always starts as speaker, so initView forces the switch on and disabled until
        // setState reports other output.
        mShowContent = "";
        mSpeaker = getResources().getString(R.string.speaker_summary);
        mOther = getResources().getString(R.string.other_summary);
        mState = STATE_SPEAKER;
    }

    @Override
    public void onAttach(Context context) {
        if (context == null) {
            return;
        }
        // onAttach runs before onCreate, so the settings host and the stored mode are available
        // when the view is first set up; a host that is not the expected type leaves the settings
        // object null, and later calls then skip it.
        if (context instanceof DolbySetting) {
            mDolbySetting = (DolbySetting) context;
        }
        // Read from default shared preferences, so the radio that was checked last time is the
        // starting value that setRadioButtonSelect compares against.
        mSelectModel = getSelectModel();
        if (context instanceof DolbyActivity) {
            mIsSystemUser = ((DolbyActivity) context).isSystemUser();
        }
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Removes list dividers and the selection highlight and attaches a custom scrollbar view;
        // the scrollbar is added to the list's parent only if that parent is a FrameLayout.
        ListView list = getView().findViewById(android.R.id.list);
        if (list != null) {
            list.setDivider(null);
            list.setSelector(getResources().getDrawable(R.color.emui_transparent));
            HwScrollbarView scrollBar = new HwScrollbarView(getContext());
            CustomScrollbarView.setScrollbarLayoutParmas(list, scrollBar);
            CustomScrollbarView.bindScrollView(list, scrollBar);
            ViewParent parent = list.getParent();
            if (parent instanceof FrameLayout) {
                ((FrameLayout) parent).addView(scrollBar);
            }
        }
    }

    /**
     * Finds each preference by key, keeps a typed reference, and registers this fragment as its
     * listener; a key that is missing or has an unexpected type leaves its field null.
     */
    private void init(PreferenceManager manager) {
        SWSLog.i(TAG, "init mainfragment data");
        if (manager == null) {
            return;
        }
        initScreenAndSwitchPreference(manager);
        initCategoryPreference(manager);
        initRadioPreference(manager);
        Preference graphic = manager.findPreference(STRING_GRAPHIC);
        if (graphic != null && graphic instanceof GraphicPrefence) {
            mGraphicPrefence = (GraphicPrefence) graphic;
            mGraphicPrefence.setListener(this);
        }
        setVerseekbarPrefence(manager);
        setResetPreference(manager);
        mInfoPreference = manager.findPreference(STRING_INFO);
    }

    private void setVerseekbarPrefence(PreferenceManager manager) {
        Preference verseekbar = manager.findPreference(STRING_VERSEEKBAR);
        if (verseekbar != null && verseekbar instanceof VerSeekbarsPreference) {
            mVerseekbarPrefence = (VerSeekbarsPreference) verseekbar;
            mVerseekbarPrefence.setListener(this);
        }
    }

    private void setResetPreference(PreferenceManager manager) {
        Preference divider = manager.findPreference(STRING_DIVIDER);
        if (divider != null && divider instanceof DolbyPreferenceCategory) {
            mResetPreference = (DolbyPreferenceCategory) divider;
            mResetPreference.setImageClick(this);
            // The reset category's title is the upper-cased equalizer string, and its image click
            // is routed to onClick below.
            mResetPreference.setTitle(getContext().getString(R.string.graphic_equalizer).toUpperCase(Locale.ENGLISH));
        }
    }

    private void initScreenAndSwitchPreference(PreferenceManager manager) {
        if (manager == null) {
            return;
        }
        Preference screen = manager.findPreference(STRING_SCREEN);
        if (screen != null && screen instanceof PreferenceScreen) {
            mPreferenceScreen = (PreferenceScreen) screen;
        }
        setNewSwitchPreference(manager);
    }

    private void setNewSwitchPreference(PreferenceManager manager) {
        Preference prefence = manager.findPreference(STRING_SWITCH);
        if (prefence != null && prefence instanceof NewSwitchPreference) {
            mSwitchPrefence = (NewSwitchPreference) prefence;
            mSwitchPrefence.setListener(this);
        }
    }

    private void initCategoryPreference(PreferenceManager manager) {
        if (manager == null) {
            return;
        }
        Preference category = manager.findPreference(STRING_CHOICEMODEL);
        if (category != null && category instanceof PreferenceCategory) {
            mChoiceModeCategory = (PreferenceCategory) category;
            mChoiceModeCategory.setTitle(getContext().getString(R.string.mode).toUpperCase(Locale.ENGLISH));
        }
        setGraphicCategory(manager);
    }

    private void setGraphicCategory(PreferenceManager manager) {
        Preference graphic = manager.findPreference(STRING_GRAPHICEQA);
        if (graphic != null && graphic instanceof PreferenceCategory) {
            mGraphicCategory = (PreferenceCategory) graphic;
            // The graphic preset category is titled with the intelligent-equalizer string,
            // upper-cased with an English locale so the result does not depend on the device
            // language.
            mGraphicCategory.setTitle(getContext()
                .getString(R.string.intelligent_equalizer).toUpperCase(Locale.ENGLISH));
        }
    }

    private void initRadioPreference(PreferenceManager manager) {
        if (manager == null) {
            return;
        }
        Preference radio = manager.findPreference(STRING_DYNAMIC);
        if (radio != null && radio instanceof RadioPrefence) {
            mDynamicRadio = (RadioPrefence) radio;
            mDynamicRadio.setListener(this);
        }
        setMovieRadio(manager);
        setMusicRadio(manager);
    }

    private void setMovieRadio(PreferenceManager manager) {
        Preference movie = manager.findPreference(STRING_MOVIE);
        if (movie != null && movie instanceof RadioPrefence) {
            mMovieRadio = (RadioPrefence) movie;
            mMovieRadio.setListener(this);
        }
    }

    private void setMusicRadio(PreferenceManager manager) {
        Preference music = manager.findPreference(STRING_MUSIC);
        if (music != null && music instanceof RadioPrefence) {
            mMusicRadio = (RadioPrefence) music;
            mMusicRadio.setListener(this);
        }
    }

    @Override
    public void onChanged(Preference prefence, boolean isCheck) {
        if (prefence == null) {
            return;
        }
        String key = prefence.getKey();
        int index = -1;
        switch (key) {
            case STRING_SWITCH:
                index = 0;
                break;
            case STRING_DYNAMIC:
                index = 1;
                break;
            case STRING_MOVIE:
                index = 2;
                break;
            case STRING_MUSIC:
                index = 3;
                break;
            default:
                break;
        }
        switch (index) {
            case 0:
                // The new switch state is pushed to the settings before the categories are shown
                // or hidden.
                setDolbySwitch(isCheck);
                setSwitchChanged(isCheck);
                break;
            case 1:
                choosePorfiles(RADIO_DYNAMIC);
                setRadioButtonSelect(RADIO_DYNAMIC);
                break;
            case 2:
                choosePorfiles(RADIO_MOVIE);
                setRadioButtonSelect(RADIO_MOVIE);
                break;
            case 3:
                choosePorfiles(RADIO_MUSIC);
                setRadioButtonSelect(RADIO_MUSIC);
                // Choosing music also asks the activity to reset the vertical seekbars; when it
                // reports true, noticeIntel resets the seekbar preference and refreshes the reset
                // icon.
                if (getActivity() instanceof DolbyActivity) {
                    DolbyActivity activity = (DolbyActivity) getActivity();
                    if (activity != null && activity.resetVerseekBar()) {
                        noticeIntel();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets the startup layout: in speaker state the switch is forced on and locked, then
     * categories are hidden to match the switch and mode. On first creation mMenu is still null,
     * so setResetAllEnabled does nothing and onCreateOptionsMenu repeats it.
     */
    private void initView() {
        if (mState == STATE_SPEAKER) {
            switchPreferenceSettings();
        }
        initViewSwitchPreference();
        setResetSeekbarVisible(isChanged());
        setResetAllEnabled();
    }

    /**
     * With the switch off, the mode, graphic and seekbar sections are all removed; the info entry
     * keeps its initial shown state.
     */
    private void initViewSwitchPreference() {
        if (mSwitchPrefence.isSwitchChecked()) {
            enableSwitchPreferenceSettings();
        } else {
            setModelChanged(false);
            setGraphicChanged(false);
            setIntelChanged(false);
        }
    }

    private void switchPreferenceSettings() {
        if (!mSwitchPrefence.isSwitchChecked()) {
            mSwitchPrefence.setSwitchChecked(true);
        }
        showSwitchSummary(mSpeaker);
        mSwitchPrefence.setEnabled(false);
    }

    /**
     * Music mode keeps the graphic category; the seekbar section is hidden unless output is
     * earphone or audio. Other modes hide both. The info entry is hidden whenever the switch is
     * on.
     */
    private void enableSwitchPreferenceSettings() {
        if (mMusicRadio.isChecked()) {
            if (mState != STATE_EARPHONE && mState != STATE_AUDIO) {
                setIntelChanged(false);
            }
        } else {
            setGraphicChanged(false);
            setIntelChanged(false);
        }
        setInfoChanged(false);
    }

    private void showSwitchSummary(String showSummary) {
        // Skipping equal text avoids resetting the summary on every state change.
        if (showSummary == null || showSummary.equals(mShowContent)) {
            return;
        }
        if (mSwitchPrefence != null) {
            synchronized (mSwitchLock) {
                mShowContent = showSummary;
                mSwitchPrefence.setSummary(showSummary);
            }
        }
    }

    private void setDolbySwitch(boolean isChecked) {
        if (mDolbySetting != null) {
            mDolbySetting.setDolbySwitchOn(isChecked);
        }
    }

    private void choosePorfiles(int index) {
        if (mDolbySetting != null) {
            mDolbySetting.chooseProfile(index);
        }
    }

    /**
     * Switch on shows the mode category, the graphic category only for music, and the seekbar
     * section only for music on earphone or audio, and hides info; switch off hides everything but
     * info.
     */
    private void setSwitchChanged(boolean isEnable) {
        if (isEnable) {
            boolean intelEnable = false;
            if (mMusicRadio.isChecked() && (mState == STATE_EARPHONE || mState == STATE_AUDIO)) {
                intelEnable = true;
            }
            setVisbility(true, mMusicRadio.isChecked(), intelEnable, false);
        } else {
            setVisbility(false, false, false, true);
        }
        setResetAllEnabled();
    }

    private void setRadioButtonSelect(int index) {
        // Selecting the mode that is already checked changes nothing.
        if (mSelectModel != index) {
            synchronized (mRadioSelectLock) {
                setRadioButtonSelectVisibility(index);
            }
        }
    }

    private void setRadioButtonSelectVisibility(int index) {
        // The old radio is unchecked before mSelectModel moves; when it was -1, setModel matches
        // no radio and only the new one is checked.
        setModel(mSelectModel, false);
        mSelectModel = index;
        setModel(mSelectModel, true);
        boolean isEnable = false;
        boolean isInel = false;
        if (index == GRAPHIC_AND_INTEL_SHOWN_MODEL) {
            isEnable = true;
            if (mState == STATE_EARPHONE || mState == STATE_AUDIO) {
                isInel = true;
            }
        }
        // Passes the current model and info flags so only the graphic and seekbar sections change
        // with the mode. Example: moving from music to movie on earphone gives isEnable false, so
        // both sections are removed.
        setVisbility(mIsShowModel, isEnable, isInel, mIsShowInfo);
        setResetAllEnabled();
    }

    private void setModel(int index, boolean isCheck) {
        // Each check tests the index against one constant, so exactly one radio at most is
        // touched, and a radio missing from the XML is skipped.
        if (isSetMovieChecked(index)) {
            mMovieRadio.setChecked(isCheck);
        }
        if (isSetMusicChecked(index)) {
            mMusicRadio.setChecked(isCheck);
        }
        if (isSetDynamicChecked(index)) {
            mDynamicRadio.setChecked(isCheck);
        }
    }

    private boolean isSetMovieChecked(int index) {
        return index == RADIO_MOVIE && mMovieRadio != null;
    }

    private boolean isSetMusicChecked(int index) {
        return index == RADIO_MUSIC && mMusicRadio != null;
    }

    private boolean isSetDynamicChecked(int index) {
        return index == RADIO_DYNAMIC && mDynamicRadio != null;
    }

    /**
     * The model category is updated first because the other three read the updated mIsShowModel.
     * Example: (false, false, false, true) removes the model category, so the info entry is then
     * shown; the graphic and seekbar sections appear only while the model category is visible.
     */
    private void setVisbility(boolean isShowModel, boolean isShowGraphic, boolean isShowIntel, boolean isShowInfo) {
        setModelChanged(isShowModel);
        setGraphicChanged(isShowGraphic && mIsShowModel);
        setIntelChanged(isShowIntel && mIsShowModel);
        setInfoChanged(isShowInfo && !mIsShowModel);
    }

    private void setModelChanged(boolean isShow) {
        synchronized (mChoiceModleLock) {
            if (mIsShowModel != isShow && mChoiceModeCategory != null) {
                // The returned value becomes the new flag: true after a successful add, false
                // after a successful removal.
                mIsShowModel = showView(mChoiceModeCategory, isShow);
            }
        }
    }

    private void setGraphicChanged(boolean isShow) {
        synchronized (mGraphicLock) {
            if (mIsShowGraphic != isShow && mGraphicCategory != null) {
                // When the category becomes visible again the preset is re-read from the settings,
                // so the picker shows the stored choice rather than a stale index.
                mIsShowGraphic = showView(mGraphicCategory, isShow);
                boolean needUpdateIntelIndicatorView = false;
                if (mGraphicPrefence != null && mDolbySetting != null) {
                    needUpdateIntelIndicatorView = true;
                }
                if (mIsShowGraphic && needUpdateIntelIndicatorView) {
                    mGraphicSelect = mDolbySetting.getIeqPreset();
                    mGraphicPrefence.setClickIndex(mGraphicSelect);
                }
            }
        }
    }

    private void setIntelChanged(boolean isShow) {
        synchronized (mIntelLock) {
            // A show request is turned into a hide unless the current preset is
            // INTEL_GRAPHIC_EQUA_ID. Example: isShow true with mGraphicSelect 1 gives isIntelShow
            // false, so the section is removed.
            boolean isIntelShow = isShow && mGraphicSelect == INTEL_GRAPHIC_EQUA_ID;
            if (mIsShowIntel != isIntelShow && mResetPreference != null) {
                mIsShowIntel = showView(mResetPreference, isIntelShow);
            }
        }
    }

    private void setInfoChanged(boolean isShow) {
        synchronized (mInfoLock) {
            if (mIsShowInfo != isShow && mInfoPreference != null) {
                mIsShowInfo = showView(mInfoPreference, isShow);
            }
        }
    }

    /**
     * Show specified preference.
     * @param preference The Preference.
     * @param isShow True if show. False if not show.
     * @return True if added or already added. False if removed.
     */
    public boolean showView(Preference preference, boolean isShow) {
        if (mPreferenceScreen == null || preference == null) {
            // Without a root screen or preference nothing is added or removed, and the caller gets
            // the opposite of the request as its flag value.
            return !isShow;
        }
        return addOrRemovePreference(preference, isShow);
    }

    private boolean addOrRemovePreference(Preference preference, boolean isShow) {
        if (isShow) {
            // A failed add returns false, so the caller's flag records the preference as not
            // shown.
            if (!mPreferenceScreen.addPreference(preference)) {
                return false;
            }
        } else {
            if (mPreferenceScreen.removePreference(preference)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onChanged(Preference prefence, int clickIndex) {
        if (prefence == null) {
            return;
        }
        if (STRING_GRAPHIC.equals(prefence.getKey())) {
            if (mDolbySetting != null) {
               mDolbySetting.setIeqPreset(clickIndex);
            }
            mGraphicSelect = clickIndex;
            if (mState == STATE_EARPHONE || mState == STATE_AUDIO) {
                if (mDolbySetting != null) {
                    mDolbySetting.setGraphicEqualizerEnable(mGraphicSelect == INTEL_GRAPHIC_EQUA_ID);
                }
                setIntelChanged(mGraphicSelect == INTEL_GRAPHIC_EQUA_ID);
            }
        }
    }

    @Override
    public void onChanged(Preference prefence, float[] tuningparameters) {
        if (prefence == null) {
            return;
        }
        if (mDolbySetting != null) {
            mDolbySetting.setGraphicEqualizerBandGain(tuningparameters);
        }
    }

    @Override
    public void moveVeekbarStop(Preference prefence, boolean isChanged) {
        // Called when a seekbar drag ends; the reset icon is shown only if the bars differ from
        // their defaults.
        setResetSeekbarVisible(isChanged);
    }

    @Override
    public void onClick() {
        if (mDolbySetting != null) {
            mDolbySetting.resetUniversalSettings();
        }
        if (mVerseekbarPrefence != null) {
            mVerseekbarPrefence.resetVerSeekBar();
        }
    }

    private void setResetSeekbarVisible(boolean isShow) {
        if (mResetPreference != null) {
            mResetPreference.setImageViewVisbility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A system user gets the reset-all item disabled only while the mode category is shown and
     * dynamic is selected, which suggests nothing is left to reset. Example: with the switch off,
     * mIsShowModel is false, so the item is enabled. For any other user it is always disabled.
     */
    private void setResetAllEnabled() {
        if (mMenu != null) {
            if (mIsSystemUser) {
                boolean enable = mIsShowModel && mSelectModel == RADIO_DYNAMIC;
                mMenu.findItem(R.id.resetallsetting).setEnabled(!enable);
            } else {
                mMenu.findItem(R.id.resetallsetting).setEnabled(false);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (inflater == null) {
            return;
        }
        super.onCreateOptionsMenu(menu, inflater);
        mMenu = menu;
        // The menu is kept before enabling is computed, so the item can be refreshed on later
        // state changes.
        inflater.inflate(R.menu.menu, menu);
        setResetAllEnabled();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            return false;
        }
        if (item.getItemId() != R.id.resetallsetting) {
            return false;
        }
        if (mDolbySetting != null) {
            // After resetting all settings, the UI is resynced from stored preferences. The preset
            // is reloaded first because the model and switch updates recompute the seekbar section
            // from mGraphicSelect.
            mDolbySetting.resetAllSettings();
        }
        noticeGraphic();
        noticeIntel();
        noticeModel();
        noticeSwitch();
        if (mVerseekbarPrefence != null) {
            setResetSeekbarVisible(mVerseekbarPrefence.isChanged());
        }
        return true;
    }

    /**
     * Obtain selected Model.
     * @return model id, if no model selected, -1 would return.
     */
    public int getSelectModel() {
        // Priority is dynamic, then movie, then music, when more than one key is true. Example: no
        // key stored as true returns -1.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        boolean dynamicModelChecked = sharedPreferences.getBoolean(STRING_DYNAMIC, false);
        boolean movieModelChecked = sharedPreferences.getBoolean(STRING_MOVIE, false);
        boolean musicModelChecked = sharedPreferences.getBoolean(STRING_MUSIC, false);
        int selectModel = -1;
        if (dynamicModelChecked) {
            selectModel = RADIO_DYNAMIC;
        } else if (movieModelChecked) {
            selectModel = RADIO_MOVIE;
        } else if (musicModelChecked) {
            selectModel = RADIO_MUSIC;
        }
        return selectModel;
    }

    public int getModel() {
        return mSelectModel;
    }

    /**
     * Notice switch.
     */
    public void noticeSwitch() {
        if (mSwitchPrefence == null) {
            return;
        }
        SharedPreferences sharedPreferences = mSwitchPrefence.getSharedPreferences();
        // A missing key counts as switch on; the UI is changed only when the stored value differs
        // from the displayed one.
        boolean isSwitchChecked = sharedPreferences.getBoolean(STRING_SWITCH, true);
        if (isSwitchChecked != mSwitchPrefence.isSwitchChecked()) {
            mSwitchPrefence.setSwitchChecked(isSwitchChecked);
            setSwitchChanged(isSwitchChecked);
        }
    }

    public void noticeSwitch(boolean isOn) {
        if (mSwitchPrefence == null) {
            return;
        }
        // Compares against mIsShowModel rather than the switch itself; setSwitchChanged shows the
        // model category exactly when the switch is turned on, so the flag reflects the last
        // applied switch state.
        if (isOn != mIsShowModel) {
            mSwitchPrefence.setSwitchChecked(isOn);
            setSwitchChanged(isOn);
        }
    }

    /**
     * Notice model.
     */
    public void noticeModel() {
        int selectModel = getSelectModel();
        // A -1 result, meaning no stored mode, leaves the radios untouched.
        if (selectModel != -1) {
            setRadioButtonSelect(selectModel);
        }
    }

    public void noticeModel(int index) {
        setRadioButtonSelect(index);
    }

    /**
     * Notice Graphic.
     */
    public void noticeGraphic() {
        if (mGraphicPrefence != null) {
            SharedPreferences sharedPreferences = mGraphicPrefence.getSharedPreferences();
            // Defaults to INTEL_GRAPHIC_EQUA_ID when no preset is stored. This updates only the
            // picker and mGraphicSelect, not the seekbar section's visibility.
            mGraphicSelect = sharedPreferences.getInt(STRING_GRAPHIC, INTEL_GRAPHIC_EQUA_ID);
            mGraphicPrefence.setClickIndex(mGraphicSelect);
        }
    }

    /**
     * Notice Intel.
     */
    public void noticeIntel() {
        if (mVerseekbarPrefence != null) {
            mVerseekbarPrefence.resetVerSeekBar();
            setResetSeekbarVisible(mVerseekbarPrefence.isChanged());
        }
    }

    /**
     * Set system state.
     * @param newState system state.
     */
    public void setState(int newState) {
        // The helpers below run before mState is updated, so setSwitchChanged inside them still
        // sees the previous state; each branch corrects the seekbar section explicitly afterwards.
        // Any other value is stored without changing the UI.
        if (newState == mState) {
            return;
        }
        switch (newState) {
            case STATE_SPEAKER:
                setSpeakerSwitchPreference();
                break;
            case STATE_EARPHONE:
            case STATE_AUDIO:
                setHeadPhoneSwitchPreference();
                break;
            case STATE_OTHER:
                showSwitchSummary(mOther);
                // In the other state only the summary is changed and a toast is shown; the switch
                // keeps its enabled state.
                Toast.makeText(getContext(), mOther, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
        mState = newState;
    }

    private void setHeadPhoneSwitchPreference() {
        if (mDolbySetting != null) {
            // The switch reflects the stored setting again once output is earphone or audio;
            // without a settings host the switch keeps its current value.
            boolean isOpen = mDolbySetting.getDolbySwitchOn();
            mSwitchPrefence.setSwitchChecked(isOpen);
            setSwitchChanged(isOpen);
            SWSLog.i(TAG, "isOpen - {}", isOpen);
        }
        // setSwitchChanged above judged the seekbar section with the old state, so it is shown
        // here for music with the switch on; setIntelChanged still hides it unless the preset is
        // INTEL_GRAPHIC_EQUA_ID.
        if (mSwitchPrefence.isSwitchChecked() && mMusicRadio.isChecked()) {
            setIntelChanged(true);
        }
        showSwitchSummary("");
        mSwitchPrefence.setEnabled(true);
    }

    private void setSpeakerSwitchPreference() {
        // Speaker output forces the switch on and locks it. When the previous state was earphone,
        // setSwitchChanged may have kept the seekbar section for music, so it is removed
        // explicitly.
        mSwitchPrefence.setSwitchChecked(true);
        setSwitchChanged(true);
        SWSLog.i(TAG, "SPEAKER_STATE: true - {}", mIsShowModel);
        if (mMusicRadio.isChecked()) {
            setIntelChanged(false);
        }
        showSwitchSummary(mSpeaker);
        mSwitchPrefence.setEnabled(false);
    }

    public boolean isChanged() {
        return mVerseekbarPrefence != null && mVerseekbarPrefence.isChanged();
    }

    public boolean getSwitchIsOpen() {
        // With no switch preference the switch is reported as on.
        return mSwitchPrefence == null || mSwitchPrefence.isSwitchChecked();
    }

    public int getState() {
        return mState;
    }

    public int getClickIndex() {
        if (mGraphicPrefence != null) {
            return mGraphicPrefence.getIndex();
        }
        // Falls back to INTEL_GRAPHIC_EQUA_ID when the picker preference is absent.
        return INTEL_GRAPHIC_EQUA_ID;
    }

    public void setEnable(boolean isEnable) {
        // Acts only when the requested state differs from the root screen's; the child preferences
        // are enabled too, and the menu item is refreshed.
        if (mPreferenceScreen == null || isEnable == mPreferenceScreen.isEnabled()) {
            return;
        }
        mPreferenceScreen.setEnabled(isEnable);
        setChildPreferenceEnable(isEnable);
        setResetAllEnabled();
    }

    private void setChildPreferenceEnable(boolean isEnable) {
        if (mResetPreference != null) {
            mResetPreference.setEnabled(isEnable);
        }
        if (mVerseekbarPrefence != null) {
            mVerseekbarPrefence.setEnabled(isEnable);
        }
        if (mResetPreference != null) {
            mResetPreference.setEnabled(isEnable);
        }
    }
}
