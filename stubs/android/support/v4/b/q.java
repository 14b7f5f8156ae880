/*
 * Stand-in: the support library's Fragment under its obfuscated name. It hands each lifecycle call
 * of the served android.support.v4.app.Fragment on to the obfuscated method that the app overrides.
 */
package android.support.v4.b;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class q extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    /** onCreateView */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        a(view, savedInstanceState);
    }

    /** onViewCreated */
    public void a(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        m();
    }

    /** onResume */
    public void m() {
        super.onResume();
    }

    @Override
    public void onPause() {
        n();
    }

    /** onPause */
    public void n() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        o();
    }

    /** onDestroy */
    public void o() {
        super.onDestroy();
    }

    /** getActivity */
    public final FragmentActivity g() {
        return getActivity();
    }

    /** startActivity */
    public void a(Intent intent) {
        startActivity(intent);
    }
}
