/*
 * Checks the GameUtils role and area helpers. Role codes match in either case and W, K, B and Y
 * all count as wolves. Area codes match only in their own case, and group areas give an empty
 * name.
 */
package qsbk.app.werewolf.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GameUtilsTest {

    @Test
    public void rolesMatchTheirCodeInAnyCaseAndWolvesFormOneFamily() {
        assertTrue(GameUtils.isSeer("s") && GameUtils.isSeer("S"));
        // A null role code is answered with false rather than an exception.
        assertFalse(GameUtils.isVillager(null));
        // Each wolf code is passed as the failure message, so a failing code names itself.
        for (String wolf : new String[]{"W", "K", "B", "Y"}) {
            assertTrue(wolf, GameUtils.isWolfFamily(wolf));
        }
        assertFalse(GameUtils.isWolfFamily("S"));
        assertEquals("女巫", GameUtils.getRoleName("d"));
        // An unknown role code gives an empty name, not null.
        assertEquals("", GameUtils.getRoleName("unknown"));
        assertEquals("a role the app does not know has no description", "", ThemeUtils.getRoleDesc("unknown"));
    }

    @Test
    public void areasMatchCaseSensitivelyAndGroupAreasHaveNoName() {
        assertTrue(GameUtils.isHappyArea("N") && GameUtils.isHappyArea("H"));
        // Unlike role codes, a lowercase area code does not match.
        assertFalse(GameUtils.isStandardArea("s"));
        assertTrue(GameUtils.isGroupArea("HG") && GameUtils.isGroupArea("SG"));
        assertEquals("12人标准局", GameUtils.getAreaName("S"));
        assertEquals("", GameUtils.getAreaName("SG"));
    }
}
