/*
 * Robolectric tests of posting reviews and photos from the running app. Each test opens a hotel's
 * or the city's pop-up, taps its first row to open the rate-and-review form, and drives the hearts
 * with touch events and the comment box. It then checks both the app's fragments and what the
 * backend server returns for that hotel. A photo pick is answered by handing the chooser a result
 * intent: a content URI registered with the shadow content resolver, or a bitmap in a "data"
 * extra. One test stops the server so that posts fail, then checks that FallbackPublisher keeps
 * them and sends them after activity restarts. mLastRowClick spaces row taps across a whole test.
 */
package com.ralnetra.android.hotelfinder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.ralnetra.android.hotelfinder.map.hotels.Hotel;
import com.ralnetra.android.hotelfinder.map.hotels.HotelsManager;
import com.ralnetra.android.hotelfinder.publish.fallback.FallbackPublisher;
import com.ralnetra.android.hotelfinder.util.Dims;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;

public class ReviewJobsTest extends RunningApp {

	/**
	 * Real-time millis of the last clickRow tap. It is 0 at first, so the first tap waits for
	 * nothing.
	 */
	private long mLastRowClick;

	@Test
	public void rateAndReviewHotelAndPlace() throws Exception {
		// A hotel without a rating: 8 hearts and a comment fill in the pop-up's rating.
		Hotel hotel = unratedHotel();
		// An unrated hotel makes the posted rating the only one, so the pop-up must show exactly
		// 8.00.
		FragmentHotelInfo hotelInfo = openHotel(hotel);
		View form = openForm(hotelInfo.getView(), R.id.f_hotel_info_providers_community_list);
		// 0.75 of the hearts' width gives 8 hearts. The non-ASCII comment must come back unchanged
		// from both the community list and the server.
		post(form, 0.75f, "Quiet street, café 4 € — спасибо");
		// A successful post closes the form and opens the community info in its place.
		assertNull(fragment(R.id.rate_and_review_placeholder));
		assertTrue(rows(community()).contains("CommunityReview:[\"Quiet street, café 4 € — спасибо\"]"));
		assertEquals("8.00", text(hotelInfo.getView(), R.id.f_hotel_info_rating));
		// The server stores the review asynchronously. Its first "rv" entry holds the comment in
		// "rw" and the rating in "rt".
		await(() -> serverInfo(hotel.getId()).path("rv").get(0).path("rw").asText().equals("Quiet street, café 4 € — спасибо"));
		assertEquals(8, serverInfo(hotel.getId()).path("rv").get(0).path("rt").asInt());

		// The city (type 2) already has a rating, which stays as it is.
		closePopUp();
		FragmentPlaceInfo placeInfo = openCity();
		// The city's rating is read before posting so it can be compared afterwards.
		String placeRating = text(placeInfo.getView(), R.id.f_place_info_rating);
		// 0.55 of the width gives 6 hearts, which is the value checked when the form is reopened.
		post(openForm(placeInfo.getView(), R.id.f_place_info_additions), 0.55f, "Walk along the river");
		assertTrue(rows(community()).contains("CommunityReview:[\"Walk along the river\"]"));
		assertEquals(placeRating, text(placeInfo.getView(), R.id.f_place_info_rating));

		// Opened again, the form holds the earlier review as the server returns it.
		closePopUp();
		View again = openForm(openCity().getView(), R.id.f_place_info_additions);
		// The form fetches the earlier review after opening, so the comment is awaited rather than
		// read at once.
		await(() -> text(again, R.id.comment).equals("Walk along the river"));
		int emptyWidth = activity.getResources().getDrawable(R.drawable.rate_empty).getIntrinsicWidth();
		// The full hearts are clipped to the width for rating 6, computed from the empty hearts'
		// width as the app computes it.
		assertEquals(Dims.getRateImageWidthToRating(emptyWidth, 6), again.findViewById(R.id.hearts_full).getLayoutParams().width);
	}

