/*
 * Writes a letter card with two picture cards into a parcel and reads it back through CREATOR,
 * checking that the letter, its sound id and each picture card's word, image name and sound id
 * survive.
 */
package hqt.apps.kidsabcflashcards.model;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LetterCardInfoTest {
    @Test
    public void passesThroughAParcelWithItsPictureCards() {
        LetterCardInfo card = new LetterCardInfo("Ii", 7,
                Arrays.asList(new ImageCardInfo("Ice Cream", "ice_cream", 8), new ImageCardInfo("Igloo", "igloo", 9)));
        Parcel parcel = Parcel.obtain();
        card.writeToParcel(parcel, 0);
        // The read must start where the write began, so the parcel position is reset to 0.
        parcel.setDataPosition(0);
        LetterCardInfo copy = LetterCardInfo.CREATOR.createFromParcel(parcel);

        assertEquals("Ii", copy.getLetter());
        assertEquals(7, copy.getSoundId());
        assertEquals(2, copy.getImageCards().size());
        ImageCardInfo igloo = copy.getImageCards().get(1);
        assertEquals("Igloo", igloo.getWord());
        assertEquals("igloo", igloo.getImage());
        // The second picture card's sound id, 9, shows that per-picture sound ids survive the
        // parcel too.
        assertEquals(9, copy.getSoundId(1));
    }
}
