/*
 * Evaluates the text conditions and arithmetic expressions of game scripts against the game state.
 * evaluate reads a boolean condition with an operator-precedence table and two stacks, and turns
 * operand tokens such as mem[..], item[..,..] or money into integers. assign stores a computed
 * number into a memory slot, or a string into a chr slot. substituteAndEvaluate first fills
 * backslash placeholders with two characters' attribute values. The arithmetic runs through
 * parseSum, parseProduct and parseAtom, which pass one ParseResult cursor through recursive
 * descent. Every entry point writes its text into the static expression field, which all instances
 * share, so evaluations must not overlap.
 */
package unnamed;

import Engine.Midlet;

public final class ExpressionEvaluator{

        /**
         * Every use casts this to Game, so it must be a Game.
         */
        private GameHost owner;

        private IntStack opStack = new IntStack(20);
        private IntStack valueStack = new IntStack(20);

        /**
         * A character's index here is both its row (the operator on top of the stack) and its
         * column (the incoming operator) in precedence: '>' 0, '<' 1, '=' 2, '&' 3, '|' 4, '!' 5,
         * '(' 6, ')' 7, '#' 8.
         */
        private final String operators = "><=&|!()#";

        // < 60
        // > 62
        // = 61
        // & 38
        // | 124
        // ! 33
        // ( 40
        // ) 41
        // # 35
        private final byte[][] precedence = {
                {62, 62, 62, 62, 62, 60, 60, 62, 62},
                {62, 62, 62, 62, 62, 60, 60, 62, 62},
                {60, 60, 62, 62, 62, 60, 60, 62, 62},
                {60, 60, 60, 62, 62, 60, 60, 62, 62},
                {60, 60, 60, 62, 62, 60, 60, 62, 62},
                {62, 62, 62, 62, 62, 62, 60, 62, 62},
                {60, 60, 60, 60, 60, 60, 60, 61, 69},
                {62, 62, 62, 62, 62, 62, 69, 62, 62},
                {60, 60, 60, 60, 60, 60, 60, 69, 61}
        };

        // String expression to be evaluated
        private static String expression;
        /**
         * Cursor for evaluate, assign and evaluateValue; the parse methods keep their own position
         * in ParseResult.pos instead.
         */
        private static int position;

        /**
         * Index of the last character of the condition being evaluated; it bounds the main loop.
         */
        private int end;

        /** Number of attribute slots per character (8).*/
        private static int localCount =  8;

        /** Slot for the self-referencing variable (18). */
        public static int selfSlot = localCount + localCount + 2;

        /** Attribute values of the first character.*/
        private static int localValues[] = new int[localCount];

        /** Attribute values of the second character.*/
        private static int argValues[] = new int[localCount];

        /** Current value of the self-referencing variable.*/
        private static int currentValue = 0;

        public ExpressionEvaluator(GameHost owner){
            this.owner = owner;
        }

