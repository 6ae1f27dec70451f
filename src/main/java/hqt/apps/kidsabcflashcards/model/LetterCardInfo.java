/*
 * Pairs a letter and its sound id with the list of ImageCardInfo picture cards for that letter,
 * and flattens all three into a Parcel. writeList stores the list, and the private constructor
 * rebuilds it with readList, using this class's loader to find ImageCardInfo's CREATOR.
 */
package hqt.apps.kidsabcflashcards.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class LetterCardInfo  implements Parcelable{

    public static final Creator<LetterCardInfo> CREATOR = new Creator<LetterCardInfo>() {
        @Override
        public LetterCardInfo createFromParcel(Parcel in) {
            return new LetterCardInfo(in);
        }


        @Override
        public LetterCardInfo[] newArray(int size) {
            return new LetterCardInfo[size];
        }
    };

    private String letter;
    private int soundId;
    private List<ImageCardInfo> imageCards;

    public LetterCardInfo(String letter, int soundId, List<ImageCardInfo> imageCards) {
        this.letter = letter;
        this.soundId = soundId;
        this.imageCards = imageCards;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public int getSoundId() {
        return soundId;
    }

    /**
     * Returns the sound of the picture card at index, not the letter's own sound; an index outside
     * the list throws IndexOutOfBoundsException from List.get.
     */
    public int getSoundId(int index) {
        return imageCards.get(index).getSoundId();
    }

    public void setSoundId(int soundId) {
        this.soundId = soundId;
    }

    public List<ImageCardInfo> getImageCards() {
        return imageCards;
    }

    public void setImageCards(List<ImageCardInfo> imageCards) {
        this.imageCards = imageCards;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(letter);
        dest.writeInt(soundId);
        dest.writeList(imageCards);
    }

    private LetterCardInfo(Parcel in) {
        letter = in.readString();
        soundId = in.readInt();
        // The field has no initializer, so it is null here and a fresh ArrayList is made for
        // readList to fill.
        if (imageCards == null) {
            imageCards = new ArrayList<>();
        }
        in.readList(imageCards, getClass().getClassLoader());
    }
}
