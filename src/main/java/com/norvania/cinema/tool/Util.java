/*
 * Bitmap helpers plus a random share message. BoxBlurFilter shrinks a bitmap by eight and runs
 * blur twice, the second pass on the transposed output of the first. One routine therefore gives a
 * horizontal and then a vertical box blur, and the pixels end up back in their original layout.
 */
package com.norvania.cinema.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.InputStream;
import java.util.Random;

public class Util {

    private static final String[] SHARE_TEXTS = {
            "好电影，一起看！",
            "今天看什么？快来抢票吧",
            "约上好友，一起去看电影",
            "免费电影票，手慢无！"
    };

    /**
     * 把图片缩小后做两遍盒式模糊，用作背景
     */
    public static Drawable BoxBlurFilter(Bitmap bmp) {
        // Blurring the shrunken copy costs less per pixel. Math.max keeps each side at least 1, so
        // images under 8 pixels still work; a 100x50 image becomes 12x6.
        Bitmap small = Bitmap.createScaledBitmap(bmp, Math.max(1, bmp.getWidth() / 8),
                Math.max(1, bmp.getHeight() / 8), true);
        int width = small.getWidth();
        int height = small.getHeight();
        int[] in = new int[width * height];
        int[] out = new int[width * height];
        small.getPixels(in, 0, width, 0, 0, width, height);
        blur(in, out, width, height, 4);
        // Width and height are swapped because out holds the transposed image. This pass blurs
        // along the original columns and transposes back into in.
        blur(out, in, height, width, 4);
        Bitmap blurred = Bitmap.createBitmap(in, width, height, Bitmap.Config.ARGB_8888);
        return new BitmapDrawable(blurred);
    }

    /**
     * 一行一行地求平均，结果转置写入out
     */
    private static void blur(int[] in, int[] out, int width, int height, int radius) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is up to 2*radius+1 = 9 pixels, clipped at the row ends, so n is 5 at
                // x=0 and the average uses only real pixels.
                for (int i = Math.max(0, x - radius); i <= Math.min(width - 1, x + radius); i++) {
                    int p = in[y * width + i];
                    // >>> keeps alpha unsigned; >> would sign-extend opaque pixels into negative
                    // sums.
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                // Writing to x*height+y transposes, so row y of the input becomes column y of the
                // output.
                out[x * height + y] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }

    public static Bitmap readBitmap(InputStream is) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 stores two bytes per pixel instead of four and drops alpha.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeStream(is, null, opt);
    }

    public static String randomText() {
        // A new Random is made on each call, and each of the four messages has an equal chance.
        return SHARE_TEXTS[new Random().nextInt(SHARE_TEXTS.length)];
    }

    public static void cleanBitmap(Bitmap bitmap) {
        // The guards make null and repeated calls harmless.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