	@Test
	public void postNeedsRatingOrComment() throws Exception {
		Hotel hotel = unratedHotel();
		FragmentHotelInfo hotelInfo = openHotel(hotel);
		View form = openForm(hotelInfo.getView(), R.id.f_hotel_info_providers_community_list);
		// The review count before the attempts, to prove that neither of them reached the server.
		int reviews = serverInfo(hotel.getId()).path("rv").size();
		((EditText) form.findViewById(R.id.comment)).setText("");
		// No touch was made and the comment is empty, so there is neither rating nor comment.
		form.findViewById(R.id.post).performClick();
		idle(1500);
		((EditText) form.findViewById(R.id.comment)).setText("   ");
		// A comment of only spaces counts as no comment.
		form.findViewById(R.id.post).performClick();
		idle(1500);
		// The form stays open and no community info opens.
		assertNotNull(fragment(R.id.rate_and_review_placeholder));
		assertNull(fragment(R.id.community_info_placeholder));
		// Real time for any stray request to arrive before the server's count is compared.
		Thread.sleep(500);
		assertEquals(reviews, serverInfo(hotel.getId()).path("rv").size());

		// A comment alone is posted with rating 0, which leaves the pop-up without a rating.
		post(form, 0f, "Near the station");
		// Fraction 0 skips the touch in post, so only the comment is sent.
		assertTrue(rows(community()).contains("CommunityReview:[\"Near the station\"]"));
		// INVISIBLE rather than GONE, so the header keeps its layout.
		assertEquals(View.INVISIBLE, hotelInfo.getView().findViewById(R.id.f_hotel_info_rating_icon).getVisibility());
		await(() -> serverInfo(hotel.getId()).path("rv").toString().contains("Near the station"));
	}

