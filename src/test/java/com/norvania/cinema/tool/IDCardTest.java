/*
 * Checks IDCard's verify and static checkBankCard against numbers they must accept or reject.
 */
package com.norvania.cinema.tool;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The ID-card and bank-card checks behind applying as a companion and adding a withdrawal card. */
public class IDCardTest {

    @Test
    public void idCardNeedsEighteenCharactersARealPastBirthDateAndItsCheckDigit() {
        IDCard id = new IDCard();
        assertTrue(id.verify("441900199708150024"));
        assertTrue(id.verify("11010519491231002X"));
        assertTrue(id.verify("11010519491231002x"));
        // A 29 February birth date is accepted in 2000, a leap year.
        assertTrue(id.verify("441900200002290012"));
        assertFalse(id.verify("44190019970815002"));
        assertFalse(id.verify("4419001997081500244"));
        assertFalse(id.verify("4419001997A8150024"));
        // Rejected in turn: 29 February 1999, month 13, a birth date in 2099, and a wrong last
        // character.
        assertFalse(id.verify("441900199902290012"));
        assertFalse(id.verify("441900199713150029"));
        assertFalse(id.verify("44190020991231001X"));
        assertFalse(id.verify("441900199708150022"));
    }

    @Test
    public void bankCardNeedsThirteenToNineteenDigitsPassingLuhn() {
        assertTrue(IDCard.checkBankCard("6228480402564890018"));
        assertTrue(IDCard.checkBankCard("4111111111111111"));
        assertFalse(IDCard.checkBankCard("6228480402564890017"));
        // Too short at 12 digits, too long at 20, and spaces are not allowed.
        assertFalse(IDCard.checkBankCard("411111111117"));
        assertFalse(IDCard.checkBankCard("62284804025648900181"));
        assertFalse(IDCard.checkBankCard("4111 1111 1111 1111"));
    }
}
