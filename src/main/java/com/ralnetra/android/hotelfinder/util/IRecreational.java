package com.ralnetra.android.hotelfinder.util;

import com.ralnetra.android.hotelfinder.BaseFragment;

/**
 * This is an interface for fragments that can be regenerated easily after they
 * are saved in case of memory problems
 */
public interface IRecreational
{
	/**
	 * 
	 * @return an instance of a {@link BaseFragment} instance that looks 1:1 like
	 *         the old one
	 */
	BaseFragment recreate();
}
