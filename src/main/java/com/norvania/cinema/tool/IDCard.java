/*
 * verify checks the pattern, then parses the birth date strictly, then checks the weighted mod-11
 * check digit. checkBankCard checks the length and then a Luhn sum. Both methods return false
 * instead of throwing on bad input, including null.
 */
package com.norvania.cinema.tool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 身份证号与银行卡号校验。
 */
public class IDCard {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    /**
     * 18 位身份证号：前 17 位为数字，第 7～14 位是不晚于今天的有效出生日期，末位校验码正确（X 不分大小写）。
     */
    public boolean verify(String idCard) {
        if (idCard == null || !idCard.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Non-lenient parsing rejects dates such as 20230230 instead of rolling them over into
        // March.
        format.setLenient(false);
        try {
            Date birthday = format.parse(idCard.substring(6, 14));
            if (birthday.after(new Date())) {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
        }
        // The weighted sum of the first 17 digits, taken mod 11, indexes CHECK_CODES: a remainder
        // of 2 requires X and a remainder of 0 requires 1.
        return Character.toUpperCase(idCard.charAt(17)) == CHECK_CODES.charAt(sum % 11);
    }

    /**
     * 银行卡号：13～19 位数字，末位符合 Luhn 校验。
     */
    public static boolean checkBankCard(String cardId) {
        if (cardId == null || !cardId.matches("\\d{13,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = cardId.length() - 1, k = 0; i >= 0; i--, k++) {
            int d = cardId.charAt(i) - '0';
            // Every second digit from the right is doubled, and 9 is subtracted from results above
            // 9: 8 becomes 16, then 7.
            if (k % 2 == 1) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
        }
        return sum % 10 == 0;
    }
}
