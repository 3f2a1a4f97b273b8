package io.rong.app.utils.pinyin;

import android.icu.text.Transliterator;

/**
 * Turns Chinese text into lower-case pinyin for searching, using ICU's Han-Latin transliteration.
 */
public class PinyinHelper {

    private static PinyinHelper instance;
    private final Transliterator transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");

    public static synchronized PinyinHelper getInstance() {
        if (instance == null) {
            instance = new PinyinHelper();
        }
        return instance;
    }

    /**
     * The pinyin of each Chinese character (no tone marks), other characters lower-cased as they
     * are, joined with separator.
     */
    public synchronized String getPinyins(String src, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < src.length(); i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(transliterator.transliterate(String.valueOf(src.charAt(i))));
        }
        return sb.toString();
    }
}
