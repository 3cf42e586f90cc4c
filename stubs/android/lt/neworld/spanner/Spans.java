// Stand-in for Spanner's Spans factory (lt.neworld:spanner not available here).
package lt.neworld.spanner;

public final class Spans {
    private Spans() {
    }

    public static SpanBuilder custom(SpanBuilder builder) {
        return builder;
    }
}
