/*
 * A switch preference drawn from the preference_switch layout, which is inflated once and returned
 * from onCreateView. mChecked is the state, persisted by setChecked. onBindView copies it to the
 * Switch, while Listener and onClick pass user changes to callChangeListener and store them only
 * when it agrees.
 */
package com.huawei.luckymoney;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.Switch;

public class CustomSwitchPreference extends Preference {
    private static final String TAG = "CustomSwitchPreference";
    private boolean mChecked;
    /**
     * Stays false until setChecked first runs, forcing that first value to be persisted even if
     * unchanged.
     */
    private boolean mCheckedSet;
    private boolean mDisableDependentsState;
    private final Listener mListener = new Listener();
    private View mRootView;

    public CustomSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        mRootView = LayoutInflater.from(getContext())
                .inflate(R.layout.preference_switch, null, false);
    }

    public CustomSwitchPreference(Context context) {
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
     * The persisted value is read with mChecked as its fallback; a default that is not a Boolean
     * becomes false.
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
                // Clearing the listener first keeps the widget sync from calling back into
                // Listener.
                switchView.setOnCheckedChangeListener(null);
            }

            ((Checkable) checkableView).setChecked(mChecked);

            if (checkableView instanceof Switch) {
                final Switch switchView = (Switch) checkableView;
                switchView.setOnCheckedChangeListener(mListener);
            }
        }
    }

    public boolean isChecked() {
        return mChecked;
    }

    /**
     * Persists on a change or on the first call, but notifies dependents and redraws only when the
     * value actually changed.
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

        if (callChangeListener(newValue)) {
            setChecked(newValue);
        }
    }

    private class Listener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // A vetoed change is undone on the widget so it matches the stored state.
            if (!callChangeListener(isChecked)) {
                buttonView.setChecked(!isChecked);
                return;
            }

            CustomSwitchPreference.this.setChecked(isChecked);
        }
    }

    /**
     * The row from super is ignored, and the view inflated in the constructor is returned.
     */
    @Override
    protected View onCreateView(ViewGroup parent) {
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
