/*
 * ButterKnife binder for GuideActivity. bind looks up the pager and button by id, fails if either
 * is missing, and casts them into the activity's fields. Button clicks are routed to doInto
 * through a debouncing listener, and unbind sets both fields back to null.
 */
package com.zenmetro.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmetro.R;

public class GuideActivity$$ViewBinder<T extends GuideActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.guide_content_vp, "field 'mGuideVP'");
        target.mGuideVP = finder.castView(view, R.id.guide_content_vp, "field 'mGuideVP'");
        // The same view lookup serves both the mIntoBtn field and the doInto click handler.
        view = finder.findRequiredView(source, R.id.guide_into_btn, "field 'mIntoBtn' and method 'doInto'");
        target.mIntoBtn = finder.castView(view, R.id.guide_into_btn, "field 'mIntoBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.doInto(p0);
            }
        });
    }

    @Override public void unbind(T target) {
        target.mGuideVP = null;
        target.mIntoBtn = null;
    }
}
