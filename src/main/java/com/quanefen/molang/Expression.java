/*
 * Contract every MoLang node implements: evaluate returns a value from a scope and environment,
 * and assign throws unless a node overrides it.
 */
package com.quanefen.molang;

import com.quanefen.molang.runtime.MoLangEnvironment;
import com.quanefen.molang.runtime.MoScope;
import com.quanefen.molang.runtime.value.MoValue;

import java.util.Map;

public interface Expression {

    String getOriginalString();

    void setOriginalString(String originalString);

    Map<String, Object> getAttributes();

    MoValue evaluate(MoScope scope, MoLangEnvironment environment);

    default void assign(MoScope scope, MoLangEnvironment environment, MoValue value) {
        throw new RuntimeException("Cannot assign a value to " + this.getClass());
    }

}
