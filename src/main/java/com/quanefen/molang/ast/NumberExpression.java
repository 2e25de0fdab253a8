/*
 * Numeric literal node that wraps its value once and returns that same DoubleValue on every
 * evaluation.
 */
package com.quanefen.molang.ast;

import com.quanefen.molang.Expression;
import com.quanefen.molang.StringHolder;
import com.quanefen.molang.runtime.MoLangEnvironment;
import com.quanefen.molang.runtime.MoScope;
import com.quanefen.molang.runtime.value.DoubleValue;
import com.quanefen.molang.runtime.value.MoValue;

public class NumberExpression extends StringHolder implements Expression {

    DoubleValue number;

    public NumberExpression(double number) {
        this.number = new DoubleValue(number);
        // Source text comes from String.valueOf on the double, so 2 is stored as "2.0".
        setOriginalString(String.valueOf(number));
    }

    @Override
    public MoValue evaluate(MoScope scope, MoLangEnvironment environment) {
        return number;
    }
}
