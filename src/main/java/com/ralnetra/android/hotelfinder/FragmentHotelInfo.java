/*
 * Shows a hotel's summary pop-up: name, stars, distance to center and rating, coloured by the
 * hotel's price range, above a list of rows. The list starts with a rate-and-review row, then one
 * row per provider, and a community row is added when the community data holder asks to reload.
 * createView builds the share data first, starts a background community-info thread and then fills
 * the views. Provider details come from a DetailsUpdater AsyncTask, which is started either at
 * pre-draw or when the show animation ends. mProvider and mShowedDetails are set when a provider
 * row is clicked and are read by the background tasks, so an open details fragment receives late
 * data.
 */
package com.ralnetra.android.hotelfinder;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.ralnetra.android.hotelfinder.constants.Const;
import com.ralnetra.android.hotelfinder.detailscomponents.Community;
import com.ralnetra.android.hotelfinder.detailscomponents.Listable;
import com.ralnetra.android.hotelfinder.detailscomponents.MelonImageManager;
import com.ralnetra.android.hotelfinder.detailscomponents.RateAndReview;
import com.ralnetra.android.hotelfinder.events.EventManager;
import com.ralnetra.android.hotelfinder.events.EventParams;
import com.ralnetra.android.hotelfinder.events.EventType;
import com.ralnetra.android.hotelfinder.globals.Filter;
import com.ralnetra.android.hotelfinder.globals.UserPreferences;
import com.ralnetra.android.hotelfinder.logger.RemoteLogger;
import com.ralnetra.android.hotelfinder.map.community.CommunityInfoDataHolder;
import com.ralnetra.android.hotelfinder.map.community.HotelCommunityInformationData;
import com.ralnetra.android.hotelfinder.map.community.RequestHotelCommunityInformation;
import com.ralnetra.android.hotelfinder.map.hotels.Hotel;
import com.ralnetra.android.hotelfinder.map.hotels.HotelProvider;
import com.ralnetra.android.hotelfinder.map.hotels.HotelsManager;
import com.ralnetra.android.hotelfinder.map.hotels.providerdetails.ProvidersHotelDetails;
import com.ralnetra.android.hotelfinder.map.hotels.providerdetails.ProvidersHotelDetails.ProviderHotelDetails;
import com.ralnetra.android.hotelfinder.map.hotels.providerdetails.RequestDetails;
import com.ralnetra.android.hotelfinder.map.hotels.providers.Provider;
import com.ralnetra.android.hotelfinder.util.ShareDataHolder;
import com.ralnetra.android.hotelfinder.util.StringUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

/**
 * Fields hold the views found in loadViews, the hotel shown, and the state that click handling
 * shares with the background detail tasks.
 */
public class FragmentHotelInfo extends BaseFragment implements IObjectPopUpInfo{

    private TextView mName;
    private TextView mDistanceToCenter;
    private TextView mRating;
    private ImageView mRatingIcon;

    /**
     * Set by newInstance, and replaced on HOTELS_DOWNLOAD_END when the hotels manager has a hotel
     * with the same id.
     */
    private Hotel mHotel;

    private ListView mList;
    private HotelInfoAdapter mAdapter;
    /**
     * One holder for the fragment's lifetime: the downloader thread fills it, the rate-and-review
     * and community rows read it, and its listener redraws the list.
     */
    private final CommunityInfoDataHolder mHolder = new CommunityInfoDataHolder();
    /**
     * The current download thread; downloadCommunityInfo interrupts it if it has not terminated
     * before starting a replacement.
     */
    private ManagerCommunityInfoDownloader mManager;

    /**
     * Must exist before loadListView runs, because the HotelInfoRateAndReview constructor reads
     * it.
     */
    private ShareDataHolder mShareData;

    /**
     * Chooses where DetailsUpdater starts: at pre-draw when false, on ANIMATION_SHOW_POP_UP_END
     * when true.
     */
    private boolean mShowAnimationAtPreDraw = false;

