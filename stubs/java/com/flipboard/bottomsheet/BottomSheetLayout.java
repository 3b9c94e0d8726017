// Stand-in for Flipboard's bottomsheet library (com.flipboard:bottomsheet-core), which no registry here serves.
package com.flipboard.bottomsheet;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Wraps the screen's content; a sheet view is shown over it, anchored at the bottom, above a dimmed
 * area that dismisses the sheet when touched.
 */
public class BottomSheetLayout extends FrameLayout {

    private View dimView;
    private View sheetView;

    public BottomSheetLayout(Context context) {
        super(context);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Here the sheet and dim appear and go at once; the library animates the sheet in and out.
     */
    public void showWithSheetView(View sheetView) {
        dismissSheet();
        dimView = new View(getContext());
        dimView.setBackgroundColor(Color.argb(128, 0, 0, 0));
        dimView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSheet();
            }
        });
        addView(dimView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.sheetView = sheetView;
        addView(sheetView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void dismissSheet() {
        if (sheetView == null)
            return;
        removeView(sheetView);
        removeView(dimView);
        sheetView = null;
        dimView = null;
    }
}
