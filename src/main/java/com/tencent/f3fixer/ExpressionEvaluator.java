/*
 * Evaluates arithmetic with + - * /, parentheses and signed numbers; MainActivity uses it to turn
 * a file seed into a key number. evaluate rewrites each unary minus as '~', toPostfix runs an
 * operator-stack pass that stores the tokens in postfix order in mOperands, and calculate reverses
 * that stack and folds it with BigDecimal arithmetic. A fresh instance is made per call because
 * both stacks are instance state and are never cleared.
 */
package com.tencent.f3fixer;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.Stack;

public final class ExpressionEvaluator {
    private Stack<String> mOperands = new Stack<String>();
    private Stack<Character> mOperators = new Stack<Character>();
    // Operator precedence indexed by (char - '('); ',' marks the bottom of the operator stack.
    private int[] mPriorities = new int[]{0, 3, 2, 1, -1, 1, 0, 2};

    /**
     * Returns NaN on any failure, including empty input.
     */
    public static double evaluate(String expression) {
        int i = 0;
        ExpressionEvaluator calc = new ExpressionEvaluator();
        double result = Double.NaN;
        try {
            // A null expression throws a NullPointerException here, which the catch turns into
            // NaN.
            char[] chars = expression.toCharArray();
            int length = chars.length;
            // Mark unary minus signs with '~' so they are not treated as operators.
            while (i < length) {
                // A '-' at the start or after an operator, '(' or an exponent letter is unary. For
                // example, "3*-2" becomes "3*~2" and "1E-5" becomes "1E~5", so the sign stays
                // inside one token; calculate later turns '~' back into '-'.
                if (chars[i] == '-' && (i == 0 || (chars[i - 1] == '+' || chars[i - 1] == '-' || chars[i - 1] == '*' || chars[i - 1] == '/' || chars[i - 1] == '(' || chars[i - 1] == 'E' || chars[i - 1] == 'e'))) {
                    chars[i] = '~';
                }
                i++;
            }
            // A leading unary minus is restored to '-' and "0" is prepended, so "-3+1" becomes
            // "~3+1" and then "0-3+1".
            if (chars[0] == '~' || (length > 1 && chars[1] == '(')) {
                chars[0] = '-';
                expression = "0" + new String(chars);
            } else {
                expression = new String(chars);
            }
            result = calc.calculate(expression);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Reverses mOperands so that pop returns tokens in postfix order, then folds them on a value
     * stack: each operand is pushed, and each operator pops the right and then the left value. For
     * example, "2+3*4" becomes 2 3 4 * +, which gives 12.0 and then 14.0. Each intermediate result
     * is stored as the string of a double, so every step rounds to double precision before the
     * next BigDecimal is built.
     */
    private double calculate(String expression) {
        Stack<String> stack = new Stack<String>();
        toPostfix(expression);
        Collections.reverse(this.mOperands);
        while (!this.mOperands.isEmpty()) {
            String token = this.mOperands.pop();
            if (isOperator(token.charAt(0))) {
                String ret;
                String right = stack.pop().replace("~", "-");
                String left = stack.pop().replace("~", "-");
                switch (token.charAt(0)) {
                    case '*':
                        ret = String.valueOf(new BigDecimal(left).multiply(new BigDecimal(right)).doubleValue());
                        break;
                    case '+':
                        ret = String.valueOf(new BigDecimal(left).add(new BigDecimal(right)).doubleValue());
                        break;
                    case '-':
                        ret = String.valueOf(new BigDecimal(left).subtract(new BigDecimal(right)).doubleValue());
                        break;
                    case '/':
                        // Scale 16, rounding half-up; division by zero throws and yields NaN.
                        ret = String.valueOf(new BigDecimal(left).divide(new BigDecimal(right), 16, RoundingMode.HALF_UP).doubleValue());
                        break;
                    default:
                        ret = "";
                        break;
                }
                stack.push(ret);
            } else {
                stack.push(token.replace("~", "-"));
            }
        }
        // Only the top value is read; an expression that leaves too few values for an operator
        // throws EmptyStackException, which evaluate turns into NaN.
        return Double.parseDouble(stack.pop());
    }

    // Converts the infix expression into postfix order, stored in mOperands.
    private void toPostfix(String expression) {
        this.mOperators.push(',');
        char[] tokenBuff = expression.toCharArray();
        int start = 0;
        int offset = 0;
        for (int i = 0; i < tokenBuff.length; i++) {
            char op = tokenBuff[i];
            if (isOperator(op)) {
                // Emits the characters gathered since the last operator; offset 0 means two
                // operators in a row, such as ")*" or "*(", so nothing is pushed.
                if (offset > 0) {
                    this.mOperands.push(new String(tokenBuff, start, offset));
                }
                // priority holds a character code; subtracting '(' turns it into a table index.
                int priority = this.mOperators.peek();
                // Pops operators whose priority is not lower than op's, so equal priorities
                // associate to the left: in "8-2-1" the first '-' is emitted before the second is
                // pushed. A '(' on top has priority 0 and stops the loop for any arithmetic
                // operator.
                if (op != ')') {
                    while (op != '(' && priority != ',') {
                        priority -= '(';
                        if (this.mPriorities[priority] < this.mPriorities[op - '(']) {
                            break;
                        }
                        this.mOperands.push(String.valueOf(this.mOperators.pop()));
                        priority = this.mOperators.peek();
                    }
                    this.mOperators.push(op);
                } else {
                    while (this.mOperators.peek() != '(') {
                        this.mOperands.push(String.valueOf(this.mOperators.pop()));
                    }
                    this.mOperators.pop();
                }
                offset = 0;
                start = i + 1;
            } else {
                offset++;
            }
        }
        // Pushes the final operand that no operator followed, such as the 4 in "2+3*4".
        if (offset > 1 || (offset == 1 && !isOperator(tokenBuff[start]))) {
            this.mOperands.push(new String(tokenBuff, start, offset));
        }
        // Moves the remaining operators down to the ',' sentinel, which stays on mOperators.
        while (this.mOperators.peek() != ',') {
            this.mOperands.push(String.valueOf(this.mOperators.pop()));
        }
    }

    private static boolean isOperator(char op) {
        return op == '+' || op == '-' || op == '*' || op == '/' || op == '(' || op == ')';
    }
}
