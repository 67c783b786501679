/*
 * Immutable pair of two values, created through of, with component-wise equality.
 */
package com.tm.json;

final class Pair2<F, S> {

    public final F first;
    public final S second;

    private Pair2(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public static <A, B> Pair2<A, B> of(A first, B second) {
        return new Pair2<>(first, second);
    }

    @SuppressWarnings("unchecked")
    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof Pair2)) {
            return false;
        }
        final Pair2<F, S> pair = (Pair2<F, S>) other;
        // Both components are compared with equals, so distinct instances holding equal values are
        // equal.
        return pair.first.equals(first) && pair.second.equals(second);
    }

    @Override
    public final int hashCode() {
        final int firstHash = (first == null) ? 0 : first.hashCode();
        final int secondHash = (second == null) ? 0 : second.hashCode();
        // XORs the component hashes with null as 0, so swapped pairs hash alike and a pair of two
        // equal values hashes to 0.
        return firstHash ^ secondHash;
    }

    @Override
    public final String toString() {
        return "Pair{" + first + " " + second + "}";
    }
}
