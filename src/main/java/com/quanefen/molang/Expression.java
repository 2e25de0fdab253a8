/*
 * Contract every MoLang node implements: evaluate returns a value from a scope and environment,
 * and assign throws unless a node overrides it.
 */
package com.quanefen.molang;

import com.quanefen.molang.runtime.MoLangEnvironment;
import com.quanefen.molang.runtime.MoScope;
import com.quanefen.molang.runtime.value.MoValue;

import java.util.HashMap;
import java.util.Map;

public interface Expression {

    /**
     * Interface fields are implicitly static, so this one map is shared by every expression
     * instance.
     */
    Map<String, Object> attributes = new HashMap<>();

    String getOriginalString();

    void setOriginalString(String originalString);

    default Map<String, Object> getAttributes() {
        return attributes;
    }

    MoValue evaluate(MoScope scope, MoLangEnvironment environment);

    default void assign(MoScope scope, MoLangEnvironment environment, MoValue value) {
        throw new RuntimeException("Cannot assign a value to " + this.getClass());
    }

}
