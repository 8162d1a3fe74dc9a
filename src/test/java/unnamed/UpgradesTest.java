/*
 * Checks the upgrades tab for a fresh game's first member. It covers a technique upgrade, its
 * refusals for money, top level and member level, and a skill's level rise with its bonuses and
 * price.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UpgradesTest {
    /** Opens the upgrades tab's list for the first member. */
    private static Game openUpgrades() {
        Game game = Started.newGame();
        Started.press(game, new int[]{Started.RIGHT, Started.RIGHT, Started.RIGHT, Started.FIRE});
        return game;
    }

    @Test
    public void aTechniqueIsReplacedByItsNextLevel() {
        Game game = openUpgrades();
        Character first = Started.member(game, 0);
        // 御剑术一重, its page, 升级.
        Started.press(game, new int[]{Started.FIRE, Started.FIRE});
        // The first row rises one level, the second is untouched, and the 300 price is taken from
        // the fresh 2000.
        assertEquals(202, first.techniques[0]);
        assertEquals(206, first.techniques[1]);
        assertEquals(1700, game.gameState.money);
    }

    @Test
    public void levelTopLevelAndMoneyRefuse() {
        Game game = openUpgrades();
        Character first = Started.member(game, 0);
        // 299 is one short of the 300 that this upgrade costs.
        game.gameState.money = 299;
        Started.press(game, new int[]{Started.FIRE, Started.FIRE});
        // The upgrade is attempted from the first row, as in the test above.
        assertEquals("\u91d1\u94b1\u4e0d\u8db3\uff01", game.gameState.script.dialog.text);
        // 归元心法 is at its top level.
        Started.press(game, new int[]{Started.SOFT2, Started.DOWN, Started.FIRE, Started.FIRE});
        assertEquals("\u5df2\u8fbe\u5230\u6700\u9ad8\u7b49\u7ea7\uff01", game.gameState.script.dialog.text);
        // 御剑术二重's next level needs level 6; switching members reloads the list.
        first.techniques[0] = 202;
        game.gameState.money = 2000;
        Started.press(game, new int[]{Started.SOFT2, Started.RIGHT, Started.LEFT, Started.FIRE, Started.FIRE});
        assertEquals("\u7b49\u7ea7\u4e0d\u8db3\uff01\\n\u9700\u89816\u7ea7", game.gameState.script.dialog.text);
        // A refusal leaves both the technique and the money unchanged.
        assertEquals(202, first.techniques[0]);
        assertEquals(2000, game.gameState.money);
    }

    @Test
    public void aSkillRisesAndAddsItsLevelsValues() {
        Game game = Started.newGame();
        Character first = Started.member(game, 0);
        Game.skillTable.buyItem(0, first);
        // Values are read after buying, so the checks below measure only the level rise.
        int attack = first.getAttribute(6, 0);
        int strengthMax = first.getAttribute(2, 3);
        // The skill's row comes after the two techniques.
        Started.press(game, new int[]{Started.RIGHT, Started.RIGHT, Started.RIGHT, Started.FIRE, Started.DOWN, Started.DOWN, Started.FIRE, Started.FIRE});
        assertEquals(1, Game.skillTable.slotStates[0][0]);
        // Level bonuses are indexed by the new level 1, while the price is indexed by the old
        // level 0.
        assertEquals(attack + Game.skillTable.attackBonuses[0][1], first.getAttribute(6, 0));
        assertEquals(strengthMax + Game.skillTable.strengthBonuses[0][1], first.getAttribute(2, 3));
        assertEquals(2000 - Game.skillTable.upgradePrices[0][0], game.gameState.money);
    }
}
