/*
 * Turns Molang-style expression text into a tree of lambda Nodes by recursive descent, then
 * evaluates that tree against a chain of Scope objects holding named doubles. parse is the entry
 * point: it parses each distinct source string once under the class lock and caches the result. A
 * source that throws while parsing is recorded in UNREADABLE and cached as ZERO. Precedence runs
 * from assignment through ternary, coalesce, or, and, equality, comparison, sum, product and unary
 * down to primary. Names that are neither variables, math functions nor true/false are handed at
 * evaluation time to the Query hook of whatever scope is passed in.
 */
package local.irochibattle.client.fx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

/**
 * A small Molang evaluator.
 *
 * Code is parsed once into a tree of closures and then evaluated against a {@link Scope}.
 * Coverage: numbers, the variable namespaces, queries, the operators, and the common math
 * functions. Anything it does not recognise degrades to zero rather than throwing.
 */
public final class Molang {

    private Molang() {}

    /** Runtime query hook. */
    public interface Query {
        /**
         * The name arrives lowercased and with its namespace prefix removed, and the arguments
         * arrive as unevaluated nodes, so the implementation decides whether and when to evaluate
         * each one against the given scope.
         */
        double call(String name, Node[] args, Scope scope);
    }

    /** Mutable evaluation state. */
    public static final class Scope {
        /**
         * Holds only the values set on this scope; an entry here shadows the same name in any
         * parent.
         */
        private final Map<String, Double> values = new HashMap<>();
        private final Scope parent;

        /** Null evaluates every query to 0. */
        public Query query;

        public Scope(Scope parent) {
            this.parent = parent;
            // The hook reference is copied from the parent once, at construction, so assigning
            // parent.query later does not reach existing children.
            this.query = parent == null ? null : parent.query;
        }

        public double get(String name) {
            Double v = values.get(name);
            // The lookup walks up the parent chain, and a name set nowhere reads as 0, so an unset
            // variable and one set to 0 look the same.
            return v != null ? v : (parent != null ? parent.get(name) : 0);
        }

        public void set(String name, double value) {
            // Always writes into this scope and never into a parent, so an assignment in a child
            // scope shadows the parent's value rather than changing it.
            values.put(name, value);
        }
    }

    @FunctionalInterface
    public interface Node {
        double eval(Scope scope);
    }

    /**
     * Returned for null, empty and failed sources and for false; ONE is returned for true.
     */
    public static final Node ZERO = scope -> 0;
    public static final Node ONE = scope -> 1;

    /**
     * Keyed by the exact source text and read or written only inside the synchronized parse, which
     * is what keeps this plain HashMap consistent.
     */
    private static final Map<String, Node> CACHE = new HashMap<>();
    /** Sources that failed to parse. */
    public static final List<String> UNREADABLE = new ArrayList<>();

    /**
     * The value is captured once, so the node returns it regardless of scope.
     */
    public static Node constant(double value) {
        return scope -> value;
    }

    /**
     * Parse a Molang program (one or more statements separated by {@code ;}). Returns the
     * value of the last statement.
     */
    public static synchronized Node parse(String source) {
        // A null source returns ZERO directly and never enters the cache.
        if (source == null) {
            return ZERO;
        }
        // Failed sources are cached as ZERO too, so each distinct failing string is added to
        // UNREADABLE at most once.
        return CACHE.computeIfAbsent(source, s -> {
            try {
                return new Parser(s).program();
            } catch (RuntimeException parseFailure) {
                UNREADABLE.add(s);
                return ZERO;
            }
        });
    }

    private static final class Parser {
        private final String src;
        /**
         * Cursor into src; every parsing method advances it, and assignment rewinds it when its
         * lookahead fails.
         */
        private int i;

        Parser(String source) {
            this.src = source;
        }

