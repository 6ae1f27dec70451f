/*
 * Holds one picture card's word, image string and sound id, and lets it travel inside an Android
 * Parcel. writeToParcel writes word, image and soundId in that order, and the private Parcel
 * constructor, reached through CREATOR, reads them back in the same order.
 */
package hqt.apps.kidsabcflashcards.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageCardInfo implements Parcelable{

    public static final Creator<ImageCardInfo> CREATOR = new Creator<ImageCardInfo>() {
        @Override
        public ImageCardInfo createFromParcel(Parcel in) {
            return new ImageCardInfo(in);
        }

        @Override
        public ImageCardInfo[] newArray(int size) {
            return new ImageCardInfo[size];
        }
    };

    private String word;
    private String image;
    private int soundId;

    public ImageCardInfo(String word, String image, int soundId) {
        this.word = word;
        this.image = image;
        this.soundId = soundId;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getSoundId() {
        return soundId;
    }

    public void setSoundId(int soundId) {
        this.soundId = soundId;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(word);
        dest.writeString(image);
        dest.writeInt(soundId);
    }

    /**
     * The reads must follow writeToParcel's order exactly, or values would land in the wrong
     * fields.
     */
    private ImageCardInfo(Parcel in) {
        word = in.readString();
        image = in.readString();
        soundId = in.readInt();
    }
}