    /**
     * Set together by ProviderItem.onClick; the tasks also check isAdded before pushing data into
     * the fragment.
     */
    private FragmentHotelDetails mShowedDetails = null;
    private HotelProvider mProvider = null;

    /**
     * Kept so that resetHotelInfo can cancel unfinished tasks before starting a new reseter.
     */
    private DetailsUpdater mUpdater = null;
    private DetailsReseter mReseter = null;

    /**
     * Assigns the fields directly on the new instance; createView and notifyViewPreDraw read them
     * later.
     */
    static FragmentHotelInfo newInstance(Hotel hotel, boolean showAnimationAtPreDraw) {
        FragmentHotelInfo result = new FragmentHotelInfo();
        result.mHotel = hotel;
        result.mShowAnimationAtPreDraw = showAnimationAtPreDraw;
        return result;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View result = inflater.inflate(R.layout.fragment_hotel_info, container, false);

        // The share holder is built first because loadListView passes mShareData into the
        // rate-and-review row; the community download starts before any view is looked up.
        createShareDataHolder(mHotel);
        downloadCommunityInfo(false);

        loadViews(result);
        // Every painter below reads mHotel.getPriceRange, so backgrounds, icons and text colours
        // stay consistent with one range.
        setContainerBackgroundColor(result);
        setStars(result);
        setStarsIcon(result);
        setName();
        setLocation(result);
        setRating();
        loadListView(result);

        return result;
    }

