// Stand-in for the native mail library's com.zalvafen API, which is not served here: a set of
// numbers (message UIDs) kept as sorted, disjoint ranges.
package com.zalvafen;

import java.util.ArrayList;
import java.util.List;

public class IndexSet {

    private final List<Range> ranges = new ArrayList<>();

    public static IndexSet indexSetWithRange(Range range) {
        IndexSet set = new IndexSet();
        set.addRange(range);
        return set;
    }

    public void addIndex(long index) {
        addRange(new Range(index, 0));
    }

    public void addRange(Range range) {
        long first = range.location;
        long last = range.last();
        List<Range> kept = new ArrayList<>();
        for (Range r : ranges) {
            if (r.last() != Long.MAX_VALUE && r.last() + 1 < first || last != Long.MAX_VALUE && last + 1 < r.location) {
                kept.add(r);
            } else {
                first = Math.min(first, r.location);
                last = Math.max(last, r.last());
            }
        }
        kept.add(new Range(first, last == Long.MAX_VALUE ? Long.MAX_VALUE : last - first));
        kept.sort((a, b) -> Long.compare(a.location, b.location));
        ranges.clear();
        ranges.addAll(kept);
    }

    /** How many numbers the set holds. */
    public long count() {
        long count = 0;
        for (Range r : ranges) {
            count += r.length == Long.MAX_VALUE ? Long.MAX_VALUE - r.location : r.length + 1;
        }
        return count;
    }

    public Range[] allRanges() {
        Range[] result = new Range[ranges.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = new Range(ranges.get(i).location, ranges.get(i).length);
        }
        return result;
    }
}
