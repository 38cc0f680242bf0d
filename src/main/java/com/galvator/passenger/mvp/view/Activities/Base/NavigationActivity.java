/*
 * Adds a toolbar and navigation drawer on top of BasicActivity for screens that extend it.
 * onCreate swaps in the drawer layout and wires up the drawer toggle and the item listener. Each
 * menu item opens another screen, shows a reporting dialog or starts a logout request.
 * LogoutPresenter reports back through logout(), which clears the stored session and returns to
 * the login screen with the task cleared.
 */
package com.galvator.passenger.mvp.view.Activities.Base;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.galvator.passenger.PassengerApplication;
import com.galvator.passenger.R;
import com.galvator.passenger.Utils.util.SharedPreferenceUtils;
import com.galvator.passenger.Utils.util.UserUtil;
import com.galvator.passenger.firebaseClasses.MyFirebaseMessagingService;
import com.galvator.passenger.mvp.presenter.LogoutPresenter;
import com.galvator.passenger.mvp.view.Activities.FavoritesActivity;
import com.galvator.passenger.mvp.view.Activities.LogInActivity;
import com.galvator.passenger.mvp.view.Activities.MyRidesActivity;
import com.galvator.passenger.mvp.view.Activities.MyTicketsActivity;
import com.galvator.passenger.mvp.view.Activities.NotificationActivity;
import com.galvator.passenger.mvp.view.Activities.ProfileActivity;
import com.galvator.passenger.mvp.view.Activities.SettingsActivity;
import com.galvator.passenger.mvp.view.Activities.TermsConditionsActivity;
import com.galvator.passenger.mvp.view.Activities.WalletActivity;
import com.galvator.passenger.mvp.view.Fragment.ReportingFragment;

public class NavigationActivity extends BasicActivity implements NavigationView.OnNavigationItemSelectedListener, LogoutPresenter.Listener {

    /**
     * Set in initNavigationView and protected so that subclasses can reach the drawer.
     */
    protected DrawerLayout mainLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PassengerApplication.updateResources(this, "ar");
        // Replaces the content view that BasicActivity.onCreate set, so the toolbar, drawer and
        // navigation view below are looked up in activity_navigation.
        setContentView(R.layout.activity_navigation);
        initNavigationView();
    }




    /**
     * Protected so a subclass can override it; it must run after setContentView, since every view
     * here is found by id in the current layout.
     */
    protected void initNavigationView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mainLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, mainLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mainLayout.addDrawerListener(toggle);
        // Syncs the toggle's indicator with whether the drawer is open right now.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Set after syncState so this icon replaces the indicator the toggle just drew.
        toolbar.setNavigationIcon(R.mipmap.menu);

        // Index 0 is the navigation view's first header, which holds the version text.
        View headerLayout = navigationView.getHeaderView(0);
        TextView versionGalvator = headerLayout.findViewById(R.id.galvator_version);
        versionGalvator.setText("Galvator Version " + "3.2.1");
    }



    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back closes an open drawer first; the screen is left only when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        int id = item.getItemId();

        // The drawer is closed before any screen starts; the ids below are checked one after
        // another, and each id matches at most one branch.
        drawer.closeDrawer(GravityCompat.START);
        if (id == R.id.myride) {
            startActivity(new Intent(this, MyRidesActivity.class));
        }

        if (id == R.id.my_favorite) {
            startActivity(new Intent(this, FavoritesActivity.class));
        }

        if (id == R.id.wallet) {
            startActivity(new Intent(this, WalletActivity.class));
        }

        if (id == R.id.notification) {
            startActivity(new Intent(this, NotificationActivity.class));
        }

        if (id == R.id.profile) {
            startActivity(new Intent(this, ProfileActivity.class));
        }

        if (id == R.id.settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            // Settings also finishes this screen, so back from settings does not return here.
            finish();
        }
        if (id == R.id.report) {
            ReportingFragment fragment = new ReportingFragment(this);
            fragment.setTicketTypeId(7);
            // Errors while showing the dialog are printed and swallowed, so the handler still
            // closes the drawer and returns.
            try {
                if (!fragment.isAdded()) {
                    fragment.show(getSupportFragmentManager(), "ReportingFragment");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        if (id == R.id.logout) {
            // This activity is both the context and the listener, so the server result comes back
            // through the Listener callbacks such as logout().
            LogoutPresenter logout = new LogoutPresenter(this, this);
            logout.sendToServer(null);
        }
        if (id == R.id.my_tickets) {
            startActivity(new Intent(this, MyTicketsActivity.class));
        }


        if (id == R.id.terms_condition) {
            startActivity(new Intent(this, TermsConditionsActivity.class));
        }

        drawer.closeDrawer(GravityCompat.START);
        // Returning false leaves no drawer item marked as selected.
        return false;
    }


    /**
     * Listener callback from LogoutPresenter: clears the in-memory token and the saved
     * "auth_token", sets the push-token-sent flag to false, then opens LogInActivity and finishes
     * the task's activities so back cannot reach them.
     */
    @Override
    public void logout() {
        UserUtil.getUserInstance().setAccessToken(null);
        SharedPreferenceUtils.getEditorInstance(this).remove("auth_token");
        SharedPreferenceUtils.getEditorInstance(this).commit();
        SharedPreferenceUtils.getEditorInstance(this).putBoolean(MyFirebaseMessagingService.isTokenSentPreference, false).apply();
        startActivity(new Intent(this, LogInActivity.class));
        ActivityCompat.finishAffinity(this);

    }


}
