/*
 * A switch preference whose row comes from the preference_link layout and whose bound view also
 * shows a tappable text link. The checked state is held in mChecked and written with
 * persistBoolean. It is kept in step with the on-screen Switch both ways: onBindView pushes the
 * state to the widget. Listener and onClick send user changes through callChangeListener before
 * setChecked stores them.
 */
package com.huawei.luckymoney;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

public class CustomLinkSwitchPreference extends Preference {
    private static final String TAG = "CustomLinkSwitchPreference";
    private boolean mChecked;
    /**
     * False until the first setChecked call, which makes that first value persist even when it
     * equals the current mChecked.
     */
    private boolean mCheckedSet;
    private boolean mDisableDependentsState;
    private final Listener mListener = new Listener();
    /**
     * Inflated once in the two-argument constructor and returned from every onCreateView call.
     */
    private View mRootView;

    public CustomLinkSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRootView = LayoutInflater.from(getContext())
                .inflate(R.layout.preference_link, null, false);
    }

    public CustomLinkSwitchPreference(Context context) {
        super(context);
    }

    public boolean getDisableDependentsState() {
        return mDisableDependentsState;
    }

    public void setDisableDependentsState(boolean disableDependentsState) {
        mDisableDependentsState = disableDependentsState;
    }

    @Override
    protected Object onGetDefaultValue(TypedArray ta, int index) {
        return ta.getBoolean(index, false);
    }

    /**
     * When restoring, the persisted value is used, with the current mChecked as fallback.
     * Otherwise the default is used, and false when the default is not a Boolean.
     */
    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        Boolean defaultValueBoolean =
                defaultValue instanceof Boolean ? (Boolean) defaultValue : false;

        setChecked(restoreValue ? getPersistedBoolean(mChecked) : defaultValueBoolean);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        View checkableView = view.findViewById(R.id.switchWidget);
        if (checkableView != null && checkableView instanceof Checkable) {
            if (checkableView instanceof Switch) {
                final Switch switchView = (Switch) checkableView;
                // The listener is detached before the widget is synced so that setChecked does not
                // fire Listener and call callChangeListener again.
                switchView.setOnCheckedChangeListener(null);
            }
            ((Checkable) checkableView).setChecked(mChecked);
            if (checkableView instanceof Switch) {
                final Switch switchView = (Switch) checkableView;
                switchView.setOnCheckedChangeListener(mListener);
            }
        }

        TextView link = view.findViewById(R.id.link);

        String linkContent = getContext().getResources().getString(
                R.string.setting_enable_lucky_money_alert_link);
        SpannableString str = new SpannableString(linkContent);

        // One URLSpan covers the whole text; through LinkMovementMethod a tap opens a VIEW intent
        // for this custom URI.
        str.setSpan(new URLSpan("hongbaoguideconfig:00"), 0, linkContent.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        link.setText(str);
        link.setMovementMethod(LinkMovementMethod.getInstance());
        // Set after setMovementMethod, which makes the text focusable, so the link does not take
        // focus from the row.
        link.setFocusable(false);
    }

    public boolean isChecked() {
        return mChecked;
    }

    /**
     * Example: on a new instance, mChecked is false and mCheckedSet is false. setChecked(false)
     * persists false without notifying. A later setChecked(true) persists and notifies dependents
     * and the view.
     */
    public void setChecked(boolean checked) {
        final boolean changed = mChecked != checked;
        if (changed || !mCheckedSet) {
            mChecked = checked;
            mCheckedSet = true;
            persistBoolean(checked);
            if (changed) {
                notifyDependencyChange(shouldDisableDependents());
                notifyChanged();
            }
        }
    }

    @Override
    protected void onClick() {
        super.onClick();
        boolean newValue = !isChecked();

        // The new value is stored only if the change listener accepts it.
        if (callChangeListener(newValue)) {
            setChecked(newValue);
        }
    }

    private class Listener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!callChangeListener(isChecked)) {
                // When the change is vetoed, the widget is flipped back so it matches mChecked.
                buttonView.setChecked(!isChecked);
                return;
            }

            CustomLinkSwitchPreference.this.setChecked(isChecked);
        }
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The inflated view from super is discarded in favour of mRootView.
        super.onCreateView(parent);
        return mRootView;
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        return super.getView(convertView, parent);
    }

    public View findViewById(int viewId) {
        return mRootView.findViewById(viewId);
    }

}
