/*
 * Loads drawable resources by name as bitmaps and keeps each one in a map, so later calls for the
 * same name return the bitmap already decoded instead of decoding it again.
 */
package hqt.apps.kidsabcflashcards;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Pictures of the image cards by their drawable resource name, each decoded once.
 */
public class ImageCache {
	private final Context context;
	private final Map<String, Bitmap> images = new HashMap<>();

	public ImageCache(Context context) {
		this.context = context;
	}

	public Bitmap getImage(String name) {
		Bitmap image = images.get(name);
		// A missing entry means the name has not been decoded yet, so the drawable is looked up by
		// name, decoded and stored.
		if (image == null) {
			int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
			image = BitmapFactory.decodeResource(context.getResources(), id);
			images.put(name, image);
		}
		return image;
	}
}