        Node program() {
            List<Node> statements = new ArrayList<>();
            while (true) {
                skip();
                if (i >= src.length()) {
                    break;
                }
                // The keyword is dropped only when no word character follows it, so a name such as
                // "returned" is still read as a name.
                if (src.startsWith("return", i) && !word(i + 6)) {
                    i += 6;
                }
                statements.add(assignment());
                skip();
                // A trailing semicolon is accepted: after "v.a = 1;" the loop skips whitespace,
                // reaches the end and stops.
                if (i < src.length() && src.charAt(i) == ';') {
                    i++;
                } else {
                    // Any other character ends the program and the remaining text is ignored
                    // without error, so "1 2" evaluates to 1.
                    break;
                }
            }
            if (statements.isEmpty()) {
                return ZERO;
            }
            if (statements.size() == 1) {
                return statements.get(0);
            }
            // Evaluates every statement in order against the same scope and returns the last
            // value, so "v.a = 2; v.a * 3" gives 6.
            Node[] body = statements.toArray(Node[]::new);
            return scope -> {
                double last = 0;
                for (Node node : body) {
                    last = node.eval(scope);
                }
                return last;
            };
        }

        private boolean word(int at) {
            // Dots count as word characters, so a dotted name such as "query.foo" is read as a
            // single token.
            return at < src.length() && (Character.isLetterOrDigit(src.charAt(at))
                    || src.charAt(at) == '_' || src.charAt(at) == '.');
        }

        private void skip() {
            while (i < src.length() && Character.isWhitespace(src.charAt(i))) {
                i++;
            }
        }

        /**
         * Matches a literal prefix only, so callers try longer operators before their shorter
         * prefixes.
         */
        private boolean eat(String token) {
            skip();
            if (src.startsWith(token, i)) {
                i += token.length();
                return true;
            }
            return false;
        }

        private Node assignment() {
            // <name> = expr
            int mark = i;
            skip();
            int start = i;
            String name = name();
            if (name != null) {
                skip();
                // A following '=' is excluded so that "v.a == 1" is not read as an assignment and
                // instead falls through to equality.
                if (i < src.length() && src.charAt(i) == '=' && (i + 1 >= src.length() || src.charAt(i + 1) != '=')) {
                    i++;
                    // The right side recurses into assignment, which makes chains
                    // right-associative: "v.a = v.b = 3" sets both to 3.
                    Node value = assignment();
                    // Targets outside the variable namespaces still evaluate, but store nothing.
                    String target = variable(name);
                    return target == null ? value : scope -> {
                        double v = value.eval(scope);
                        scope.set(target, v);
                        return v;
                    };
                }
            }
            // Rewinds so that ternary re-reads the name as an ordinary operand when no single '='
            // followed it.
            i = name == null ? mark : start;
            return ternary();
        }

        private Node ternary() {
            Node condition = coalesce();
            if (!eat("?")) {
                return condition;
            }
            // Only the chosen branch is evaluated; recursing into ternary makes "a ? b : c ? d :
            // e" group as a ? b : (c ? d : e).
            Node then = ternary();
            // Without a ':' the else branch is ZERO, so "0 ? 5" evaluates to 0.
            Node otherwise = eat(":") ? ternary() : ZERO;
            return scope -> condition.eval(scope) != 0 ? then.eval(scope) : otherwise.eval(scope);
        }

        private Node coalesce() {
            Node left = or();
            // The chain is left-associative, and the right side is evaluated only when everything
            // to its left came out as 0.
            while (eat("??")) {
                // unset values read as 0, so a zero left side takes the fallback
                Node a = left;
                Node b = or();
                left = scope -> {
                    double v = a.eval(scope);
                    return v != 0 ? v : b.eval(scope);
                };
            }
            return left;
        }

        private Node or() {
            Node left = and();
            while (eat("||")) {
                Node a = left;
                Node b = and();
                // Short-circuits and normalises to 1 or 0, so "2 || x" gives 1 without evaluating
                // x.
                left = scope -> a.eval(scope) != 0 || b.eval(scope) != 0 ? 1 : 0;
            }
            return left;
        }

        private Node and() {
            Node left = equality();
            while (eat("&&")) {
                Node a = left;
                Node b = equality();
                // Short-circuits the same way: "0 && x" gives 0 without evaluating x.
                left = scope -> a.eval(scope) != 0 && b.eval(scope) != 0 ? 1 : 0;
            }
            return left;
        }

