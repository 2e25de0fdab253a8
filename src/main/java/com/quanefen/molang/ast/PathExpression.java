/*
 * Name or call such as v.a, q.x or math.clamp(x, 0, 1): the arguments are evaluated and the path
 * is looked up in the environment, giving 0 when it names nothing set.
 */
package com.quanefen.molang.ast;

import com.quanefen.molang.Expression;
import com.quanefen.molang.StringHolder;
import com.quanefen.molang.runtime.MoLangEnvironment;
import com.quanefen.molang.runtime.MoParams;
import com.quanefen.molang.runtime.MoScope;
import com.quanefen.molang.runtime.value.DoubleValue;
import com.quanefen.molang.runtime.value.MoValue;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Value;

@Value
@EqualsAndHashCode(callSuper = false)
public class PathExpression extends StringHolder implements Expression {

    List<String> path;
    List<Expression> arguments;

    /**
     * The looked-up value, or null when the path names nothing set.
     */
    public MoValue lookup(MoScope scope, MoLangEnvironment environment) {
        List<MoValue> values = arguments.stream().map(argument -> argument.evaluate(scope, environment)).toList();
        return environment.get(path.iterator(), new MoParams(environment, values));
    }

    @Override
    public MoValue evaluate(MoScope scope, MoLangEnvironment environment) {
        MoValue value = lookup(scope, environment);
        return value == null ? DoubleValue.ZERO : value;
    }

    @Override
    public void assign(MoScope scope, MoLangEnvironment environment, MoValue value) {
        environment.set(path.iterator(), value);
    }

}
