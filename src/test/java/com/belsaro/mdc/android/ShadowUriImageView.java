package com.belsaro.mdc.android;

import static org.robolectric.util.reflector.Reflector.reflector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

/**
 * The host's part for images given by file URI (registered in robolectric.properties): a device's ImageView decodes
 * them, Robolectric's ImageDecoder can't in its default graphics mode and fails. The file is decoded as a device's
 * Drawable.createFromPath does; other URIs go on as before.
 */
@Implements(ImageView.class)
public class ShadowUriImageView extends ShadowView {

	@RealObject
	private ImageView realImageView;

	@Implementation
	protected Drawable getDrawableFromUri(Uri uri) {
		if ("file".equals(uri.getScheme())) return Drawable.createFromPath(uri.getPath());
		return reflector(ImageViewReflector.class, realImageView).getDrawableFromUri(uri);
	}

	@ForType(ImageView.class)
	interface ImageViewReflector {
		@Direct
		Drawable getDrawableFromUri(Uri uri);
	}
}
