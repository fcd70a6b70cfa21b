/*
 * Calls the AppUtils icon parsers with full URLs and with bare or relative paths, and expects the
 * same results for both. A product icon's file name becomes lower case with a resource_ prefix, as
 * Defense_System.png gives resource_defense_system. A quality or level icon yields the number
 * after q or level.
 */
package com.norrovia.suna.util;

import static org.junit.Assert.assertEquals;

import com.norrovia.suna.R;

import org.junit.Test;

/**
 * The AppUtils parsers that read the markets' icons: product and quality icons of the product
 * market, skill and level icons of the job market.
 */
public class MarketParsersTest {

    @Test
    public void productIconsGiveTheDrawableAndTheQuality() throws Exception {
        assertEquals("resource_iron", AppUtils.extractResourceName("img/productIcons/Iron.png"));
        String name = AppUtils.extractResourceName("http://localhost:8480/suna/img/productIcons/Defense_System.png");
        assertEquals("resource_defense_system", name);
        // getField throws NoSuchFieldException when R.drawable has no field of that name, failing
        // the test.
        R.drawable.class.getField(name);
        assertEquals(3, AppUtils.extractQuality("http://localhost:8480/suna/img/productIcons/q3.png"));
        assertEquals(5, AppUtils.extractQuality("q5.png"));
    }

    @Test
    public void skillIconsGiveTheSkillAndTheLevel() {
        assertEquals("Manufacturing", AppUtils.parseSkillName("http://localhost:8480/suna/img/skills/Manufacturing.png"));
        // A bare name with no path or extension comes back as it is.
        assertEquals("Harvesting", AppUtils.parseSkillName("Harvesting"));
        assertEquals(12, AppUtils.parseSkillLevel("http://localhost:8480/suna/img/skills/level12.png"));
        assertEquals(3, AppUtils.parseSkillLevel("img/skills/level3.png"));
    }
}