        /**
         * Returns true when the condition's final value is above zero; comparisons and logic
         * operators all yield 0 or 1.
         */
        public final boolean evaluate(String condition){

            // A chr condition skips the operator parser and is a plain string test: "chr[3]=abc"
            // is true only when chrValues[3] equals "abc". The first '[', ']' and '=' in the text
            // are used.
            if (condition.indexOf("chr[") != -1) {
                int num = Integer.parseInt(condition.substring(condition.indexOf("[") + 1, condition.indexOf("]")));
                if (((Game)owner).gameState.chrValues[num].equals(condition.substring(condition.indexOf("=") + 1, condition.length()))) {
                    return true;
                }
                return false;
            }

            // mem[..] references are inlined before parsing, so the operand scan below sees
            // numbers where the script had memory references.
            ExpressionEvaluator.expression = expandMemRefs(condition);
            position = 0;

            this.end = expression.length() - 1;

            valueStack.clear();
            opStack.clear();
            // '#' marks the bottom of the stack; once the text runs out, '#' is also fed in as the
            // end marker, and the table pairs the two.
            opStack.push('#');

            int operand = 0;
            char operator = ' ';

            // Keeps going after the text runs out until the reductions bring the sentinel back to
            // the top.
            while(position <= this.end || opStack.peek() != '#'){
                operator = '#';

                if(position <= this.end){
                    operator = expression.charAt(position);
                }
                int temp = operators.indexOf(operator);

                // A character that is not an operator starts an operand, which is parsed whole and
                // pushed.
                if(temp < 0){
                    temp = position;

                    char conditionChar = expression.charAt(position);
                    // Advances over letters, digits, brackets, commas and '-', so "item[3,1]" or
                    // "-5" count as one token. When the token runs to the end of the text,
                    // position ends one past end, so the stop index is always exclusive.
                    while ((position <= this.end) && (((conditionChar >= 'a') && (conditionChar <= 'z')) || ((conditionChar >= 'A') && (conditionChar <= 'Z')) || ((conditionChar >= '0') && (conditionChar <= '9')) || (conditionChar == '[') || (conditionChar == ']') || (conditionChar == ',') || (conditionChar == '-')) && (++position <= this.end)) {
                        conditionChar = expression.charAt(position);
                    }
                    // This local end is the operand's exclusive stop and shadows the field; the
                    // loop bound this.end is unchanged.
                    int end = position;
                    // position stays at the end of the operand; index walks through it
                    int index = temp;
                    if ((expression.indexOf("event[", index) == index)) {
                        index += 6;
                        // event[n] gives 1 when that event is set, otherwise 0.
                        operand = ItemUtil.isEventSet(StringUtil.parseIntRange(expression, index, expression.indexOf(']', index))) ? 1 : 0;
                    } else if ((expression.indexOf("msg[", index) == index)) {
                        index += 4;
                        // msg[n] is 1 only when that message flag equals 1.
                        operand = StringUtil.msgFlags[StringUtil.parseIntRange(expression, index, expression.indexOf(']', index))] == 1 ? 1 : 0;
                    } else if ((expression.indexOf("item[", index) == index)) {
                        index += 5;
                        end = expression.indexOf(']', index);
                        temp = expression.indexOf(",", index);
                        // item[a,b] splits at the comma: "item[7,2]" passes 7 and 2 to hasItem.
                        operand = ItemUtil.hasItem(StringUtil.parseIntRange(expression, index, temp), StringUtil.parseIntRange(expression, temp + 1, end)) ? 1 : 0;
                    } else if ((expression.indexOf("result", index) == index)) {
                        // result takes gameState.result, and level[n] takes getLevel(n).
                        operand = ((Game) owner).gameState.result;
                    } else if ((expression.indexOf("level[", index) == index)) {
                        index += 6;
                        operand = ((Game) owner).gameState.getLevel(StringUtil.parseIntRange(expression, index, expression.indexOf(']', index)));
                    } else if ((expression.indexOf("mem[", index) == index)) {
                        index += "mem[".length();
                        operand = ((Game) owner).gameState.memory[StringUtil.parseIntRange(expression, index, expression.indexOf(']', index))];
                    } else if ((expression.indexOf("money", index) == index)) {
                        index += 5;
                        // "money[50]" yields 50 plus the current money and sets
                        // Flags.moneyIndexed; a bare money gives the amount alone.
                        if (expression.indexOf('[', index) == index) {
                            operand = StringUtil.parseIntRange(expression, index + 1, expression.indexOf(']', index + 1));
                            Flags.moneyIndexed = true;
                            operand += ((Game) owner).gameState.money;
                        } else {
                            operand = ((Game) owner).gameState.money;
                        }
                    } else if ((expression.indexOf("prestige", index) == index)) {
                        index += 8;
                        // prestige[n] adds n to prestige in the same way but sets no flag.
                        if (expression.indexOf('[', index) == index) {
                            operand = StringUtil.parseIntRange(expression, index + 1, expression.indexOf(']', index + 1));
                            operand += ((Game) owner).gameState.prestige;
                        } else {
                            operand = ((Game) owner).gameState.prestige;
                        }
                    } else if ((expression.indexOf("magic[", index) == index)) {
                        index += 6;
                        end = expression.indexOf(']', index);
                        temp = expression.indexOf(",", index);
                        // "magic[2,15]" checks whether a member with roleId 2 has spell 15 in its
                        // techniques. The labelled break stops at the first match.
                        int memberNumber = StringUtil.parseIntRange(expression, index, temp);
                        int spellId = StringUtil.parseIntRange(expression, temp + 1, end);
                        Party party = ((Game) owner).gameState;
                        // Members are read from the game state of the party's owner, not directly from
                        // the evaluator's owner.
                        int size = ((Game) party.owner).gameState.members.size();
                        boolean learned = false;
                        // look for the party member with this number and check its spell list
                        search:
                        for (int k = 0; k < size; k++) {
                            Character member = (Character) ((Game) party.owner).gameState.members.elementAt(k);
                            if (member.roleId == memberNumber && member.techniques != null) {
                                for (int m = 0; m < member.techniques.length; m++) {
                                    if (member.techniques[m] == spellId) {
                                        learned = true;
                                        break search;
                                    }
                                }
                            }
                        }
                        operand = learned ? 1 : 0;
                    } else if ((expression.indexOf("status[", index) == index)) {
                        index += 7;
                        // status[id,stat] yields one item stat; see getItemStat.
                        operand = getItemStat(expression, index);
                    } else {
                        // Any other token, such as a literal number, is parsed from the start of
                        // the token to its stop index.
                        operand = StringUtil.parseIntRange(expression, index, end);
                    }
                    valueStack.push(operand);
                    continue;
                }
                // The result is a char code: 60 ('<') shifts, 62 ('>') reduces, 61 ('=') pops a
                // matching pair, and 69 aborts.
                switch (this.precedence[operators.indexOf(opStack.peek())][temp]) {
                    // The incoming operator binds tighter, so it is stacked and the text advances.
                    case 60:
                        opStack.push(operator);
                        position++;
                        continue;
                    // The top operator binds at least as tight, so it is applied now. position
                    // does not move, and the same incoming operator is compared again against the
                    // new top.
                    case 62:
                        char operatorPopped = (char) opStack.pop();
                        int rightOperand = 0;
                        // '!' is unary and takes only one value off the stack.
                        if (operatorPopped != '!') {
                            rightOperand = valueStack.pop();
                        }
                        int leftOperand = valueStack.pop();
                        switch (operatorPopped) {
                            case '!':
                                // Any value above zero is truthy, so !5 gives 0 and !0 gives 1.
                                leftOperand = (leftOperand > 0) ? 0 : 1;
                                break;
                            case '&':
                                leftOperand = ((leftOperand > 0) && (rightOperand > 0)) ? 1 : 0;
                                break;
                            case '<':
                                leftOperand = (leftOperand < rightOperand) ? 1 : 0;
                                break;
                            case '=':
                                leftOperand = (leftOperand == rightOperand) ? 1 : 0;
                                break;
                            case '>':
                                leftOperand = (leftOperand > rightOperand) ? 1 : 0;
                                break;
                            case '|':
                                leftOperand = ((leftOperand > 0) || (rightOperand > 0)) ? 1 : 0;
                                break;
                            default:
                                break; // unreachable
                        }
                        valueStack.push(leftOperand);
                        continue;
                    // '(' meets ')', or the '#' sentinel meets the end marker; both are dropped.
                    case 61:
                        opStack.pop();
                        position++;
                        break;
                    // Pairs the table does not allow, such as '(' against the end, make the whole
                    // condition false.
                    case 69:
                        return false;
                }
            }

            // After the loop, the single value left on the stack is the condition's result.
            if (valueStack.pop() > 0) {
                return true;
            }
            return false;
        }

