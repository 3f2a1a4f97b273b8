package io.rong.app.utils.pinyin;

import com.norvania.cinema.tool.CharacterParser;

/**
 * Turns Chinese text into lower-case pinyin for searching.
 */
public class PinyinHelper {

    private static PinyinHelper instance;

    public static synchronized PinyinHelper getInstance() {
        if (instance == null) {
            instance = new PinyinHelper();
        }
        return instance;
    }

    /**
     * The pinyin of each character of src (no tone marks), other characters as they are, joined with separator.
     */
    public String getPinyins(String src, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < src.length(); i++) {
            sb.append(i > 0 ? separator : "").append(CharacterParser.getInstance().getSpelling(src.substring(i, i + 1)));
        }
        return sb.toString();
    }
}
