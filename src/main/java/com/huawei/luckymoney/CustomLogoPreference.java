/*
 * A preference that shows the preference_logo layout. The layout is inflated once in the
 * two-argument constructor and returned from onCreateView, and findViewById looks inside that same
 * view.
 */
package com.huawei.luckymoney;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class CustomLogoPreference extends Preference {
    private View mRootView;

    public CustomLogoPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRootView = LayoutInflater.from(getContext()).inflate(R.layout.preference_logo, null, false);
    }

    public CustomLogoPreference(Context context) {
        super(context);
    }

    /**
     * The default row from super is built but not used; the stored mRootView is returned instead.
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
