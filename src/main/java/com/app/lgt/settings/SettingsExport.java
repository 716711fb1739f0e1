/*
 * Declares an empty public class with no fields or methods.
 */
package com.app.lgt.settings;

public class SettingsExport {
}
