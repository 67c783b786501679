/*
 * Posted with a delay, it runs Container.showWhenVisible again with the same delay, forming the
 * visibility retry loop.
 */
package io.display.sdk.ads.components;

final class ShowWhenVisibleTask implements Runnable {
    private final Container container;
    private final int       delay;

    ShowWhenVisibleTask(Container container, int delay) {
        this.container = container;
        this.delay = delay;
    }

    @Override
    public void run() {
        Container.showWhenVisible(container, delay);
    }
}
