/*
 * Checks the gallery opened by the home folder button: the order of saved pictures, the empty
 * note, the zoom dialog's share and delete, and the toast when storage is not mounted. picture()
 * writes small JPEGs with chosen modification times into Pictures/xRayScanner before gallery()
 * opens the screen, so the grid built when that screen starts sees them. Most tests then click
 * grid items and answer the dialogs that follow through ShadowDialog.
 */
package com.talverel.dev.xrayscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class FolderTest extends AppFlow {

	/** Writes Pictures/xRayScanner/NAME.jpg, modified at the given time. */
	private static File picture(String name, long modified) throws Exception {
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "xRayScanner");
		// mkdirs creates the folder on the first picture and simply returns false on later ones.
		folder.mkdirs();
		File file = new File(folder, name + ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A blank 40x30 bitmap is enough; its width of 40 is what the cell check compares
			// against.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Only the order of these times matters, since the gallery sorts by modification time.
		file.setLastModified(modified);
		return file;
	}

	private static FolderActivity gallery() throws Exception {
		HomeActivity home = launch();
		tap(home, R.id.folder);
		return next(home, FolderActivity.class);
	}

	private static GridView grid(FolderActivity folder) {
		return folder.findViewById(R.id.gridviewimage);
	}

	@Test
	public void gridShowsTheSavedPicturesNewestFirst() throws Exception {
		// The files are written in the order old, newest, middle, and their names don't sort
		// alphabetically into the expected order either, so newest, middle, old can only come from
		// the times.
		File old = picture("old", 1_000_000_000_000L);
		File newest = picture("newest", 1_300_000_000_000L);
		File middle = picture("middle", 1_100_000_000_000L);
		FolderActivity folder = gallery();
		GridView grid = grid(folder);
		assertEquals(3, grid.getAdapter().getCount());
		String[] order = {newest.getAbsolutePath(), middle.getAbsolutePath(), old.getAbsolutePath()};
		for (int i = 0; i < 3; i++) {
			assertEquals(order[i], grid.getAdapter().getItem(i));
		}
		// A null convertView makes the adapter build a fresh cell; a width of 40 shows the 40x30
		// picture was decoded at full size.
		ImageView cell = (ImageView) grid.getAdapter().getView(0, null, grid);
		assertEquals(40, ((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth());
		assertFalse(shown(folder, R.id.ll_nofav));
	}

	@Test
	public void emptyFolderShowsTheNoImagesNote() throws Exception {
		// No picture is written, so the folder is empty: the note must show, the grid must count
		// 0, and back must finish the screen.
		FolderActivity folder = gallery();
		assertTrue(shown(folder, R.id.ll_nofav));
		assertEquals(0, grid(folder).getAdapter().getCount());
		folder.onBackPressed();
		assertTrue(folder.isFinishing());
	}

	@Test
	public void tappedPictureOpensZoomedAndShares() throws Exception {
		File file = picture("only", 1_000_000_000_000L);
		FolderActivity folder = gallery();
		// A click on position 0 opens the zoom dialog; share must start a chooser that wraps an
		// ACTION_SEND of image/jpeg carrying the file's uri.
		grid(folder).performItemClick(null, 0, 0);
		Dialog zoom = ShadowDialog.getLatestDialog();
		assertNotNull(((ImageView) zoom.findViewById(R.id.final_img)).getDrawable());
		zoom.findViewById(R.id.zoom_rel_share).performClick();
		Intent chooser = shadowOf(folder).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void deleteAsksFirstAndYesRemovesThePicture() throws Exception {
		File first = picture("first", 1_200_000_000_000L);
		picture("second", 1_000_000_000_000L);
		FolderActivity folder = gallery();
		grid(folder).performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.zoom_rel_delete).performClick();
		// No on the confirm dialog must keep the file; its message text is checked here.
		Dialog ask = tapInDialog(R.id.btnoo);
		assertEquals("Do you want to delete image?", ((TextView) ask.findViewById(R.id.txtmsg)).getText().toString());
		assertTrue(first.exists());

		grid(folder).performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.zoom_rel_delete).performClick();
		// Yes must delete the newest picture, finish the gallery and start a new one, which lists
		// only the remaining picture.
		tapInDialog(R.id.btyess);
		assertFalse(first.exists());
		assertTrue(folder.isFinishing());
		assertEquals(1, grid(next(folder, FolderActivity.class)).getAdapter().getCount());
	}

	@Test
	public void unmountedStorageShowsTheNoSdCardToast() throws Exception {
		HomeActivity home = launch();
		// Storage is unmounted after home starts but before the tap, so only the gallery sees it
		// removed; it must toast and stay open.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		tap(home, R.id.folder);
		FolderActivity folder = next(home, FolderActivity.class);
		assertEquals("Error! No SDCARD Found!", ShadowToast.getTextOfLatestToast());
		assertFalse(folder.isFinishing());
	}
}
