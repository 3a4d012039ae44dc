/*
 * Lays out two buttons of equal width side by side. The screen sets the action button's text and
 * click handling through getActionButton. The narrative button opens the current narrative text in
 * an information dialog. setNarrativeText shows the narrative button only while that text is
 * non-empty.
 */
package com.evremex.systems.rentcafe.resident.pinnacle.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evremex.systems.rentcafe.resident.pinnacle.R;
import com.evremex.systems.rentcafe.resident.pinnacle.utils.Common;

/**
 * The bar under a screen: an action button and, while the screen has a narrative, a button that
 * shows it.
 */
public class BottomMenuBar extends LinearLayout {
    private final Button mActionButton;
    private final Button mNarrativeButton;
    private String mNarrativeText = "";

    public BottomMenuBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mActionButton = new Button(context);
        mNarrativeButton = new Button(context);
        mNarrativeButton.setText(R.string.profile_narrative);
        // Stays hidden until setNarrativeText receives non-empty text. While GONE it takes no
        // space, so the weighted action button fills the whole bar.
        mNarrativeButton.setVisibility(GONE);
        mNarrativeButton.setOnClickListener(v -> showNarrativeDialog());
        addView(mActionButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(mNarrativeButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public View getActionButton() {
        return mActionButton;
    }

    public void setNarrativeText(String narrativeText) {
        // A null value is stored as an empty string, which keeps the button hidden.
        mNarrativeText = narrativeText == null ? "" : narrativeText;
        mNarrativeButton.setVisibility(mNarrativeText.length() > 0 ? VISIBLE : GONE);
    }

    public void showNarrativeDialog() {
        // The empty title makes createInformationDialog show the dialog without a title.
        Common.createInformationDialog(getContext(), "", mNarrativeText);
    }
}
