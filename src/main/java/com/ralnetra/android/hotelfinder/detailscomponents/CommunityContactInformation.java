/*
 * Builds the contact block of a community details view from a shared data holder. Every bind
 * inflates a fresh row and fills the address, city-centre distance, phone, mail and website. Each
 * contact line is underlined and shown only when its string is non-empty; otherwise it is
 * collapsed. The click listeners read the holder again at click time, so they act on whatever it
 * holds then, and they start dial, send-mail or browse intents through the global context. List
 * row clicks are ignored; only the individual text views react.
 */
package com.ralnetra.android.hotelfinder.detailscomponents;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnetra.android.hotelfinder.ActivityMain;
import com.ralnetra.android.hotelfinder.R;
import com.ralnetra.android.hotelfinder.globals.Globals;
import com.ralnetra.android.hotelfinder.map.community.CommunityInfoDataHolder;
import com.ralnetra.android.hotelfinder.util.StringUtils;

class CommunityContactInformation implements Listable {

    private final CommunityInfoDataHolder mHolder;
    private final int mDistanceToCenter;

    CommunityContactInformation(CommunityInfoDataHolder holder, int distanceToCenter) {
        mHolder = holder;
        mDistanceToCenter = distanceToCenter;
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup parent, View convertView) {
        // convertView is ignored and a new row is inflated on each call, so no state from an
        // earlier bind has to be cleared.
        final View view = inflater.inflate(getViewType(), parent, false);
        resetTextualData(view);
        return view;
    }

    @Override
    public int getViewType() {
        return R.layout.details_community_info_contacts;
    }

    @Override
    public void refreshPrice(String targetCurrency) {}

    @Override
    public void updatePriceDetails(View view) {}

    @Override
    public void onClick(View view, ActivityMain mainActivity) {}

    @Override
    public void resetTextualData(View view) {
        setUpAddress(view);
        setUpCityCenter(view);
        setUpPhone(view);
        setUpMail(view);
        setUpWebsite(view);
    }

    private void setUpAddress(View layout) {
        TextView addressView = (TextView) layout.findViewById(R.id.address);
        final String address = mHolder.getData().getAddress();
        // Html.fromHtml strips the markup and decodes entities, and toString drops the styling,
        // leaving plain text. An empty or null address leaves the layout's own text in place.
        if (!TextUtils.isEmpty(address)) {
            addressView.setText(Html.fromHtml(address).toString());
        }
    }

    private void setUpCityCenter(View layout) {
        View cityCenterContainerView = layout.findViewById(R.id.city_center_container);
        // A distance of zero or less hides the whole container. For example, 0 hides it, while
        // 1500 shows the city_center label plus the string that StringUtils formats from 1500.
        if (mDistanceToCenter <= 0) {
            cityCenterContainerView.setVisibility(View.GONE);
        } else {
            cityCenterContainerView.setVisibility(View.VISIBLE);
            TextView cityCenterView = (TextView) layout.findViewById(R.id.city_center);
            cityCenterView.setText(R.string.city_center);
            TextView cityCenterDistanceView = (TextView) layout.findViewById(R.id.city_center_distance);
            cityCenterDistanceView.setText(StringUtils.getDistanceFormatedString(mDistanceToCenter));
        }
    }

    private void setUpPhone(View layout) {
        final TextView phone = (TextView) layout.findViewById(R.id.phone);
        final String phoneText = mHolder.getData().getPhone();
        adjustContent(phone, phoneText);
        // The listener is attached even when the view is collapsed, but a GONE view cannot be
        // tapped.
        phone.setOnClickListener(new PhoneNumberOnClickListener());
    }

    private void setUpMail(View layout) {
        final TextView mail = (TextView) layout.findViewById(R.id.mail);
        final String mailAddress = mHolder.getData().getMail();
        adjustContent(mail, mailAddress);
        mail.setOnClickListener(new MailOnClickListener());
    }

    private void setUpWebsite(View layout) {
        final TextView website = (TextView) layout.findViewById(R.id.website);
        final String websiteUrl = mHolder.getData().getWebsite();
        adjustContent(website, websiteUrl);
        website.setOnClickListener(new WebsiteOnClickListener());
    }

    /**
     * Non-empty data is underlined and forced visible. Null or empty data collapses the view with
     * GONE so that it takes no space.
     */
    private static void adjustContent(TextView view, String data) {
        if (!TextUtils.isEmpty(data)) {
            view.setText(underlineText(data));
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    private static SpannableString underlineText(String text) {
        final SpannableString underLineSpannedString = new SpannableString(text);
        // The span runs from index 0 to the length, covering the whole string, with flags 0.
        underLineSpannedString.setSpan(new UnderlineSpan(), 0, underLineSpannedString.length(), 0);
        return underLineSpannedString;
    }

    /**
     * Not static, so these listeners can read mHolder when clicked instead of copying the values
     * at bind time.
     */
    private class PhoneNumberOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            final Intent intent = new Intent(Intent.ACTION_DIAL);
            // ACTION_DIAL only opens the dialer prefilled; it does not place the call. For
            // example, the phone 123 gives the URI tel:123.
            intent.setData(Uri.parse("tel:" + mHolder.getData().getPhone()));
            Globals.context.startActivity(intent);
        }
    }

    private class WebsiteOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The stored website string is used as the URI unchanged, with no normalisation.
            final Uri uri = Uri.parse(mHolder.getData().getWebsite());
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            Globals.context.startActivity(intent);
        }
    }

    private class MailOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/html");
            // EXTRA_EMAIL takes a String array of recipients, here only the stored address. The
            // chooser lets the user pick a mail app under the send_email title.
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] {mHolder.getData().getMail()});
            final String title = Globals.context.getString(R.string.send_email);
            Globals.context.startActivity(Intent.createChooser(intent, title));
        }
    }

}
