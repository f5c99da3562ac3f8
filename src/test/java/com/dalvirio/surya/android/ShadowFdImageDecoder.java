package com.dalvirio.surya.android;

import android.graphics.ImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

/**
 * Host fix for Robolectric's legacy graphics: SDK 35's ImageDecoder opens a file with the
 * length-taking nCreate, which the legacy shadow lacks (ImageView.setImageURI then fails); it is
 * read through the shadow's stream decoder.
 */
@Implements(ImageDecoder.class)
public class ShadowFdImageDecoder extends ShadowImageDecoder {

    @Implementation
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
            ImageDecoder.Source src) throws IOException {
        return ShadowImageDecoder.nCreate(new FileInputStream(fd), new byte[4096], preferAnimation, src);
    }
}
