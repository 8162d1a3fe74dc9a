package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class BagTest {
    /**
     * The dialog text shown when an item is refused.
     */
    private static final String REFUSED = "\u65e0\u6cd5\u4f7f\u7528\uff01";

    /** Opens the bag tab's list for the member that many steps right of the first. */
    private static Game openBag(int member) {
        Game game = Started.newGame();
        // RIGHT, RIGHT, FIRE selects the bag tab. Each further RIGHT moves one member.
        Started.press(game, new int[]{Started.RIGHT, Started.RIGHT, Started.FIRE});
        for (int i = 0; i < member; i++) {
            Started.press(game, new int[]{Started.RIGHT});
        }
        Started.press(game, new int[]{Started.FIRE});
        return game;
    }

    @Test
    public void usingAnItemRestoresUpToTheMaximum() {
        Game game = openBag(0);
        Character first = Started.member(game, 0);
        // 止血草 restores 50 strength: 80 of 120 rises to the cap.
        Started.press(game, new int[]{Started.FIRE});
        assertEquals(120, first.getAttribute(3, 0));
        // Spirit is left as it was. The count of item 1 goes from 3 to 2.
        assertEquals(40, first.getAttribute(5, 0));
        assertEquals(2, ItemUtil.findItem(1).count);
    }

    @Test
    public void whatIsFullOrTheWrongFormIsRefused() {
        Game game = openBag(2);
        // 沈瑶 is full: 止血草, 回神丹 and 还魂丹 are each refused and kept.
        for (int row = 0; row < 3; row++) {
            // Clearing the text makes each pass see only its own row's refusal.
            game.gameState.script.dialog.text = "";
            // DOWN only moves the cursor, so the text set by FIRE is still there to check.
            Started.press(game, new int[]{Started.FIRE, Started.DOWN});
            assertEquals(REFUSED, game.gameState.script.dialog.text);
        }
        assertEquals(3, ItemUtil.findItem(1).count);
        assertEquals(2, ItemUtil.findItem(3).count);
        // 妖灵丹 needs the special form, which 沈瑶 lacks.
        Started.press(game, new int[]{Started.DOWN});
        game.gameState.script.dialog.text = "";
        Started.press(game, new int[]{Started.FIRE});
        assertEquals(REFUSED, game.gameState.script.dialog.text);
        assertEquals(1, ItemUtil.findItem(4).count);
        // 岳寒, in special form, may use nothing else.
        game = openBag(1);
        Started.press(game, new int[]{Started.FIRE});
        assertEquals(REFUSED, game.gameState.script.dialog.text);
        assertEquals(3, ItemUtil.findItem(1).count);
    }

    @Test
    public void aPartyWideItemActsOnEveryMember() {
        Game game = openBag(0);
        // 百草回春露, the fourth row, gives every member 100 strength and 50 spirit.
        Started.press(game, new int[]{Started.DOWN, Started.DOWN, Started.DOWN, Started.FIRE});
        assertEquals(120, Started.member(game, 0).getAttribute(3, 0));
        assertEquals(60, Started.member(game, 0).getAttribute(5, 0));
        assertEquals(80, Started.member(game, 1).getAttribute(5, 0));
        assertEquals(90, Started.member(game, 2).getAttribute(3, 0));
        assertEquals(1, ItemUtil.findItem(5).count);
    }

    @Test
    public void theLastOfAnItemLeavesTheList() {
        Game game = openBag(1);
        // 妖灵丹, the last row, used by 岳寒 in special form.
        Started.press(game, new int[]{Started.DOWN, Started.DOWN, Started.DOWN, Started.DOWN, Started.FIRE});
        assertEquals(0, ItemUtil.findItem(4).count);
        assertEquals(100, Started.member(game, 1).getAttribute(5, 0));
        // A count of 0 removes the row from what is painted.
        assertFalse(Started.paint(game).contains(ItemUtil.findItem(4).name));
        // The cursor moved up onto the row that is now last, which still uses.
        Started.press(game, new int[]{Started.FIRE});
        assertEquals(1, ItemUtil.findItem(5).count);
    }
}
