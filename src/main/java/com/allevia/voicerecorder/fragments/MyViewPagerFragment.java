/*
 * Abstract ConstraintLayout base for pager pages; subclasses supply initViews and loadContent, and
 * the constructor fails fast on a null context or attribute set.
 */
package com.allevia.voicerecorder.fragments;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import kotlin.jvm.internal.Intrinsics;

public abstract class MyViewPagerFragment extends ConstraintLayout {

    public MyViewPagerFragment(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkNotNullParameter(context,"context");
        Intrinsics.checkNotNullParameter(attributeSet,"attributeSet");
    }

    public abstract void initViews();

    public abstract void loadContent();
}
