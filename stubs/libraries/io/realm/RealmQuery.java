// Stand-in for the Realm library (its engine is native Android code and does not run on the JVM):
// a query over the stored objects of a class (or the objects of a list or of earlier results).
// Conditions are joined by AND unless or() stands between them (AND binds first); not() negates
// the next condition or group; field names may go through links with dots.
package io.realm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

public class RealmQuery<E> {
    final Store store;
    final Realm realm;
    final Class<E> type;
    private final OrderedRealmCollection<E> source;
    private final Deque<Group> groups = new ArrayDeque<>();
    private boolean negateNext;
    private final List<String> sortFields = new ArrayList<>();
    private final List<Sort> orders = new ArrayList<>();
    private final List<String> distinctFields = new ArrayList<>();
    private long limit = -1;

    RealmQuery(Store store, Realm realm, Class<E> type, OrderedRealmCollection<E> source) {
        this.store = store;
        this.realm = realm;
        this.type = type;
        this.source = source;
        groups.push(new Group(false));
    }

    static <E> RealmQuery<E> ofList(RealmList<E> list) {
        if (list.store == null) throw new UnsupportedOperationException("This method is only available in managed mode.");
        return new RealmQuery<>(list.store, list.store.instances.get(), null, list);
    }

    /** An independent copy, so that later conditions on this query don't change results made from it. */
    RealmQuery<E> copy() {
        RealmQuery<E> q = new RealmQuery<>(store, realm, type, source);
        q.groups.clear();
        for (Group g : groups) q.groups.addLast(g.copy());
        q.negateNext = negateNext;
        q.sortFields.addAll(sortFields);
        q.orders.addAll(orders);
        q.distinctFields.addAll(distinctFields);
        q.limit = limit;
        return q;
    }

    // ---- the condition tree

    private static final class Group implements Predicate<Object> {
        final boolean negated;
        final List<List<Predicate<Object>>> any = new ArrayList<>();

        Group(boolean negated) {
            this.negated = negated;
            any.add(new ArrayList<>());
        }

        Group copy() {
            Group g = new Group(negated);
            g.any.clear();
            for (List<Predicate<Object>> all : any) g.any.add(new ArrayList<>(all));
            return g;
        }

        @Override
        public boolean test(Object row) {
            boolean result = false;
            for (List<Predicate<Object>> all : any) {
                boolean allTrue = true;
                for (Predicate<Object> p : all) {
                    if (!p.test(row)) {
                        allTrue = false;
                        break;
                    }
                }
                if (allTrue) {
                    result = true;
                    break;
                }
            }
            return result != negated;
        }
    }

    private RealmQuery<E> add(Predicate<Object> condition) {
        if (negateNext) {
            condition = condition.negate();
            negateNext = false;
        }
        List<List<Predicate<Object>>> any = groups.peek().any;
        any.get(any.size() - 1).add(condition);
        return this;
    }

    /** True when any value the path reaches passes the test. */
    private RealmQuery<E> field(String path, Predicate<Object> test) {
        return add(row -> {
            for (Object value : values(row, path, true)) if (test.test(value)) return true;
            return false;
        });
    }

