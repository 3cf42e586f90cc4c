// Stand-in for Spanner's SpanBuilder (lt.neworld:spanner not available here).
package lt.neworld.spanner;

public interface SpanBuilder {
    /** Builds a new span object (one per appended range). */
    Object build();
}
