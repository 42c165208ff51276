/*
 * Declares an empty class with no fields or members.
 */
package snr.keikopos.models

class MoPulPricelistModel
