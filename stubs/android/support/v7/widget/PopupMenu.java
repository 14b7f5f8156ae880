/*
 * Stand-in: the appcompat PopupMenu, not served from Maven Central. Its menu is the framework's,
 * and a click on one of the menu's items reaches the listener.
 */
package android.support.v7.widget;

import android.content.Context;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

public class PopupMenu {

    private final Context context;
    private final MenuBuilder menu;

    /**
     * The anchor is ignored here, unlike the support PopupMenu, which shows its menu next to it.
     */
    public PopupMenu(Context context, View anchor) {
        this.context = context;
        this.menu = new MenuBuilder(context);
    }

    public void inflate(int menuRes) {
        new MenuInflater(context).inflate(menuRes, menu);
    }

    public Menu getMenu() {
        return menu;
    }

    public void setOnMenuItemClickListener(final OnMenuItemClickListener listener) {
        menu.setCallback(new com.android.internal.view.menu.MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(com.android.internal.view.menu.MenuBuilder menu, MenuItem item) {
                return listener.onMenuItemClick(item);
            }

            @Override
            public void onMenuModeChange(com.android.internal.view.menu.MenuBuilder menu) {
            }
        });
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }
}
