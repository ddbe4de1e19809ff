/*
 * Shows a preference row with ten vertical seekbars, stores each bar's progress in shared
 * preferences, and reports per-band float values to an OnChangedListener. The view is inflated
 * once in the constructor. getView binds the labels once, reloads every bar from preferences and
 * applies column-system margins. Drag events flow through onProgressChanged to save, then to a 100
 * ms throttle built on a Handler and this class's run method. On touch release the listener gets a
 * changed flag and any pending update is flushed. The mIsChanged flag is true when any stored or
 * displayed progress differs from the middle value.
 */
package com.huawei.imedia.dolby.prefence;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.imedia.dolby.R;
import com.huawei.imedia.dolby.util.ColumnSystemUtils;
import com.huawei.imedia.dolby.util.ConvertStrings;
import com.huawei.imedia.dolby.util.SWSLog;
import com.huawei.imedia.dolby.views.VerticalDiscreteSeekBar;

import huawei.android.widget.columnsystem.HwColumnSystem;

public class VerSeekbarsPreference extends Preference implements
        VerticalDiscreteSeekBar.OnVerticalProgressChangeListener, Runnable {
    /**
     * Static, so one lock is shared by every instance's resetVerSeekBar, unlike mObjectLock, which
     * only guards this instance's initSeekbar.
     */
    private static final Object RESET_SEEK_BAR_LOCK = new Object(); // NOSONAR

    private final Object mObjectLock = new Object();

    // When the user touches geqseekbar modify the value through the handler processing
    private static final int PROGRESS_CHANGED_DELAY_TIME = 100;

    /**
     * Time in milliseconds of the last listener dispatch; 0 forces the next drag update to
     * dispatch at once.
     */
    private long mTime = 0;

    private LinearLayout mLinearLayout;

    /**
     * Index i of this array is the band index: it selects the preference key
     * "VerSeekbarsPreference-i" and the slot mGeqData[i].
     */
    private final int[] mVerSeekBarID = new int[]{R.id.csr1, R.id.csr2, R.id.csr3, R.id.csr4,
            R.id.csr5,
            R.id.csr6, R.id.csr7, R.id.csr8, R.id.csr9, R.id.csr10
    };

    /**
     * Progress steps per unit of band value, set in init; the 1e-6 checks skip band updates when
     * it is zero.
     */
    private float mAccuracy;

    private OnChangedListener mListener;
    /**
     * Band values handed to the listener; each is (middle - progress) / mAccuracy and stays 0
     * until a bar is loaded or moved.
     */
    private float[] mGeqData = new float[mVerSeekBarID.length];

    // Progress of the middle position of the seekbars
    private int mSeekBarMiddkeProgress;

    private final int[] mLeftTextViewIds = {R.id.txtMax, R.id.txtCenter,
            R.id.txtMin
    };

    private final int[] mBottomNoKIds = {R.id.text1, R.id.text2, R.id.text3, R.id.text4,
            R.id.text5
    };
    private final int[] mBottomHasKIds = {R.id.text6, R.id.text7, R.id.text8, R.id.text9,
            R.id.text10
    };
    private String[] mLeftArrays;
    private String[] mBottomArraysNoK;
    private String[] mBottomArraysHasK;

    private Handler mHandler;

    /**
     * True while a delayed run() is queued, so at most one post is pending at a time.
     */
    private boolean mIsPost;

    private View mView;

    /**
     * Both bounds equal the middle progress, so any progress other than the middle counts as
     * changed.
     */
    private int mMax;
    private int mMin;

    /**
     * Set by resetChanged, resetVerSeekBar and initViewChanged; read through isChanged.
     */
    private boolean mIsChanged;

    /**
     * Prevents getView from rebinding labels and remeasuring margins on every call.
     */
    private boolean mIsBindView;

    /**
     * constructor
     *
     * @param context The Context this is associated with.
     * @param attrs The attributes of the XML tag that is inflating the preference.
     * @param defStyleAttr An attribute in the current theme that contains a
     *            reference to a style resource that supplies default values for the view. Can be
     *            0 to not look for defaults.
     * @param defStyleRes A resource identifier of a style resource that supplies
     *            default values for the view, used only if defStyleAttr is 0 or can not be found
     *            in the theme. Can be 0 to not look for defaults.
     */
    public VerSeekbarsPreference(final Context context, final AttributeSet attrs,
            final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * constructor
     *
     * @param context The Context this is associated with.
     * @param attrs The attributes of the XML tag that is inflating the preference.
     * @param defStyleAttr An attribute in the current theme that contains a
     *            reference to a style resource that supplies default values for the view. Can be
     *            0 to not look for defaults.
     */
    public VerSeekbarsPreference(final Context context, final AttributeSet attrs,
            final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * constructor
     *
     * @param context The Context this is associated with.
     * @param attrs The attributes of the XML tag that is inflating the preference.
     */
    public VerSeekbarsPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * constructor
     *
     * @param context The Context this is associated with.
     */
    public VerSeekbarsPreference(final Context context) {
        super(context);
        init(context);
    }

    /**
     * Order matters: the middle progress and mAccuracy must exist before resetChanged compares
     * stored values against mMin and mMax.
     */
    private void init(final Context context) {
        int accuracy = context.getResources().getInteger(R.integer.verseekbar_max);
        mSeekBarMiddkeProgress = context.getResources().getInteger(R.integer.verseekbar_dsb_value);
        // Example: if verseekbar_max were 60 and the middle 30, mAccuracy is 10, so the 30 steps
        // above the middle map to 3 band units.
        mAccuracy = (accuracy - mSeekBarMiddkeProgress) / 3.0f;
        mMin = mSeekBarMiddkeProgress;
        mMax = mSeekBarMiddkeProgress;

        initStrings(context);

        initView(context);

        resetChanged(context);

        // A no-argument Handler binds to the looper of the constructing thread, so delayed run()
        // calls land on that thread.
        mHandler = new Handler();
        mIsPost = false;
    }

    /**
     * Inflates only while mView is null, so repeated getView calls reuse the same view and seekbar
     * state.
     */
    private void initView(final Context context) {
        Object service = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (mView == null && (service instanceof LayoutInflater)) {
            mView = ((LayoutInflater) service).inflate(R.layout.verseekbars_view, null);
            mIsBindView = false;
        }
    }

    /**
     * Called on every getView, so bars always reflect stored preferences rather than earlier
     * in-memory drags that were not saved.
     */
    private void initSeekbar() {
        VerticalDiscreteSeekBar seekbar;
        synchronized (mObjectLock) {
            for (int i = 0; i < mVerSeekBarID.length; i++) {
                seekbar = mView.findViewById(mVerSeekBarID[i]);
                seekbar.setOnProgressChangeListener(this);

                int iOldProgress = getSharedPreferences().getInt(
                        "VerSeekbarsPreference-" + i,
                        mSeekBarMiddkeProgress);
                seekbar.setProgress(iOldProgress);
                if (Math.abs(mAccuracy - 0.0f) > 1e-6f) {
                    // Example with middle 30 and mAccuracy 10: a stored progress of 20 gives (30 -
                    // 20) / 10 = 1.0, and 40 gives -1.0.
                    float fGeqData = (mSeekBarMiddkeProgress - iOldProgress) / mAccuracy;
                    mGeqData[i] = fGeqData;
                }
            }
        }
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        // Returns the single cached view and ignores convertView, so the same instance is handed
        // to every caller.
        initView(getContext());

        if (!mIsBindView) {
            onBindView(mView);
        }
        initSeekbar();
        mLinearLayout = mView.findViewById(R.id.verseek);
        HwColumnSystem columnSystem =
                ColumnSystemUtils.getPerfectColumnSystem(getContext()).get();
        // The same horizontal margin is applied to both start and end of the seekbar container.
        final int horizontalMargin = ColumnSystemUtils.getColumnMargin(columnSystem);
        if (mLinearLayout != null) {
            ViewGroup.LayoutParams params = mLinearLayout.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).setMarginStart(horizontalMargin);
                ((ViewGroup.MarginLayoutParams) params).setMarginEnd(horizontalMargin);
                mLinearLayout.setLayoutParams(params);
            }
        }

        return mView;
    }

    @Override
    protected void onBindView(final View view) {
        // Set the level labels on the left side of the seekbars.
        textviewsSetText(view, mLeftTextViewIds, mLeftArrays);

        // Set the BUMP frequency, without the K value, at the bottom of the seekbar
        textviewsSetText(view, mBottomNoKIds, mBottomArraysNoK);

        // With the value of K, at the bottom of the seekbar
        textviewsSetText(view, mBottomHasKIds, mBottomArraysHasK);

        // Runs after the labels get their text, since label widths are measured from that text.
        setMaginLeft(view);

        mIsBindView = true;
        super.onBindView(view);
    }

    /**
     * Reads preferences directly because the view is not bound yet; if no SharedPreferences is
     * returned, every band counts as progress 0, which is flagged as changed whenever the middle
     * is above 0.
     */
    private void resetChanged(final Context context) {
        mIsChanged = false;
        int oldProgress;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        for (int i = 0; i < mVerSeekBarID.length; i++) {
            if (sharedPref == null) {
                oldProgress = 0;
            } else {
                oldProgress = sharedPref.getInt(
                        "VerSeekbarsPreference-" + i,
                        mSeekBarMiddkeProgress);
            }
            // Stops at the first band outside [mMin, mMax]; with equal bounds that means any band
            // away from the middle.
            if (oldProgress < mMin || oldProgress > mMax) {
                mIsChanged = true;
                break;
            }
        }
    }

    /**
     * Reloads all the seekbars from the stored preferences.
     */
    public void resetVerSeekBar() {
        // Nothing to reload before the view exists; mIsChanged then keeps its previous value.
        if (mView == null) {
            return;
        }

        synchronized (RESET_SEEK_BAR_LOCK) {
            // Cleared first so each setSeekBarProgress call can only raise it, leaving it true
            // when any band is off the middle.
            mIsChanged = false;
            for (int i = 0; i < mVerSeekBarID.length; i++) {
                setSeekBarProgress(i);
            }
        }
    }

    /**
     * Reloads one bar from preferences, refreshes its band value and raises mIsChanged if the bar
     * is off the middle; out-of-range indexes are logged and skipped.
     */
    private void setSeekBarProgress(int i) {
        VerticalDiscreteSeekBar seekBar = null;
        if (mVerSeekBarID.length > i) {
            seekBar = mView.findViewById(mVerSeekBarID[i]);
        } else {
            SWSLog.e("VerSeekbarsPreference",
                     "mVerSeekBarID ArrayIndexOutOfBound");
        }

        if (seekBar == null) {
            return;
        }

        int oldProgress = getSharedPreferences().getInt(
                "VerSeekbarsPreference-" + i,
                mSeekBarMiddkeProgress);

        seekBar.setProgress(oldProgress);

        if (Math.abs(mAccuracy - 0.0f) > 1e-6f) {
            float fGeqData = (mSeekBarMiddkeProgress - oldProgress) / mAccuracy;
            if (mGeqData.length > i) {
                mGeqData[i] = fGeqData;
            } else {
                SWSLog.e("VerSeekbarsPreference",
                         "mGeqData ArrayIndexOutOfBound");
            }
        }
        if (oldProgress < mMin || oldProgress > mMax) {
            mIsChanged = true;
        }
    }

    /**
     * Sizes the prompt area to the widest left label and shifts the lyTexts row by the same width
     * so bottom labels line up with the bars.
     */
    private void setMaginLeft(final View view) {
        if (view == null) {
            return;
        }

        View rlPrompt = view.findViewById(R.id.rlPrompt);
        int maxWidth = 0;
        View txtview = null;

        for (int id : mLeftTextViewIds) {
            txtview = view.findViewById(id);
            viewLeftMeasure(txtview);
            if (maxWidth < txtview.getMeasuredWidth()) {
                maxWidth = txtview.getMeasuredWidth();
            }
        }
        rlPrompt.getLayoutParams().width = maxWidth;
        View lyTexts = view.findViewById(R.id.lyTexts);
        ViewGroup.LayoutParams params = lyTexts.getLayoutParams();
        if (params instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) params).setMarginStart(maxWidth);
        }
    }

    private void viewLeftMeasure(View view) {
        if (view != null) {
            // Measure specs of 0 are UNSPECIFIED, giving each label its natural width before
            // layout.
            view.measure(0, 0);
        }
    }

    /**
     * Builds the three label arrays when any of them is still null; otherwise the existing arrays
     * are kept.
     */
    private void initStrings(final Context context) {
        int result = 1;
        if (context == null) {
            return;
        }

        if ((mLeftArrays != null) && (mBottomArraysNoK != null)) {
            result = 0;
        }

        if ((result != 0) || (mBottomArraysHasK == null)) {
            // Convert to KHz units and decimal units
            ConvertStrings convertStrings = new ConvertStrings();

            mLeftArrays = convertStrings
                    .convertValuesToIntDb(context.getResources().getIntArray(R.array.leftarray));

            mBottomArraysNoK = convertStrings.convertValuesToInt(
                    context.getResources().getIntArray(R.array.bottomarray_no_k));

            mBottomArraysHasK = convertStrings.convertValuesToIntK(
                    context.getResources().getIntArray(R.array.bottomarray_has_k));

            // Closed after the three conversions; the arrays built here are what onBindView writes
            // into the labels.
            convertStrings.close();
        }
    }

    /**
     * Writes value[i] into the TextView with id viewIDs[i]; does nothing if either array or the
     * view is null or the two arrays differ in length.
     */
    private void textviewsSetText(final View view, final int[] viewIDs, final String[] value) {
        int result = 1;

        if ((viewIDs != null) && (value != null)) {
            result = 0;
        }

        if (result != 0 || view == null || (viewIDs.length != value.length)) {
            return;
        }

        for (int i = 0; i < viewIDs.length; i++) {
            ((TextView) (view.findViewById(viewIDs[i]))).setText(value[i]);
        }
    }

    /**
     * Sends the current GEQ data to the listener.
     */
    private void onChange() {
        // The same mGeqData array is passed on every call, so the listener sees later updates to
        // it.
        if (mListener != null)
            mListener.onChanged(this, mGeqData);
    }

    @Override
    public void onProgressChanged(VerticalDiscreteSeekBar view, int progress, boolean fromUser) {
        // Non-user progress changes are neither saved nor reported.
        if (fromUser) {
            for (int i = 0; i < mVerSeekBarID.length; i++) {
                if (view != null && view.getId() == mVerSeekBarID[i]) {
                    save(i, progress);
                    break;
                }
            }
            notifyProgressChanged();
        }
    }

    /**
     * Throttles dispatch: if more than 100 ms passed since mTime, notify now and drop any queued
     * run; otherwise queue one run 100 ms out. Example: updates at 0, 40 and 80 ms after a
     * dispatch give one queued run instead of three calls.
     */
    private void notifyProgressChanged() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - mTime > PROGRESS_CHANGED_DELAY_TIME) {
            onChange();
            removeCallbacks();
            mTime = currentTime;
        } else {
            postDelay();
        }
    }

    private void removeCallbacks() {
        if (mHandler != null && mIsPost) {
            mHandler.removeCallbacks(this);
            mIsPost = false;
        }
    }

    private void postDelay() {
        if (mHandler != null && !mIsPost) {
            mHandler.postDelayed(this, PROGRESS_CHANGED_DELAY_TIME);
            mIsPost = true;
        }
    }

    /**
     * apply() queues the preference write, while mGeqData is updated at once so the next dispatch
     * carries the new value.
     */
    private void save(int pos, int iProgress) {
        if (this.getSharedPreferences() != null) {
            this.getSharedPreferences().edit().putInt(
                    "VerSeekbarsPreference-" + pos, iProgress)
                    .apply();
        }

        if (Math.abs(mAccuracy - 0.0f) > 1e-6f) {
            // Same mapping as initSeekbar: progress above the middle gives a negative band value,
            // below gives a positive one.
            float fProgress = (mSeekBarMiddkeProgress - iProgress) / mAccuracy;
            if (mGeqData.length > pos) {
                mGeqData[pos] = fProgress;
            } else {
                SWSLog.e("VerSeekbarsPreference",
                        "save, mGeqData ArrayIndexOutOfBound");
            }
        }
    }

    public boolean isChanged() {
        return mIsChanged;
    }

    /**
     * Scans the displayed progress of every bar, not preferences, and stops at the first one off
     * the middle.
     */
    private boolean initViewChanged() {
        mIsChanged = false;
        if (mView != null) {
            for (int id : mVerSeekBarID) {
                mIsChanged = seekBarIsChanged(id);
                if (mIsChanged) {
                    break;
                }
            }
        }
        return mIsChanged;
    }

    private boolean seekBarIsChanged(int id) {
        VerticalDiscreteSeekBar seekBar = mView.findViewById(id);
        if (seekBar != null) {
            int value = seekBar.getProgress();
            if (value < mMin || value > mMax) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onStartTrackingTouch(VerticalDiscreteSeekBar view) {
    }

    /**
     * Queued by postDelay; sends the latest band values and restarts the 100 ms window.
     */
    @Override
    public void run() {
        onChange();
        mTime = System.currentTimeMillis();
        mIsPost = false;
    }

    @Override
    public void onStopTrackingTouch(VerticalDiscreteSeekBar view) {

        // Computed from the live bars so the release reflects the final positions even before any
        // queued dispatch.
        boolean isChanged = initViewChanged();
        if (null != mListener) {
            mListener.moveVeekbarStop(this, isChanged);
        }
        // Resetting mTime means the first update of the next drag dispatches immediately.
        mTime = 0;
        // Flushes a queued update now, so the listener gets the final values at release rather
        // than up to 100 ms later.
        if (mIsPost) {
            onChange();
            removeCallbacks();
        }
    }

    /**
     * Sets the listener.
     *
     * @param listener The listener.
     */
    public void setListener(OnChangedListener listener) {
        mListener = listener;
    }

    /**
     * Set the view's isEnabled property.
     * @param enabled : true or false
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Bars are only toggled once the view exists; before that only the base preference state
        // changes.
        super.setEnabled(enabled);
        if (mView != null) {
            VerticalDiscreteSeekBar seekBar = null;

            for (int i = 0; i < mVerSeekBarID.length; i++) {
                seekBar = mView.findViewById(mVerSeekBarID[i]);
                if (null != seekBar) {
                    seekBar.setEnabled(enabled);
                }
            }
            setViewVisibility(enabled);
        }
    }

    private void setViewVisibility(boolean flag) {
        View topView = mView.findViewById(R.id.topView);
        if (null != topView) {
            // The top view is shown while disabled and hidden while enabled.
            topView.setVisibility(flag ? View.GONE : View.VISIBLE);
        }
    }
}
