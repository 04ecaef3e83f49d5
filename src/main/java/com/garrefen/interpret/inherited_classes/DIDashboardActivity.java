/*
 * Base for the bottom-tab dashboard screens. It wires the tab bar so that each tap starts the
 * chosen tab's activity and finishes the current one. It also keeps the signed-in user fresh.
 * Between onResume and onPause it listens for local reachability broadcasts. While the user
 * reports a last-call summary as loading, it polls once a second until loading ends and then
 * refreshes user info. reloadUser launches ReloadUserActivity when online or sets the reachability
 * reload flag when offline, and a failed reload result or a later reconnection broadcast retries
 * it.
 */
package com.garrefen.interpret.inherited_classes;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrefen.interpret.R;
import com.garrefen.interpret.activities.MainActivity;
import com.garrefen.interpret.activities.ReloadUserActivity;
import com.garrefen.interpret.activities.TabCreditsActivity;
import com.garrefen.interpret.activities.TabHistoryActivity;
import com.garrefen.interpret.activities.TabHomeActivity;
import com.garrefen.interpret.activities.UpgradeAccountActivity;
import com.garrefen.interpret.data_classes.DIReachability;
import com.garrefen.interpret.data_classes.DIUser;
import com.garrefen.interpret.data_types.DIReloadUserType;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.lang.reflect.Field;

public abstract class DIDashboardActivity extends DIActivity {
    // Tab View Items
    protected static int DASHBOARD_TAB_HOME_ID=0;
    protected static int DASHBOARD_TAB_HISTORY=1;
    protected static int DASHBOARD_TAB_CREDITS=2;
    protected static int DASHBOARD_TAB_UPGRADE =3;
    protected static int DASHBOARD_TAB_PASSCODE=3;
    protected static int DASHBOARD_TAB_NAVIGATION=4;

    private Menu actionbarMenu;
    /**
     * Kept from initTabBar so the Credits tab item can be hidden for users whose getType() is
     * true.
     */
    private MenuItem creditItem;

    /**
     * When true, neither a return to the foreground nor a reconnection broadcast triggers
     * reloadUser; nothing in this class sets it, so it stays false unless a subclass or caller
     * changes it.
     */
    public Boolean mInAppSwitch = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * If User changing credit value when user is lastcallsummary is called.
     */
    @Override
    protected void onPause() {
        // Pairs with onResume: the polling callbacks are removed and the receiver unregistered on
        // every pause, so a paused dashboard neither refreshes nor reacts to connectivity, and at
        // most one registration exists at a time.
        super.onPause();
        stopUserCreditsBalanceChecksAfterCall();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mInternetConnectivityMessageReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * If User changing credit value when user is lastcallsummary is called.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Polling starts only while a summary is still loading; without this guard the first run
        // would find loading finished and trigger an extra refreshUserInfo.
        if(DIUser.get().isLoadingLastCallSummary()){
            startUserCreditsBalanceChecksAfterCall();
        }

        // Called before registering the receiver so a subclass can bring its UI in line with any
        // connectivity change missed while paused.
        onInternetConnectionStateChanged();
        LocalBroadcastManager.getInstance(this).registerReceiver(mInternetConnectivityMessageReceiver,
                new IntentFilter(DIReachability.DI_REACHABILITY_CHANGED_EVENT));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        diLogD("**************************** DIDASHBOARD ON DESTROY *******************************");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //If RELOAD_USER request does not return success, set flag to reload again when network returns
        if (requestCode == ReloadUserActivity.REQUEST_CODE_RELOAD_USER && resultCode != ReloadUserActivity.RESULT_CODE_RELOAD_USER_SUCCESS){
            // The connectivity receiver reads this flag and calls reloadUser again on the next
            // broadcast that finds the network connected.
            DIReachability.get(this).setReloadUserUponreconnection(true);
        }
    }

