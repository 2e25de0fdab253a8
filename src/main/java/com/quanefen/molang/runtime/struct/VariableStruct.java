/*
 * Struct of named values; a longer path goes into a nested struct, created on set when missing,
 * and an unset name gives null.
 */
package com.quanefen.molang.runtime.struct;

import com.quanefen.molang.runtime.MoParams;
import com.quanefen.molang.runtime.value.MoValue;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class VariableStruct implements MoStruct {

    public final Map<String, MoValue> map = new HashMap<>();

    @Override
    public void set(Iterator<String> path, MoValue value) {
        String name = path.next();
        if (path.hasNext()) {
            if (!(map.get(name) instanceof MoStruct)) {
                map.put(name, new VariableStruct());
            }
            ((MoStruct) map.get(name)).set(path, value);
        } else {
            map.put(name, value);
        }
    }

    @Override
    public MoValue get(Iterator<String> path, MoParams params) {
        MoValue value = map.get(path.next());
        return path.hasNext() && value instanceof MoStruct struct ? struct.get(path, params) : value;
    }

    @Override
    public void clear() {
        map.clear();
    }
}
