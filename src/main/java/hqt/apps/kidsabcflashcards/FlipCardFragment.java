/*
 * Shows one letter card and flips it to its picture cards in turn, one picture per flip. The card
 * data arrives as a parcel in the arguments and is read in onCreate. onCreateView then wires the
 * views and draws the starting side. Each onResume loads the sounds into the activity's current
 * pool and stores the returned ids on the card objects. flipCard and playSound read those ids, so
 * they must run after onResume has loaded a pool.
 */
package hqt.apps.kidsabcflashcards;

import android.media.SoundPool;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import hqt.apps.kidsabcflashcards.model.ImageCardInfo;
import hqt.apps.kidsabcflashcards.model.LetterCardInfo;
import hqt.apps.kidsabcflashcards.util.LetterColorProvider;

import java.util.Locale;

/**
 * One page of the pager: a letter card that flips to its picture cards in turn.
 */
public class FlipCardFragment extends Fragment {
	private static final String LETTER_CARD = "letterCard";

	private LetterCardInfo letterCard;
	// The picture card shown, or -1 while the letter is shown.
	private int shownImage = -1;
	/**
	 * Index of the picture card the next flip away from the letter will show. It wraps, so with
	 * four picture cards the flips show 0, 1, 2, 3, 0, …
	 */
	private int nextImage = 0;
	/**
	 * The pool the stored sound ids belong to, since ids from one pool are not valid in another.
	 */
	private SoundPool loadedPool;
	private TextView letterView;
	private View pictureSide;
	private ImageView pictureView;
	private TextView wordView;

	public static FlipCardFragment newInstance(LetterCardInfo letterCard) {
		FlipCardFragment frag = new FlipCardFragment();
		Bundle args = new Bundle();
		args.putParcelable(LETTER_CARD, letterCard);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		letterCard = requireArguments().getParcelable(LETTER_CARD);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_card, container, false);
		letterView = view.findViewById(R.id.letter);
		pictureSide = view.findViewById(R.id.pictureSide);
		pictureView = view.findViewById(R.id.picture);
		wordView = view.findViewById(R.id.word);
		letterView.setText(letterCard.getLetter());
		letterView.setTextColor(LetterColorProvider.getColorForLetter(letterCard.getLetter()));
		showSide();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// MainActivity builds a new pool on each resume: the sounds are loaded into each new one.
		SoundPool pool = ((MainActivity) requireActivity()).getSoundPool();
		// Skips loading when the activity has no pool, and skips reloading when the ids already
		// belong to this pool.
		if (pool != null && pool != loadedPool) {
			loadedPool = pool;
			// The sound name is built from the first character lowercased, so "Aa" loads the raw
			// resource "letter_a".
			letterCard.setSoundId(loadSound("letter_" + letterCard.getLetter().substring(0, 1).toLowerCase(Locale.ROOT)));
			for (ImageCardInfo card : letterCard.getImageCards())
				card.setSoundId(loadSound(card.getImage()));
		}
	}

	private int loadSound(String name) {
		// Finds the raw resource by name and loads it into the current pool, returning that pool's
		// id for the sound.
		int id = getResources().getIdentifier(name, "raw", requireContext().getPackageName());
		return loadedPool.load(requireContext(), id, 1);
	}

	public void flipCard() {
		if (shownImage < 0) {
			shownImage = nextImage;
			// The modulo needs at least one picture card, since a size of zero cannot be divided
			// by.
			nextImage = (nextImage + 1) % letterCard.getImageCards().size();
		} else {
			shownImage = -1;
		}
		showSide();
		// Passes false, unlike the activity's sound button, which may pass true.
		playSound(false);
	}

	/**
	 * Plays the sound of the side shown; always is passed on to MainActivity.playSound.
	 */
	public void playSound(boolean always) {
		// The letter side uses the card's own sound, and a picture side uses the sound stored for
		// that picture card.
		int soundID = shownImage < 0 ? letterCard.getSoundId() : letterCard.getSoundId(shownImage);
		((MainActivity) requireActivity()).playSound(soundID, always);
	}

	private void showSide() {
		boolean letterShown = shownImage < 0;
		letterView.setVisibility(letterShown ? View.VISIBLE : View.GONE);
		pictureSide.setVisibility(letterShown ? View.GONE : View.VISIBLE);
		// The letter text is set once in onCreateView, so only the picture side is filled here, on
		// each flip to a picture.
		if (!letterShown) {
			ImageCardInfo card = letterCard.getImageCards().get(shownImage);
			pictureView.setImageBitmap(((MainActivity) requireActivity()).getImageCache().getImage(card.getImage()));
			wordView.setText(card.getWord());
		}
	}
}
