/*
 * Prefix operator node: '-' negates the operand and '!' gives 1 when it is 0, else 0.
 */
package com.quanefen.molang.ast;

import com.quanefen.molang.Expression;
import com.quanefen.molang.StringHolder;
import com.quanefen.molang.runtime.MoLangEnvironment;
import com.quanefen.molang.runtime.MoScope;
import com.quanefen.molang.runtime.value.DoubleValue;
import com.quanefen.molang.runtime.value.MoValue;

import lombok.EqualsAndHashCode;
import lombok.Value;

@Value
@EqualsAndHashCode(callSuper = false)
public class UnaryExpression extends StringHolder implements Expression {

    /**
     * Any character other than '!' negates.
     */
    char operator;
    Expression operand;

    @Override
    public MoValue evaluate(MoScope scope, MoLangEnvironment environment) {
        double value = operand.evaluate(scope, environment).asDouble();
        // '!' tests for exactly 0, so !0.5 is false and !0 is true; '-' flips the sign of the
        // operand's asDouble, even when the operand is a string.
        return operator == '!' ? new DoubleValue(value == 0) : new DoubleValue(-value);
    }

}
