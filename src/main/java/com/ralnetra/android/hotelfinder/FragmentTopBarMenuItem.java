/*
 * Shows the top bar for an open menu item, with the item's name and buttons that reopen the menu
 * or close the item. The name's string resource id travels in the arguments bundle, so createView
 * and recreate both read it from there. Clicks are passed to ActivityMain only while the fragment
 * is attached.
 */
package com.ralnetra.android.hotelfinder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralnetra.android.hotelfinder.util.IRecreational;

public class FragmentTopBarMenuItem extends BaseFragment implements IRecreational
{
	private static final String NAME_RESOURCE_ID_KEY = "nameResourceId";
	private int mNameResourceId;
	private TextView mName;

	static FragmentTopBarMenuItem newInstance(final int nameResourceId)
	{
		FragmentTopBarMenuItem instance = new FragmentTopBarMenuItem();

		// The bundle holds the resource id so a rebuilt fragment can restore it through
		// getArguments.
		Bundle args = new Bundle(1);
		args.putInt(NAME_RESOURCE_ID_KEY, nameResourceId);
		instance.setArguments(args);

		return instance;
	}

	@Override
	public BaseFragment recreate()
	{
		// Reads from the arguments, not mNameResourceId, so this works even before the view was
		// created.
		int nameResourceId = getArguments().getInt(NAME_RESOURCE_ID_KEY);
		return newInstance(nameResourceId);
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View layout = inflater.inflate(R.layout.fragment_top_bar_menu_item, container, false);
		setMenuItemName(layout);
		setOpenMenuClickListener(layout);
		setCloseClickListener(layout);
		return layout;
	}

	@Override
	protected void notifyViewPreDraw(ActivityMain activity)
	{
		// not in use
	}

	@Override
	protected void resetTextualData()
	{
		// Reapplies the title from the stored resource id. It relies on createView having run
		// first, since mName and mNameResourceId are set there.
		mName.setText(mNameResourceId);
	}

	private void setMenuItemName(View layout)
	{
		mNameResourceId = getArguments().getInt(NAME_RESOURCE_ID_KEY);
		mName = (TextView) layout.findViewById(R.id.f_top_bar_menu_item_name);
		mName.setText(mNameResourceId);
	}

	private void setOpenMenuClickListener(View layout)
	{
		Button openMenu = (Button) layout.findViewById(R.id.f_top_bar_menu_item_menu);
		openMenu.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A null activity means the fragment is detached, so the click is dropped.
				ActivityMain activity = (ActivityMain) getActivity();
				if (activity != null)
				{
					activity.onMenuButtonClick();
				}
			}
		});
	}

	private void setCloseClickListener(View layout)
	{
		Button close = (Button) layout.findViewById(R.id.f_top_bar_menu_item_close);
		close.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				ActivityMain activity = (ActivityMain) getActivity();
				if (activity != null)
				{
					activity.closeMenuItem();
				}
			}
		});
	}
}