    protected void onSignOutRequested() {
        returnWithResult(MainActivity.RESULT_CODE_DASHBOARD_SIGNOUT);
    }

    /**
     * User credit Balance update request this function call.
     */
    @Override
    protected void refreshUserInfo() {
        super.refreshUserInfo();
    }

    //Called when internet status changes
    //To be overridden by individual subclasses
    protected void onInternetConnectionStateChanged(){
    }

    @Override
    protected void appEnteredForeground() {
        super.appEnteredForeground();
        // Reload happens on each foreground return unless mInAppSwitch is true.
        if (!mInAppSwitch) {
            reloadUser();
        }
    }

    private void reloadUser(){
        // Cleared first so a retry left over from an earlier failure does not fire again; the
        // offline branch sets it back, and onActivityResult sets it back if this attempt fails.
        DIReachability.get(this).setReloadUserUponreconnection(false);
        if (DIReachability.get(this).networkConnected()) {
            diLogD("Reloading user with connected internet");
            Intent intent = new Intent(this, ReloadUserActivity.class);
            // RECONNECTING tells ReloadUserActivity which kind of reload this is; its result
            // arrives in onActivityResult under REQUEST_CODE_RELOAD_USER.
            intent.putExtra(ReloadUserActivity.PARAM_RELOAD_TYPE, DIReloadUserType.RECONNECTING);
            startActivityForResult(intent, ReloadUserActivity.REQUEST_CODE_RELOAD_USER);
            //To disable animation when starting activity
            overridePendingTransition(0, 0);
        } else {
            diLogD("Reloading user with no internet connection");
            diLogD("Will reload when internet is restored");
            DIReachability.get(this).setReloadUserUponreconnection(true);
        }
    }

    //Start the timer checks
    private void startUserCreditsBalanceChecksAfterCall(){
        // Runs the first check right away on the calling thread instead of posting it, so a
        // summary that has already finished loading triggers the refresh immediately.
        mCheckUserCreditsBalanceAfterCall.run();
    }

    //End the timer checks
    private void stopUserCreditsBalanceChecksAfterCall(){
        // Removes any pending delayed check; a check that is already running still finishes its
        // own try and finally.
        mLoadingLastCallSummaryHandler.removeCallbacks(mCheckUserCreditsBalanceAfterCall);
    }

    //Check user´s credits balance every 1 second
    Handler mLoadingLastCallSummaryHandler = new Handler();
    /**
     * Each run is one poll step: if loading is over it refreshes user info and removes pending
     * checks, and the finally block reads the flag again and posts the next step after 1000 ms
     * only while loading continues. For example, a summary that finishes after 2.5 seconds leads
     * to runs at about 0, 1, 2 and 3 seconds, with the refresh on the run at 3 seconds and no
     * further post.
     */
    private Runnable mCheckUserCreditsBalanceAfterCall = new Runnable() {
        @Override
        public void run() {
            try{
                if (!DIUser.get().isLoadingLastCallSummary()){
                    refreshUserInfo();
                    stopUserCreditsBalanceChecksAfterCall();
                }
            }
            finally {
                if(DIUser.get().isLoadingLastCallSummary()){
                    mLoadingLastCallSummaryHandler.postDelayed(mCheckUserCreditsBalanceAfterCall,1000L);
                }
            }
        }
    };

    protected void startTabIntent(Intent intent){
        // NO_ANIMATION together with overridePendingTransition(0, 0) makes the tab change appear
        // instant.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // FORWARD_RESULT hands this activity's result target to the new tab, so a result such as
        // the sign-out code still reaches whoever started the dashboard after this one finishes.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        //To disable animation when starting activity
        overridePendingTransition(0, 0);
        // Each switch replaces the current tab activity instead of stacking a new one above it.
        finish();
    }

    /**
     * Switches to the Credits tab.
     */
    protected void switchToCreditsTab(){
        Intent intent = new Intent(DIDashboardActivity.this, TabCreditsActivity.class);
        startTabIntent(intent);
    }

