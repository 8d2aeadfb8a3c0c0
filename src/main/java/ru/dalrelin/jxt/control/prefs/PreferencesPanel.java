/*
 * Preference pages implement apply, which the dialog calls on every page to commit edits.
 */
package ru.dalrelin.jxt.control.prefs;

interface PreferencesPanel {
	public void apply();
}
