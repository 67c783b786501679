// Stand-in for the public face of the bundled X3M mediation SDK (its engine does not compile: its domain contracts and many internal classes are missing): called members only; initialises and answers every load with no fill.
package com.drabenex.xmediator.core.api.entities;

public final class ShowError {
    private final String message;

    public ShowError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
