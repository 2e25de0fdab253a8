/*
 * Two-operand operator node; && and || skip the right side when the left decides, == and !=
 * compare text when both sides are strings, and ?? gives the right side when the left names
 * nothing set.
 */
package com.quanefen.molang.ast;

import com.quanefen.molang.Expression;
import com.quanefen.molang.StringHolder;
import com.quanefen.molang.runtime.MoLangEnvironment;
import com.quanefen.molang.runtime.MoScope;
import com.quanefen.molang.runtime.value.DoubleValue;
import com.quanefen.molang.runtime.value.MoValue;
import com.quanefen.molang.runtime.value.StringValue;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Value;

/**
 * Every operator except ??, || and && evaluates both sides, left first, then applies the operator
 * to what they give.
 */
@Value
@EqualsAndHashCode(callSuper = false)
public class BinaryExpression extends StringHolder implements Expression {

    /**
     * Level is the binding strength, lowest first; a longer symbol is listed before its prefix.
     */
    @AllArgsConstructor
    public enum Operator {
        /**
         * Higher levels bind tighter, so with * at 6 above + at 5, 1 + 2 * 3 groups as 1 + (2 * 3)
         * and gives 7.
         */
        COALESCE("??", 0), OR("||", 1), AND("&&", 2), EQ("==", 3), NE("!=", 3),
        LE("<=", 4), GE(">=", 4), LT("<", 4), GT(">", 4),
        ADD("+", 5), SUB("-", 5), MUL("*", 6), DIV("/", 6);

        public final String symbol;
        public final int level;
    }

    Operator operator;
    Expression left;
    Expression right;

    @Override
    public MoValue evaluate(MoScope scope, MoLangEnvironment environment) {
        switch (operator) {
            case COALESCE: {
                // A path on the left goes through lookup rather than evaluate, because evaluate
                // turns an unset path into 0, and then the right side would never be chosen; any
                // other left side falls back only when its evaluate gives null.
                MoValue value = left instanceof PathExpression path ? path.lookup(scope, environment) : left.evaluate(scope, environment);
                return value != null ? value : right.evaluate(scope, environment);
            }
            case OR:
                // Java's || and && stop early, so the right side is not evaluated once the left is
                // nonzero here, or zero for AND.
                return new DoubleValue(left.evaluate(scope, environment).asDouble() != 0 || right.evaluate(scope, environment).asDouble() != 0);
            case AND:
                return new DoubleValue(left.evaluate(scope, environment).asDouble() != 0 && right.evaluate(scope, environment).asDouble() != 0);
        }
        MoValue a = left.evaluate(scope, environment);
        MoValue b = right.evaluate(scope, environment);
        if (operator == Operator.EQ || operator == Operator.NE) {
            // Text is compared only when both sides are strings; a string against a number is
            // compared by asDouble of each.
            boolean equal = a instanceof StringValue && b instanceof StringValue ? a.asString().equals(b.asString()) : a.asDouble() == b.asDouble();
            return new DoubleValue(equal == (operator == Operator.EQ));
        }
        double x = a.asDouble();
        double y = b.asDouble();
        return switch (operator) {
            case LE -> new DoubleValue(x <= y);
            case GE -> new DoubleValue(x >= y);
            case LT -> new DoubleValue(x < y);
            case GT -> new DoubleValue(x > y);
            case ADD -> new DoubleValue(x + y);
            case SUB -> new DoubleValue(x - y);
            case MUL -> new DoubleValue(x * y);
            // Only DIV reaches here, since every other operator returned above; dividing by 0
            // gives an infinity or NaN, not an exception.
            default -> new DoubleValue(x / y);
        };
    }

}
