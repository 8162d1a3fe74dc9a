/*
 * JUnit checks of the script layer: a quest item whose trigger answers differently the second
 * time, operator precedence in ExpressionEvaluator, the condition keywords that read game state,
 * and assignments and formulas. Each test builds a new game and uses its evaluator, or static
 * evaluator methods, directly.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ScriptTest {
    private static final String FIRST = "\u53e4\u7389\u4f69\u53d1\u51fa\u4e00\u9053\u9752\u5149";
    private static final String LATER = "\u53e4\u7389\u4f69\u6beb\u65e0\u53cd\u5e94";

    @Test
    public void theQuestItemsTriggerAnswersDifferentlyTheSecondTime() {
        Game game = Started.newGame();
        // Bag tab, third bag tab, its list, 古玉佩 after the two key items.
        Started.press(game, new int[]{Started.RIGHT, Started.RIGHT, Started.FIRE, Started.DOWN, Started.DOWN,
            Started.FIRE, Started.DOWN, Started.DOWN, Started.FIRE});
        assertEquals(FIRST, game.gameState.script.dialog.text);
        // The first use sets memory 1, and the second use leaves it at 1.
        assertEquals(1, game.gameState.memory[1]);
        assertEquals(ItemUtil.findItem(60).name, game.gameState.chrValues[0]);
        assertTrue(ItemUtil.isEventSet(3));
        // Keys wait while the message shows.
        game.keyPressed(Started.FIRE);
        // Started.press would clear dialog.pending first. Pressing directly leaves it, so the key
        // must not start anything.
        assertFalse(game.gameState.busy);
        Started.press(game, new int[]{Started.FIRE});
        assertEquals(LATER, game.gameState.script.dialog.text);
        assertEquals(1, game.gameState.memory[1]);
    }

    @Test
    public void operatorsFollowTheirTable() {
        ExpressionEvaluator evaluator = Started.newGame().gameState.script.evaluator;
        // '&' and '|' share a level, left to right; comparisons bind tighter, '=' below '<' and '>'.
        assertFalse(evaluator.evaluate("1|0&0"));
        assertTrue(evaluator.evaluate("1|(0&0)"));
        assertTrue(evaluator.evaluate("2>1&0<1"));
        // '=' binds tighter than '&', so this is 1&(1=0), which is false.
        assertFalse(evaluator.evaluate("1&1=0"));
        assertTrue(evaluator.evaluate("1=1&2=2"));
        assertTrue(evaluator.evaluate("!(1&0)"));
        assertFalse(evaluator.evaluate("!3"));
        // Unbalanced parentheses evaluate to false, whichever side is missing.
        assertFalse(evaluator.evaluate("(1"));
        assertFalse(evaluator.evaluate("1)"));
    }

    @Test
    public void conditionsReadTheGameState() {
        Game game = Started.newGame();
        ExpressionEvaluator evaluator = game.gameState.script.evaluator;
        game.gameState.memory[2] = 5;
        game.gameState.chrValues[1] = "\u5cb3\u5bd2";
        game.gameState.prestige = 30;
        assertTrue(evaluator.evaluate("mem[2]>4"));
        assertTrue(evaluator.evaluate("chr[1]=\u5cb3\u5bd2"));
        assertFalse(evaluator.evaluate("chr[1]=\u6c88\u7476"));
        assertTrue(evaluator.evaluate("item[1,3]"));
        assertFalse(evaluator.evaluate("item[1,4]"));
        assertTrue(evaluator.evaluate("level[2]=5"));
        // The indexed money form also sets Flags.moneyIndexed.
        assertTrue(evaluator.evaluate("money[100]>2050"));
        assertTrue(Flags.moneyIndexed);
        assertTrue(evaluator.evaluate("prestige<31"));
        // The keywords work on either side of a comparison.
        assertTrue(evaluator.evaluate("2050>money"));
        assertTrue(evaluator.evaluate("31>prestige"));
        assertTrue(evaluator.evaluate("magic[1,206]"));
        assertFalse(evaluator.evaluate("magic[2,201]"));
        assertTrue(evaluator.evaluate("status[11,2]=15"));
        assertTrue(evaluator.evaluate("status[60,0]=0"));
        // In a new game the event, msg and result parts are all false.
        assertFalse(evaluator.evaluate("event[4]|msg[4]|result"));
        ItemUtil.events[4] = true;
        assertTrue(evaluator.evaluate("event[4]"));
    }

    @Test
    public void assignmentsAndFormulasComputeOnTheGameState() {
        Game game = Started.newGame();
        ExpressionEvaluator evaluator = game.gameState.script.evaluator;
        game.gameState.memory[2] = 5;
        // Integer arithmetic: 5*2 + 2%3 - 10/4 = 10 + 2 - 2 = 10. The call itself returns 3 here.
        assertEquals(3, evaluator.assign("mem[3]=mem[2]*2+(1+1)%3-10/4"));
        assertEquals(10, game.gameState.memory[3]);
        assertEquals(15, ExpressionEvaluator.evaluateValue("mem[2]*3"));
        evaluator.assign("chr[2]=property_1");
        // property_n and item_n store the names of those entries, not numbers.
        assertEquals(Game.skillTable.extraNames[1], game.gameState.chrValues[2]);
        evaluator.assign("chr[2]=item_11");
        assertEquals(ItemUtil.findItem(11).name, game.gameState.chrValues[2]);
        // \1 the first member's attack bonus, \11 the second's defense, \18 the value passed.
        Character first = Started.member(game, 0);
        Character second = Started.member(game, 1);
        first.equip(ItemUtil.findItem(11), true);
        Game.skillTable.link(0, 2);
        assertEquals(15 - Game.skillTable.defenseValues[0][0] + 7,
            ExpressionEvaluator.substituteAndEvaluate("\\1-\\11+\\18", first, second, 7));
        // With the members swapped, the expected result is 45 * 2 + 20 = 110.
        assertEquals(45 * 2 + 20, ExpressionEvaluator.substituteAndEvaluate("\\0*2+\\10", second, first, 0));
    }
}