        /**
        Replaces backslash variable references with the attribute values of the
        two characters and evaluates the resulting arithmetic expression.
        */
        public static int substituteAndEvaluate(String expr, Character first, Character second, int val){
            // Holds the expression with every placeholder replaced by its decimal value.
            StringBuffer exprBuf = new StringBuffer();

            position = 0;

            currentValue = val;

            // First gather values for all the local variables.
            localValues[0] = first.getAttribute(6, 0);
            localValues[1] = Game.skillTable.getStat(first, 6, 3);
            localValues[2] = first.getAttribute(7, 0);
            localValues[3] = Game.skillTable.getStat(first, 7, 3);
            localValues[4] = first.getAttribute(8, 0);
            localValues[5] = first.getAttribute(8, 3);
            localValues[6] = first.getAttribute(9, 0);
            localValues[7] = first.getAttribute(9, 3);


            argValues[0] = second.getAttribute(6, 0);
            argValues[1] = Game.skillTable.getStat(second, 6, 3);
            argValues[2] = second.getAttribute(7, 0);
            argValues[3] = Game.skillTable.getStat(second, 7, 3);
            argValues[4] = second.getAttribute(8, 0);
            argValues[5] = second.getAttribute(8, 3);
            argValues[6] = second.getAttribute(9, 0);
            argValues[7] = second.getAttribute(9, 3);

            // Now build up the expression.
            for (int i = 0; i < expr.length(); i++)
            {
                char ch;
                // Characters are simply added to the new buffer, unless it's a backslash.
                if (((ch = expr.charAt(i)) != '\\'))
                {
                    exprBuf.append(ch);
                    continue;
                }

                // A backslash is a special escape character which indicates
                // that the following one- or two-digit number is a variable
                // reference.

                // First figure out which variable is this, taking into account a one-
                // or two-digit index (which also might be the reference to the
                // self-variable).
                // Needs a digit after every backslash; a trailing backslash makes charAt throw.
                int index = expr.charAt(i + 1) - '0';
                // A digit right after the first one is always taken as part of the index, so \18
                // means the self value, not slot 1 followed by a literal 8.
                if (((i + 2) < expr.length()) && ((ch = expr.charAt(i + 2)) >= '0') && (ch <= '9'))
                {
                    index = (index * 10) + (ch - '0');
                    i++;
                }

                // Example: \3 gives localValues[3], \12 gives argValues[4], and \18 gives val.
                if (index == selfSlot)
                {
                    exprBuf.append(currentValue);
                }
                else if (index < localCount)
                {
                    exprBuf.append(localValues[index]);
                }
                else
                {
                    exprBuf.append(argValues[index - localCount]);
                }

                // With the loop's own i++, this moves past the backslash and its digit or digits:
                // two digits leave i three characters on.
                i++; // skip the single digit
            }

            expression = exprBuf.toString();
            // The parse runs from a fresh ParseResult, not from the static position.
            return parseSum(null).value;
        }

