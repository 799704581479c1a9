package com.belterix.cloudclassroom.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.belterix.cloudclassroom.R;

/**
 * 
 * <p>类说明: 高度不超过fixH的LinearLayout
 */
public class FixHeightLinearLayout extends LinearLayout {
    private int fixH;
    
    public FixHeightLinearLayout(Context context) {
        this(context, null);
    }

    public FixHeightLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public FixHeightLinearLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The default cap comes from R.dimen.SIZE_40 until setFixH changes it.
        fixH = getContext().getResources().getDimensionPixelSize(R.dimen.SIZE_40);
    }

    public void setFixH(int fixH) {
        this.fixH = fixH;
        // Triggers a new measure pass so the new cap takes effect.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height becomes exactly the smaller of fixH and the height offered. Example: fixH 40 with
        // 100 offered gives 40, and with 30 offered gives 30. An UNSPECIFIED spec offers fixH, so the
        // height becomes fixH.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(fixH,
                getDefaultSize(fixH, heightMeasureSpec)), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
