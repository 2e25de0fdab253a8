/*
 * Call arguments held as a list of values plus the environment, with typed getters that cast by
 * position.
 */
package com.quanefen.molang.runtime;

import com.quanefen.molang.runtime.struct.MoStruct;
import com.quanefen.molang.runtime.value.DoubleValue;
import com.quanefen.molang.runtime.value.MoValue;
import com.quanefen.molang.runtime.value.StringValue;

import java.util.ArrayList;
import java.util.List;

public class MoParams {
    /**
     * One shared empty instance, built with a fresh environment and an empty list.
     */
    public static final MoParams EMPTY = new MoParams(new MoLangEnvironment(), new ArrayList<>());

    private final MoLangEnvironment environment;
    private final List<MoValue> params;

    public MoParams(MoLangEnvironment environment, List<MoValue> params) {
        this.environment = environment;
        this.params = params;
    }

    public <T extends MoValue> T get(int index) {
        // Unchecked cast, so a wrong type surfaces as ClassCastException at the caller, and a bad
        // index throws from List.get.
        return (T) params.get(index);
    }

    public boolean contains(int index) {
        // True when index is below size: with two params, 1 gives true and 2 gives false.
        return this.params.size() >= index + 1;
    }

    public int getInt(int index) {
        // Truncates toward zero, so 2.9 gives 2 and -1.5 gives -1.
        return (int) this.getDouble(index);
    }

    public double getDouble(int index) {
        return this.<DoubleValue>get(index).asDouble();
    }

    public MoStruct getStruct(int index) {
        return this.<MoStruct>get(index);
    }

    public String getString(int index) {
        return this.<StringValue>get(index).asString();
    }

    public MoLangEnvironment getEnv(int index) {
        return this.<MoLangEnvironment>get(index);
    }

    public MoLangEnvironment getEnvironment() {
        return environment;
    }

    public List<MoValue> getParams() {
        return params;
    }
}
