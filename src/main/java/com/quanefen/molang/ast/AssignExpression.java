/*
 * Assignment node target = value; the target's assign stores the value, which is also the result.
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
public class AssignExpression extends StringHolder implements Expression {

    Expression target;
    Expression value;

    @Override
    public MoValue evaluate(MoScope scope, MoLangEnvironment environment) {
        MoValue result = value.evaluate(scope, environment);
        target.assign(scope, environment, result);
        return result;
    }

}
