/*
 * Node that has no fields and evaluates to the environment it is given.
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
public class ThisExpression extends StringHolder implements Expression {

    @Override
    public MoValue evaluate(MoScope scope, MoLangEnvironment environment) {
        // The environment is itself a MoValue, so it can be returned directly.
        return environment;
    }

}
