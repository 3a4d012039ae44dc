/*
 * Holds a title, a list of option labels and a listener. showOptionsDialog presents the labels as
 * a tappable list in an alert dialog, and a tap passes the label and its position to the listener.
 */
package com.evremex.systems.rentcafe.resident.pinnacle.controls;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

/**
 * A titled list of options, shown as a dialog, that reports the option picked.
 */
public class IconActionDropDown extends LinearLayout {
    private String mTitle;
    private ArrayList<String> mOptions = new ArrayList<>();
    private OnOptionSelectedListener mListener;

    public interface OnOptionSelectedListener {
        void onOptionSelected(View view, String option, int index);
    }

    public IconActionDropDown(Context context) {
        super(context);
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setOptions(ArrayList<String> options) {
        // Keeps the caller's list itself, not a copy; it must not be null when showOptionsDialog
        // runs.
        mOptions = options;
    }

    public void setOnOptionSelectedListener(OnOptionSelectedListener listener) {
        mListener = listener;
    }

    public void showOptionsDialog() {
        new AlertDialog.Builder(getContext())
                .setTitle(mTitle)
                .setItems(mOptions.toArray(new String[0]), (dialog, which) -> {
                    // With no listener, a tap only closes the dialog. Otherwise the label is
                    // looked up by position in the current list when the tap happens.
                    if (mListener != null) {
                        mListener.onOptionSelected(this, mOptions.get(which), which);
                    }
                })
                .show();
    }
}
