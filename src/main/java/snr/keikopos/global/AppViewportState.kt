/*
 * Holds app-wide constants: whether a hardware keyboard exists, and three small spacing steps in
 * dp.
 */
package snr.keikopos.global

import androidx.compose.ui.unit.dp

object AppViewportState {
    // A desktop always has a hardware keyboard.
    val isHardwareKeyboardAvailable = true
}

object CommonUiDimens {
    val spacingXs = 4.dp
    val spacingSm = 8.dp
    val spacingMd = 12.dp
}
