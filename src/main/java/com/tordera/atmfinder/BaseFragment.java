/*
 * Adds or swaps fragments in the R.id.fragment_main container through the manager that
 * getFragmentManager() returns. Adding keeps the current fragment underneath and records a
 * back-stack entry. Replacing removes the current one, and only replaceFragment1 records an entry
 * for Back.
 */
package com.tordera.atmfinder;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tordera.atmfinder.util.BaseInterface;

public class BaseFragment extends Fragment implements BaseInterface {

    public void addFragment(Fragment containerFragment, String tag,
                            String backstackName) {
        FragmentManager manager = getFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(R.id.fragment_main, containerFragment, tag);
        ft.addToBackStack(backstackName);
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state; the change may then be lost if the activity is restored.
        ft.commitAllowingStateLoss();
    }

    public void replaceFragment1(Fragment containerFragment, String tag,
                                 String backstackName) {
        FragmentManager manager = getFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.replace(R.id.fragment_main, containerFragment, tag);
        ft.addToBackStack(backstackName);
        ft.commit();
    }

    public void replaceFragment(Fragment containerFragment, String tag) {
        FragmentManager manager = getFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.replace(R.id.fragment_main, containerFragment, tag);
        // No back-stack entry is recorded, so Back cannot bring back the replaced fragment.
        ft.commit();
    }

}
