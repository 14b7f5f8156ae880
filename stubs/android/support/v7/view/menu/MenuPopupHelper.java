/*
 * Stand-in: the appcompat menu popup, not served from Maven Central; the framework's
 * MenuPopupHelper shows the menu, with its icons when asked to.
 */
package android.support.v7.view.menu;

import android.content.Context;
import android.view.View;

public class MenuPopupHelper extends com.android.internal.view.menu.MenuPopupHelper {

    public MenuPopupHelper(Context context, MenuBuilder menu, View anchor) {
        super(context, menu, anchor);
    }
}
