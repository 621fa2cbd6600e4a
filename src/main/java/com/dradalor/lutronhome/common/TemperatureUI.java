package com.dradalor.lutronhome.common;

/**
 * Interface for user interfaces that show temperature controls.
 *
 */
public interface TemperatureUI {
    /**
     * Update the state of the screen.
     */
    public void updateScreen();

    /**
     * Gets the container.
     *
     * @return the container
     */
    public Object getContainer();
}
