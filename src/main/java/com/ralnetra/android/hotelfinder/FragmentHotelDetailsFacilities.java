/*
 * Shows a hotel's facilities as a list where each row has a facility name and an icon chosen from
 * the facility id. newInstance stores the facility list and a row layout view. createView inflates
 * a ListView and binds an adapter that holds that same list object. resetTextualData then swaps
 * the list contents in place and tells the adapter to redraw, so it must run after createView.
 */
package com.ralnetra.android.hotelfinder;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetra.android.hotelfinder.map.hotels.providerdetails.ProvidersHotelDetails;
import com.ralnetra.android.hotelfinder.util.FacilitiesMapping;

import java.util.List;

// Facilities
public class FragmentHotelDetailsFacilities extends BaseFragment {

    /**
     * The list is kept by reference and later shared with the adapter, so it must allow clear and
     * addAll for resetTextualData to work.
     */
    public static FragmentHotelDetailsFacilities newInstance(View listItemLayout,
            List<ProvidersHotelDetails.ProviderHotelDetails.HotelFacility> facilities) {
        FragmentHotelDetailsFacilities facilitiesFragment = new FragmentHotelDetailsFacilities();
        facilitiesFragment.mFacilities = facilities;
        facilitiesFragment.mListItemLayout = listItemLayout;

        return facilitiesFragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ListView layout = (ListView) inflater.inflate(R.layout.fragment_hotel_details_facilities, container, false);

        // ArrayAdapter keeps the list it is given rather than a copy, so later in-place edits to
        // mFacilities are exactly what the adapter displays.
        mAdapter = new HotelFacilityAdapter(mFacilities, getActivity());
        layout.setAdapter(mAdapter);

        return layout;
    }

    /**
     * Hands the stored row layout view to the activity before drawing; this class neither inflates
     * nor changes that view.
     */
    protected void notifyViewPreDraw(ActivityMain activity) {
        activity.preDrawHotelFacilities(mListItemLayout);
    }

    /**
     * mAdapter is set only in createView, so calling this earlier would fail; the contents are
     * replaced inside the existing list rather than assigning a new one, which keeps the adapter's
     * shared reference valid before notifyDataSetChanged.
     */
    public void resetTextualData(List<ProvidersHotelDetails.ProviderHotelDetails.HotelFacility> facilities) {
        mFacilities.clear();
        mFacilities.addAll(facilities);
        mAdapter.notifyDataSetChanged();
    }

    private HotelFacilityAdapter mAdapter;
    private List<ProvidersHotelDetails.ProviderHotelDetails.HotelFacility> mFacilities;
    private View mListItemLayout;

    private static class HotelFacilityAdapter
            extends ArrayAdapter<ProvidersHotelDetails.ProviderHotelDetails.HotelFacility> {

        public HotelFacilityAdapter(List<ProvidersHotelDetails.ProviderHotelDetails.HotelFacility> data,
                Context context) {
            super(context, R.layout.hotel_facility_item, data);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;

            // Only rows made by inflateView get a ViewHolder tag, so a recycled convertView
            // already carries the holder read below.
            if (convertView == null) {
                itemView = inflateView(mInflater, parent);
            }

            HotelFacilityAdapter.ViewHolder viewHolder = (HotelFacilityAdapter.ViewHolder) itemView.getTag();
            ProvidersHotelDetails.ProviderHotelDetails.HotelFacility facility = getItem(position);
            setFacilityName(viewHolder, facility);
            setFacilityIcon(viewHolder, facility);

            return itemView;
        }

        /**
         * Inflating with the parent but without attaching gives the row the ListView's layout
         * params while leaving the ListView to add the row itself.
         */
        private static View inflateView(LayoutInflater inflater, ViewGroup parent) {
            View convertView = inflater.inflate(R.layout.hotel_facility_item, parent, false);

            ImageView imageView = (ImageView) convertView.findViewById(R.id.hotel_facility_item_icon);
            TextView textView = (TextView) convertView.findViewById(R.id.hotel_facility_item_text);

            HotelFacilityAdapter.ViewHolder viewHolder = new HotelFacilityAdapter.ViewHolder(textView, imageView);

            convertView.setTag(viewHolder);

            return convertView;
        }

        private static void setFacilityName(HotelFacilityAdapter.ViewHolder viewHolder,
                ProvidersHotelDetails.ProviderHotelDetails.HotelFacility facility) {
            TextView name = viewHolder.getTextView();
            name.setText(facility.getName());
        }

        private static void setFacilityIcon(HotelFacilityAdapter.ViewHolder viewHolder,
                ProvidersHotelDetails.ProviderHotelDetails.HotelFacility facility) {
            ImageView icon = viewHolder.getImageView();
            int facilityId = facility.getId();
            // The icon is set on every bind, so a recycled row never keeps the previous facility's
            // image.
            int drawableId = FacilitiesMapping.resolveToDrawableResourceId(facilityId);
            icon.setImageResource(drawableId);
        }

        private final LayoutInflater mInflater;

        /**
         * Caches the two child views once per inflated row, so binding a recycled row skips
         * findViewById.
         */
        private static class ViewHolder {

            ViewHolder(TextView textView, ImageView imageView) {
                mTextView = textView;
                mImageView = imageView;
            }

            TextView getTextView() {
                return mTextView;
            }

            ImageView getImageView() {
                return mImageView;
            }

            private final TextView mTextView;
            private final ImageView mImageView;

        }/* End of ViewHolder class */
    }
}
