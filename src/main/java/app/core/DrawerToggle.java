/*
 * Passes the activity, the drawer and the two string resource ids straight to
 * ActionBarDrawerToggle and adds no behaviour of its own.
 */
package app.core;

import android.app.Activity;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Ties a screen's drawer to its navigation button; subclasses hear the drawer's moves.
 */
public class DrawerToggle extends ActionBarDrawerToggle {

    public DrawerToggle(Activity activity, DrawerLayout drawerLayout, int openDescription, int closeDescription) {
        super(activity, drawerLayout, openDescription, closeDescription);
    }
}
