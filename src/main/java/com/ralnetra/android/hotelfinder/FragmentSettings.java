/*
 * Shows the settings screen, where the user picks the app language and currency, opens the app
 * store page to leave a review, or resets both choices to their defaults. Each spinner is filled,
 * set to the stored preference, and only then given a listener that ignores its first callback. A
 * real user choice goes through setApplicationLocale or setApplicationCurrency, which save the
 * value in UserPreferences and fire an EventManager event only when the value actually changes.
 * Clearing local data goes through the same two methods, so listeners elsewhere hear about the
 * reset in the same way.
 */
package com.ralnetra.android.hotelfinder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.ralnetra.android.hotelfinder.constants.Const;
import com.ralnetra.android.hotelfinder.currencies.Currencies;
import com.ralnetra.android.hotelfinder.events.EventManager;
import com.ralnetra.android.hotelfinder.events.EventParams;
import com.ralnetra.android.hotelfinder.events.EventType;
import com.ralnetra.android.hotelfinder.globals.UserPreferences;
import com.ralnetra.android.hotelfinder.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class FragmentSettings extends BaseFragment {

	static FragmentSettings newInstance() {
		FragmentSettings fragment = new FragmentSettings();
		return fragment;
	}

	private TextView mLanguageLabel;
	private Spinner mLanguagesSpinner;
	/**
	 * Parallel to mLocales: the display name at index i belongs to the locale code at the same
	 * index, and spinner positions index both arrays.
	 */
	private String[] mLanguages;
	private String[] mLocales;

	private TextView mCurrencyLabel;
	private Spinner mCurrenciesSpinner;
	private List<String> mCurrencies;
	/**
	 * Kept as a field because the adapter is built over mCurrencies, the same list that
	 * reloadCurrencies fills.
	 */
	private ArrayAdapter<String> mCurrenciesAdapter;

	private Button mReview;
	private Button mClearLocalData;

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_settings, container,
				false);

		// The four setUp calls must run before resetTextualData, because it writes into the label
		// and button views that these calls look up.
		setUpLanguageSpinner(layout);
		setUpCurrencySpinner(layout);
		setUpReview(layout);
		setUpClearLocalData(layout);

		resetTextualData();

		return layout;
	}

	@Override
	protected void notifyViewPreDraw(ActivityMain activity) {
		// Nothing to be done
	}

	private void setUpLanguageSpinner(View layout) {
		mLanguageLabel = (TextView) layout
				.findViewById(R.id.f_settings_language_label);
		mLanguagesSpinner = (Spinner) layout
				.findViewById(R.id.f_settings_language);

		mLanguages = getResources().getStringArray(R.array.language_array);
		mLocales = getResources().getStringArray(R.array.language_array_short);

		ArrayAdapter<String> languagesAdapter = new ArrayAdapter<String>(
				getActivity(), R.layout.spinner_item_layout,
				R.id.spinner_text, mLanguages);
		languagesAdapter
				.setDropDownViewResource(R.layout.spinner_dropdown_layout);
		mLanguagesSpinner.setAdapter(languagesAdapter);
		// The selection is made before the listener is attached, so the spinner opens on the saved
		// language.
		setCurrentLocale(UserPreferences.getLocale());

		mLanguagesSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					// A Spinner reports its starting selection through onItemSelected without any
					// user action. This flag swallows that first call so that opening the screen
					// does not save the locale again or log a language change.
					private boolean mIsInitial = true;

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						if (mIsInitial) {
							mIsInitial = false;
							
						} else {
							// The spinner position maps straight to a locale code. For example,
							// position 2 gives mLocales[2], because both arrays come from
							// resources with the same order.
							String locale = mLocales[position];
							setApplicationLocale(locale);
							FlurryAgent.logEvent("Change language");
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						// NOTE: nothing to be done
					}
				});
	}

	@Override
	protected void resetTextualData() {
		mLanguageLabel.setText(R.string.language);
		mCurrencyLabel.setText(R.string.currency);
		mReview.setText(R.string.review);
		mClearLocalData.setText(R.string.clear_local_data);
	}

	private void setApplicationLocale(final String selectedLocale) {
		String currentLocale = UserPreferences.getLocale();

		// If the chosen locale equals the stored one, nothing is saved and no event fires. This
		// also turns a repeat call from the spinner listener, after clearLocalData, into a no-op.
		if (!currentLocale.equals(selectedLocale)) {
			Activity activity = getActivity();
			UserPreferences.setLocale(activity, selectedLocale);
			Locale locale = new Locale(selectedLocale);
			StringUtils.setLocale(locale);

			resetTextualData();

			// Signalize LOCALE_CHANGE
			Bundle data = new Bundle(1);
			data.putString(EventParams.LOCALE, selectedLocale);
			// Other parts of the app learn about the new locale through EventManager, with the
			// locale code passed under EventParams.LOCALE.
			EventManager.fireEvent(EventType.LOCALE_CHANGE, data);
		}
	}

	private void setCurrentLocale(String locale) {
		final int size = mLocales.length;

		// Does a linear search for the code in mLocales and selects the matching position. If no
		// entry matches, the spinner keeps its current selection.
		for (int i = 0; i < size; i++) {
			if (mLocales[i].equals(locale)) {
				mLanguagesSpinner.setSelection(i);
			}
		}
	}

	private void setUpCurrencySpinner(View layout) {
		mCurrencyLabel = (TextView) layout
				.findViewById(R.id.f_settings_currency_label);
		mCurrenciesSpinner = (Spinner) layout
				.findViewById(R.id.f_settings_currency);

		mCurrencies = new ArrayList<String>();
		// Fills the list before the adapter is created, so setCurrentCurrency can find the saved
		// currency's index right away.
		reloadCurrencies();
		mCurrenciesAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.spinner_item_layout, R.id.spinner_text, mCurrencies);
		mCurrenciesAdapter
				.setDropDownViewResource(R.layout.spinner_dropdown_layout);
		mCurrenciesSpinner.setAdapter(mCurrenciesAdapter);
		setCurrentCurrency(UserPreferences.getCurrency());

		mCurrenciesSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					private boolean mIsInitial = true;

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						if (mIsInitial) {
							mIsInitial = false;
						} else {
							// Reads the currency code from the adapter rather than by index,
							// because the list is sorted and its order comes from the loaded set.
							String selectedCurrency = (String) parent
									.getItemAtPosition(position);
							setApplicationCurrency(selectedCurrency);
							FlurryAgent.logEvent("Change currency");
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						// Nothing to be done
					}
				});
	}

	private void setCurrentCurrency(String currency) {
		// Spinner positions match indexes in mCurrencies, since the adapter shows that same sorted
		// list.
		int position = mCurrencies.indexOf(currency);
		mCurrenciesSpinner.setSelection(position);
	}

	private void setUpReview(View layout) {
		mReview = (Button) layout.findViewById(R.id.f_settings_review);
		mReview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri
						.parse(Const.APP_MARKET_URL));
				// The event below is logged whether or not an app could handle the market link.
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// No app store is installed: the tap opens nothing.
				}
				FlurryAgent.logEvent("App Review Clicked");
			}
		});
	}

	private void setUpClearLocalData(View layout) {
		mClearLocalData = (Button) layout
				.findViewById(R.id.f_settings_clear_data);

		mClearLocalData.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showClearLocalDataConfirmationDialog();
			}
		});
	}

	private void showClearLocalDataConfirmationDialog() {
		Activity activity = getActivity();

		// Checks that the fragment is still attached and its activity is not closing before
		// building a dialog on that activity.
		if ((activity != null) && (!activity.isFinishing())) {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
					activity);

			dialogBuilder.setTitle(R.string.clear_local_data);

			dialogBuilder.setMessage(R.string.clear_data_text);

			dialogBuilder.setPositiveButton(R.string.yes,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							clearLocalData();
						}
					});

			// A null listener makes the negative button just dismiss the dialog, leaving all
			// settings as they were.
			dialogBuilder.setNegativeButton(R.string.no, null);
			dialogBuilder.show();
		}
	}

	private void clearLocalData() {
		// The spinner selection is set to the default first, and then the default value is
		// applied. The spinner's later callback then finds the value already stored and does
		// nothing.
		setCurrentLocale(Const.DEFAULT_LOCALE);
		setApplicationLocale(Const.DEFAULT_LOCALE);
		setCurrentCurrency(Const.DEFAULT_CURRENCY);
		setApplicationCurrency(Const.DEFAULT_CURRENCY);
	}

	private void setApplicationCurrency(String currency) {
		String currentCurrency = UserPreferences.getCurrency();

		// Saving and the CURRENCY_CHANGE event happen only when the value really changes, in the
		// same way as for the locale.
		if (!currentCurrency.equals(currency)) {
			UserPreferences.setCurrency(currency);

			// Signalize CURRENCY_CHANGE
			Bundle data = new Bundle(1);
			data.putString(EventParams.CURRENCY, currency);
			EventManager.fireEvent(EventType.CURRENCY_CHANGE, data);
		}
	}

	private void reloadCurrencies() {
		// Clears and refills the existing list instead of replacing it, so any adapter built over
		// mCurrencies keeps seeing the same list object.
		List<String> currencies = mCurrencies;
		currencies.clear();

		Set<String> loadedCurrencies = Currencies.getCurrencies();

		// When Currencies has nothing loaded, the built-in default_currencies resource array is
		// used instead, so the spinner is never left empty by that source.
		if (loadedCurrencies.isEmpty()) {
			String[] defaultCurrencies = getResources().getStringArray(
					R.array.default_currencies);

			for (String defaultCurrency : defaultCurrencies) {
				currencies.add(defaultCurrency);
			}
		} else {
			for (String loadedCurrency : loadedCurrencies) {
				currencies.add(loadedCurrency);
			}
		}

		// Sorts in natural String order, which puts three-letter codes in alphabetical order, so
		// the spinner order does not depend on the Set's iteration order.
		Collections.sort(currencies);
	}
}
