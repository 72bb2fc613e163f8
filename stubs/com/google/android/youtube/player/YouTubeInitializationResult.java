/*
 * Stand-in for the YouTube Android Player API's answer on whether its service can be used.
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS,
    SERVICE_MISSING
}
