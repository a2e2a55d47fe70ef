/*
 * Base pager page; load() is an empty hook, called by ExpadeViewPager on selection, that
 * subclasses fill in.
 */
package com.talnerix.mp1.viewpage;

import android.content.Context;
import android.widget.FrameLayout;

public class ViewPageItem extends FrameLayout{
    
    public ViewPageItem(Context context) {
		super(context);
	}
    
    
    public void load(){ //子类实现
    
    }
}
