/*
 * Shows a five-page swipe guide with five indicator dots and a start button that stays disabled
 * until the last page is selected. Each page change recolours the dots and may enable the button.
 * Pressing the button stores a preference flag, opens LuckyMoneyActivity and finishes. Until then,
 * the activity kills its own process when it is destroyed or when its UI is hidden during memory
 * trimming. startLuckyMoney clears mIsKillSelf, so finishing after the hand-off leaves the process
 * alive.
 */
package com.huawei.luckymoney;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.huawei.android.view.WindowManagerEx;
import com.huawei.luckymoney.model.GuideAdapter;
import com.huawei.luckymoney.utils.LogHelper;

public class LuckyMoneyGuideActivity extends FragmentActivity {
    private static final String TAG = "LuckyMoneyGuideActivity";

    private static final int FLAG_NOTCH_SUPPORT = 0x00010000;
    private Button mButtonStart;
    private ViewPager mViewPager = null;

    /**
     * Filled in onCreate from mImgViewIds in the same order, so dot i stands for page i; both
     * arrays must keep the same length.
     */
    private ImageView[] mImageView = new ImageView[5];
    private int[] mImgViewIds = new int[]{R.id.icon_01, R.id.icon_02, R.id.icon_03, R.id.icon_04, R.id.icon_05};
    /**
     * Cleared only by startLuckyMoney; while it is true, killSelf ends the whole process.
     */
    private boolean mIsKillSelf = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogHelper.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManagerEx.LayoutParamsEx lp = new WindowManagerEx.LayoutParamsEx(window.getAttributes());
        lp.addPrivateFlags(WindowManagerEx.LayoutParamsEx.getPrivateFlagShowForAllUsers());
        lp.addHwFlags(FLAG_NOTCH_SUPPORT);
        setContentView(R.layout.lucky_money_guide);
        for (int i = 0; i < mImageView.length; i++) {
            mImageView[i] = findViewById(mImgViewIds[i]);
        }
        mButtonStart = findViewById(R.id.start_lucky_money);
        // Stays disabled until swapImageView sees the last page selected.
        mButtonStart.setEnabled(false);
        mButtonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order matters: startLuckyMoney clears mIsKillSelf before finish() leads to
                // onDestroy, which would otherwise kill the process hosting the next screen.
                saveFirstStartFlag();
                startLuckyMoney();
                finish();
            }
        });
        GuideAdapter adapter = new GuideAdapter(getSupportFragmentManager());
        mViewPager = findViewById(R.id.guild_viewpager);
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(0);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mViewPager.setCurrentItem(position);
                swapImageView(position);
            }

        });
    }

    @Override
    protected void onDestroy() {
        LogHelper.debug(TAG, "onDestroy");
        super.onDestroy();
        killSelf("onDestroy");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        switch (level) {
            case TRIM_MEMORY_UI_HIDDEN:
                // Runs when all of the app's UI goes to the background, so leaving the guide
                // without pressing start ends the process.
                killSelf("TRIM_MEMORY_UI_HIDDEN");
                break;
            default:
                LogHelper.info(TAG, "onTrimMemory default");
                break;
        }
    }

    private void killSelf(String source) {
        if (mIsKillSelf) {
            LogHelper.debug(TAG, "kill self for " + source);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Lights the dot at index and turns the others off; with five dots, index 4 also enables the
     * start button, which is never disabled again, so swiping back keeps it usable.
     */
    private void swapImageView(int index) {
        for (int j = 0; j < mImageView.length; j++) {
            if (index == j) {
                mImageView[j].setImageResource(R.drawable.dot_on);
            } else {
                mImageView[j].setImageResource(R.drawable.dot_off);
            }
            if (index == mImageView.length - 1) {
                mButtonStart.setEnabled(true);
            }
        }
    }

    private void saveFirstStartFlag() {
        // commit() writes synchronously, so the flag is stored before the next screen starts and
        // this one finishes.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                .putBoolean("is_first_in_flag", false).commit();
    }

    private void startLuckyMoney() {
        Intent intent = new Intent();
        intent.setClass(LuckyMoneyGuideActivity.this, LuckyMoneyActivity.class);
        startActivity(intent);
        mIsKillSelf = false;
    }
}
