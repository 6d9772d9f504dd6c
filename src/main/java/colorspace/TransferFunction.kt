/*
 * Declares two single-method curve interfaces over doubles and the five coefficients of the
 * inverse parametric curve.
 */
package colorspace

interface DoubleTransfer {
    fun apply(value: Double): Double
}

interface TransferFunction {
    fun transfer(x: Double): Double
}

/** Coefficients of the inverse parametric curve: a is the gamma (see bridge.MessageHandler.transfer). */
class CurveParams(val a: Double, val b: Double, val c: Double, val d: Double, val e: Double)
