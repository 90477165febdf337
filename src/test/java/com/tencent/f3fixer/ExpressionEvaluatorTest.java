/*
 * Pins the arithmetic rules of ExpressionEvaluator.evaluate: usual precedence, left association
 * for minus and division, parentheses and unary minus. Empty, null, non-numeric, unbalanced input
 * and division by zero must all give NaN instead of throwing.
 */
package com.tencent.f3fixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExpressionEvaluatorTest {
    @Test
    public void followsPrecedenceAssociationAndParentheses() {
        assertEquals(31.0, ExpressionEvaluator.evaluate("7*4+3"), 0);
        // Left association: (8-3)-2 gives 3, whereas 8-(3-2) would give 7.
        assertEquals(3.0, ExpressionEvaluator.evaluate("8-3-2"), 0);
        assertEquals(2.0, ExpressionEvaluator.evaluate("8/2/2"), 0);
        assertEquals(20.0, ExpressionEvaluator.evaluate("(2+3)*4"), 0);
        assertEquals(1038758920.0, ExpressionEvaluator.evaluate("42+1038758878"), 0);
    }

    @Test
    public void handlesUnaryMinus() {
        assertEquals(-33.0, ExpressionEvaluator.evaluate("-3*7-12"), 0);
        assertEquals(-5.0, ExpressionEvaluator.evaluate("-(2+3)"), 0);
        assertEquals(-6.0, ExpressionEvaluator.evaluate("2*(-3)"), 0);
        // The second minus is unary, so this is 2-(-3), which is 5.
        assertEquals(5.0, ExpressionEvaluator.evaluate("2--3"), 0);
    }

    @Test
    public void givesNaNOnFailure() {
        assertTrue(Double.isNaN(ExpressionEvaluator.evaluate("")));
        assertTrue(Double.isNaN(ExpressionEvaluator.evaluate("x+520")));
        // Division by zero must give NaN, not Infinity.
        assertTrue(Double.isNaN(ExpressionEvaluator.evaluate("1/0")));
        assertTrue(Double.isNaN(ExpressionEvaluator.evaluate("2+3)")));
        assertTrue(Double.isNaN(ExpressionEvaluator.evaluate(null)));
    }
}
