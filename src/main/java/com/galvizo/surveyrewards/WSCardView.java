/*
 * A CardView whose background switches between the card_view_pressed and card_view_normal colours
 * as its pressed state changes.
 */
package com.galvizo.surveyrewards;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;

public class WSCardView extends CardView
{
    public WSCardView(Context context)
    {
        super(context);
    }

    public WSCardView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public WSCardView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged()
    {
        // Runs on every drawable state change, so releasing a press brings back the normal colour.
        if(isPressed())
        {
            setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.card_view_pressed));
        }
        else
        {
            setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.card_view_normal));
        }

        super.drawableStateChanged();
    }
}
