/*
 * Recursive-descent parser turning source text into one expression per ';'-separated statement;
 * each built node gets its trimmed source text, and bad input throws IllegalArgumentException.
 */
package com.quanefen.molang.parser;

import com.quanefen.molang.Expression;
import com.quanefen.molang.ast.AssignExpression;
import com.quanefen.molang.ast.BinaryExpression;
import com.quanefen.molang.ast.BooleanExpression;
import com.quanefen.molang.ast.NumberExpression;
import com.quanefen.molang.ast.PathExpression;
import com.quanefen.molang.ast.ReturnExpression;
import com.quanefen.molang.ast.StringExpression;
import com.quanefen.molang.ast.TernaryExpression;
import com.quanefen.molang.ast.ThisExpression;
import com.quanefen.molang.ast.UnaryExpression;
import com.quanefen.molang.runtime.value.StringValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MoLangParser {

    /**
     * Binary levels 0 to 6: level 0 is parsed outermost and binds loosest, and level 7 hands over
     * to unary.
     */
    private static final int LEVELS = 7;

    private final String source;
    /**
     * Never reset, so a second parse() call starts at the end and returns an empty list.
     */
    private int pos;

    public MoLangParser(String source) {
        this.source = source;
    }

    /**
     * Empty source gives an empty list, and a trailing ';' is allowed; without ';' the loop stops,
     * so "1 2" throws "Unexpected '2' at 2".
     */
    public List<Expression> parse() {
        List<Expression> statements = new ArrayList<>();
        while (!atEnd()) {
            statements.add(statement());
            if (!accept(";")) {
                break;
            }
        }
        if (!atEnd()) {
            throw error();
        }
        return statements;
    }

    private Expression statement() {
        int start = pos;
        if (acceptWord("return")) {
            return mark(new ReturnExpression(expression()), start);
        }
        Expression target = expression();
        // The value is a plain expression, so "a = b = c" leaves "= c" unread and parse() throws.
        return accept("=") ? mark(new AssignExpression(target, expression()), start) : target;
    }

    private Expression expression() {
        int start = pos;
        Expression condition = binary(0);
        if (!accept("?")) {
            return condition;
        }
        // Both branches recurse, so a ? b : c ? d : e reads as a ? b : (c ? d : e).
        Expression then = expression();
        expect(":");
        return mark(new TernaryExpression(condition, then, expression()), start);
    }

    private Expression binary(int level) {
        if (level == LEVELS) {
            return unary();
        }
        int start = pos;
        Expression left = binary(level + 1);
        // Looping makes each level left-associative: a op b op c builds (a op b) op c, and the
        // outer node's text spans the whole chain because start is taken before left.
        for (BinaryExpression.Operator operator; (operator = operator(level)) != null; ) {
            // ?? groups to the right, so a ?? b ?? c looks up a, then b, before falling back to c.
            Expression right = binary(operator == BinaryExpression.Operator.COALESCE ? level : level + 1);
            left = mark(new BinaryExpression(operator, left, right), start);
        }
        return left;
    }

    /**
     * Only this level's operators are tried, in declaration order, and the first whose symbol
     * prefixes the input wins.
     */
    private BinaryExpression.Operator operator(int level) {
        for (BinaryExpression.Operator operator : BinaryExpression.Operator.values()) {
            if (operator.level == level && accept(operator.symbol)) {
                return operator;
            }
        }
        return null;
    }

    private Expression unary() {
        int start = pos;
        if (accept("-") || accept("!")) {
            // accept has just stepped over the one-character symbol; the operand is another unary,
            // so "--x" nests.
            char operator = source.charAt(pos - 1);
            return mark(new UnaryExpression(operator, unary()), start);
        }
        return primary();
    }

    private Expression primary() {
        // Lets a missing operand, as in "(", report "Unexpected end" instead of charAt failing.
        if (atEnd()) {
            throw error();
        }
        if (accept("(")) {
            Expression inner = expression();
            expect(")");
            return inner;
        }
        int start = pos;
        if (accept("'")) {
            // No escapes: text runs to the next quote, and an unterminated quote throws.
            int end = source.indexOf('\'', pos);
            if (end < 0) {
                throw error();
            }
            String text = source.substring(pos, end);
            pos = end + 1;
            return mark(new StringExpression(new StringValue(text)), start);
        }
        // Digits and dots only, with no sign or exponent: ".5" gives 0.5, and "1.2.3" makes
        // parseDouble throw NumberFormatException, an IllegalArgumentException.
        if (Character.isDigit(source.charAt(pos)) || source.charAt(pos) == '.') {
            while (pos < source.length() && (Character.isDigit(source.charAt(pos)) || source.charAt(pos) == '.')) {
                pos++;
            }
            return mark(new NumberExpression(Double.parseDouble(source.substring(start, pos))), start);
        }
        String name = name();
        // Matched after lowercasing, so TRUE is true.
        switch (name) {
            case "true", "false": return mark(new BooleanExpression(name.equals("true")), start);
            case "this": return mark(new ThisExpression(), start);
        }
        List<String> path = new ArrayList<>(List.of(name));
        while (accept(".")) {
            path.add(name());
        }
        List<Expression> arguments = new ArrayList<>();
        // No parentheses and empty ones both leave no arguments, so q.x and q.x() build the same
        // node.
        if (accept("(") && !accept(")")) {
            do {
                arguments.add(expression());
            } while (accept(","));
            expect(")");
        }
        return mark(new PathExpression(path, arguments), start);
    }

    /**
     * Reads an identifier, lowercased since Molang names ignore case.
     */
    private String name() {
        skipWhitespace();
        int start = pos;
        // The first character must be a letter or '_'; digits count only after it.
        while (pos < source.length() && (Character.isLetter(source.charAt(pos)) || source.charAt(pos) == '_' || pos > start && Character.isDigit(source.charAt(pos)))) {
            pos++;
        }
        if (pos == start) {
            throw error();
        }
        return source.substring(start, pos).toLowerCase(Locale.ROOT);
    }

    private boolean acceptWord(String word) {
        int start = pos;
        // The letter check keeps name() from throwing; on a mismatch pos is rewound so "returnx"
        // is reparsed as a path.
        if (!atEnd() && Character.isLetter(source.charAt(pos)) && name().equals(word)) {
            return true;
        }
        pos = start;
        return false;
    }

    private boolean accept(String symbol) {
        skipWhitespace();
        if (!source.startsWith(symbol, pos)) {
            return false;
        }
        pos += symbol.length();
        return true;
    }

    private void expect(String symbol) {
        if (!accept(symbol)) {
            throw error();
        }
    }

    private boolean atEnd() {
        skipWhitespace();
        return pos >= source.length();
    }

    private void skipWhitespace() {
        while (pos < source.length() && Character.isWhitespace(source.charAt(pos))) {
            pos++;
        }
    }

    private <T extends Expression> T mark(T expression, int start) {
        // Trim both ends: start may precede whitespace, and failed accepts skip trailing
        // whitespace, so " 1 + 2 " is stored as "1 + 2".
        expression.setOriginalString(source.substring(start, pos).trim());
        return expression;
    }

    private IllegalArgumentException error() {
        // atEnd skips whitespace, so "(1" gives "Unexpected end at 2 in: (1".
        return new IllegalArgumentException("Unexpected " + (atEnd() ? "end" : "'" + source.charAt(pos) + "'") + " at " + pos + " in: " + source);
    }
}
