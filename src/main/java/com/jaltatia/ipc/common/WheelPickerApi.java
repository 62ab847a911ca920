/*
 * Contract for a wheel-style picker widget. It covers listeners for item selection and wheel
 * movement, the backing data list, and the current and selected positions. It also exposes
 * appearance options: cyclic scrolling, indicator and curtain with their sizes and colors, curved
 * and atmospheric drawing, item text size, color and spacing, alignment and typeface. An optional
 * unit label has its own text, size, color and padding. The listener types are nested in
 * WheelPicker.
 */
package com.jaltatia.ipc.common;

import android.graphics.Typeface;

import java.util.List;

public interface WheelPickerApi {

    void setOnItemSelectedListener(WheelPicker.OnItemSelectedListener onItemSelectedListener);

    void setOnWheelChangeListener(WheelPicker.OnWheelChangeListener onWheelChangeListener);

    int getCurrentItemPosition();

    /**
     * Raw List, so the compiler does not check the element type of the items.
     */
    List getData();

    void setData(List data);

    void setSelectedItemPosition(int position);

    int getSelectedItemPosition();

    void setCyclic(boolean isCyclic);

    boolean isCyclic();

    void setIndicator(boolean hasIndicator);

    boolean isIndicator();

    void setCurtain(boolean hasCurtain);

    boolean isCurtain();

    void setIndicatorSize(int indicatorSize);

    int getIndicatorSize();

    /**
     * Colors here are plain int values, the form Android uses for packed ARGB colors.
     */
    void setIndicatorColor(int color_indicator);

    int getIndicatorColor();

    void setCurtainColor(int color_curtain);

    int getCurtainColor();

    int getVisibleItemCount();

    void setVisibleItemCount(int count);

    boolean isSameWidth();

    void setSameWidth(boolean hasSameWidth);

    String getMaximumWidthText();

    void setMaximumWidthText(String text);

    int getMaximumWidthTextPosition();

    void setMaximumWidthTextPosition(int position);

    int getSelectedItemTextColor();

    void setSelectedItemTextColor(int color);

    int getItemTextSize();

    void setItemTextSize(int textSize);

    boolean getUnitVisible();

    void setUnitVisible(boolean visible);

    String getUnitText();

    void setUnitText(String text);

    int getUnitTextSize();

    void setUnitTextSize(int textSize);

    int getUnitTextColor();

    int getUnitTextPadding();

    void setUnitTextPadding(int padding);

    void setUnitTextColor(int color);

    int getItemTextColor();

    void setItemTextColor(int color);

    int getItemSpace();

    void setItemSpace(int space);

    void setCurved(boolean isCurved);

    boolean isCurved();

    boolean isAtmospheric();

    void setAtmospheric(boolean isAtmospheric);

    int getItemAlign();

    void setItemAlign(int align);

    Typeface getTypeface();

    void setTypeface(Typeface typeface);
}
