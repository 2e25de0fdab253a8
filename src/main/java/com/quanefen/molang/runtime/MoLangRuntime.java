/*
 * Evaluates parsed expressions against one environment that lives as long as the runtime, each
 * call in a fresh scope.
 */
package com.quanefen.molang.runtime;

import com.quanefen.molang.Expression;
import com.quanefen.molang.runtime.value.DoubleValue;
import com.quanefen.molang.runtime.value.MoValue;

import java.util.List;

public class MoLangRuntime {

    private final MoLangEnvironment environment = new MoLangEnvironment();

    public MoLangEnvironment getEnvironment() {
        return environment;
    }

    public MoValue resolve(Expression expression) {
        return expression.evaluate(new MoScope(), environment);
    }

    public MoValue execute(List<Expression> expressions) {
        MoScope scope = new MoScope();
        MoValue result = DoubleValue.ZERO;
        for (Expression expression : expressions) {
            result = expression.evaluate(scope, environment);
            if (scope.getReturnValue() != null) {
                return scope.getReturnValue();
            }
        }
        return result;
    }
}
