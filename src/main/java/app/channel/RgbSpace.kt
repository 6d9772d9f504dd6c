/*
 * Models a curve over doubles and an RGB space that pairs its transfer curve with the range of
 * inputs it takes. Also holds the seven coefficients such a curve is built from.
 */
package app.channel

/** A function of one double. */
interface DoubleOperator {
    fun apply(d: Double): Double
}

/** An RGB colour space: its transfer curve and the value range the curve accepts. */
class RgbSpace(val transfer: DoubleOperator, val min: Double, val max: Double)

/** Coefficients of the 7-coefficient transfer curve (see MessageHandler.apply). */
class TransferParams(
    val powScale: Double, val powOffset: Double, val linearScale: Double, val threshold: Double,
    val powAdd: Double, val linearOffset: Double, val gamma: Double,
)
