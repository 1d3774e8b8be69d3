/*
 * LinearLayout that acts as a Checkable. It keeps its own checked flag and copies each change to
 * every direct child that is Checkable. It also adds state_checked to its drawable state, so
 * state-based backgrounds can show the checked look.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

public final class CheckableLinearLayout extends LinearLayout implements Checkable
{
    private boolean checked;
    private static final int[] checkedStateSet=new int[]{ android.R.attr.state_checked };
    
    public CheckableLinearLayout(final Context context)
    {
        this(context,null);
    }
    
    public CheckableLinearLayout(final Context context,final AttributeSet set)
    {
        super(context,set);
    }
    
    @Override
    public final boolean isChecked()
    {
        return this.checked;
    }
    
    @Override
    public final void setChecked(final boolean checked)
    {
        // Acting only on a real change avoids redundant child updates and drawable refreshes.
        if(this.checked != checked)
        {
            this.checked = checked;
            final int childCount = this.getChildCount();
            for(int i=0; i<childCount; ++i)
            {
                final View child = this.getChildAt(i);
                if(child instanceof Checkable)
                {
                    ((Checkable)child).setChecked(checked);
                }
            }
            // refreshDrawableState makes the framework call onCreateDrawableState below, which
            // reads the new flag.
            this.refreshDrawableState();
        }
    }
    
    @Override
    public final void toggle()
    {
        this.setChecked(!this.checked);
    }
    
    @Override
    public final int[] onCreateDrawableState(final int extraSpace)
    {
        // One extra slot is reserved so that mergeDrawableStates has room for state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace+1);
        if(this.isChecked())
        {
            mergeDrawableStates(drawableState,CheckableLinearLayout.checkedStateSet);
        }
        return drawableState;
    }
}
