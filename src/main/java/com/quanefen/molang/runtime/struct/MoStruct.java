/*
 * Value addressed by a path of name segments, supporting nested set, get with arguments, and
 * clearing.
 */
package com.quanefen.molang.runtime.struct;

import com.quanefen.molang.runtime.MoParams;
import com.quanefen.molang.runtime.value.MoValue;

import java.util.Iterator;

public interface MoStruct extends MoValue {

    void set(Iterator<String> path, MoValue value);
    MoValue get(Iterator<String> path, MoParams params);
    void clear();

    @Override
    default MoStruct value() {
        return this;
    }

}
