/*
 * Runs a fullscreen alphabet flashcard screen in which a ViewPager shows one flip-card fragment
 * per position, picking the letter by taking the position modulo the 26-entry letter list. The
 * back, next, random, sound and settings buttons are tinted to the current letter's colour. Four
 * boolean options are read from private preferences at start and written back from a multi-choice
 * dialog. Pager scroll-state events drive letter sounds, button recolouring and a Handler-based
 * autoplay that flips the card and advances pages on fixed delays. A SoundPool and audio focus are
 * set up on resume and released on pause, and the ad banner follows the activity lifecycle.
 */
package hqt.apps.kidsabcflashcards;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import hqt.apps.kidsabcflashcards.model.ImageCardInfo;
import hqt.apps.kidsabcflashcards.model.LetterCardInfo;
import hqt.apps.kidsabcflashcards.util.CircleButton;
import hqt.apps.kidsabcflashcards.util.LetterColorProvider;
import hqt.apps.kidsabcflashcards.util.ZoomOutPageTransformer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.logging.Logger;

public class MainActivity extends AppCompatActivity {
	Logger logger = Logger.getLogger(MainActivity.class.getName());
	
	private ViewPager pager;
	private CardPagerAdapter pagerAdapter;
	/**
	 * These five buttons are always recoloured together in updateButtonColors.
	 */
	private CircleButton randomButt, settingsButt, previousButt, nextButt, soundButt;
	private CardOnPageChangeListener pageChangeListener;
	private List<LetterCardInfo> letters;
	/**
	 * These initial values are only the defaults: setPrefs replaces each one with its saved value
	 * if one exists.
	 */
	private boolean playSoundAuto = true;
	private boolean automatic = false;
	private boolean keepScreenOn = true;
	/**
	 * When true, this blocks every sound, including explicit presses of the sound button, whatever
	 * playSoundAuto says.
	 */
	private boolean disableSound = false;
	private ImageCache imageCache;
	private GestureDetector tapGestureDetector;
	/**
	 * Null between onPause and the next setupSound; fragments reach it through getSoundPool, so
	 * they can see null during that gap.
	 */
	private SoundPool soundPool;
	/**
	 * Non-null only while autoplay is scheduled; startAutomation uses it as its "already running"
	 * marker.
	 */
	private Handler handler;

	private StoppableRunnable nextCard;
	private StoppableRunnable flipCard;

	private AudioManager audioManager;
	private OnAudioFocusChangeListener audioFocusListener;
	private AdView adView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// no notification bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);

