/*
 * Builds the hotel information row of the details list, with check-in and check-out times, the
 * cards accepted for reservation and for payment, and a list of titled description paragraphs.
 * getView inflates the layout and fills the three sections in turn. The setters only store new
 * values, which reach the screen on the next getView or resetTextualData. resetTextualData
 * rewrites the check section, the two card labels and the descriptions on an existing layout, but
 * leaves the card icons as they are. Provider strings may hold HTML, which fromHtml turns into
 * plain text before display.
 */
package com.ralnetra.android.hotelfinder.detailscomponents;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnetra.android.hotelfinder.ActivityMain;
import com.ralnetra.android.hotelfinder.R;
import com.ralnetra.android.hotelfinder.globals.Globals;
import com.ralnetra.android.hotelfinder.map.hotels.providerdetails.ProvidersHotelDetails;
import com.ralnetra.android.hotelfinder.util.CardsMapping;
import com.ralnetra.android.hotelfinder.util.FlowLayout;

import java.util.List;

public class HotelInformation implements Listable {

	private String mCheckIn;

	private String mCheckOut;

	/**
	 * Must not be null, because setUpCardsSection iterates over it directly.
	 */
	private List<ProvidersHotelDetails.ProviderHotelDetails.HotelAcceptedCard> mCards;

	/**
	 * Must not be null, because setUpDescriptionSection calls isEmpty on it.
	 */
	private List<ProvidersHotelDetails.ProviderHotelDetails.HotelDescription> mDescription;

	public HotelInformation(final String checkIn, final String checkOut, final List<ProvidersHotelDetails.ProviderHotelDetails.HotelDescription> desc,
			final List<ProvidersHotelDetails.ProviderHotelDetails.HotelAcceptedCard> cards) {
		mCheckIn = checkIn;
		mCheckOut = checkOut;
		mDescription = desc;
		mCards = cards;
	}

	@Override
	public View getView(final LayoutInflater inflater, final ViewGroup parent, final View convertView) {
		final View layout = inflater.inflate(getViewType(), parent, false);

		setUpCheckSection(layout, mCheckIn, mCheckOut);

		setUpCardsSection(layout, mCards);

		setUpDescriptionSection(layout, mDescription);

		return layout;
	}

	@Override
	public int getViewType() {
		return R.layout.hotel_details_information;
	}

	@Override
	public void onClick(final View info, final ActivityMain mainActivity) {
		//Cannot be clicked
	}

	@Override
	public void refreshPrice(final String targetCurrency) {
		//This list of views does not contain price related stuff
	}

	@Override
	public void updatePriceDetails(final View layout) {
		//This list of views does not contain price related stuff
	}

	/**
	 * The card labels are rewritten whether or not their section is hidden, and their visibility
	 * is not changed. The check and description sections are rebuilt; addDescriptions clears its
	 * container first, so items are not doubled.
	 */
	@Override
	public void resetTextualData(final View layout) {
		setUpCheckSection(layout, mCheckIn, mCheckOut);
		setText(layout, R.id.hotel_details_payment_label, R.string.accepted_credit_cards_for_payment);
		setText(layout, R.id.hotel_details_reservation_label, R.string.accepted_credit_cards_for_reservation);
		setUpDescriptionSection(layout, mDescription);
	}

	/**
	 * These setters only store values; call getView or resetTextualData afterwards to show them.
	 */
	void setCheckIn(final String checkIn) {
		mCheckIn = checkIn;
	}

	void setCheckOut(final String checkOut) {
		mCheckOut = checkOut;
	}

	void setAcceptedCreditCards(final List<ProvidersHotelDetails.ProviderHotelDetails.HotelAcceptedCard> cards) {
		mCards = cards;
	}

	void setHotelDescription(final List<ProvidersHotelDetails.ProviderHotelDetails.HotelDescription> descriptions) {
		mDescription = descriptions;
	}

	private static void setUpCheckSection(final View layout, final String checkIn, final String checkOut) {
		setUpCheckPart(layout, checkIn, R.string.check_in, R.id.hotel_details_check_in_value, R.id.hotel_details_check_in_title);
		setUpCheckPart(layout, checkOut, R.string.check_out, R.id.hotel_details_check_out_value, R.id.hotel_details_check_out_title);
	}

