/*
 * Stand-in: the appcompat activity, not served from Maven Central. The served support
 * FragmentActivity does the work, so that an activity can host support fragments.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