    /**
     * Switches to the Upgrade Account tab.
     */
    protected void switchToUpgradeAccount(){
        Intent intent = new Intent(DIDashboardActivity.this, UpgradeAccountActivity.class);
        intent.putExtra("Tag","account");
        startTabIntent(intent);
    }

    // Tab Bar
    protected void initTabBar(int tabToSelectIndex) {
        BottomNavigationView tabbar = (BottomNavigationView) findViewById(R.id.tabbar);

        if (tabbar != null) {
            removeShiftMode(tabbar);
            tabbar.setOnNavigationItemSelectedListener(mOnTabItemSelectedListener);
            // set tab bar
            Menu menu = tabbar.getMenu();
            // tabToSelectIndex is a position in the tab bar menu, so each subclass passes the
            // index of its own tab to show it as selected; it must be within the menu's item
            // count.
            menu.getItem(tabToSelectIndex).setChecked(true);
            creditItem = menu.findItem(R.id.tab_bar_credits);

            DIUser user = DIUser.get();

            // Users whose getType() returns true do not see the Credits tab.
            if(user.getType()){
                creditItem.setVisible(false);
            }

        } else {
            diLogE("Dashboard Activity doesn't have a tab bar!");
        }
    }

    private BottomNavigationView.OnNavigationItemSelectedListener mOnTabItemSelectedListener =
            new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                    // Ids other than the four tab items leave intent null, so such a tap does
                    // nothing.
                    Intent intent = null;
                    switch (item.getItemId()) {
                        case R.id.tab_bar_home:
                            intent = new Intent(DIDashboardActivity.this, TabHomeActivity.class);
                            break;
                        case R.id.tab_bar_history:
                            intent = new Intent(DIDashboardActivity.this, TabHistoryActivity.class);
                            break;
                        case R.id.tab_bar_credits:
                            intent = new Intent(DIDashboardActivity.this, TabCreditsActivity.class);
                            break;
                        case R.id.tab_bar_upgrade:
                            intent = new Intent(DIDashboardActivity.this, UpgradeAccountActivity.class);
                            break;
                    }
                    if (intent != null) {
                        startTabIntent(intent);
                    }
                    // Returning false leaves the tapped item unselected in this bar; the started
                    // activity marks its own tab through initTabBar, and this one finishes.
                    return false;
                }
            };

    // Method to remove Bottomnavigation shiftMode
    @SuppressLint("RestrictedApi")
    public static void removeShiftMode(BottomNavigationView view) {
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
        try {
            // Reflection on the private field mShiftingMode turns off the bar's shifting layout.
            // If the class has no such field, the exception is logged and the per-item loop is
            // skipped too, since it sits in the same try.
            Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            shiftingMode.setAccessible(false);
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                item.setShifting(false);
                // Re-applies each item's own checked state after setShifting(false).
                item.setChecked(item.getItemData().isChecked());
            }
        } catch (NoSuchFieldException e) {
            Log.e("ERROR NO SUCH FIELD", "Unable to get shift mode field");
        } catch (IllegalAccessException e) {
            Log.e("ERROR ILLEGAL ALG", "Unable to change value of shift mode");
        }
    }

    private BroadcastReceiver mInternetConnectivityMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            diLogD("Internet connectivity changed");
            // Subclasses are notified on every change, online or offline, before any reload is
            // considered.
            onInternetConnectionStateChanged();
            // A reload happens only when the network is back, an earlier reload was deferred or
            // failed (the flag), and no in-app switch is under way.
            if (DIReachability.get(DIDashboardActivity.this).networkConnected() && DIReachability.get(DIDashboardActivity.this).getReloadUserUponreconnection()) {
                if (!mInAppSwitch) {
                    diLogD("Reloading user upon network reconnection");
                    reloadUser();
                }
            }
        }
    };
}