        /**
         * Returns the slot index written, or 0 when the text names neither chr[ nor mem[.
         */
        public final int assign(String s) {
            int i = 0;
            int l = 0;
            position = 0;
            if (s.indexOf("chr[") != -1) {
                int k = s.indexOf("=");
                if (k != -1) {
                    // The ']' is looked for only before the '='. Without an '=', the slot stays 0
                    // and the value is read from the third character on.
                    i = StringUtil.indexOf(s.substring(0, k), "]", position);
                    l = StringUtil.parseInt(s.substring(s.indexOf("chr[") + "chr[".length(), i));
                }
                // i + 2 skips the "]=" that follows the slot number.
                expression = expandMemRefs(s.substring(i + 2));
                // "item_5" stores the name of item 5, and "property_2" stores extraNames[2]; any
                // other text is stored as it stands.
                if (expression.indexOf("item_") != -1) {
                    InventoryItem item = ItemUtil.findItem(StringUtil.parseInt(expression.substring(5, expression.length())));
                    expression = item.name;
                } else if (expression.indexOf("property_") != -1) {
                    expression = Game.skillTable.extraNames[StringUtil.parseInt(expression.substring(9, expression.length()))];
                }
                position = 0;
                ((Game)owner).gameState.chrValues[l] = expression;
                return l;
            }
            if (s.indexOf("mem[") != -1) {
                int j = s.indexOf("=");
                if (j != -1) {
                    i = StringUtil.indexOf(s.substring(0, j), "]", position);
                    l = StringUtil.parseInt(s.substring(s.indexOf("mem[") + "mem[".length(), i));
                }
                // "mem[4]=mem[2]+1" stores the value of mem[2] plus 1 into memory[4].
                expression = expandMemRefs(s.substring(i + 2));
                position = 0;
                ((Game)owner).gameState.memory[l] = parseSum(null).value;
                return l;
            }
            return 0;
        }

        /**
         * Afterwards position sits on the last character the parse consumed: for "12+3",
         * result.pos is 4 and position becomes 3.
         */
        public static int evaluateValue(String expr){
            position = 0;
            expression = expandMemRefs(expr);
            ParseResult result = parseSum(null);
            position = result.pos - 1;
            return result.value;
        }

