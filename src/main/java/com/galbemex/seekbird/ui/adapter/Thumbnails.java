/*
 * Returns a bitmap for an album file and picks the branch by extension. An .mp4 name, in any
 * letter case, takes the first frame through a media retriever. Any other file is decoded as an
 * image, subsampled by powers of two against a target side.
 */
package com.galbemex.seekbird.ui.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

/**
 * Small bitmaps of the album's pictures and videos.
 */
class Thumbnails {

    static boolean isVideo(String path) {
        return path.toLowerCase().endsWith(".mp4");
    }

    /**
     * The picture, or the video's first frame, at about maxSide pixels; null when unreadable.
     */
    static Bitmap load(String path, int maxSide) {
        if (isVideo(path)) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                // This branch does not use maxSide; the frame comes back at the size the retriever
                // gives.
                return retriever.getFrameAtTime(0);
            } catch (RuntimeException e) {
                return null;
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Example for maxSide 1080 and a 4000x3000 image: 4000/2 = 2000 goes on, 4000/4 = 1000
        // stops, so the sample size is 2 and the result is 2000x1500. For an unreadable file
        // outWidth stays negative, the loop never runs, and the second decode returns null.
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= maxSide) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
