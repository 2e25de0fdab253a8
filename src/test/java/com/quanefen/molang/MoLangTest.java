/*
 * Parses and runs MoLang the way the riding code does: query functions registered on a runtime,
 * then math, variables, return, string comparison and ?? evaluated through it.
 */
package com.quanefen.molang;

import com.quanefen.molang.runtime.MoLangRuntime;
import com.quanefen.molang.runtime.value.DoubleValue;
import com.quanefen.molang.runtime.value.StringValue;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class MoLangTest {

    /**
     * Parses source into its expressions and runs them on the given runtime, reading the result as
     * a double, so each assertion is one call.
     */
    private static double run(MoLangRuntime runtime, String source) {
        return runtime.execute(MoLang.createParser(source).parse()).asDouble();
    }

    @Test
    void evaluatesLikeTheRidingCode() {
        MoLangRuntime runtime = new MoLangRuntime();
        // q.x answers 0.3 whatever its parameters, so q.x * 2 gives 0.6, which lies inside the
        // clamp's 0 to 1 range and passes through unchanged.
        runtime.getEnvironment().query.addFunction("x", params -> new DoubleValue(0.3));
        runtime.getEnvironment().query.addFunction("name", params -> new StringValue("bird"));

        assertEquals(0.6, run(runtime, "math.clamp(q.x * 2, 0, 1)"), 1e-9);
        // The semicolons split this into two statements: the assignment sets v.a to 3, and the
        // return then yields 3 + 1 = 4.
        List<Expression> statements = MoLang.createParser("v.a = 3; return v.a + 1;").parse();
        assertEquals(2, statements.size());
        assertEquals(4, runtime.execute(statements).asDouble());
        assertEquals(1, run(runtime, "q.name == 'bird' ? 1 : 0"));

        // A parsed expression keeps its own source text, read back through getOriginalString.
        List<Expression> check = MoLang.createParser("1 + 1").parse();
        assertEquals(1, check.size());
        assertEquals("1 + 1", check.get(0).getOriginalString());
    }

    @Test
    void precedenceFallbackAndErrors() {
        MoLangRuntime runtime = new MoLangRuntime();
        assertEquals(7, run(runtime, "1 + 2 * 3"));
        // v.unset is never assigned, so ?? falls back to 5.
        assertEquals(5, run(runtime, "v.unset ?? 5"));
        // The assertion expects 1, so math.sin must read its argument in degrees: sin(90) is 1,
        // and !(2 < 1) is true.
        assertEquals(1, run(runtime, "math.sin(90) == 1 && !(2 < 1)"));
        // A dangling operator fails while parsing, before anything runs.
        assertThrows(IllegalArgumentException.class, () -> MoLang.createParser("1 +").parse());
    }
}
