/*
 * Checks that a row's view, when bound again for another row, drops the earlier photo. photo
 * writes a 40 by 40 PNG to a temp file and returns its file Uri. pictureAfterPhoto binds a row
 * that has that photo, waits for it to load, then rebinds the same view for a row without one.
 */
package com.ralrinia;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.UnaryOperator;

/** A row's view that a list binds again for another row, as it does when the user scrolls. */
final class RecycledRow {

    /** The address of a staff member's photo, as a row's picture field gives it. */
    static String photo() throws IOException {
        File file = File.createTempFile("staff", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file).toString();
    }

    /**
     * Binds a row whose person has a photo into a new view and waits for the photo, then binds a
     * row of a person without one into that view: the drawable resource its picture then shows.
     */
    static int pictureAfterPhoto(UnaryOperator<View> withPhoto, UnaryOperator<View> without, int picture) {
        View row = withPhoto.apply(null);
        ImageView shown = row.findViewById(picture);
        // A resource id of zero or less means the drawable no longer comes from a resource, so the
        // loaded photo has replaced any placeholder.
        AppTest.waitUntil("the photo", () -> shadowOf(shown.getDrawable()).getCreatedFromResId() <= 0);
        without.apply(row);
        // The resource id left after rebinding is returned so callers can compare it with their
        // placeholder.
        return shadowOf(shown.getDrawable()).getCreatedFromResId();
    }
}