        private Node equality() {
            Node left = comparison();
            while (true) {
                if (eat("==")) {
                    Node a = left;
                    Node b = comparison();
                    // Compares the two doubles exactly, with no tolerance.
                    left = scope -> a.eval(scope) == b.eval(scope) ? 1 : 0;
                } else if (eat("!=")) {
                    Node a = left;
                    Node b = comparison();
                    left = scope -> a.eval(scope) != b.eval(scope) ? 1 : 0;
                } else {
                    return left;
                }
            }
        }

        private Node comparison() {
            Node left = sum();
            while (true) {
                // "<=" and ">=" are tried before "<" and ">" because eat matches prefixes;
                // otherwise "<=" would be read as "<" followed by a stray "=".
                if (eat("<=")) {
                    Node a = left;
                    Node b = sum();
                    left = scope -> a.eval(scope) <= b.eval(scope) ? 1 : 0;
                } else if (eat(">=")) {
                    Node a = left;
                    Node b = sum();
                    left = scope -> a.eval(scope) >= b.eval(scope) ? 1 : 0;
                } else if (eat("<")) {
                    Node a = left;
                    Node b = sum();
                    left = scope -> a.eval(scope) < b.eval(scope) ? 1 : 0;
                } else if (eat(">")) {
                    Node a = left;
                    Node b = sum();
                    left = scope -> a.eval(scope) > b.eval(scope) ? 1 : 0;
                } else {
                    return left;
                }
            }
        }

        private Node sum() {
            Node left = product();
            while (true) {
                skip();
                if (i < src.length() && src.charAt(i) == '+') {
                    i++;
                    Node a = left;
                    Node b = product();
                    // Left-associative: "10 - 3 - 2" becomes (10 - 3) - 2, which is 5.
                    left = scope -> a.eval(scope) + b.eval(scope);
                } else if (i < src.length() && src.charAt(i) == '-') {
                    i++;
                    Node a = left;
                    Node b = product();
                    left = scope -> a.eval(scope) - b.eval(scope);
                } else {
                    return left;
                }
            }
        }

        private Node product() {
            Node left = unary();
            while (true) {
                if (eat("*")) {
                    Node a = left;
                    Node b = unary();
                    left = scope -> a.eval(scope) * b.eval(scope);
                } else if (eat("/")) {
                    Node a = left;
                    Node b = unary();
                    left = scope -> {
                        double divisor = b.eval(scope);
                        // A zero divisor yields 0 instead of Infinity or NaN, so "5 / 0" gives 0;
                        // the divisor is evaluated before the dividend.
                        return divisor == 0 ? 0 : a.eval(scope) / divisor;
                    };
                } else {
                    return left;
                }
            }
        }

        private Node unary() {
            skip();
            if (eat("-")) {
                // Recursion allows stacked signs: "--3" evaluates to 3.
                Node inner = unary();
                return scope -> -inner.eval(scope);
            }
            if (eat("+")) {
                return unary();
            }
            // A '!' directly followed by '=' is left alone for equality; otherwise it is a logical
            // not, so "!0" gives 1 and "!5" gives 0.
            if (i < src.length() && src.charAt(i) == '!' && (i + 1 >= src.length() || src.charAt(i + 1) != '=')) {
                i++;
                Node inner = unary();
                return scope -> inner.eval(scope) == 0 ? 1 : 0;
            }
            return primary();
        }

        private String name() {
            skip();
            int start = i;
            // A name must start with a letter or underscore; a leading digit or dot is handled as
            // a number in primary instead.
            if (i >= src.length() || !(Character.isLetter(src.charAt(i)) || src.charAt(i) == '_')) {
                return null;
            }
            while (word(i)) {
                i++;
            }
            // Lowercasing with Locale.ROOT makes "Query.Foo" and "query.foo" the same name and
            // avoids locale-specific case rules.
            return src.substring(start, i).toLowerCase(Locale.ROOT);
        }

