// Stand-in for the public face of the bundled X3M mediation SDK (its engine does not compile: its domain contracts and many internal classes are missing): called members only; initialises and answers every load with no fill.
package com.drabenex.xmediator.core.api;

public final class Banner {
    private Banner() {}

    /** The banner sizes the app asks for. */
    public abstract static class Size {
        private Size() {}

        public static final class Phone extends Size {
            public static final Phone INSTANCE = new Phone();
        }

        public static final class Tablet extends Size {
            public static final Tablet INSTANCE = new Tablet();
        }

        public static final class Mrec extends Size {
            public static final Mrec INSTANCE = new Mrec();
        }
    }
}
