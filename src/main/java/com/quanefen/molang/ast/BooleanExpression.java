/*
 * Literal node for true or false; Lombok's @Value makes the flag final and generates its
 * constructor and getter.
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
public class BooleanExpression extends StringHolder implements Expression {

    boolean value;

    @Override
    public MoValue evaluate(MoScope scope, MoLangEnvironment environment) {
        // Booleans evaluate as numbers: true gives ONE and false gives ZERO.
        return value ? DoubleValue.ONE : DoubleValue.ZERO;
    }

}