        private Node primary() {
            skip();
            if (i >= src.length()) {
                throw new IllegalStateException("unexpected end");
            }
            char c = src.charAt(i);
            if (c == '(') {
                i++;
                // Parentheses hold a full assignment, so "(v.a = 1) + 2" stores 1 and evaluates to
                // 3.
                Node inner = assignment();
                if (!eat(")")) {
                    throw new IllegalStateException("missing )");
                }
                return inner;
            }
            // The string ends at the next matching quote character and has no escapes.
            if (c == '\'' || c == '"') {
                int end = src.indexOf(c, i + 1);
                if (end < 0) {
                    throw new IllegalStateException("open string");
                }
                Text t = new Text(src.substring(i + 1, end));
                i = end + 1;
                return t;
            }
            // Digits and dots are gathered together, so a second dot makes parseDouble throw and
            // the whole source fails; "2e3" gives 2000, and "1.5f" gives 1.5 because the suffix is
            // skipped.
            if (Character.isDigit(c) || c == '.') {
                int start = i;
                while (i < src.length() && (Character.isDigit(src.charAt(i)) || src.charAt(i) == '.')) {
                    i++;
                }
                if (i < src.length() && (src.charAt(i) == 'e' || src.charAt(i) == 'E')) {
                    i++;
                    if (i < src.length() && (src.charAt(i) == '-' || src.charAt(i) == '+')) {
                        i++;
                    }
                    while (i < src.length() && Character.isDigit(src.charAt(i))) {
                        i++;
                    }
                }
                double value = Double.parseDouble(src.substring(start, i));
                if (i < src.length() && (src.charAt(i) == 'f' || src.charAt(i) == 'F')) {
                    i++;
                }
                return constant(value);
            }
            String name = name();
            if (name == null) {
                throw new IllegalStateException("unexpected " + c);
            }
            // An argument list is parsed after any name, including variables and true/false, where
            // it is then discarded.
            Node[] args = new Node[0];
            skip();
            if (i < src.length() && src.charAt(i) == '(') {
                i++;
                List<Node> params = new ArrayList<>();
                if (!eat(")")) {
                    do {
                        params.add(assignment());
                    } while (eat(","));
                    if (!eat(")")) {
                        throw new IllegalStateException("missing )");
                    }
                }
                args = params.toArray(Node[]::new);
            }
            // Because the name is already lowercased, "TRUE" also evaluates to ONE.
            if (name.equals("true")) {
                return ONE;
            }
            if (name.equals("false")) {
                return ZERO;
            }
            if (name.startsWith("math.")) {
                return math(name.substring(5), args);
            }
            String varName = variable(name);
            if (varName != null) {
                return scope -> scope.get(varName);
            }
            // Everything up to the first dot is stripped: "query.is_on_ground" becomes
            // "is_on_ground", "q.a.b" becomes "a.b", and a bare "foo" is passed unchanged.
            String query = name.indexOf('.') < 0 ? name : name.substring(name.indexOf('.') + 1);
            Node[] finalArgs = args;
            // The hook is read from the scope at evaluation time, so the same cached node can give
            // different results in different scopes, and a null hook gives 0.
            return scope -> scope.query == null ? 0 : scope.query.call(query, finalArgs, scope);
        }

        // v./variable. and t./temp. share one slot.
        private static String variable(String name) {
            // Returns the part after the first matching prefix, so "v.speed" and "temp.speed" both
            // give "speed".
            for (String prefix : new String[] {"v.", "variable.", "t.", "temp."}) {
                if (name.startsWith(prefix)) {
                    return name.substring(prefix.length());
                }
            }
            return null;
        }

