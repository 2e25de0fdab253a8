/*
 * Return statement node; stores its value in the scope so the runtime stops after this statement.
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
public class ReturnExpression extends StringHolder implements Expression {

    Expression value;

    @Override
    public MoValue evaluate(MoScope scope, MoLangEnvironment environment) {
        MoValue result = value.evaluate(scope, environment);
        scope.setReturnValue(result);
        return result;
    }

}
