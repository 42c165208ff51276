package snr.keikopos.theme

import androidx.compose.ui.graphics.Color

// A solid fill: the colour without transparency.
fun isianTegas(warna: Color): Color = warna.copy(alpha = 1f)

// Dimmed text or icons.
fun teksRedup(warna: Color): Color = warna.copy(alpha = 0.6f)
