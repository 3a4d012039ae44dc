/*
 * Shows a row of centred labels of equal width, rebuilt from the array passed to setLabels.
 */
package com.evremex.systems.rentcafe.resident.pinnacle.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of step labels, such as SEARCH / REGISTER / VERIFY.
 */
public class PaymentStepView extends LinearLayout {

    public PaymentStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setLabels(String[] labels) {
        // Old labels are removed first, so a second call replaces the row instead of adding to it.
        removeAllViews();
        for (String label : labels) {
            TextView step = new TextView(getContext());
            step.setText(label);
            step.setGravity(Gravity.CENTER);
            // The padding is 16 raw pixels above and below, not density-scaled.
            step.setPadding(0, 16, 0, 16);
            addView(step, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
