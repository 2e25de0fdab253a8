/*
 * Root struct an expression runs against: the first path segment picks query (q), variable (v)
 * or math, and the rest of the path goes to that struct.
 */
package com.quanefen.molang.runtime;

import com.quanefen.molang.runtime.struct.MoStruct;
import com.quanefen.molang.runtime.struct.QueryStruct;
import com.quanefen.molang.runtime.struct.VariableStruct;
import com.quanefen.molang.runtime.value.DoubleValue;
import com.quanefen.molang.runtime.value.MoValue;

import java.util.Iterator;
import java.util.function.DoubleBinaryOperator;
import java.util.function.DoubleUnaryOperator;

public class MoLangEnvironment implements MoStruct {

    public final QueryStruct query = new QueryStruct();
    public final VariableStruct variable = new VariableStruct();
    public final QueryStruct math = new QueryStruct();

    public MoLangEnvironment() {
        // Angles for cos and sin are in degrees, as in Molang.
        math("abs", Math::abs);
        math("ceil", Math::ceil);
        math("cos", x -> Math.cos(Math.toRadians(x)));
        math("sin", x -> Math.sin(Math.toRadians(x)));
        math("exp", Math::exp);
        math("floor", Math::floor);
        math("ln", Math::log);
        // Math.round rounds halves up, so round(-2.5) is -2.
        math("round", Math::round);
        math("sqrt", Math::sqrt);
        // The long cast drops the fraction toward zero: trunc(-2.7) is -2.
        math("trunc", x -> (long) x);
        math("max", Math::max);
        math("min", Math::min);
        // Java's % keeps the dividend's sign: mod(-7, 3) is -1.
        math("mod", (a, b) -> a % b);
        math("pow", Math::pow);
        // Uniform from low up to but excluding high, when high exceeds low.
        math("random", (low, high) -> low + Math.random() * (high - low));
        // Raises to the lower bound, then caps at the upper: clamp(12, 0, 10) gives 10; if low
        // exceeds high, high is returned.
        math.addFunction("clamp", p -> new DoubleValue(Math.min(Math.max(p.getDouble(0), p.getDouble(1)), p.getDouble(2))));
        // t is not clamped, so lerp(0, 10, 1.5) gives 15.
        math.addFunction("lerp", p -> new DoubleValue(p.getDouble(0) + (p.getDouble(1) - p.getDouble(0)) * p.getDouble(2)));
        math.addFunction("pi", p -> new DoubleValue(Math.PI));
    }

    /**
     * Reads only argument 0; further arguments are ignored.
     */
    private void math(String name, DoubleUnaryOperator function) {
        math.addFunction(name, p -> new DoubleValue(function.applyAsDouble(p.getDouble(0))));
    }

    private void math(String name, DoubleBinaryOperator function) {
        math.addFunction(name, p -> new DoubleValue(function.applyAsDouble(p.getDouble(0), p.getDouble(1))));
    }

    /**
     * Stores under the name exactly as given, one level deep, without splitting on dots.
     */
    public void setSimpleVariable(String name, MoValue value) {
        variable.map.put(name, value);
    }

    private MoStruct struct(String name) {
        // math has no short alias; any other root gives null.
        return switch (name) {
            case "query", "q" -> query;
            case "variable", "v" -> variable;
            case "math" -> math;
            default -> null;
        };
    }

    @Override
    public void set(Iterator<String> path, MoValue value) {
        String name = path.next();
        MoStruct struct = struct(name);
        if (struct == null) {
            throw new IllegalArgumentException("Cannot assign to " + name);
        }
        // Passes on the rest of the path: v.speed sets speed in variable, while q.x reaches
        // QueryStruct, which refuses assignment.
        struct.set(path, value);
    }

    @Override
    public MoValue get(Iterator<String> path, MoParams params) {
        MoStruct struct = struct(path.next());
        // Unlike set, an unknown root reads as null instead of throwing.
        return struct == null ? null : struct.get(path, params);
    }

    @Override
    public void clear() {
        // Only variables are emptied; clearing query or math would drop their registered
        // functions.
        variable.clear();
    }
}