	/**
	 * A null or empty value hides both the title and the value. A value shows them again, so a
	 * pair hidden earlier on that layout appears once its value is set.
	 */
	private static void setUpCheckPart(final View layout, final String value, final int titleResourceId, final int valueComponentId, final int titleComponentId) {
		final TextView valueComponent = (TextView) layout.findViewById(valueComponentId);
		final TextView titleComponent = (TextView) layout.findViewById(titleComponentId);
		if (value == null || value.isEmpty()) {
			valueComponent.setVisibility(View.GONE);
			titleComponent.setVisibility(View.GONE);
		}
		else {
			valueComponent.setText(fromHtml(value));
			titleComponent.setText(titleResourceId);
			valueComponent.setVisibility(View.VISIBLE);
			titleComponent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Called only from getView on a newly inflated layout, because it appends to the two flows
	 * without clearing them. A card whose canBook and canPay are both true gets an icon in each
	 * flow, with the same drawable.
	 */
	private static void setUpCardsSection(final View layout, final List<ProvidersHotelDetails.ProviderHotelDetails.HotelAcceptedCard> cards) {
		final FlowLayout reservationCards = (FlowLayout) layout.findViewById(R.id.hotel_details_reservation_cards);
		final FlowLayout paymentCards = (FlowLayout) layout.findViewById(R.id.hotel_details_payment_cards);

		// The inflater comes from the application-wide Globals.context, not from the caller of
		// getView.
		final LayoutInflater inflater = (LayoutInflater) Globals.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (final ProvidersHotelDetails.ProviderHotelDetails.HotelAcceptedCard card : cards) {
			final int cardId = card.getId();
			final int resourceId = CardsMapping.resolveToDrawableResourceId(cardId);
			if (card.canBook()) {
				addCardImageView(inflater, reservationCards, resourceId);
			}
			if (card.canPay()) {
				addCardImageView(inflater, paymentCards, resourceId);
			}
		}

		// A flow left with no icons is hidden together with its label; otherwise the label text is
		// set from resources.
		if (reservationCards.getChildCount() == 0) {
			hideReservationCards(layout);
		}
		else {
			setText(layout, R.id.hotel_details_reservation_label, R.string.accepted_credit_cards_for_reservation);
		}

		if (paymentCards.getChildCount() == 0) {
			hidePaymentCards(layout);
		}
		else {
			setText(layout, R.id.hotel_details_payment_label, R.string.accepted_credit_cards_for_payment);
		}
	}

	/**
	 * Inflated with the flow as parent but not attached, so the flow supplies the layout params;
	 * the icon is then added explicitly.
	 */
	private static void addCardImageView(final LayoutInflater inflater, final ViewGroup parent, final int resourceId) {
		final ImageView card = (ImageView) inflater.inflate(R.layout.hotel_details_information_card, parent, false);
		card.setImageResource(resourceId);
		parent.addView(card);
	}

	private static void hidePaymentCards(final View layout) {
		hideView(layout, R.id.hotel_details_payment_label);
		hideView(layout, R.id.hotel_details_payment_cards);
	}

	private static void hideReservationCards(final View layout) {
		hideView(layout, R.id.hotel_details_reservation_label);
		hideView(layout, R.id.hotel_details_reservation_cards);
	}

	private static void hideView(final View layout, final int componentId) {
		layout.findViewById(componentId).setVisibility(View.GONE);
	}

	private static void setText(final View layout, final int componentId, final int resourceId) {
		final TextView textView = (TextView) layout.findViewById(componentId);
		textView.setText(resourceId);
	}

	/**
	 * An empty list hides only the title and adds no items.
	 */
	private static void setUpDescriptionSection(final View layout, final List<ProvidersHotelDetails.ProviderHotelDetails.HotelDescription> descriptions) {
		if (descriptions.isEmpty()) {
			hideView(layout, R.id.hotel_details_description_title);
		}
		else {
			setText(layout, R.id.hotel_details_description_title, R.string.hotel_information);
			addDescriptions(layout, descriptions);
		}
	}

	private static void addDescriptions(final View layout, final List<ProvidersHotelDetails.ProviderHotelDetails.HotelDescription> descriptions) {
		final LinearLayout container = (LinearLayout) layout.findViewById(R.id.hotel_details_description_container);
		// Cleared first so that resetTextualData, which calls this again on the same layout, does
		// not append a second copy of every paragraph.
		container.removeAllViews();

		final LayoutInflater inflater = (LayoutInflater) Globals.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (final ProvidersHotelDetails.ProviderHotelDetails.HotelDescription description : descriptions) {
			final LinearLayout item = (LinearLayout) inflater.inflate(R.layout.hotel_details_information_item, container, false);
			final TextView itemTitle = (TextView) item.findViewById(R.id.hotel_details_description_item_title);
			// Title and value both go through fromHtml, so a null or empty part shows as empty
			// text.
			itemTitle.setText(fromHtml(description.getParagraphTitle()));
			final TextView itemValue = (TextView) item.findViewById(R.id.hotel_details_description_item_value);
			itemValue.setText(fromHtml(description.getParagraphValue()));
			container.addView(item);
		}
	}

	@SuppressWarnings("deprecation")
	private static String fromHtml(final String source) {
		String result = "";
		if (!TextUtils.isEmpty(source)) {
			result = Html.fromHtml(source).toString();
		}
		return result;
	}

}
