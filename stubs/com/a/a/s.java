/*
 * Stand-in: Picasso under its obfuscated name, with the members the app calls. Each one hands on
 * to the served com.squareup.picasso library, which does the loading.
 */
package com.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.IOException;

public class s {

    private final Picasso picasso;

    private s(Picasso picasso) {
        this.picasso = picasso;
    }

    /** Picasso.with */
    public static s a(Context context) {
        return new s(Picasso.with(context));
    }

    /** load(String) */
    public Request a(String path) {
        return new Request(picasso.load(path));
    }

    /** load(File) */
    public Request a(File file) {
        return new Request(picasso.load(file));
    }

    /** Picasso's RequestCreator. */
    public static class Request {

        private final RequestCreator creator;

        Request(RequestCreator creator) {
            this.creator = creator;
        }

        /** error */
        public Request b(int errorResId) {
            creator.error(errorResId);
            return this;
        }

        /** noFade */
        public Request b() {
            creator.noFade();
            return this;
        }

        /** placeholder */
        public Request a(int placeholderResId) {
            creator.placeholder(placeholderResId);
            return this;
        }

        /** into */
        public void a(ImageView target) {
            creator.into(target);
        }

        /** get: loads the bitmap on the calling thread */
        public Bitmap c() throws IOException {
            return creator.get();
        }
    }
}