    @Override
    protected void notifyViewPreDraw(ActivityMain activity) {
        activity.preDrawHotelInfo(mShowAnimationAtPreDraw);
        // Without the show animation no ANIMATION_SHOW_POP_UP_END comes, so the details load here.
        if (!mShowAnimationAtPreDraw) {
            mUpdater = new DetailsUpdater();
            mUpdater.execute();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both listeners are removed again in onStop, so prices and details only update while the
        // fragment is started.
        EventManager.registerListener(this, EventType.PRICE_CALCULATED);
        EventManager.registerListener(this, EventType.ANIMATION_SHOW_POP_UP_END);
    }

    @Override
    public void notifyForEvent(final EventType type, final Bundle data){
        switch (type){
            // Redraws prices of the visible rows only; off-screen rows pick up new prices when
            // getView inflates them again.
            case PRICE_CALCULATED:
                final String targetCurrency = data.getString(EventParams.CURRENCY);
                refreshProvidersPriceDetails(targetCurrency);
                break;
            case ANIMATION_SHOW_POP_UP_END:
                mUpdater = new DetailsUpdater();
                mUpdater.execute();
                break;
            // Removes its own listener, adopts the fresh hotel object with the same id if there is
            // one, redraws the texts, and restarts the community download. It then waits for
            // LOCALE_CHANGE, which re-registers this event, so the two handlers alternate.
            case HOTELS_DOWNLOAD_END:
                EventManager.removeListener(this, EventType.HOTELS_DOWNLOAD_END);
                final HotelsManager manager = HotelsManager.getInstance();
                final Hotel hotel = manager.getHotel(mHotel.getId());
                if(hotel != null){
                    mHotel = hotel;
                    resetHotelInfo();
                }
                downloadCommunityInfo(true);
                EventManager.registerListener(this, EventType.LOCALE_CHANGE);
                break;
            case LOCALE_CHANGE:
                EventManager.removeListener(this, EventType.LOCALE_CHANGE);
                EventManager.registerListener(this, EventType.HOTELS_DOWNLOAD_END);
                break;
            // Events not handled here go to BaseFragment.
            default:
                super.notifyForEvent(type, data);
        }
    }

    @Override
    public void reviewPosted(double score) {
        if(mHotel.getRatingScore() <= Const.FLOATING_POINT_ZERO && score > Const.FLOATING_POINT_ZERO){
            mHotel.setRatingScore((int) score);
            setRating();
        }
    }

    @Override
    public void onStop() {
        EventManager.removeListener(this, EventType.PRICE_CALCULATED);
        EventManager.removeListener(this, EventType.HOTELS_DOWNLOAD_END);
        EventManager.removeListener(this, EventType.ANIMATION_SHOW_POP_UP_END);
        super.onStop();
    }

    @Override
    public void onDetach() {
        // Releases each row's image manager and empties the adapter.
        mAdapter.free();
        super.onDetach();
    }

    /**
     * Walks the visible positions only; getChildAt takes an index relative to the first visible
     * row, so positions 3 to 5 map to children 0 to 2. The price text uses the currency from
     * UserPreferences, not the targetCurrency argument.
     */
    void refreshProvidersPriceDetails(final String targetCurrency){
        final HotelInfoAdapter adapter = mAdapter;
        final ListView list = mList;

        final int first = list.getFirstVisiblePosition();
        final int last = list.getLastVisiblePosition();

        for(int i=first; i <= last; i++){
            final Listable providerInfo = adapter.getItem(i);
            final View layout = list.getChildAt(i - first);
            providerInfo.updatePriceDetails(layout);
        }
    }

    private void createShareDataHolder(final Hotel hotel){
        final String name = hotel.getName();
        final String details = hotel.getDetailsUrl();
        mShareData = new ShareDataHolder(name, details);
    }

    private void loadViews(final View layout){
        mName = (TextView) layout.findViewById(R.id.f_hotel_info_name);
        mDistanceToCenter = (TextView) layout.findViewById(R.id.f_hotel_info_distance_to_center);

        mRating = (TextView) layout.findViewById(R.id.f_hotel_info_rating);
        mRatingIcon = (ImageView) layout.findViewById(R.id.f_hotel_info_rating_icon);
    }

    /**
     * Interrupts a still-running downloader, then starts a new one for the current hotel id and
     * registers a listener on the shared holder.
     */
    private void downloadCommunityInfo(final boolean popUpActive){
        final ManagerCommunityInfoDownloader thread = mManager;
        if(thread != null && thread.getState() != Thread.State.TERMINATED){
            thread.interrupt();
        }
        final int id = mHotel.getId();
        final HotelUpdateHandler handler = new HotelUpdateHandler(id);
        mManager = new ManagerCommunityInfoDownloader(handler, mHolder, id, Const.PUBLISH_HOTEL_TYPE);
        mManager.start();
        mHolder.registerListener(new HotelDataHolderListener());
    }

    private void setContainerBackgroundColor(final View layout) {
        final View container = layout.findViewById(R.id.f_hotel_info_container);
        setPriceRangeBasedBackgroundColor(container);
    }

    /**
     * A hotel with zero stars leaves the stars text as inflated.
     */
    private void setStars(final View layout) {
        final int stars = mHotel.getStars();
        if(stars != 0){
            final TextView starsText = (TextView) layout.findViewById(R.id.f_hotel_info_stars);
            setTextColor(starsText);
            starsText.setText(String.valueOf(stars));
        }
    }

    /**
     * Uses a white star on a coloured background, and an orange one when the range is ALL, whose
     * background is white.
     */
    private void setStarsIcon(final View layout) {
        final ImageView star = (ImageView) layout.findViewById(R.id.f_hotel_info_stars_icon);
        star.setImageResource(
                mHotel.getPriceRange() != Filter.State.ALL ?
                R.drawable.star_white :
                R.drawable.star_orange);
    }

    /**
     * Html.fromHtml decodes markup and entities in the name and toString drops any styling; a null
     * or empty name leaves the text unchanged.
     */
    private void setName() {
        setTextColor(mName);
        final String name = mHotel.getName();
        if(!TextUtils.isEmpty(name)){
            mName.setText(Html.fromHtml(name).toString());
        }
    }

    /**
     * A zero distance leaves the distance text unset and makes the center icon INVISIBLE, so it
     * still keeps its space in the layout.
     */
    private void setLocation(final View layout) {
        final ImageView center = (ImageView) layout.findViewById(R.id.f_hotel_info_center_icon);
        final int distance = mHotel.getDistanceToCenter();
        if(distance != 0){
            mDistanceToCenter.setText(StringUtils.getDistanceFormatedString(distance));
            setTextColor(mDistanceToCenter);
            if(mHotel.getPriceRange() != Filter.State.ALL){
                center.setImageResource(R.drawable.center_white);
            }
            else{
                center.setImageResource(R.drawable.center_orange);
            }
        }
        else{
            center.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the score only when it is above FLOATING_POINT_ZERO; otherwise it hides just the heart
     * icon and leaves the text as it was.
     */
    private void setRating() {
        final double ratingScore = mHotel.getRatingScore();
        if(ratingScore > Const.FLOATING_POINT_ZERO){
            mRating.setText(StringUtils.formatDigitToTwoFractionDigit(ratingScore));
            setTextColor(mRating);
            setPriceRangeBasedBackgroundColor(mRating);
            if(mHotel.getPriceRange() != Filter.State.ALL){
                mRatingIcon.setImageResource(R.drawable.heart_white);
            }
            else{
                mRatingIcon.setImageResource(R.drawable.heart_orange);
            }
            mRatingIcon.setVisibility(View.VISIBLE);
        }
        else{
            mRatingIcon.setVisibility(View.INVISIBLE);
        }
    }

    private void setPriceRangeBasedBackgroundColor(View container){
        final int color = getPriceRangeBasedColor();
        container.setBackgroundColor(color);
    }

    /**
     * Maps the price range to a colour resource and resolves it through getResources. Any state
     * other than the four listed falls back to light grey.
     */
    private int getPriceRangeBasedColor(){
        final int color;
        switch (mHotel.getPriceRange()){
            case LOW:
                color = R.color.green;
                break;
            case MEDIUM:
                color = R.color.blue;
                break;
            case HIGH:
                color = R.color.red;
                break;
            case ALL:
                color = R.color.white;
                break;
            default:
                color = R.color.lightgrey;
                break;
        }
        return getResources().getColor(color);
    }

    /**
     * Orange text for ALL, which has a white background, and white text for the coloured ranges.
     */
    private void setTextColor(final TextView target) {
        final int id = mHotel.getPriceRange() == Filter.State.ALL ? R.color.orange : R.color.white;
        final int color = getResources().getColor(id);
        target.setTextColor(color);
    }

    /**
     * The rate-and-review row is always at index 0. Providers with id -1 are skipped because -1 is
     * what the non-provider rows report from getProviderId, which DetailsUpdater uses to match
     * details to rows.
     */
    private void loadListView(final View layout) {
        mList = (ListView) layout.findViewById(R.id.f_hotel_info_providers_community_list);
        final LinkedList<HotelInfoListable> items = new LinkedList<>();
        items.add(0, new HotelInfoRateAndReview(mHotel.getId(), mHolder, mHotel.getDistanceToCenter()));
        for(HotelProvider provider : mHotel.getProviders()){
            if(provider.getId() != -1){
                items.add(new ProviderItem(provider));
            }
        }
        mAdapter = new HotelInfoAdapter(items);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(new HotelInfoOnItemClickListener());
    }

    /**
     * Called after the hotel object is replaced. It sets the distance text without the zero check
     * that setLocation applies, and redraws the visible rows. If a details fragment is open, it
     * cancels unfinished tasks and starts a DetailsReseter to refetch the details and reset that
     * fragment's texts.
     */
    private void resetHotelInfo(){
        setName();

        final int distanceToCenter = mHotel.getDistanceToCenter();
        final String formattedDistance = StringUtils.getDistanceFormatedString(distanceToCenter);
        mDistanceToCenter.setText(formattedDistance);

        final ListView list = mList;
        final int first = list.getFirstVisiblePosition();
        final int last = list.getLastVisiblePosition();

        for(int i=first; i<=last; i++){
            final Listable item = mAdapter.getItem(i);
            final View layout = list.getChildAt(i - first);
            item.resetTextualData(layout);
        }

        if(mShowedDetails != null && mProvider != null && mShowedDetails.isAdded()){
            if(mUpdater != null && mUpdater.getStatus() != AsyncTask.Status.FINISHED){
                mUpdater.cancel(true);
            }
            if(mReseter != null && mReseter.getStatus() != AsyncTask.Status.FINISHED){
                mReseter.cancel(true);
            }
            mReseter = new DetailsReseter();
            mReseter.execute();
        }
    }

    /**
     * One list row per HotelProvider. It keeps the details and image manager that DetailsUpdater
     * delivers, and its own share holder, whose message becomes the provider's details URL once
     * that is known.
     */
    private class ProviderItem implements HotelInfoListable{

        private ProvidersHotelDetails.ProviderHotelDetails mProviderHotelDetails = null;
        private MelonImageManager mImageManager = null;

        private final HotelProvider mHotelProvider;
        private final ShareDataHolder mShareData;

        ProviderItem(final HotelProvider hotelProvider){
            mHotelProvider = hotelProvider;
            mShareData = new ShareDataHolder(mHotel.getName(), null);
        }

        @Override
        public View getView(LayoutInflater inflater, ViewGroup parent, View convertView) {
            final Provider provider = mHotelProvider.getProvider();

            final View layout;
            if(provider != null){
                layout = inflater.inflate(R.layout.hotel_info_item, parent, false);

                setLogo(layout, provider);
                updatePriceDetails(layout);
                resetTextualData(layout);
            }
            else{
                layout = inflater.inflate(R.layout.hotel_info_error, parent, false);
            }

            return layout;
        }

        @Override
        public int getViewType() {
            return R.layout.hotel_info_item;
        }

        @Override
        public void onClick(final View itemView, final ActivityMain activity) {
            //create the provider's hotel details fragment and hand it to the activity
            mProvider = mHotelProvider;
            mShowedDetails = createFragmentHotelDetails(itemView);
            if(mProviderHotelDetails != null) mShareData.setMessage(mProviderHotelDetails.getProviderHotelDetailsUrl());
            activity.onHotelInfoProviderDetails(mShowedDetails, mShareData);
        }

        @Override
        public void refreshPrice(final String currency) {}

        @Override
        public void updatePriceDetails(final View layout){
            final TextView price = (TextView) layout.findViewById(R.id.f_hotel_info_item_price);
            final double minimalPrice = mHotelProvider.getMinimalPrice();
            final int color = getPriceRangeBasedColor();
            price.setTextColor(color);

            if(minimalPrice < Const.FLOATING_POINT_ZERO){
                price.setText(R.string.not_available);
            }
            else{
                final String formated = StringUtils.formatHotelPrice(minimalPrice);
                final String currency = UserPreferences.getCurrency();
                price.setText(currency + " " + formated);
            }
        }

        @Override
        public void resetTextualData(View layout) {
            ((TextView) layout.findViewById(R.id.f_hotel_info_item_from))
                    .setText(R.string.from);
        }

        @Override
        public int getProviderId() {
            return mHotelProvider.getId();
        }

        @Override
        public void setProviderHotelDetails(final ProvidersHotelDetails.ProviderHotelDetails details) {
            mProviderHotelDetails = details;
            mShareData.setMessage(details.getProviderHotelDetailsUrl());
        }

        @Override
        public void setImageManager(final MelonImageManager imageManager) {
            mImageManager = imageManager;
        }

        @Override
        public void free() {
            if(mImageManager != null){
                mImageManager.free();
                mImageManager = null;
            }
            mProviderHotelDetails = null;
        }

        private void setLogo(final View layout, final Provider provider) {
            final ImageView logo = (ImageView) layout.findViewById(R.id.f_hotel_info_item_provider_logo);
            provider.setLogo(logo);
        }

        /**
         * Reads mProvider, which onClick assigns just before this call.
         */
        private FragmentHotelDetails createFragmentHotelDetails(final View itemView){
            return FragmentHotelDetails.newInstance(itemView, mHotel, mProvider, mProviderHotelDetails, mImageManager);
        }
    }

    /**
     * The fixed first row. It reports -1 as its provider id and logs through RemoteLogger.abnormal
     * if it is handed provider data.
     */
    private class HotelInfoRateAndReview extends RateAndReview implements HotelInfoListable{

        public HotelInfoRateAndReview(int id, CommunityInfoDataHolder holder, int distanceToCenter) {
            super(id, Const.PUBLISH_HOTEL_TYPE, holder, distanceToCenter, true, FragmentHotelInfo.this.mHotel.getLatitude(),
                    FragmentHotelInfo.this.mHotel.getLongitude(), FragmentHotelInfo.this.mShareData);
        }

        @Override
        public int getProviderId() {
            return -1;
        }

        @Override
        public void setProviderHotelDetails(ProvidersHotelDetails.ProviderHotelDetails details) {
            RemoteLogger.abnormal();
        }

        @Override
        public void setImageManager(MelonImageManager manager) {
            RemoteLogger.abnormal();
        }

        @Override
        public void free() {}
    }

    /**
     * The community row that HotelDataHolderListener.reload inserts, built with a distance of 0.
     */
    private class HotelInfoCommunityInfo extends Community implements HotelInfoListable{

        HotelInfoCommunityInfo(final int id, final CommunityInfoDataHolder holder, final int distanceToCenter) {
            super(id, Const.PUBLISH_HOTEL_TYPE, holder, distanceToCenter, FragmentHotelInfo.this.mHotel.getLatitude(),
                    FragmentHotelInfo.this.mHotel.getLongitude(), FragmentHotelInfo.this.mShareData);
        }

        @Override
        public int getProviderId() {
            return -1;
        }

        @Override
        public void setProviderHotelDetails(final ProvidersHotelDetails.ProviderHotelDetails details) {
            RemoteLogger.abnormal();
        }

        @Override
        public void setImageManager(final MelonImageManager manager) {
            RemoteLogger.abnormal();
        }

        @Override
        public void free() {}
    }

    /**
     * The extra methods let DetailsUpdater match rows to provider details and let the adapter free
     * every row.
     */
    private interface HotelInfoListable extends Listable{
        int getProviderId();
        void setProviderHotelDetails(final ProvidersHotelDetails.ProviderHotelDetails details);
        void setImageManager(final MelonImageManager manager);
        void free();
    }

    private class HotelInfoAdapter extends ArrayAdapter<HotelInfoListable>{

        /**
         * Field initializers run after the super constructor, so getContext already returns the
         * activity passed in below.
         */
        private final LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        HotelInfoAdapter(LinkedList<HotelInfoListable> objects) {
            // getActivity must be non-null here; the adapter is only built from createView.
            super(getActivity(), R.layout.hotel_info_item, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Listable provider = getItem(position);
            return provider.getView(mInflater, parent, convertView);
        }

        /**
         * Frees every row before clear, so image managers are released before the rows are
         * dropped.
         */
        void free(){
            final int count = getCount();
            for(int i=0; i<count; i++){
                final HotelInfoListable item = getItem(i);
                item.free();
            }
            clear();
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            final HotelInfoListable item = getItem(position);
            final int type;
            if(item instanceof HotelInfoRateAndReview){
                type = 0;
            }
            else if(item instanceof HotelInfoCommunityInfo){
                type =1;
            }
            else if(item instanceof ProviderItem){
                type = 2;
            }
            else{
                throw new IllegalStateException("Child of unsupported type: " + item);
            }
            return type;
        }

        /**
         * Tests against Community, the base class of HotelInfoCommunityInfo; reload uses this to
         * avoid inserting a second community row.
         */
        boolean containsCommunityInfo(){
            boolean result = false;
            final int count = getCount();
            for(int i=0; i < count; i++){
                final HotelInfoListable item = getItem(i);
                if(item instanceof Community){
                    result = true;
                    break;
                }
            }
            return result;
        }
    }

    /**
     * Debounces clicks: only a click more than 1500 ms after the last accepted one is handled.
     * With an accepted click at 10000 ms, a click at 11200 ms is ignored and the stored time stays
     * 10000, so a click at 11600 ms passes. The initial 0 lets the first click through.
     */
    private class HotelInfoOnItemClickListener implements AdapterView.OnItemClickListener {

        private long mLastItemClick = 0L;

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final long current = System.currentTimeMillis();
            long diff = current - mLastItemClick;
            if(diff > 1500){
                mLastItemClick = current;
                final HotelInfoListable item = (HotelInfoListable) parent.getItemAtPosition(position);
                final ActivityMain activity = (ActivityMain) getActivity();
                if(activity != null){
                    item.onClick(view, activity);
                }
                // Runs even when the activity is null. It names mProvider, which is the last
                // clicked provider, or an empty name if no provider has been clicked.
                logProviderSelectedToFlurry();
            }
        }

        private void logProviderSelectedToFlurry(){
            final String name = getProviderName(mProvider);
            final String event = String.format("Provider %s Selected", name);
            FlurryAgent.logEvent(event);
        }

        private String getProviderName(final HotelProvider hotelProvider){
            String result = "";
            if(hotelProvider != null){
                final Provider provider = hotelProvider.getProvider();
                if(provider != null){
                    result = provider.getName();
                }
            }
            return result;
        }
    }

    /**
     * Static and holding only the hotel id; the downloader thread calls requestData with a locale
     * and currency and gets back the cast response.
     */
    private static class HotelUpdateHandler implements ManagerCommunityInfoDownloader.IUpdateHandler {

        private final int mId;

        HotelUpdateHandler(final int id){
            mId = id;
        }

        @Override
        public HotelCommunityInformationData requestData(final String locale, final String currency) {
            final RequestHotelCommunityInformation request = new RequestHotelCommunityInformation(mId, locale, currency);
            final Object result = request.send();
            return (HotelCommunityInformationData) result;
        }
    }

    /**
     * Ties the shared holder to the list: dataChange rebinds the row views, and reload adds the
     * community row.
     */
    private class HotelDataHolderListener implements CommunityInfoDataHolder.IChangeListener {

        @Override
        public void dataChange() {
            mList.invalidateViews();
        }

        @Override
        public void imagesChange() {
        }

        @Override
        public boolean reload(final CommunityInfoDataHolder holder) {
            // Puts the community row at index 1, right after rate-and-review, when there is more
            // than one row; otherwise it appends the row.
            if(!mAdapter.containsCommunityInfo()){
                final int id = mHotel.getId();
                final HotelInfoCommunityInfo item = new HotelInfoCommunityInfo(id, holder, 0);
                if(mAdapter.getCount() > 1){
                    mAdapter.insert(item, 1);
                }
                else{
                    mAdapter.add(item);
                }
            }
            return false;
        }
    }

    /**
     * doInBackground requests the provider details in the user's locale and prepares images off
     * the main thread; onPostExecute, on the main thread, hands each detail to the first row with
     * the same provider id.
     */
    private class DetailsUpdater extends AsyncTask<Void, Void, ProvidersHotelDetails> {

        /**
         * Filled in doInBackground and read in onPostExecute; it stays null when the request
         * returns null, and onPostExecute then skips all matching.
         */
        private TreeMap<Integer, MelonImageManager> mProviderId2ImageManager;

        @Override
        protected ProvidersHotelDetails doInBackground(Void... params) {
            final int id = mHotel.getId();
            final String language = UserPreferences.getLocale();
            final RequestDetails request = new RequestDetails(id, language);
            final ProvidersHotelDetails result = (ProvidersHotelDetails) request.send();
            downloadInitialImages(result);
            return result;
        }

        @Override
        protected void onPostExecute(final ProvidersHotelDetails result) {
            if(result != null){
                final HotelInfoAdapter adapter = mAdapter;
                final List<ProviderHotelDetails> details = result.getProvidersHotelDetails();
                for(ProviderHotelDetails detail : details){
                    final int providerId = detail.getProviderId();

                    final int count = adapter.getCount();
                    for(int i=0; i< count; i++){
                        final HotelInfoListable item = adapter.getItem(i);
                        if(item.getProviderId() == providerId){
                            item.setProviderHotelDetails(detail);
                            setItemImageManager(item, providerId);
                            break;
                        }
                    }
                }
            }
        }

        /**
         * A hook that DetailsReseter overrides to do nothing, keeping the image managers the rows
         * already have.
         */
        protected void setItemImageManager(final HotelInfoListable item, final int providerId){
            item.setImageManager(mProviderId2ImageManager.get(providerId));
        }

        /**
         * Creates one image manager per provider detail and loads its first image while still on
         * the background thread. If the details fragment for the clicked provider is open, it
         * hands that fragment its data.
         */
        protected void downloadInitialImages(final ProvidersHotelDetails providersDetails){
            if(providersDetails != null){
                mProviderId2ImageManager = new TreeMap<>();
                final List<ProviderHotelDetails> providerDetailsList = providersDetails.getProvidersHotelDetails();
                for(ProviderHotelDetails providerDetails : providerDetailsList){
                    final List<String> photoUrls = providerDetails.getPhotos();
                    final MelonImageManager manager = new MelonImageManager(photoUrls);
                    manager.loadInitialImage();
                    final int providerId = providerDetails.getProviderId();
                    mProviderId2ImageManager.put(providerId, manager);
                }
                // the details fragment is already on screen, so pass it its data on the main thread
                if(mProvider != null && mShowedDetails != null && mShowedDetails.isAdded()){
                    final int providerId = mProvider.getId();
                    for(final ProviderHotelDetails provider : providerDetailsList){
                        if(provider.getProviderId() == providerId){
                            final MelonImageManager imageManager = mProviderId2ImageManager.get(providerId);
                            // Posted to the main handler because this runs inside doInBackground,
                            // and the fragment must be updated on the main thread.
                            Const.MAIN_HANDLER.post(new Runnable() {
                                @Override
                                public void run() {
                                    mShowedDetails.setData(provider, imageManager);
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * Repeats the details request but skips image loading and image-manager assignment. After the
     * rows are matched, it resets the texts of the open details fragment for the clicked provider.
     */
    private class DetailsReseter extends DetailsUpdater{
        @Override
        protected void onPostExecute(final ProvidersHotelDetails providers) {
            super.onPostExecute(providers);
            if(providers != null && mShowedDetails != null && mProvider != null && mShowedDetails.isAdded()){
                final List<ProviderHotelDetails> details = providers.getProvidersHotelDetails();
                for(ProviderHotelDetails detail : details){
                    if(detail.getProviderId() == mProvider.getId()){
                        mShowedDetails.resetTextualData(mHotel, mProvider, detail);
                        break;
                    }
                }
            }
        }

        @Override
        protected void downloadInitialImages(ProvidersHotelDetails providersDetails) {}

        @Override
        protected void setItemImageManager(final HotelInfoListable item, final int providerId) {}
    }
}
