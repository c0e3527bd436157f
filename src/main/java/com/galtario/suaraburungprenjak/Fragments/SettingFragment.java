/*
 * Binds one switch to a stored boolean. The switch starts from the saved value, which is false
 * when the key was never set, and every change is written straight back.
 */
package com.galtario.suaraburungprenjak.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.galtario.suaraburungprenjak.R;

import util.PreferenceManager;

/**
 * Settings screen. The notification switch is stored under "swNotification", which
 * PlayerActivity reads.
 */
public class SettingFragment extends Fragment {

    private static final String KEY_NOTIFICATION = "swNotification";

    public SwitchCompat swNotification;

    public SettingFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_setting, container, false);
        swNotification = rootView.findViewById(R.id.swNotification);
        // The saved state is applied before the listener is attached, so restoring it does not
        // trigger a save.
        swNotification.setChecked(PreferenceManager.getBoolean(KEY_NOTIFICATION, requireContext()));
        swNotification.setOnCheckedChangeListener((buttonView, isChecked) ->
                PreferenceManager.saveBoolean(KEY_NOTIFICATION, isChecked, buttonView.getContext()));
        return rootView;
    }
}