    static List<Object> values(Object row, String path, boolean expandLastList) {
        List<Object> current = Collections.singletonList(row);
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length; i++) {
            boolean last = i == parts.length - 1;
            List<Object> next = new ArrayList<>();
            for (Object o : current) {
                if (o == null) continue;
                Object value = Store.get(o, parts[i]);
                if (value instanceof RealmList && (!last || expandLastList)) next.addAll((RealmList<?>) value);
                else if (value != null || last) next.add(value);
            }
            current = next;
        }
        return current;
    }

    void linkingTo(String field, Object target) {
        add(row -> {
            for (Object value : values(row, field, true)) if (value == target) return true;
            return false;
        });
    }

    public RealmQuery<E> beginGroup() {
        groups.push(new Group(negateNext));
        negateNext = false;
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) throw new UnsupportedOperationException("Missing beginGroup()");
        return add(groups.pop());
    }

    public RealmQuery<E> or() {
        groups.peek().any.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> and() {
        return this;
    }

    public RealmQuery<E> not() {
        negateNext = !negateNext;
        return this;
    }

    // ---- conditions

    static boolean same(Object a, Object b, Case casing) {
        if (a == null || b == null) return a == b;
        if (a instanceof Number && b instanceof Number) return compare(a, b) == 0;
        if (a instanceof String && b instanceof String && casing == Case.INSENSITIVE) return ((String) a).equalsIgnoreCase((String) b);
        if (a instanceof byte[] && b instanceof byte[]) return Arrays.equals((byte[]) a, (byte[]) b);
        if (a instanceof RealmModel) return a == b;
        return a.equals(b);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Number && b instanceof Number) {
            Number x = (Number) a, y = (Number) b;
            if (isIntegral(x) && isIntegral(y)) return Long.compare(x.longValue(), y.longValue());
            return Double.compare(x.doubleValue(), y.doubleValue());
        }
        if (a instanceof Comparable) return ((Comparable) a).compareTo(b);
        return 0;
    }

    private static boolean isIntegral(Number n) {
        return n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte;
    }

    public RealmQuery<E> equalTo(String fieldName, Object value) {
        return equalTo(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String fieldName, Object value, Case casing) {
        return field(fieldName, v -> same(v, value, casing));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Object value) {
        return notEqualTo(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Object value, Case casing) {
        return field(fieldName, v -> !same(v, value, casing));
    }

    public RealmQuery<E> in(String fieldName, Object[] values) {
        return in(fieldName, values, Case.SENSITIVE);
    }

    public RealmQuery<E> in(String fieldName, Object[] values, Case casing) {
        if (values == null || values.length == 0) return add(row -> false);
        return field(fieldName, v -> {
            for (Object value : values) if (same(v, value, casing)) return true;
            return false;
        });
    }

    public RealmQuery<E> greaterThan(String fieldName, Object value) {
        return field(fieldName, v -> v != null && compare(v, value) > 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, Object value) {
        return field(fieldName, v -> v != null && compare(v, value) >= 0);
    }

    public RealmQuery<E> lessThan(String fieldName, Object value) {
        return field(fieldName, v -> v != null && compare(v, value) < 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, Object value) {
        return field(fieldName, v -> v != null && compare(v, value) <= 0);
    }

    public RealmQuery<E> between(String fieldName, Object from, Object to) {
        return field(fieldName, v -> v != null && compare(v, from) >= 0 && compare(v, to) <= 0);
    }

    /**
     * Case folding here uses Java's toLowerCase on every character, and same() uses
     * equalsIgnoreCase for equalTo. Realm's Case.INSENSITIVE only works for Latin-1 characters, so
     * non-Latin text can match here when it would not match in Realm.
     */
    private RealmQuery<E> text(String fieldName, String value, Case casing, java.util.function.BiPredicate<String, String> test) {
        return field(fieldName, v -> {
            if (!(v instanceof String) || value == null) return false;
            return casing == Case.INSENSITIVE ? test.test(((String) v).toLowerCase(), value.toLowerCase()) : test.test((String) v, value);
        });
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return contains(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        return text(fieldName, value, casing, String::contains);
    }

    public RealmQuery<E> beginsWith(String fieldName, String value) {
        return beginsWith(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> beginsWith(String fieldName, String value, Case casing) {
        return text(fieldName, value, casing, String::startsWith);
    }

    public RealmQuery<E> endsWith(String fieldName, String value) {
        return endsWith(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> endsWith(String fieldName, String value, Case casing) {
        return text(fieldName, value, casing, String::endsWith);
    }

    public RealmQuery<E> isNull(String fieldName) {
        return field(fieldName, v -> v == null);
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        return field(fieldName, v -> v != null);
    }

    private static boolean empty(Object v) {
        return v == null || (v instanceof String && ((String) v).isEmpty()) || (v instanceof byte[] && ((byte[]) v).length == 0)
                || (v instanceof RealmList && ((RealmList<?>) v).isEmpty());
    }

    public RealmQuery<E> isEmpty(String fieldName) {
        return add(row -> {
            for (Object v : values(row, fieldName, false)) if (empty(v)) return true;
            return false;
        });
    }

    public RealmQuery<E> isNotEmpty(String fieldName) {
        return add(row -> {
            for (Object v : values(row, fieldName, false)) if (!empty(v)) return true;
            return false;
        });
    }

    // ---- order and shape

    public RealmQuery<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        return sort(new String[]{fieldName}, new Sort[]{sortOrder});
    }

    public RealmQuery<E> sort(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2) {
        return sort(new String[]{fieldName1, fieldName2}, new Sort[]{sortOrder1, sortOrder2});
    }

    public RealmQuery<E> sort(String[] fieldNames, Sort[] sortOrders) {
        if (fieldNames.length != sortOrders.length) throw new IllegalArgumentException("Number of fields and sort orders do not match.");
        sortFields.addAll(Arrays.asList(fieldNames));
        orders.addAll(Arrays.asList(sortOrders));
        return this;
    }

    public RealmQuery<E> distinct(String fieldName, String... remainingFieldNames) {
        distinctFields.add(fieldName);
        distinctFields.addAll(Arrays.asList(remainingFieldNames));
        return this;
    }

    public RealmQuery<E> limit(long limit) {
        if (limit < 1) throw new IllegalArgumentException("Only positive numbers above 0 are allowed. Yours was: " + limit);
        this.limit = limit;
        return this;
    }

    // ---- running it

    List<Object> evaluate() {
        List<Object> rows;
        if (source != null) {
            rows = new ArrayList<>(source instanceof RealmResults ? ((RealmResults<E>) source).evaluate() : ((RealmList<E>) source).items);
        } else {
            Store.Table table = store.table(type);
            synchronized (store) {
                rows = new ArrayList<>(table.rows);
            }
        }
        Group root = groups.getLast();
        rows.removeIf(row -> !root.test(row));
        if (!sortFields.isEmpty()) {
            Comparator<Object> order = (a, b) -> 0;
            for (int i = 0; i < sortFields.size(); i++) {
                String field = sortFields.get(i);
                Comparator<Object> byField = (a, b) -> compare(first(a, field), first(b, field));
                order = order.thenComparing(orders.get(i) == Sort.DESCENDING ? byField.reversed() : byField);
            }
            rows.sort(order);
        }
        if (!distinctFields.isEmpty()) {
            Set<List<Object>> seen = new HashSet<>();
            rows.removeIf(row -> {
                List<Object> key = new ArrayList<>();
                for (String field : distinctFields) {
                    Object v = first(row, field);
                    key.add(v instanceof RealmModel ? System.identityHashCode(v) : v instanceof Number ? (Object) ((Number) v).doubleValue() : v);
                }
                return !seen.add(key);
            });
        }
        if (limit > 0 && rows.size() > limit) rows = new ArrayList<>(rows.subList(0, (int) limit));
        return rows;
    }

    private static Object first(Object row, String path) {
        List<Object> values = values(row, path, false);
        return values.isEmpty() ? null : values.get(0);
    }

    public RealmResults<E> findAll() {
        checkOpen();
        return new RealmResults<>(copy(), false);
    }

    public RealmResults<E> findAllAsync() {
        checkOpen();
        return new RealmResults<>(copy(), true);
    }

    @SuppressWarnings("unchecked")
    public E findFirst() {
        checkOpen();
        List<Object> rows = evaluate();
        return rows.isEmpty() ? null : (E) rows.get(0);
    }

    public long count() {
        checkOpen();
        return evaluate().size();
    }

    private void checkOpen() {
        if (realm != null) realm.checkOpen();
    }

    public Number max(String fieldName) {
        // max, min, sum and average skip checkOpen, so they still run after the Realm is closed,
        // unlike Realm, which throws IllegalStateException for a query on a closed instance.
        return aggregate(evaluate(), fieldName, 1);
    }

    public Number min(String fieldName) {
        return aggregate(evaluate(), fieldName, -1);
    }

    public Number sum(String fieldName) {
        return aggregate(evaluate(), fieldName, 0);
    }

    public double average(String fieldName) {
        List<Object> rows = evaluate();
        double total = 0;
        int count = 0;
        for (Object row : rows) {
            Object v = first(row, fieldName);
            if (v instanceof Number) {
                total += ((Number) v).doubleValue();
                count++;
            }
        }
        return count == 0 ? 0 : total / count;
    }

    /** The largest (1), smallest (-1) or summed (0) value of a number field; null when max or min finds none. */
    static Number aggregate(List<Object> rows, String fieldName, int kind) {
        Number best = null;
        long longSum = 0;
        double doubleSum = 0;
        boolean integral = true;
        for (Object row : rows) {
            Object v = first(row, fieldName);
            // Values that are not numbers are skipped, so a string field gives null for max and
            // min and 0 for sum and average. Realm instead throws IllegalArgumentException for a
            // field that is not of a number type.
            if (!(v instanceof Number)) continue;
            Number n = (Number) v;
            if (kind == 0) {
                if (isIntegral(n)) longSum += n.longValue();
                else integral = false;
                doubleSum += n.doubleValue();
            } else if (best == null || compare(n, best) * kind > 0) {
                best = n;
            }
        }
        if (kind != 0) return best == null ? null : isIntegral(best) ? (Number) best.longValue() : best;
        return integral ? (Number) longSum : (Number) doubleSum;
    }
}
