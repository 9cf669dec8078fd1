package com.allelia.sndsxx.ui;

/**
 * Held by RoundnessViewGroup for gestures of its own; it has no members yet.
 */
public class SpecialGestureUtil {
}
