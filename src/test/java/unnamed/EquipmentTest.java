/*
 * JUnit checks of equipping: through the menu, refusals for the wrong job or too low a level, the
 * comparison marks and replacing a worn piece. The tests read state straight from the first member
 * and the bag. One test reads a private field of the menu screen by reflection.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

public class EquipmentTest {
    @Test
    public void equipThenUnequipThroughTheMenu() {
        Game game = Started.newGame();
        Character first = Started.member(game, 0);
        // Equipment tab, slot 0, into its list, 青锋剑, equip.
        Started.press(game, new int[]{Started.RIGHT, Started.FIRE, Started.FIRE, Started.DOWN, Started.FIRE});
        assertEquals(11, first.equipment[0]);
        assertEquals(0, ItemUtil.findItem(11).count);
        // Attack in kind 3 comes only from the sword here, 15. After unequipping it drops back to
        // 0.
        assertEquals(15, first.getAttribute(6, 3));
        // Row 卸下装备 takes it off again.
        Started.press(game, new int[]{Started.FIRE, Started.FIRE});
        assertEquals(0, first.equipment[0]);
        assertEquals(1, ItemUtil.findItem(11).count);
        assertEquals(0, first.getAttribute(6, 3));
    }

    @Test
    public void anotherJobOrTooLowALevelIsRefused() {
        Game game = Started.newGame();
        Character first = Started.member(game, 0);
        // 紫电剑 needs level 9.
        Started.press(game, new int[]{Started.RIGHT, Started.FIRE, Started.FIRE, Started.DOWN, Started.DOWN, Started.FIRE});
        assertEquals("\u7b49\u7ea7\u4e0d\u8db3\uff0c\u65e0\u6cd5\u88c5\u5907", game.gameState.script.dialog.text);
        assertEquals(0, first.equipment[0]);
        // 青云道袍 is for job 2; slot 1 holds 玄铁甲 then it.
        Started.press(game, new int[]{Started.SOFT2, Started.DOWN, Started.FIRE, Started.DOWN, Started.DOWN, Started.FIRE});
        assertEquals("\u804c\u4e1a\u9519\u8bef\uff0c\u65e0\u6cd5\u88c5\u5907", game.gameState.script.dialog.text);
        assertEquals(0, first.equipment[1]);
        // A refused piece stays in the bag with its count.
        assertEquals(1, ItemUtil.findItem(14).count);
    }

    @Test
    public void theMarksCompareTheHighlightedPieceWithTheWornOne() throws Exception {
        Game game = Started.newGame();
        Character first = Started.member(game, 0);
        first.equip(ItemUtil.findItem(13), true);
        // Slot 1's list: 卸下装备, then 青云道袍 (defense 8, spirit max 30 against 12 and strength 30).
        Started.press(game, new int[]{Started.RIGHT, Started.FIRE, Started.DOWN, Started.FIRE, Started.DOWN});
        // statDeltaMarks is private, so it is read by reflection from the current screen.
        Field marks = MainMenuScreen.class.getDeclaredField("statDeltaMarks");
        marks.setAccessible(true);
        // The marks are digit-strip characters drawn by StringUtil.drawNumberText. '<' minus '0'
        // is cell 12, which shows '-', and ';' is cell 11, which shows '+'. An empty string draws
        // nothing.
        assertArrayEquals(new String[]{"<", ";", "", "<", "", ""}, (String[]) marks.get(game.screen));
    }

    @Test
    public void aPieceReplacingAnotherKeepsTheBagAndAttributesRight() {
        Game game = Started.newGame();
        Character first = Started.member(game, 0);
        first.equip(ItemUtil.findItem(11), true);
        first.equip(ItemUtil.findItem(12), true);
        assertEquals(12, first.equipment[0]);
        // Equipping 12 over 11 gives 11 back to the bag.
        assertEquals(1, ItemUtil.findItem(11).count);
        assertEquals(0, ItemUtil.findItem(12).count);
        // Both values come from piece 12 alone, so 11's bonuses were removed.
        assertEquals(25, first.getAttribute(6, 3));
        assertEquals(5, first.getAttribute(8, 3));
    }
}
