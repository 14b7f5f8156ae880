/*
 * Stand-in: the appcompat menu, not served from Maven Central; the framework's MenuBuilder does
 * the work.
 */
package android.support.v7.view.menu;

import android.content.Context;

public class MenuBuilder extends com.android.internal.view.menu.MenuBuilder {

    public MenuBuilder(Context context) {
        super(context);
    }
}
