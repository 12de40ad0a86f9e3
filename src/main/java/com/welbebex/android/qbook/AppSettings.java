/*
 * Exposes app configuration stored as string and array resources through a lazily created
 * singleton, parsing each value on every call. The private helpers turn resource text into
 * booleans and numbers, and each public getter picks one resource id.
 */
package com.welbebex.android.qbook;

import android.content.Context;

import com.welbebex.android.qbook.HKY0003.R;

/**
 * Class to access settings in strings.xml
 */
public class AppSettings {

    private static AppSettings instance;
    private Context context;

    private AppSettings(Context context) {
        this.context = context;
    }

    /**
     * Get the instance of AppSettings
     *
     * @param context The application context
     * @return An instance of the settings.
     */
    public static AppSettings getInstance(Context context) {
        // Only the first context passed is kept; later calls return the existing instance whatever
        // context they pass.
        if (instance == null) {
            instance = new AppSettings(context);
        }
        return instance;
    }

    private Boolean getBooleanResource(int id) {
        // Any text other than "true", in any letter case, reads as false.
        String resource = this.context.getString(id);
        return Boolean.parseBoolean(resource);
    }

    private int getIntResource(int id) {
        String resource = this.context.getString(id);
        // Parsed as a double and then truncated toward zero, so "12.7" gives 12 and "-3.9" gives
        // -3. Non-numeric text throws NumberFormatException.
        return (int) Double.parseDouble(resource);
    }

    /**
     * Accepts the same decimal text as the double helper but keeps only float precision.
     */
    private float getFloatResource(int id) {
        String resource = this.context.getString(id);
        return Float.parseFloat(resource);
    }

    /**
     * Unlike the other helpers, this reads an array resource rather than a string.
     */
    private String[] getStringArrayResource(int id) {
        return this.context.getResources().getStringArray(id);
    }

    private Double getDoubleResource(int id) {
        // The boxed result is unboxed by the double-returning getters. Malformed text throws
        // NumberFormatException.
        String resource = this.context.getString(id);
        return Double.parseDouble(resource);
    }

    public Boolean hasPlayStorePage() {
        return getBooleanResource(R.string.HasPlayStorePage);
    }

    public String getDefaultLanguageName() {
        return this.context.getString(R.string.DefaultLanguageName);
    }

    public String getBackgroundColor() {
        return this.context.getString(R.string.BackgroundColor);
    }

    public Boolean isDebugMode() {
        return getBooleanResource(R.string.DebugMode);
    }

    public Boolean isComic() {
        return getBooleanResource(R.string.IsComic);
    }

    public int getFontBaseScreenHeight() {
        return getIntResource(R.string.FontBaseScreenHeight);
    }

    public Boolean isSignLanguageBook() {
        return getBooleanResource(R.string.IsSignLanguageBook);
    }

    public String[] getNzSignVideoStartTimes() {
        return getStringArrayResource(R.array.NZSignVideoStartTimes);
    }

    public double getParagraphAdjustFactorHeight() {
        return getDoubleResource(R.string.ParagraphAdjustFactorHeight);
    }


    public double getParagraphAdjustFactorWidth() {
        return getDoubleResource(R.string.ParagraphAdjustFactorWidth);
    }

    public double getParagraphAdjustFactorX() {
        return getDoubleResource(R.string.ParagraphAdjustFactorX);
    }

    public double getParagraphAdjustFactorY() {
        return getDoubleResource(R.string.ParagraphAdjustFactorY);
    }

    public int getFontPixelAdjustment() {
        return getIntResource(R.string.FontPixelAdjustment);
    }

  public double getFontAdjustFactor() {
    return getDoubleResource(R.string.FontAdjustFactor);
  }

    public Boolean usesChapterInsteadOfLanguage() {
        return getBooleanResource(R.string.UseChapterInsteadOfLanguage);
    }

    public float getTextSpacing() {
        return getFloatResource(R.string.TextSpacing);
    }
}
