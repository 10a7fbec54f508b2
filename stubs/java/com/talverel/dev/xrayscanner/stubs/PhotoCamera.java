/*
 * Stand-in for the phone's camera (a device is not rebuilt here): a Robolectric shadow of
 * android.hardware.Camera that hands takePicture's JPEG callback the bytes of a real photo file,
 * the file that the system property camera.photo names or else stubs/data/photo.jpg.
 * Registered with shadows= in robolectric.properties.
 */
package com.talverel.dev.xrayscanner.stubs;

import android.hardware.Camera;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class PhotoCamera extends ShadowCamera {
	@RealObject
	private Camera camera;

	@Implementation
	@Override
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		byte[] photo;
		try {
			photo = Files.readAllBytes(Paths.get(System.getProperty("camera.photo", "stubs/data/photo.jpg")));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		if (shutter != null) {
			shutter.onShutter();
		}
		if (raw != null) {
			raw.onPictureTaken(null, camera);
		}
		if (jpeg != null) {
			jpeg.onPictureTaken(photo, camera);
		}
	}
}
