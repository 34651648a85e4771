/*
 * Keeps the current provider list in a static field. updateProviders registers every logo URL for
 * download, then replaces the list; getProvider searches it by id and returns null when nothing
 * matches. Both methods lock the class.
 */
package com.ralnetra.android.hotelfinder.map.hotels.providers;

import java.util.LinkedList;
import java.util.List;

public class Providers {
	private static List<Provider> mProviders = new LinkedList<Provider>();

	public static synchronized void updateProviders(final List<Provider> providers) {
		final ProviderLogos providerLogos = ProviderLogos.getInstance();

		for (final Provider provider : providers) {
			providerLogos.registerUrl(provider.getLogoUrl());
		}

		mProviders = providers;
	}
	
	public static synchronized Provider getProvider(final int id)
	{
		Provider result = null;
		for(final Provider provider : mProviders)
		{
			if(provider.getId() == id)
			{
				result = provider;
				break;
			}
		} 
		
		return result;
	}
}
