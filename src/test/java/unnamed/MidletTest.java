/*
 * A smoke test: it opens, moves in and paints each of the six menu tabs, then leaves to the field
 * screen and comes back.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MidletTest {
    @Test
    public void menuOpensEveryTabAndLeavesForTheFieldAndBack() {
        Game game = Started.newGame();
        assertTrue(game.screen instanceof MainMenuScreen);
        for (int tab = 0; tab < 6; tab++) {
            Started.press(game, new int[]{Started.FIRE});
            Started.paint(game);
            Started.press(game, new int[]{Started.DOWN});
            Started.paint(game);
            // SOFT2 backs out of the tab and RIGHT moves on to the next tab.
            Started.press(game, new int[]{Started.SOFT2, Started.RIGHT});
            Started.paint(game);
        }
        Started.press(game, new int[]{Started.SOFT2});
        assertTrue(game.screen instanceof FieldScreen);
        Started.press(game, new int[]{Started.SOFT1});
        assertTrue(game.screen instanceof MainMenuScreen);
    }
}
