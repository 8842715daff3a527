/*
 * Base fragment holding a shared progress field and two empty onVisible hooks that subclasses may
 * override.
 */
package vn.lanleno.vasc.qlvbdh;

import android.support.v4.app.Fragment;

import vn.lanleno.vasc.util.Progress;

public abstract class BaseFragment extends Fragment {
    protected Progress progress;

    public void onVisible(Object param) {
    }

    public void onVisible() {

    }
}
