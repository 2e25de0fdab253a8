/*
 * State of one evaluation: holds the value given by a return statement, null until one runs.
 */
package com.quanefen.molang.runtime;

import com.quanefen.molang.runtime.value.MoValue;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class MoScope {

    private MoValue returnValue;

}
