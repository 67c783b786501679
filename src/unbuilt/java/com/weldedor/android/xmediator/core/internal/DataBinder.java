/*
 * Forwards each setter to the matching holder inside the wrapped CmpInitializer. Category and
 * details are written twice: once to their stored value and once to a separate state object
 * through update.
 */
package com.weldedor.android.xmediator.core.internal;

public final class DataBinder implements ErrorCallback {
    public final CmpInitializer cmpInitializer;

    public DataBinder(CmpInitializer cmpInitializer) {
        this.cmpInitializer = cmpInitializer;
    }

    @Override
    public final void setName(String str) {
        this.cmpInitializer.name.set(str);
    }

    @Override
    public final void setStatusCode(int i) {
        this.cmpInitializer.statusCode.set(i);
    }

    @Override
    public final void setMessage(String str) {
        this.cmpInitializer.message.set(str);
    }

    /**
     * Both writes must stay together, or the stored category and categoryState go out of step.
     */
    @Override
    public final void setCategory(String str) {
        CmpInitializer cmpInitializer = this.cmpInitializer;
        cmpInitializer.category.set(str);
        cmpInitializer.categoryState.update(str);
    }

    @Override
    public final void setDetails(String str) {
        CmpInitializer cmpInitializer = this.cmpInitializer;
        cmpInitializer.details.set(str);
        cmpInitializer.detailsState.update(str);
    }

    @Override
    public final void setReason(String str) {
        this.cmpInitializer.reason.set(str);
    }
}
