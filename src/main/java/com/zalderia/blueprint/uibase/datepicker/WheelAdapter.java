/*
 * Declares what a wheel needs: item count, item text and text width.
 */
package com.zalderia.blueprint.uibase.datepicker;

public interface WheelAdapter {
    int getItemCount();

    String getItem(int index);

    int getTextLength();
}
