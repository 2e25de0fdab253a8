/*
 * Conditional node a ? b : c; only the chosen branch is evaluated, and a is true when nonzero.
 */
package com.quanefen.molang.ast;

import com.quanefen.molang.Expression;
import com.quanefen.molang.StringHolder;
import com.quanefen.molang.runtime.MoLangEnvironment;
import com.quanefen.molang.runtime.MoScope;
import com.quanefen.molang.runtime.value.MoValue;

import lombok.EqualsAndHashCode;
import lombok.Value;

@Value
@EqualsAndHashCode(callSuper = false)
public class TernaryExpression extends StringHolder implements Expression {

    Expression condition;
    Expression then;
    Expression otherwise;

    @Override
    public MoValue evaluate(MoScope scope, MoLangEnvironment environment) {
        return (condition.evaluate(scope, environment).asDouble() != 0 ? then : otherwise).evaluate(scope, environment);
    }

}