        /**
         * The argument count is not checked here; each case reads the positions it needs directly
         * from a.
         */
        private static Node math(String fn, Node[] a) {
            return switch (fn) {
                case "pi" -> constant(Math.PI);
                // Arguments are value, min, max: clamp(15, 0, 10) takes min(10, 15) = 10 and then
                // max(0, 10) = 10; when min exceeds max, min wins.
                case "clamp" -> scope -> Math.max(a[1].eval(scope), Math.min(a[2].eval(scope), a[0].eval(scope)));
                case "lerp" -> scope -> {
                    double from = a[0].eval(scope);
                    // Arguments are from, to, t: lerp(2, 6, 0.25) gives 2 + 4 * 0.25 = 3.
                    return from + (a[1].eval(scope) - from) * a[2].eval(scope);
                };
                case "random" -> scope -> {
                    // Both bounds are optional and default to 0 and 1; the result is uniform from
                    // low up to, but not including, high.
                    double low = a.length > 0 ? a[0].eval(scope) : 0;
                    double high = a.length > 1 ? a[1].eval(scope) : 1;
                    return low + (high - low) * ThreadLocalRandom.current().nextDouble();
                };
                case "random_integer" -> scope -> {
                    long low = Math.round(a[0].eval(scope));
                    long high = Math.round(a[1].eval(scope));
                    // Both bounds are rounded and inclusive: random_integer(1, 6) adds
                    // nextLong(6), which is 0 to 5, to 1; when high is not above low the result is
                    // low.
                    return high <= low ? low : low + ThreadLocalRandom.current().nextLong(high - low + 1);
                };
                case "die_roll" -> scope -> {
                    double low = a[1].eval(scope);
                    double high = a[2].eval(scope);
                    double total = 0;
                    // the roll count is evaluated once
                    int count = (int) a[0].eval(scope);
                    for (int r = 0; r < count; r++) {
                        total += low + (high - low) * ThreadLocalRandom.current().nextDouble();
                    }
                    return total;
                };
                // The trig functions take and return degrees: sin(90) gives 1 and asin(1) gives
                // 90.
                case "sin" -> scope -> Math.sin(Math.toRadians(a[0].eval(scope)));
                case "cos" -> scope -> Math.cos(Math.toRadians(a[0].eval(scope)));
                case "asin" -> scope -> Math.toDegrees(Math.asin(a[0].eval(scope)));
                case "acos" -> scope -> Math.toDegrees(Math.acos(a[0].eval(scope)));
                case "atan" -> scope -> Math.toDegrees(Math.atan(a[0].eval(scope)));
                case "atan2" -> scope -> Math.toDegrees(Math.atan2(a[0].eval(scope), a[1].eval(scope)));
                // Negative inputs are raised to 0 first, so sqrt(-4) gives 0 rather than NaN.
                case "sqrt" -> scope -> Math.sqrt(Math.max(0, a[0].eval(scope)));
                case "abs" -> scope -> Math.abs(a[0].eval(scope));
                case "exp" -> scope -> Math.exp(a[0].eval(scope));
                case "ln" -> scope -> Math.log(a[0].eval(scope));
                case "pow" -> scope -> Math.pow(a[0].eval(scope), a[1].eval(scope));
                case "floor" -> scope -> Math.floor(a[0].eval(scope));
                case "ceil" -> scope -> Math.ceil(a[0].eval(scope));
                // Math.round rounds halves upward, so round(-2.5) gives -2 and round(2.5) gives 3.
                case "round" -> scope -> Math.round(a[0].eval(scope));
                // The cast to long truncates toward zero, so trunc(-2.7) gives -2.
                case "trunc" -> scope -> (long) a[0].eval(scope);
                case "mod" -> scope -> {
                    double divisor = a[1].eval(scope);
                    // Java's % keeps the sign of the dividend, so mod(-7, 3) gives -1; a zero
                    // divisor gives 0.
                    return divisor == 0 ? 0 : a[0].eval(scope) % divisor;
                };
                case "min" -> scope -> {
                    double v = a[0].eval(scope);
                    // Takes any number of arguments and folds them left to right from the first.
                    for (int k = 1; k < a.length; k++) {
                        v = Math.min(v, a[k].eval(scope));
                    }
                    return v;
                };
                case "max" -> scope -> {
                    double v = a[0].eval(scope);
                    for (int k = 1; k < a.length; k++) {
                        v = Math.max(v, a[k].eval(scope));
                    }
                    return v;
                };
                case "hermite_blend" -> scope -> {
                    double t = a[0].eval(scope);
                    // Smoothstep on t: t = 0.5 gives 0.75 - 0.25 = 0.5, and t = 0.25 gives 0.1875
                    // - 0.03125 = 0.15625.
                    return 3 * t * t - 2 * t * t * t;
                };
                // Unknown math names evaluate to 0, and any arguments parsed for them are
                // discarded.
                default -> ZERO;
            };
        }
    }

    /** A string literal; evaluates to 0. */
    public record Text(String text) implements Node {
        /**
         * Always 0 as a number, but the quoted text stays readable through text() on the node, for
         * example in the arguments passed to a Query.
         */
        @Override
        public double eval(Scope scope) {
            return 0;
        }
    }
}
