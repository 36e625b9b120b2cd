/*
 * Pins the Chinese capital-numeral form of amounts, including separators, signs and zero cases,
 * and the WGS-84 to GCJ-02 shift of a point inside and outside China.
 */
package com.fenvilin.letalk.utils;

import static org.junit.Assert.assertEquals;

import com.fenvilin.letalk.ui.entity.location.GeoPoint;

import org.junit.Test;

/** The amount in words on approval forms, and the map offset of field sign-in points. */
public class ChineseNumberFormatterTest {

    @Test
    public void amountInWords() {
        // 1005 has empty hundreds and tens places, which collapse into a single 零; 12.05 has no 角,
        // so 伍分 follows 元 directly.
        assertEquals("壹仟零伍元", ChineseNumberFormatter.formatAmount("1005"));
        assertEquals("壹拾贰元伍分", ChineseNumberFormatter.formatAmount("12.05"));
        // Commas used as thousands separators are ignored.
        assertEquals("壹亿元", ChineseNumberFormatter.formatAmount("100,000,000"));
        // -.5 has no integer part, so the result carries the sign and 伍角 alone, without 元.
        assertEquals("负伍角", ChineseNumberFormatter.formatAmount("-.5"));
        // a zero amount is 零元; a cleared field stays blank
        assertEquals("零元", ChineseNumberFormatter.formatAmount("0"));
        assertEquals("零元", ChineseNumberFormatter.formatAmount("0.00"));
        // A negative zero loses its sign.
        assertEquals("零元", ChineseNumberFormatter.formatAmount("-0"));
        assertEquals("", ChineseNumberFormatter.formatAmount(""));
    }

    @Test
    public void signInPointIsShiftedOnlyInsideChina() {
        // Beijing's point moves by about 0.001404 in latitude and 0.006244 in longitude, checked
        // to within 1e-5.
        GeoPoint beijing = CoordinateConverter.wgs84ToGcj02(new GeoPoint(39.915, 116.404));
        assertEquals(39.916404, beijing.getLatitude(), 1e-5);
        assertEquals(116.410244, beijing.getLongitude(), 1e-5);

        // Paris lies outside China, so the point must come back exactly unchanged, hence the zero
        // tolerance.
        GeoPoint paris = CoordinateConverter.wgs84ToGcj02(new GeoPoint(48.8566, 2.3522));
        assertEquals(48.8566, paris.getLatitude(), 0);
        assertEquals(2.3522, paris.getLongitude(), 0);
    }
}
