/*
 * String literal node; equality compares only the held value and not the source text, since
 * callSuper is false.
 */
package com.quanefen.molang.ast;

import com.quanefen.molang.Expression;
import com.quanefen.molang.StringHolder;
import com.quanefen.molang.runtime.MoLangEnvironment;
import com.quanefen.molang.runtime.MoScope;
import com.quanefen.molang.runtime.value.MoValue;
import com.quanefen.molang.runtime.value.StringValue;

import lombok.EqualsAndHashCode;
import lombok.Value;

@Value
@EqualsAndHashCode(callSuper = false)
public class StringExpression extends StringHolder implements Expression {

    StringValue string;

    @Override
    public MoValue evaluate(MoScope scope, MoLangEnvironment environment) {
        // Scope and environment are ignored, and the stored value is returned as is.
        return string;
    }

}