		// tag ad requests as child-directed
		MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE).build());
		// The completion callback is empty; the banner request below does not wait for
		// initialization to finish.
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {

			}
		});
	    
		adView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
						
		randomButt = findViewById(R.id.random);
		settingsButt = findViewById(R.id.settings);
		previousButt = findViewById(R.id.previous);
		nextButt = findViewById(R.id.next);
		soundButt = findViewById(R.id.playSound);
		
		// Preferences must be loaded before updateKeepScreenOn below and before onResume checks
		// automatic.
		setPrefs();
		// The pager is set up before loadLetters runs, so its first updateButtonColors call finds
		// letters null and does nothing; onResume recolours once the letters exist.
		setupPager();
		
		imageCache = new ImageCache(getApplicationContext());
		updateKeepScreenOn();
		// onResume calls setupSound again on first launch; the null check there keeps a single
		// SoundPool.
		setupSound();
		loadLetters();
	}
	
	private void setPrefs() {
		// getPreferences gives a file private to this activity, and each current field value
		// serves as the fallback when its key is absent.
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);

		playSoundAuto = prefs.getBoolean("playSoundAuto", playSoundAuto);
		automatic = prefs.getBoolean("automatic", automatic);
		keepScreenOn = prefs.getBoolean("keepScreenOn", keepScreenOn);
		disableSound = prefs.getBoolean("disableSound", disableSound);
	}
	
	private void updatePref(String key, boolean value) {
		Editor editor = getPreferences(MODE_PRIVATE).edit();
		editor.putBoolean(key, value);
		// commit writes synchronously; its success result is ignored.
		editor.commit();
	}

    @Override
    public void onDestroy() {
		if (adView != null)
			adView.destroy();
        super.onDestroy();
    }

	private void updateKeepScreenOn() {
		if (keepScreenOn)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else 
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null) 
			adView.resume();
		setupSound();
		if (automatic)
			startAutomation();
		pageChangeListener.updateButtonColors();
	}
	
	@Override
	public void onPause() {
		if (adView != null) adView.pause();
		super.onPause();
		stopAutomation();
		
		// Resetting to 0 makes the first idle page after resuming play its sound again, even for
		// the same card.
		pageChangeListener.setLastSoundID(0);
		
		// The pool is released and nulled so the next setupSound builds a fresh one.
		soundPool.release();
		soundPool = null;
		audioManager.abandonAudioFocus(audioFocusListener);
	}
	
	private void startAutomation() {
		// Because the handler doubles as a running flag, repeated calls (one arrives on every idle
		// scroll state) never stack extra runnables.
		if (automatic) {
			if (handler == null) {
				handler = new Handler();
				
				nextCard = new StoppableRunnable() {
					@Override
					public void run() {
						if (automatic && !isCancelled() && handler != null) {
							// Reposting happens before the work, so an exception from next is
							// swallowed without breaking the 10-second cycle.
							handler.postDelayed(this, 10000);
							// A null view tells next this is a timed move, so it does not stop
							// automation.
							try { next(null); } catch (Exception e) {}
						}
					}
				};
				
				flipCard = new StoppableRunnable() {
					@Override
					public void run() {
						if (automatic && !isCancelled() && handler != null) {
							handler.postDelayed(this, 10000);
							try { 
								FlipCardFragment frag = (FlipCardFragment)pagerAdapter.getCurrentFragment(); 
								if (frag != null)
									frag.flipCard();
							} catch (Exception e) {}							
						}
					}
				};
				
				// Flip first fires at 5 s and next at 10 s, and each then repeats every 10 s, so
				// flips land at 5, 15, 25 s and page turns at 10, 20, 30 s, always halfway
				// between.
				if (automatic) {
					handler.postDelayed(flipCard, 5000);
					handler.postDelayed(nextCard, 10000);
				}
			}
		}
	}
	
	/**
	 * Cancelled runnables may still be queued, but their cancel flag makes them exit without
	 * reposting; nulling the handler lets startAutomation build a new pair.
	 */
	public void stopAutomation() {
		if (flipCard != null) {
			flipCard.cancel();
			flipCard = null;
			handler = null;
		}
		
		if (nextCard != null) {
			nextCard.cancel();
			nextCard = null;
			handler = null;
		}
	}
	
	public ImageCache getImageCache() {
		return imageCache;
	}
	
	public SoundPool getSoundPool() {
		return soundPool;
	}
	
	/**
	 * List order fixes which letter each pager position shows (index = position % 26), so
	 * reordering or adding entries changes the letter at the start position 5018. Card counts vary
	 * from two to four per letter (Ii, Qq and Xx have fewer), so nothing should assume four.
	 */
	private void loadLetters() {
		letters = new ArrayList<>();
		
		List<ImageCardInfo> cards = new ArrayList<>();
		cards.add(new ImageCardInfo("Apple", "apple", 0));
		cards.add(new ImageCardInfo("Ant", "ant", 0));
		cards.add(new ImageCardInfo("Avocado", "avocado", 0));
		cards.add(new ImageCardInfo("Alligator", "alligator", 0));
		letters.add(new LetterCardInfo("Aa", 0, cards));	
		
		cards = new ArrayList<>();
		cards.add(new ImageCardInfo("Banana", "banana", 0));
		cards.add(new ImageCardInfo("Bird", "bird", 0));
		cards.add(new ImageCardInfo("Bee", "bee", 0));
		cards.add(new ImageCardInfo("Bat", "bat", 0));
		letters.add(new LetterCardInfo("Bb", 0, cards));	
		
		cards = new ArrayList<>();
		cards.add(new ImageCardInfo("Chicken", "chicken", 0));
		cards.add(new ImageCardInfo("Castle", "castle", 0));
		cards.add(new ImageCardInfo("Cat", "cat", 0));
		cards.add(new ImageCardInfo("Crab", "crab", 0));
		letters.add(new LetterCardInfo("Cc", 0, cards));	
		
		cards = new ArrayList<>();
		cards.add(new ImageCardInfo("Duck", "duck", 0));
		cards.add(new ImageCardInfo("Dolphin", "dolphin", 0));
		cards.add(new ImageCardInfo("Dragon", "dragon", 0));
		cards.add(new ImageCardInfo("Dog", "dog", 0));
		letters.add(new LetterCardInfo("Dd", 0, cards));	
		
		cards = new ArrayList<>();
		cards.add(new ImageCardInfo("Eagle", "eagle", 0));
		cards.add(new ImageCardInfo("Egg", "egg", 0));
		cards.add(new ImageCardInfo("Elephant", "elephant", 0));
		cards.add(new ImageCardInfo("Eggplant", "eggplant", 0));
		letters.add(new LetterCardInfo("Ee", 0, cards));	
		
		cards = new ArrayList<>();
		cards.add(new ImageCardInfo("Fox", "fox", 0));
		cards.add(new ImageCardInfo("Fruit", "fruit", 0));
		cards.add(new ImageCardInfo("Fish", "fish", 0));
		cards.add(new ImageCardInfo("Frog", "frog", 0));
		letters.add(new LetterCardInfo("Ff", 0, cards));	
		
		cards = new ArrayList<>();
		cards.add(new ImageCardInfo("Grapes", "grapes", 0));
		cards.add(new ImageCardInfo("Guitar", "guitar", 0));
		cards.add(new ImageCardInfo("Giraffe", "giraffe", 0));
		cards.add(new ImageCardInfo("Goat", "goat", 0));
		letters.add(new LetterCardInfo("Gg", 0, cards));	
		
		cards = new ArrayList<>();
		cards.add(new ImageCardInfo("Horse", "horse", 0));
		cards.add(new ImageCardInfo("Hat", "hat", 0));
		cards.add(new ImageCardInfo("Hammer", "hammer", 0));
		cards.add(new ImageCardInfo("Headphones", "headphones", 0));
		letters.add(new LetterCardInfo("Hh", 0, cards));	
		
		cards = new ArrayList<>();
		cards.add(new ImageCardInfo("Ice Cream", "ice_cream", 0));
		cards.add(new ImageCardInfo("Ice", "ice", 0));
		cards.add(new ImageCardInfo("Igloo", "igloo", 0));
		letters.add(new LetterCardInfo("Ii", 0, cards));	
		
		cards = new ArrayList<>();
		cards.add(new ImageCardInfo("Juice", "juice", 0));
		cards.add(new ImageCardInfo("Jam", "jam", 0));
		cards.add(new ImageCardInfo("Jelly", "jelly", 0));
		cards.add(new ImageCardInfo("Jellyfish", "jellyfish", 0));
		letters.add(new LetterCardInfo("Jj", 0, cards));	

		cards = new ArrayList<>();
		cards.add(new ImageCardInfo("Kiwifruit", "kiwifruit", 0));
		cards.add(new ImageCardInfo("Key", "key", 0));
		cards.add(new ImageCardInfo("Kangaroo", "kangaroo", 0));
		cards.add(new ImageCardInfo("Koala", "koala", 0));
		letters.add(new LetterCardInfo("Kk", 0, cards));	
		
		cards = new ArrayList<>();
		cards.add(new ImageCardInfo("Lemon", "lemon", 0));
		cards.add(new ImageCardInfo("Ladybug", "ladybug", 0));
		cards.add(new ImageCardInfo("Laptop", "laptop", 0));
		cards.add(new ImageCardInfo("Lion", "lion", 0));
		letters.add(new LetterCardInfo("Ll", 0, cards));	
		
		cards = new ArrayList<>();
		cards.add(new ImageCardInfo("Monkey", "monkey", 0));
		cards.add(new ImageCardInfo("Mango", "mango", 0));
		cards.add(new ImageCardInfo("Moon", "moon", 0));
		cards.add(new ImageCardInfo("Mouse", "mouse", 0));
		letters.add(new LetterCardInfo("Mm", 0, cards));	
		
		cards = new ArrayList<>();
		cards.add(new ImageCardInfo("Nut", "nut", 0));
		cards.add(new ImageCardInfo("Nurse", "nurse", 0));
		cards.add(new ImageCardInfo("Nail", "nail", 0));
		cards.add(new ImageCardInfo("Nest", "nest", 0));
		letters.add(new LetterCardInfo("Nn", 0, cards));	
		
		cards = new ArrayList<>();
		cards.add(new ImageCardInfo("Orange", "orange", 0));
		cards.add(new ImageCardInfo("Ostrich", "ostrich", 0));
		cards.add(new ImageCardInfo("Octopus", "octopus", 0));
		cards.add(new ImageCardInfo("Owl", "owl", 0));
		letters.add(new LetterCardInfo("Oo", 0, cards));	
		
		cards = new ArrayList<>();
		cards.add(new ImageCardInfo("Panda", "panda", 0));
		cards.add(new ImageCardInfo("Peacock", "peacock", 0));
		cards.add(new ImageCardInfo("Pineapple", "pineapple", 0));
		cards.add(new ImageCardInfo("Pig", "pig", 0));
		letters.add(new LetterCardInfo("Pp", 0, cards));	

		cards = new ArrayList<>();
		cards.add(new ImageCardInfo("Queen", "queen", 0));
		cards.add(new ImageCardInfo("Question", "question", 0));
		cards.add(new ImageCardInfo("Quilt", "quilt", 0));
		letters.add(new LetterCardInfo("Qq", 0, cards));	
		
		cards = new ArrayList<>();
		cards.add(new ImageCardInfo("Rabbit", "rabbit", 0));
		cards.add(new ImageCardInfo("Rose", "rose", 0));
		cards.add(new ImageCardInfo("Rhino", "rhino", 0));
		cards.add(new ImageCardInfo("Ring", "ring", 0));
		letters.add(new LetterCardInfo("Rr", 0, cards));
		
		cards = new ArrayList<>();
		cards.add(new ImageCardInfo("Strawberry", "strawberry", 0));
		cards.add(new ImageCardInfo("Sausage", "sausage", 0));
		cards.add(new ImageCardInfo("Sheep", "sheep", 0));
		cards.add(new ImageCardInfo("Shark", "shark", 0));
		letters.add(new LetterCardInfo("Ss", 0, cards));
		
		cards = new ArrayList<>();
		cards.add(new ImageCardInfo("Tomato", "tomato", 0));
		cards.add(new ImageCardInfo("Tree", "tree", 0));
		cards.add(new ImageCardInfo("Tiger", "tiger", 0));
		cards.add(new ImageCardInfo("Tent", "tent", 0));
		letters.add(new LetterCardInfo("Tt", 0, cards));
		
		cards = new ArrayList<>();
		cards.add(new ImageCardInfo("Umbrella", "umbrella", 0));
		cards.add(new ImageCardInfo("Underwear", "underwear", 0));
		cards.add(new ImageCardInfo("Unicorn", "unicorn", 0));
		cards.add(new ImageCardInfo("Upside down", "upsidedown", 0));
		letters.add(new LetterCardInfo("Uu", 0, cards));
		
		cards = new ArrayList<>();
		cards.add(new ImageCardInfo("Vegetables", "vegetables", 0));
		cards.add(new ImageCardInfo("Vine", "vine", 0));
		cards.add(new ImageCardInfo("Vase", "vase", 0));
		cards.add(new ImageCardInfo("Vulture", "vulture", 0));
		letters.add(new LetterCardInfo("Vv", 0, cards));
		
		cards = new ArrayList<>();
		cards.add(new ImageCardInfo("Whale", "whale", 0));
		cards.add(new ImageCardInfo("Water", "water", 0));
		cards.add(new ImageCardInfo("Watermelon", "watermelon", 0));
		cards.add(new ImageCardInfo("Walrus", "walrus", 0));
		letters.add(new LetterCardInfo("Ww", 0, cards));
		
		cards = new ArrayList<>();
		cards.add(new ImageCardInfo("X-ray", "xray", 0));
		cards.add(new ImageCardInfo("Xylophone", "xylophone", 0));
		letters.add(new LetterCardInfo("Xx", 0, cards));
		
		cards = new ArrayList<>();
		cards.add(new ImageCardInfo("Yarn", "yarn", 0));
		cards.add(new ImageCardInfo("Yogurt", "yogurt", 0));
		cards.add(new ImageCardInfo("Yo-yo", "yoyo", 0));
		cards.add(new ImageCardInfo("Yam", "yam", 0));
		letters.add(new LetterCardInfo("Yy", 0, cards));
		
		cards = new ArrayList<>();
		cards.add(new ImageCardInfo("Zoo", "zoo", 0));
		cards.add(new ImageCardInfo("Zebra", "zebra", 0));
		cards.add(new ImageCardInfo("Zipper", "zipper", 0));
		cards.add(new ImageCardInfo("Zigzag", "zigzag", 0));
		letters.add(new LetterCardInfo("Zz", 0, cards));
	}
	
	private void setupSound() {
		// The manager and listener are replaced on every call, and onPause abandons focus with
		// whichever listener was created most recently.
		audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		
		audioFocusListener = new OnAudioFocusChangeListener() {
			
			@Override
			public void onAudioFocusChange(int focusChange) {
				
			}
		};
		
		// Focus is requested on every resume and abandoned on pause. The listener ignores focus
		// changes, so losing focus does not stop playback.
		int result = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		
		if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
			Logger.getAnonymousLogger().warning("could not get audio focus");
		
		// Volume keys then adjust the music stream, the same stream the SoundPool plays on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		if (soundPool == null)
			soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
	}
	
	private void setupPager() {
		pager = findViewById(R.id.pager);
		pagerAdapter = new CardPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);
		// Passing true draws pages in reverse order, as the zoom-out transform expects.
		pager.setPageTransformer(true, new ZoomOutPageTransformer());
		pageChangeListener = new CardOnPageChangeListener();
		pager.setOnPageChangeListener(pageChangeListener);
		
		tapGestureDetector = new GestureDetector(this, new TapGestureListener());
		
		// Returning false lets the pager still handle swipes; the gesture detector only watches
		// for single taps.
		pager.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				tapGestureDetector.onTouchEvent(event);
				return false;
			}
		});
		
		// Position 5018 is 26 × 193, so the app opens on "Aa", near the middle of the 10000
		// positions, which leaves about 5000 swipes available in each direction.
		pager.setCurrentItem(5018);
		pageChangeListener.updateButtonColors();
	}
	
	public int getRandomCardPos() {
		Random ran = new Random();
		// This returns the current position plus an offset from 0 to size-1. For example, from
		// 5018 it returns a value from 5018 to 5043, which covers each of the 26 letters once.
		return ran.nextInt(letters.size()) + pager.getCurrentItem();
	}
	
	/**
	 * Offset 0 would land on the current card, so the loop rerolls until the position differs,
	 * giving each of the other 25 letters an equal chance.
	 */
	public void random(View view) {
		stopAutomation();
		int random;
		do {
			random = getRandomCardPos();
		} while (random == pager.getCurrentItem());
		pager.setCurrentItem(random);
	}
	
	public void settings(View view) {
		stopAutomation();

		final CharSequence[] items = {"Play Sound Automatically", "Fully Automatic", "Keep Screen On", "Disable Sound"};
		// Indices 0 to 3 must match the order of items above and the keys read back in
		// updateSettings.
		final SparseBooleanArray checked = new SparseBooleanArray(4);
		checked.append(0, playSoundAuto);
		checked.append(1, automatic);
		checked.append(2, keepScreenOn);
		checked.append(3, disableSound);

		AlertDialog.Builder settingsDialogBuilder = new AlertDialog.Builder(this);

		settingsDialogBuilder.setTitle("Options");
		// The click listener only records each toggle; nothing takes effect until the dialog
		// closes.
		settingsDialogBuilder.setMultiChoiceItems(items, new boolean[]{checked.get(0), checked.get(1), checked.get(2), checked.get(3)}, new DialogInterface.OnMultiChoiceClickListener(){
			public void onClick(DialogInterface dialogInterface, int item, boolean state){
				checked.append(item, state);
			}
		});
		settingsDialogBuilder.setNeutralButton("Privacy Policy", (dialogInterface, i) -> {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://policies.example/privacy_policy.html")));
		});
		// Tries the store app's URI first and falls back to the web page when no activity can
		// handle the market scheme.
		settingsDialogBuilder.setNegativeButton("Remove Ads", (dialogInterface, i) -> {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=hqt.apps.kidsabcflashcards.adfree")));
			} catch (ActivityNotFoundException e) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=hqt.apps.kidsabcflashcards.adfree")));
			}
		}).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				updateSettings(checked);
			}
		}).setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				updateSettings(checked);
			}
		});

		AlertDialog dialog = settingsDialogBuilder.create();
		dialog.show();
	}

	/**
	 * Each option is applied and then saved at once with commit; automation is handled first so
	 * its timers start or stop before the other settings change.
	 */
	private void updateSettings(SparseBooleanArray checked) {
		automatic = checked.get(1);
		updatePref("automatic", automatic);
		if (automatic) startAutomation();
		else stopAutomation();

		keepScreenOn = checked.get(2);
		updatePref("keepScreenOn", keepScreenOn);
		updateKeepScreenOn();

		disableSound = checked.get(3);
		updatePref("disableSound", disableSound);

		playSoundAuto = checked.get(0);
		updatePref("playSoundAuto", playSoundAuto);
	}
	
	/**
	 * Passing always = true bypasses playSoundAuto, but disableSound is checked here first so the
	 * user sees a toast instead of silence.
	 */
	public void playSound(View view) {
		if (disableSound) {
			Toast.makeText(this, "Sound disabled", Toast.LENGTH_SHORT).show();
			return;
		}
		FlipCardFragment frag = (FlipCardFragment)pagerAdapter.getCurrentFragment();
		frag.playSound(true);
	}

	/**
	 * A non-null view means a button press, which stops autoplay; timed calls pass null so
	 * autoplay keeps running.
	 */
	public void back(View view) {
		if (view != null)
			stopAutomation();
		pager.setCurrentItem(pager.getCurrentItem() - 1, true);
	}
	public void next(View view) {
		if (view != null)
			stopAutomation();
		pager.setCurrentItem(pager.getCurrentItem() + 1, true);
	}
	
	/**
	 * Each pager position gets a flip-card fragment for its letter; setPrimaryItem tracks the
	 * fragment the pager currently treats as visible.
	 */
	private class CardPagerAdapter extends FragmentPagerAdapter {
		private Fragment mCurrentFragment;

		public Fragment getCurrentFragment() {
		    return mCurrentFragment;
		}
		
		public CardPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int pos) {
			//Get letter at position
			LetterCardInfo letterCard = letters.get(pos % letters.size());
			// For example, position 27 gives 27 % 26 = 1, which is "Bb".
			return FlipCardFragment.newInstance(letterCard);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) { 
		    // Recording the primary item is the only way other code can find the visible fragment;
		    // before the pager's first call this is null.
		    if (mCurrentFragment != object) mCurrentFragment = (Fragment) object; 
		    super.setPrimaryItem(container, position, object); 
		}
		
		@Override
		public int getCount() {
			// A large fixed count makes the 26 letters feel endless, since positions wrap via the
			// modulo in getItem.
			return 10000;
		}
	}
	
	private class CardOnPageChangeListener implements OnPageChangeListener {
		/**
		 * lastSoundID suppresses replaying the same sound, and lastColor avoids repainting buttons
		 * with an unchanged tint.
		 */
		private int lastSoundID = 0;
		private int lastColor;
		
		@Override
		public void onPageScrollStateChanged(int state) {
			// Idle plays the letter, recolours and restarts autoplay (a no-op if it is already
			// running or switched off); dragging stops autoplay and pauses any playing sound;
			// settling recolours early so the tint changes before the page stops.
			if (state == ViewPager.SCROLL_STATE_IDLE){
				playSound();
				updateButtonColors();
				startAutomation();
			} else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					stopAutomation();
				soundPool.autoPause();
			} else {
				//pager is settling
				updateButtonColors();
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
		}

		public void setLastSoundID(int id) {
			lastSoundID = id;
		}

		public void playSound() {
			int current = pager.getCurrentItem();
			LetterCardInfo letterCard = letters.get(current % letters.size());
			int soundID = letterCard.getSoundId();
			// Skipping a repeat of the last ID means a swipe that settles back on the same card
			// stays silent.
			if (soundID == lastSoundID)
				return;
			
			MainActivity.this.playSound(soundID, false);
			lastSoundID = soundID;						
		}
		
		public void updateButtonColors() {
			//Get Letter under cursor and it's color
			if (pager != null && letters != null) {
				int current = pager.getCurrentItem();
				LetterCardInfo letterCard = letters.get(current % letters.size());	
				int color = LetterColorProvider.getColorForLetter(letterCard.getLetter());
				
				// Buttons are repainted only when the letter's colour differs from the one last
				// applied.
				if (lastColor != color) {		
					randomButt.setColor(color);
					settingsButt.setColor(color);
					previousButt.setColor(color);
					nextButt.setColor(color);
					soundButt.setColor(color);
					lastColor = color;
				}
			}
		}
	}
	
	class TapGestureListener extends SimpleOnGestureListener {
		@Override public boolean onSingleTapUp(MotionEvent e){
			// Stopping and then starting resets both timers, so after a tap the next automatic
			// flip comes 5 s later and the page turn 10 s later.
			stopAutomation();
			FlipCardFragment frag = (FlipCardFragment)pagerAdapter.getCurrentFragment();
			frag.flipCard();
			startAutomation();
			return false;
		}
	}
	
	/**
	 * The cancel flag is checked at the start of run, so cancelling stops the repost chain the
	 * next time the runnable fires.
	 */
	private abstract class StoppableRunnable implements Runnable {
		private boolean cancel = false;
		protected boolean isCancelled() {return cancel;}
		public void cancel() {cancel = true;}
	}
	
	public void playSound(int soundID, boolean always) {
		if (disableSound)
			return;
		
		if (playSoundAuto || always) {
			try {
				// Pausing all active streams first keeps only one sound audible at a time.
				soundPool.autoPause();
				
				//returns 0 if not loaded
				int result = soundPool.play(soundID, 1f, 1f, 1, 0, 1f);

				// play returns 0 when the sample is not loaded yet, so a one-shot listener plays
				// it on the next load completion. The listener clears itself first so it fires
				// only once, and it plays soundID whichever sampleId reported completion.
				if (result == 0) {
					soundPool.setOnLoadCompleteListener(new OnLoadCompleteListener() {
						@Override
						public void onLoadComplete(SoundPool pool, int sampleId, int status) {
							pool.setOnLoadCompleteListener(null);
							pool.play(soundID, 1f, 1f, 1, 0, 1f);
						}
					});
				}
				
				Logger.getAnonymousLogger().info("sound played result: " + result);
			} catch (Exception e) {
				Logger.getAnonymousLogger().info("error" + e);
			}
		}
	}

	/**
	 * Returns the same fragment as getCurrentFragment, and it may be null before the pager has set
	 * a primary item.
	 */
	public Fragment getPrimaryFragment() {
		return pagerAdapter.mCurrentFragment;
	}
}
