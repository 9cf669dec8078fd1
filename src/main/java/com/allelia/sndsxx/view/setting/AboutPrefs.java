/*
 * Fragment for the about page: it titles the action bar, inflates the about layout and puts the
 * version name from SndsApplication.getVerName into its version text view.
 */
package com.allelia.sndsxx.view.setting;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allelia.sndsxx.R;
import com.allelia.sndsxx.SndsApplication;

public class AboutPrefs extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getActivity().getActionBar().setTitle("  " + getString(R.string.about));

        // Inflated with attachToRoot false because the fragment manager attaches the view that
        // onCreateView returns.
        View layout = inflater.inflate(R.layout.app_pref_about, container,
                false);
        TextView aboutVersionName = (TextView) layout.findViewById(R.id.about_version_name);

        String versionName = SndsApplication.getVerName(getActivity());
        aboutVersionName.setText(versionName);

        return layout;
    }
}
