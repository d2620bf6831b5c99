package com.allevia.voicerecorder.fragments;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import unnamed.NullChecks;

public abstract class MyViewPagerFragment extends ConstraintLayout {

    public MyViewPagerFragment(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        NullChecks.checkParameterNotNull(context,"context");
        NullChecks.checkParameterNotNull(attributeSet,"attributeSet");
    }

    public abstract void initViews();

    public abstract void loadContent();
}
