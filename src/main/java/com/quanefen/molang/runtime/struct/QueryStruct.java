/*
 * Read-only struct of named functions; getting a name calls its function with the call's
 * arguments, and an unknown name gives null.
 */
package com.quanefen.molang.runtime.struct;

import com.quanefen.molang.runtime.MoParams;
import com.quanefen.molang.runtime.value.MoValue;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Function;

public class QueryStruct implements MoStruct {

    public final Map<String, Function<MoParams, ?>> functions = new HashMap<>();

    public void addFunction(String name, Function<MoParams, ?> function) {
        functions.put(name, function);
    }

    @Override
    public void set(Iterator<String> path, MoValue value) {
        throw new UnsupportedOperationException("Cannot assign to a query function");
    }

    @Override
    public MoValue get(Iterator<String> path, MoParams params) {
        Function<MoParams, ?> function = functions.get(path.next());
        return function == null ? null : (MoValue) function.apply(params);
    }

    @Override
    public void clear() {
        functions.clear();
    }
}