	/** At tvdpi the 160 px hearts are 213 px wide, no multiple of ten: their right edge, or past it, still rates 10. */
	@Test
	@Config(qualifiers = "tvdpi")
	public void heartsRightEdgeRatesTen() throws Exception {
		Hotel hotel = unratedHotel();
		View form = openForm(openHotel(hotel).getView(), R.id.f_hotel_info_providers_community_list);
		// A finger dragged on past the right edge draws 10 hearts.
		View hearts = form.findViewById(R.id.hearts);
		long now = SystemClock.uptimeMillis();
		// The finger goes down at half the width, then moves to 1.3 times the width, past the
		// right edge.
		hearts.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, hearts.getWidth() * 0.5f, 1, 0));
		hearts.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, hearts.getWidth() * 1.3f, 1, 0));
		int emptyWidth = activity.getResources().getDrawable(R.drawable.rate_empty).getIntrinsicWidth();
		// The full hearts are as wide as the empty ones, i.e. all 10 are drawn.
		assertEquals(emptyWidth, form.findViewById(R.id.hearts_full).getLayoutParams().width);
		// At 213 px, 0.999 of the width lands at about 212.8 px, short of the edge, and must still
		// rate 10.
		post(form, 0.999f, "Top marks");
		await(() -> serverInfo(hotel.getId()).path("rv").get(0).path("rw").asText().equals("Top marks"));
		assertEquals(10, serverInfo(hotel.getId()).path("rv").get(0).path("rt").asInt());
	}

	@Test
	public void uploadPhotosFromGalleryAndCamera() throws Exception {
		// Any hotel will do here, rated or not.
		Hotel hotel = hotels().get(0);
		FragmentHotelInfo hotelInfo = openHotel(hotel);
		View form = openForm(hotelInfo.getView(), R.id.f_hotel_info_providers_community_list);
		// Photo count before uploading, so that the new ones are expected at these indices.
		int photos = serverInfo(hotel.getId()).path("im").size();

		choosePhoto(form, galleryPick(Color.MAGENTA, 1000, 600));
		ImageView shown = (ImageView) form.findViewById(R.id.last_photo);
		// The picked photo is shown scaled to the screen's width, whatever its own size.
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels,
				((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
		await(() -> serverInfo(hotel.getId()).path("im").size() == photos + 1);
		// A camera result carries its bitmap in the "data" extra instead of a URI.
		choosePhoto(form, new Intent().putExtra("data", photo(Color.CYAN, 200, 100)));
		await(() -> serverInfo(hotel.getId()).path("im").size() == photos + 2);
		// Each upload's body file goes once its request is done.
		await(() -> activity.getCacheDir().list((dir, name) -> name.startsWith("temp_upload")).length == 0);
		// The 1000 px gallery photo and the 200 px camera photo both reach the server 640 px wide,
		// one scaled down and the other up.
		JsonNode urls = serverInfo(hotel.getId()).path("im");
		for (int i = photos; i < photos + 2; i++) {
			assertTrue(urls.get(i).asText().contains("/uploads/hotels/" + hotel.getId() + "/"));
			byte[] bytes = new URL(urls.get(i).asText()).openStream().readAllBytes();
			assertEquals(640, BitmapFactory.decodeByteArray(bytes, 0, bytes.length).getWidth());
		}

		// The community photos end with both.
		activity.onBackPressed();
		// Back closes the form, returning to the hotel pop-up so its community row can be tapped.
		idle(1500);
		ListView gallery = gallery(openCommunity(hotelInfo));
		assertEquals(photos + 2, gallery.getAdapter().getCount());
		// The new photos come last, in upload order, checked by their centre colour.
		assertEquals(Color.MAGENTA, centre(gallery, photos));
		assertEquals(Color.CYAN, centre(gallery, photos + 1));
	}

	@Test
	public void unsentReviewAndPhotoAreKeptAndSentWhenTheServerAnswers() throws Exception {
		Hotel hotel = unratedHotel();
		FragmentHotelInfo hotelInfo = openHotel(hotel);
		View form = openForm(hotelInfo.getView(), R.id.f_hotel_info_providers_community_list);
		FallbackPublisher fallback = FallbackPublisher.getInstance();
		// The directory where the fallback keeps photos it could not send.
		File photoFiles = new File(activity.getCacheDir(), "fallback_photos");
		// The port is kept so the server can come back at the same base URL the app uses.
		int port = server.getPort();
		server.stop();
		try {
			// With the server stopped, the upload fails and the photo goes to the fallback, stored
			// as one file.
			choosePhoto(form, galleryPick(Color.YELLOW, 800, 800));
			await(() -> fallback.getPhotos(hotel.getId(), 1).size() == 1);
			assertEquals(1, photoFiles.list().length);
			// 0.65 of the width gives a rating of 7, as the fallback's stored review shows.
			post(form, 0.65f, "Kept until the server answered");
			await(() -> fallback.getReviews(hotel.getId(), 1) != null);
			assertEquals(7, (int) fallback.getReviews(hotel.getId(), 1).getRating());
			// The failed post is reported with the app's internal-error dialog.
			assertEquals(activity.getString(R.string.iternal_error),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		} finally {
			// Restarted in finally so that later steps and tests reach a server even if an
			// assertion above fails.
			server = BackendServer.start(port);
		}
		// Counted before the fallback sends the photo, which should add exactly one.
		int photos = serverInfo(hotel.getId()).path("im").size();

		// Downloaded again, the community info shows the stored review and photo.
		closePopUp();
		ListView community = openCommunity(openHotel(hotel));
		assertTrue(rows(community).contains("CommunityReview:[\"Kept until the server answered\"]"));
		// One more photo than the server holds: the kept photo is shown alongside the server's.
		assertEquals(photos + 1, gallery(community).getAdapter().getCount());

		// Each restart of the publisher sends the reviews first, then one photo.
		controller.pause().stop().restart().resume();
		// The first restart sends the kept review, and the fallback then holds none for this
		// hotel.
		await(() -> fallback.getReviews(hotel.getId(), 1) == null);
		assertTrue(serverInfo(hotel.getId()).path("rv").toString().contains("Kept until the server answered"));
		// The photo is still waiting after the first restart; only the second restart sends it.
		assertEquals(1, fallback.getPhotos(hotel.getId(), 1).size());
		controller.pause().stop().restart().resume();
		await(() -> fallback.getPhotos(hotel.getId(), 1).isEmpty());
		// Sending the photo also deletes its file.
		assertEquals(0, photoFiles.list().length);
		assertEquals(photos + 1, serverInfo(hotel.getId()).path("im").size());
	}

	// ---------------------------------------------------------------------------------------------

	/** The hotel's community information as the server now answers it. */
	private static JsonNode serverInfo(int id) throws Exception {
		// The server answers as JSON, read as a tree so each test can pick the fields it needs.
		return new ObjectMapper().readTree(new URL(server.getBaseUrl() + "/Hotel.svc/rest/get/HotelInformationJSON?id=" + id));
	}

	private static List<Hotel> hotels() throws Exception {
		// Hotels load after the map does, so the list is awaited before use.
		await(() -> !HotelsManager.getInstance().getHotels().isEmpty());
		return HotelsManager.getInstance().getHotels();
	}

	private static Hotel unratedHotel() throws Exception {
		for (Hotel hotel : hotels()) {
			// A score of at most 0.001 counts as unrated, allowing for floating-point rounding.
			if (hotel.getRatingScore() <= 0.001) {
				return hotel;
			}
		}
		// Fails the test when the server data have no unrated hotel.
		throw new AssertionError("no unrated hotel");
	}

	private FragmentHotelInfo openHotel(Hotel hotel) throws Exception {
		GoogleMap map = ((SupportMapFragment) fragment(R.id.map)).getMap();
		// Zoom 16 for every hotel opened by these tests.
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(hotel.getLatitude(), hotel.getLongitude()), 16), 0, null);
		idle(1500);
		Marker[] marker = new Marker[1];
		await(() -> {
			for (Marker m : map.getMarkers()) {
				// Exact comparison: the marker is expected at the hotel's own coordinates.
				if (m.getPosition().latitude == hotel.getLatitude() && m.getPosition().longitude == hotel.getLongitude()) {
					marker[0] = m;
				}
			}
			return marker[0] != null;
		});
		map.clickMarker(marker[0]);
		idle(3000);
		// The cast fails if the tap opened anything but a hotel pop-up.
		return (FragmentHotelInfo) fragment(R.id.sub_top_bar_placeholder);
	}

	private FragmentPlaceInfo openCity() {
		activity.findViewById(R.id.f_top_bar_normal_location).performClick();
		// The longer idle covers both the camera move to the city and the opening of its pop-up.
		idle(4500);
		return (FragmentPlaceInfo) fragment(R.id.sub_top_bar_placeholder);
	}

	private void closePopUp() {
		// Up to three back presses, stopping as soon as the placeholder holds no pop-up; an empty
		// placeholder gives null, which is not an instance.
		for (int i = 0; i < 3 && fragment(R.id.sub_top_bar_placeholder) instanceof IObjectPopUpInfo; i++) {
			activity.onBackPressed();
			idle(1500);
		}
	}

	/** Taps the pop-up's "Rate and review" row (the first) and returns the form. */
	private View openForm(View popUp, int listId) throws InterruptedException {
		ListView list = (ListView) popUp.findViewById(listId);
		clickRow(list, 0);
		// The form is read from its own placeholder, not from the pop-up.
		return fragment(R.id.rate_and_review_placeholder).getView();
	}

	private ListView openCommunity(FragmentHotelInfo hotelInfo) throws Exception {
		ListView list = (ListView) hotelInfo.getView().findViewById(R.id.f_hotel_info_providers_community_list);
		// Until the community row is in, row 1 is a provider, so it is awaited before tapping.
		await(() -> list.getAdapter().getItem(1).getClass().getSimpleName().equals("HotelInfoCommunityInfo"));
		clickRow(list, 1);
		return community();
	}

	private ListView community() {
		return (ListView) fragment(R.id.community_info_placeholder).getView().findViewById(R.id.f_community_info_details);
	}

	/** Opens the photo gallery from the community info's slide show (its first row). */
	private ListView gallery(ListView community) throws Exception {
		clickRow(community, 0);
		// The gallery list is the first child of the gallery fragment's view.
		ListView gallery = (ListView) ((ViewGroup) fragment(R.id.image_gallery_placeholder).getView()).getChildAt(0);
		await(() -> gallery.getAdapter().getCount() > 0);
		return gallery;
	}

	private static int centre(ListView gallery, int position) throws Exception {
		// With no view to reuse, getView builds a fresh row whatever the scroll position, unlike
		// reading the list's children.
		View row = gallery.getAdapter().getView(position, null, gallery);
		ImageView photo = (ImageView) row.findViewById(R.id.hotel_details_images_item_image);
		Bitmap bitmap = ((BitmapDrawable) photo.getDrawable()).getBitmap();
		// The centre pixel tells the uploaded photos apart by their fill colour.
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	/** Touches the hearts at the given fraction of their width, types the comment and posts. */
	private void post(View form, float fraction, String comment) {
		if (fraction > 0) {
			View hearts = form.findViewById(R.id.hearts);
			long now = SystemClock.uptimeMillis();
			// The touch is vertically centred; e.g. 0.75 of a 213 px width lands at about 159.8
			// px.
			hearts.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
					hearts.getWidth() * fraction, hearts.getHeight() / 2f, 0));
		}
		((EditText) form.findViewById(R.id.comment)).setText(comment);
		form.findViewById(R.id.post).performClick();
		// The post waits for the server's answer, hence the idle before callers check the result.
		idle(1500);
	}

	/** Taps "Upload photo", checks the chooser it starts and answers it with the given result. */
	private void choosePhoto(View form, Intent result) {
		form.findViewById(R.id.upload_photo).performClick();
		IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		// Only the low 16 bits are compared, since the support library packs a fragment's index
		// above the request code it passed.
		assertEquals(8638, chooser.requestCode & 0xffff);
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		Intent gallery = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		assertEquals("image/*", gallery.getType());
		// The first extra initial intent must be the camera capture.
		Intent camera = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The result is fed back against the chooser intent, as if the user had picked from it.
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, result);
		idle(500);
	}

	private Intent galleryPick(int color, int width, int height) {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		photo(color, width, height).compress(Bitmap.CompressFormat.PNG, 100, png);
		// One URI per colour, so two picks in a test never share a registered stream.
		Uri uri = Uri.parse("content://media/external/images/media/" + color);
		shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		return new Intent().setData(uri);
	}

	private static Bitmap photo(int color, int width, int height) {
		// ARGB_8888 keeps the exact colour, so the centre pixel can be compared with it.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	private Fragment fragment(int id) {
		return activity.getSupportFragmentManager().findFragmentById(id);
	}

	/** Row taps closer than 1.5 s of real time apart are ignored by the lists, so a user waits. */
	private void clickRow(ListView list, int position) throws InterruptedException {
		// E.g. with the last tap 1000 ms ago, this sleeps 600 ms; if the last tap is 1600 ms or
		// more ago, it sleeps 0.
		Thread.sleep(Math.max(0, mLastRowClick + 1600 - System.currentTimeMillis()));
		mLastRowClick = System.currentTimeMillis();
		// A freshly built row is passed, so even rows that are off screen can be tapped.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
		idle(1500);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The text of every row as the adapter draws it, a line per row named by its kind. */
	private static String rows(ListView list) {
		// Each row becomes "Kind:" and its texts, one line per row, so a contains check matches a
		// whole row.
		StringBuilder text = new StringBuilder();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			text.append(adapter.getItem(i).getClass().getSimpleName()).append(':');
			// Every row is drawn by the adapter, visible on screen or not.
			texts(adapter.getView(i, null, list), text);
			text.append('\n');
		}
		return text.toString();
	}

	private static void texts(View view, StringBuilder text) {
		// Hidden or GONE views, and everything under them, add nothing.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Each visible TextView, EditTexts included, adds its text in brackets even when empty, so
		// "[]" marks an empty label.
		if (view instanceof TextView) {
			text.append('[').append(((TextView) view).getText()).append(']');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}
}
