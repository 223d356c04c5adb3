/*
 * Calls the form utilities directly, without Robolectric: the verdict and message IdCardUtil gives
 * for ID numbers, InputUtil's password rule, and TextUtil's masking and age splitting.
 */
package com.zalnetix.patient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalnetix.patient.utils.IdCardUtil;
import com.zalnetix.patient.utils.InputUtil;
import com.zalnetix.patient.utils.TextUtil;

import org.junit.Test;

/** The input rules the forms rest on: ID numbers, passwords, masking and ages. */
public class RulesTest {

    @Test
    public void idNumberIsCheckedForLengthDigitsBirthDateAndCheckDigit() {
        // A lowercase x is accepted like X. The third number's birth date is 29 February 2016, a
        // leap day.
        for (String good : new String[] {"11010519491231002X", "11010519491231002x", "320102201602290011"}) {
            assertEquals(good, 0, new IdCardUtil(good).isCorrect());
        }
        refused("1101051949123100", "身份证号码应为18位");
        refused("1101A519491231002X", "身份证号码格式错误，前17位应为数字，最后一位为数字或X");
        refused("11010519491231002Y", "身份证号码格式错误，前17位应为数字，最后一位为数字或X");
        // 2015 is not a leap year, so 29 February does not exist. The next case has month 13.
        refused("320102201502290011", "身份证号码中的出生日期无效");
        refused("110105194913310021", "身份证号码中的出生日期无效");
        refused("110105299901010011", "身份证号码中的出生日期不能晚于今天");
        refused("110105194912310021", "身份证号码校验位错误");
    }

    /**
     * A refused ID gets a non-zero result from isCorrect and exactly the given message.
     */
    private static void refused(String id, String message) {
        IdCardUtil util = new IdCardUtil(id);
        assertTrue(id, util.isCorrect() != 0);
        assertEquals(message, util.getErrMsg());
    }

    @Test
    public void passwordStartsWithALetterAndHas6To15Characters() {
        assertTrue(InputUtil.isPassword("a12345"));
        assertTrue(InputUtil.isPassword("Ab_c.d-12345678"));
        assertFalse(InputUtil.isPassword("1abcdef"));
        // "a1234" has 5 characters, one short, and the next one has 16, one too many.
        assertFalse(InputUtil.isPassword("a1234"));
        assertFalse(InputUtil.isPassword("a123456789012345"));
    }

    @Test
    public void numbersAreMaskedAndAgesSplitIntoNumberAndUnit() {
        assertEquals("138****1234", TextUtil.hidePhoneNumber("13812341234"));
        // The 18-digit ID keeps its first 6 and last 4 characters, with 8 stars between them.
        assertEquals("110105********002X", TextUtil.hideIDNumber("11010519491231002X"));
        assertArrayEquals(new String[] {"12", "岁"}, TextUtil.divideAge("12岁"));
        assertArrayEquals(new String[] {"3", "月"}, TextUtil.divideAge("3月"));
        assertArrayEquals(new String[] {"5", "天"}, TextUtil.divideAge("5天"));
        // A bare number gets 岁 as its unit.
        assertArrayEquals(new String[] {"30", "岁"}, TextUtil.divideAge("30"));
    }
}
