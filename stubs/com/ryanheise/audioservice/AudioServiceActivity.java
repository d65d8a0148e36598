/*
 * Stand-in for the audio_service plugin's AudioServiceActivity (not served): a FlutterActivity.
 */
package com.ryanheise.audioservice;

import io.flutter.embedding.android.FlutterActivity;

public class AudioServiceActivity extends FlutterActivity {
}
