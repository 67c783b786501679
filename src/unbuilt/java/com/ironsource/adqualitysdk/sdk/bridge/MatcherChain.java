/*
 * Tests a FieldAccessor in two stages: an optional TypeMatcher on the accessor's target or field
 * type, then an optional ActionHandler2 whose returned Value decides the result. The Builder sets
 * both stages through the static setters on the one chain it creates and hands that same object
 * back from build. A chain with neither stage set accepts every accessor.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import java.util.ArrayList;
import java.util.List;

public final class MatcherChain {

    /**
     * Null means no type test.
     */
    public TypeMatcher filter;
    public ActionHandler2 nextMatcher;

    // Inner Classes

    public abstract static class TypeMatcher {
        public Class type;

        public TypeMatcher(Class type) {
            this.type = type;
        }

        // Getters

        public final Class getType() {
            return type;
        }

        // Methods

        public abstract boolean matches(FieldAccessor fieldAccessor);
    }

    public static final class InstanceOfMatcher extends TypeMatcher {

        public InstanceOfMatcher(Class type) {
            super(type);
        }

        @Override
        public final boolean matches(FieldAccessor fieldAccessor) {
            // Tests the accessor's target object; a null target never matches, since
            // isInstance(null) is false.
            return getType().isInstance(fieldAccessor.getTarget());
        }
    }

    public static final class ExactTypeMatcher extends TypeMatcher {

        public ExactTypeMatcher(Class type) {
            super(type);
        }

        @Override
        public final boolean matches(FieldAccessor fieldAccessor) {
            // Exact equality with the declared field type: String.class does not match a field
            // declared as Object, nor the reverse.
            return getType().equals(fieldAccessor.getField().getType());
        }
    }

    public static final class AssignableTypeMatcher extends TypeMatcher {

        public AssignableTypeMatcher(Class type) {
            super(type);
        }

        @Override
        public final boolean matches(FieldAccessor fieldAccessor) {
            // Accepts a field declared as the given class or a subtype; example: CharSequence
            // matches a String field, but String does not match a CharSequence field.
            return getType().isAssignableFrom(fieldAccessor.getField().getType());
        }
    }

    // Methods

    public final boolean matches(FieldAccessor fieldAccessor, ExecutionContext context, Session session,
                                 List<FieldAccessor> resolvedPackagesByRuntime) {
        // A failed type test returns before the handler is ever called.
        if (filter != null && !filter.matches(fieldAccessor)) {
            return false;
        }

        if (nextMatcher != null) {
            // The accessor is put first in a copy, so the caller's list is left as it was;
            // example: [a, b] with accessor x becomes [x, a, b].
            List<FieldAccessor> filterChain = new ArrayList<>(resolvedPackagesByRuntime);
            filterChain.add(0, fieldAccessor);
            Value filterResult = nextMatcher.handle(context, session, filterChain);
            return filterResult.asBoolean();
        }

        return true;
    }

    /**
     * Each filter method replaces the previous filter, so only the last of instanceOf, exactType
     * and assignableFrom called takes effect, and build returns the same instance every time.
     */
    public static final class Builder {

        public MatcherChain chain = new MatcherChain();

        public final Builder instanceOf(Class type) {
            setFilter(chain, new InstanceOfMatcher(type));
            return this;
        }

        public final Builder exactType(Class type) {
            setFilter(chain, new ExactTypeMatcher(type));
            return this;
        }

        public final Builder assignableFrom(Class type) {
            setFilter(chain, new AssignableTypeMatcher(type));
            return this;
        }

        public final Builder withNext(ActionHandler2 action) {
            setNextMatcher(chain, action);
            return this;
        }

        public final MatcherChain build() {
            return chain;
        }
    }

    // Setters

    public static TypeMatcher setFilter(MatcherChain matcherChain, TypeMatcher typeFilter) {
        matcherChain.filter = typeFilter;
        return typeFilter;
    }

    public static ActionHandler2 setNextMatcher(MatcherChain matcherChain, ActionHandler2 nextMatcher) {
        matcherChain.nextMatcher = nextMatcher;
        return nextMatcher;
    }
}
