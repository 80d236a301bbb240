/*
 * A plain ViewPager subclass whose one constructor passes the context and XML attributes to
 * ViewPager.
 */
package com.velmefen.chair.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The instructions pager.
 */
public class HackyViewPager extends ViewPager
{
	public HackyViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
