/*
 * Maps a string to one of eight fixed palette colours by hashing its upper-cased first non-blank
 * character, so the same letter always gets the same colour.
 */
package hqt.apps.kidsabcflashcards.util;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LetterColorProvider {
    private static final List<String> colors = new ArrayList<>();

    static {
        colors.add("#f16364");
        colors.add("#f58559");
        colors.add("#f9a43e");
        colors.add("#e4c62e");
        colors.add("#67bf74");
        colors.add("#59a2be");
        colors.add("#2093cd");
        colors.add("#ad62a7");
    }

    public static String getFirstLetter(String name) {
        String letter;
        if (name == null) {
            letter = " ";
        } else {
            // Null, empty or blank input becomes a single space, so it still gets a colour.
            letter = name.trim().isEmpty() ? " " : name.trim().substring(0, 1);
        }
        return letter.toUpperCase(Locale.getDefault());
    }

    public static int getColorForLetter(String letter) {
        return pickColor(getFirstLetter(letter));
    }

    private static int pickColor(String name) {
        // A one-character string hashes to its char code, so "A" gives 65 and 65 % 8 = 1, the
        // second colour.
        int hashCode = Math.abs(name.hashCode());
        int index = hashCode % colors.size();
        return Color.parseColor(colors.get(index));
    }
}
