/*
 * Drives the real main activity under Robolectric, through button clicks, pager drags, touch
 * events, option dialogs and simulated time on the main looper. Each test gets a freshly set-up
 * activity. Page changes started by a click are settled by stepping the pager's scroll by hand,
 * and the tests read the fragment's views, the shadow sound pool, toasts and started intents to
 * check the results.
 */
package hqt.apps.kidsabcflashcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;

import hqt.apps.kidsabcflashcards.util.CircleButton;
import hqt.apps.kidsabcflashcards.util.LetterColorProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private static final int[] BUTTONS = {R.id.random, R.id.settings, R.id.previous, R.id.next, R.id.playSound};

	/**
	 * setup() takes the activity through create, start and resume, so each test starts with the
	 * pager shown and a sound pool in place.
	 */
	private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
	private final MainActivity activity = controller.get();
	private final ViewPager pager = activity.findViewById(R.id.pager);

	@Test
	public void startsFullScreenOnAaWithItsColourAndAskedForAnAd() {
		// The pager starts at a high item index paired with Aa, which lets previous move back from
		// A to Z.
		assertEquals(5018, pager.getCurrentItem());
		assertEquals("Aa", shownLetter());
		assertButtonsColoured("A");
		assertNotNull(((AdView) activity.findViewById(R.id.adView)).getLoadedRequest());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
	}

	@Test
	public void nextAndBackLoopThroughTheAlphabetAndRecolourTheButtons() {
		press(R.id.next);
		assertEquals("Bb", shownLetter());
		assertButtonsColoured("B");
		press(R.id.previous);
		press(R.id.previous);
		assertEquals("Zz", shownLetter());
		assertButtonsColoured("Z");
		press(R.id.next);
		assertEquals("Aa", shownLetter());
	}

	@Test
	public void randomNeverStaysOnTheCurrentLetter() {
		// Forty presses, each checked against the letter shown just before it.
		for (int i = 0; i < 40; i++) {
			String before = shownLetter();
			press(R.id.random);
			assertNotEquals(before, shownLetter());
		}
	}

	@Test
	public void zoomOutShrinksAndFadesAPageHalfOffScreen() {
		View page = activity.getPrimaryFragment().requireView();
		pager.beginFakeDrag();
		// Dragging left by half a width puts the page at position −0.5, so its scale is max(0.85,
		// 0.5) = 0.85 and its alpha is 0.5.
		pager.fakeDragBy(-pager.getWidth() / 2f);
		assertEquals(0.85f, page.getScaleX(), 0.01f);
		assertEquals(0.5f, page.getAlpha(), 0.01f);
		// Dragging back to position 0 restores full scale and alpha.
		pager.fakeDragBy(pager.getWidth() / 2f);
		assertEquals(1f, page.getScaleX(), 0.01f);
		assertEquals(1f, page.getAlpha(), 0.01f);
	}

	@Test
	public void aTapFlipsToEachPictureCardInTurnAndBack() {
		// Five taps with four picture cards: the fifth wraps back to the first, Apple.
		String[] words = {"Apple", "Ant", "Avocado", "Alligator", "Apple"};
		int[] pictures = {R.drawable.apple, R.drawable.ant, R.drawable.avocado, R.drawable.alligator, R.drawable.apple};
		for (int i = 0; i < words.length; i++) {
			tapCard();
			View card = activity.getPrimaryFragment().requireView();
			assertEquals(View.VISIBLE, card.findViewById(R.id.pictureSide).getVisibility());
			assertEquals(words[i], ((TextView) card.findViewById(R.id.word)).getText().toString());
			BitmapDrawable picture = (BitmapDrawable) ((ImageView) card.findViewById(R.id.picture)).getDrawable();
			assertEquals(pictures[i], shadowOf(picture.getBitmap()).getCreatedFromResId());
			// The second tap returns to the letter; the next picture index has already moved on,
			// so the following tap shows the next picture.
			tapCard();
			assertEquals(View.VISIBLE, card.findViewById(R.id.letter).getVisibility());
			assertEquals(View.GONE, card.findViewById(R.id.pictureSide).getVisibility());
		}
	}

	@Test
	public void soundButtonPlaysTheSideShownUnlessSoundIsDisabled() {
		// The button plays the letter's sound, and the tap that flips the card plays the picture's
		// sound.
		press(R.id.playSound);
		assertEquals(1, playbacks(R.raw.letter_a));
		tapCard();
		assertEquals(1, playbacks(R.raw.apple));
		press(R.id.playSound);
		assertEquals(2, playbacks(R.raw.apple));

		// Option 3 turns sound off, after which the button shows a toast instead of playing.
		chooseOptions(3);
		// Clears earlier playbacks so that only sounds played after disabling are counted.
		shadowOf(activity.getSoundPool()).clearPlayed();
		press(R.id.playSound);
		assertEquals("Sound disabled", ShadowToast.getTextOfLatestToast());
		assertEquals(0, playbacks(R.raw.apple));
	}

	@Test
	public void aSettledPagePlaysItsLetterOnceAndAgainAfterPauseAndResume() {
		press(R.id.next);
		assertEquals(1, playbacks(R.raw.letter_b));
		// A small drag that springs back leaves the same page, so the letter is not played again.
		nudge();
		assertEquals(1, playbacks(R.raw.letter_b));

		AdView adView = activity.findViewById(R.id.adView);
		controller.pause();
		assertTrue(adView.isPaused());
		// Pausing drops the pool and resuming builds a new one, so the count after the next nudge
		// is on the new pool.
		assertNull(activity.getSoundPool());
		controller.resume();
		assertTrue(!adView.isPaused());
		assertNotNull(activity.getSoundPool());
		nudge();
		assertEquals(1, playbacks(R.raw.letter_b));
	}

	@Test
	public void optionsAreAppliedSavedAndReadBackOnTheNextStart() {
		assertTrue(keepsScreenOn(activity));
		// Toggles all four choices. Both screen-on and the saved disableSound preference change.
		chooseOptions(0, 1, 2, 3);
		assertTrue(!keepsScreenOn(activity));
		assertTrue(activity.getPreferences(Context.MODE_PRIVATE).getBoolean("disableSound", false));

		// A new activity must read the saved choices back from its preferences.
		MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(!keepsScreenOn(restarted));
		restarted.playSound(null);
		assertEquals("Sound disabled", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fullyAutomaticFlipsThenMovesOnUntilAButtonIsPressed() {
		chooseOptions(1);
		// After 5 s the card shows a picture; after 5 s more the pager has moved on one page.
		idle(5000);
		assertEquals(View.VISIBLE, activity.getPrimaryFragment().requireView().findViewById(R.id.pictureSide).getVisibility());
		idle(5000);
		assertEquals(5019, pager.getCurrentItem());
		idle(3000);
		// The press cancels the flip due at 15 s; the page that settles starts new timers.
		press(R.id.next);
		idle(3000);
		// Three seconds after the press, the settled page is still on its letter.
		assertEquals(5020, pager.getCurrentItem());
		assertEquals(View.VISIBLE, activity.getPrimaryFragment().requireView().findViewById(R.id.letter).getVisibility());
	}

	@Test
	public void privacyPolicyOpensThePolicyPage() {
		clickOptionsButton(DialogInterface.BUTTON_NEUTRAL);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://policies.example/privacy_policy.html", intent.getDataString());
	}

	@Test
	public void removeAdsOpensTheStoreOrElseTheWebPage() {
		clickOptionsButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("market://details?id=hqt.apps.kidsabcflashcards.adfree", shadowOf(activity).getNextStartedActivity().getDataString());

		String web = "https://play.google.com/store/apps/details?id=hqt.apps.kidsabcflashcards.adfree";
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		// Registers a browser for the web address only; with checkActivities on, starting the
		// store intent fails, and the web page is opened instead.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		clickOptionsButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());
	}

	private String shownLetter() {
		return ((TextView) activity.getPrimaryFragment().requireView().findViewById(R.id.letter)).getText().toString();
	}

	private void assertButtonsColoured(String letter) {
		int color = LetterColorProvider.getColorForLetter(letter);
		for (int id : BUTTONS) {
			CircleButton button = activity.findViewById(id);
			// The default color of the state list is the button's unpressed color.
			assertEquals(color, ((GradientDrawable) button.getBackground()).getColor().getDefaultColor());
		}
	}

	private int playbacks(int sound) {
		return shadowOf(activity.getSoundPool()).getResourcePlaybacks(sound).size();
	}

	private static boolean keepsScreenOn(MainActivity activity) {
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}

	/** Clicks a button and lets the page change it started settle. */
	private void press(int button) {
		activity.findViewById(button).performClick();
		settle();
	}

	/** Drags the page a little and lets it spring back. */
	private void nudge() {
		pager.beginFakeDrag();
		// A 20-pixel drag is too short to change page, so the pager springs back.
		pager.fakeDragBy(-20);
		pager.endFakeDrag();
		settle();
	}

	/** Robolectric draws no frames, so the pager's smooth scroll is stepped as a frame would. */
	private void settle() {
		// Lets the scroll time pass, then has the pager move its scroll to the scroller's
		// position, as a drawn frame would.
		idle(700);
		pager.computeScroll();
		pager.computeScroll();
		idle(100);
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private void tapCard() {
		long time = SystemClock.uptimeMillis();
		// A short press and release at one point, read by the pager as a single tap.
		pager.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 100, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 100, 100, 0));
		// Past the double-tap timeout, so that the next tap is a single tap again.
		idle(500);
	}

	/** Opens Options, toggles the given choices and presses OK. */
	private void chooseOptions(int... items) {
		press(R.id.settings);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		for (int item : items)
			dialog.getListView().performItemClick(null, item, item);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
	}

	private void clickOptionsButton(int which) {
		press(R.id.settings);
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle(100);
	}
}