        /**
         * Folds products left to right with + and -, so "2+3*4" gives 14. Any exception, such as
         * division by zero or reading past the end, makes it return null instead of a partial
         * result.
         */
        private static ParseResult parseSum(ParseResult result)
        {
            try
            {
                result = parseProduct(result);
                // The running total must be kept in i, because every parse step reuses one
                // ParseResult object and overwrites its value.
                int i = result.value;
                do
                {
                    if(result.pos >= expression.length())
                    {
                        break;
                    }
                    char ch = expression.charAt(result.pos++);
                    if(ch != '+' && ch != '-')
                    {
                        // Any other character is given back for the caller: ')' for parseAtom, or
                        // the end of the expression.
                        result.pos--;
                        break;
                    }
                    int j = parseProduct(result).value;
                    if(ch == '+')
                    {
                        i += j;
                    } else
                    {
                        i -= j;
                    }
                } while(true);
                result.value = i;
            }
            catch(Exception e)
            {
                result = null;
            }
            return result;
        }

        /**
         * Folds atoms left to right with *, / and % using integer arithmetic, so "7/2*2" gives 6.
         */
        private static ParseResult parseProduct(ParseResult result)
        {
        try
            {

                result = parseAtom(result);

                int i = result.value;

                do
                {
                    if(result.pos >= expression.length())
                    {
                        break;
                    }
                    char ch = expression.charAt(result.pos++);
                    if(ch != '*' && ch != '/' && ch != '%')
                    {
                        result.pos--;
                        break;
                    }
                    result = parseAtom(result);
                    int j = result.value;
                    if(ch == '*')
                    {
                        i *= j;
                    }
                    else
                    if(ch == '/')
                    {
                        i /= j;
                    } else
                    {
                        i %= j;
                    }
                } while(true);

                result.value = i;
    }
            catch(Exception e)
            {
                result = null;
            }
            return result;
        }

        /**
         * Reads one parenthesised sum or one token. The first character is always taken, so a
         * leading '-' stays in the token, as in "-5".
         */
        private static ParseResult parseAtom(ParseResult result){

            if(result == null)
            {
                result = new ParseResult();
            }
            char ch = expression.charAt(result.pos++);
            if(ch == '(')
            {
                ParseResult result2 = parseSum(result);

                // Steps over the character after the inner sum, taken as the closing ')' without
                // checking it.
                result2.pos++;
                return result2;
            }

            StringBuffer stringbuffer = new StringBuffer();

            stringbuffer.append(ch);

            while(result.pos < expression.length())
            {
                ch = expression.charAt(result.pos++);
                if((ch >= '0' && ch <= '9') || (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || ch == '[' || ch == ']' || ch == ',')
                {
                    stringbuffer.append(ch);

                } else
                {
                    result.pos--;
                    break;
                }
            }

            // The whole token, letters and brackets included, goes to StringUtil.parseInt.
            result.value = StringUtil.parseInt(stringbuffer.toString());
            return result;
        }

        private static String expandMemRefs(String expr)
        {

            StringBuffer buffer;
            String tempExpr;


            (buffer = new StringBuffer()).append(expr);



            int k;

            // Each pass rebuilds the string and finds the first remaining mem[, so every reference
            // is replaced one at a time until none are left.
            while ((k = StringUtil.indexOf(tempExpr = buffer.toString(), "mem[", 0)) != -1)

            {

                int l = tempExpr.indexOf("]", k + 1);

                // The span from "mem[" through its ']' is parsed by StringUtil.parseInt, and the
                // number is written in its place.
                int value = StringUtil.parseInt(tempExpr.substring(k, l + 1));
                buffer.delete(k, l + 1);

                buffer.insert(k, value);

            }
            // Also sets the static expression, which callers then overwrite with the returned
            // value.
            expression = buffer.toString();
            return expression;

        }

        /**
         * Reads "id,stat" starting at index i: "status[3,2]" gives the attack of item 3. The item
         * comes from Midlet.game because this method is static.
         */
        public static int getItemStat(String s, int i)
        {
            int j = s.indexOf(']', i);
            int k = s.indexOf(",", i);
            int l = StringUtil.parseIntRange(s, i, k);
            int stat = StringUtil.parseIntRange(s, k + 1, j);
            ItemStats itemstats = ((Game)Midlet.game).gameState.getItemStats(l);
            // -1 is returned when no stats are found and also when the stat number is outside
            // 0..6.
            if(itemstats == null)
                return -1;
            if(stat == 0)
                return itemstats.hp;
            if(stat == 1)
                return itemstats.mp;
            if(stat == 2)
                return itemstats.attack;
            if(stat == 3)
                return itemstats.defense;
            if(stat == 4)
                return itemstats.speed;
            if(stat == 5)
                return itemstats.luck;
            if(stat == 6)
                return itemstats.magic;
            return -1;
        }


}
