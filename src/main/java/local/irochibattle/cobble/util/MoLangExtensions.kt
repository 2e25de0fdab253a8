/*
 * MoLang helpers for riding: source text to one expression, and expressions resolved to numbers
 * or booleans against a runtime.
 */
package local.irochibattle.cobble.util

import com.quanefen.molang.Expression
import com.quanefen.molang.MoLang
import com.quanefen.molang.ast.ReturnExpression
import com.quanefen.molang.runtime.MoLangEnvironment
import com.quanefen.molang.runtime.MoLangRuntime
import com.quanefen.molang.runtime.MoScope
import com.quanefen.molang.runtime.value.DoubleValue
import com.quanefen.molang.runtime.value.MoValue

/**
 * One statement parses to itself; several (`a; b`) become one expression that runs them in a
 * shared scope and gives the first returned value, else the last one's.
 */
fun asExpression(source: String): Expression {
    val statements = MoLang.createParser(source).parse()
    return statements.singleOrNull() ?: Statements(statements).also { it.originalString = source }
}

private class Statements(val statements: List<Expression>) : Expression {
    private var source: String? = null
    private val attributes = HashMap<String, Any>()

    override fun getOriginalString() = source

    override fun getAttributes() = attributes

    override fun setOriginalString(originalString: String?) {
        source = originalString
    }

    override fun evaluate(scope: MoScope, environment: MoLangEnvironment): MoValue {
        var result: MoValue = DoubleValue.ZERO
        for (statement in statements) {
            result = statement.evaluate(scope, environment)
            if (statement is ReturnExpression) return result
        }
        return result
    }
}

fun MoLangRuntime.resolveDouble(expression: Expression): Double = resolve(expression).asDouble()

@JvmName("resolveDoubleIn")
fun resolveDouble(runtime: MoLangRuntime, expression: Expression): Double = runtime.resolveDouble(expression)

/** Any non-zero number is true. */
fun MoLangRuntime.resolveBoolean(expression: Expression): Boolean = resolveDouble(expression) != 0.0
