/*
 * Evaluates a colour space's transfer curves in either direction. Both throw ClassCastException
 * unless the space is an RGB space.
 */
package bridge

import android.graphics.ColorSpace

/** The opto-electronic curve (linear to encoded) of an RGB colour space. */
object ColorSpaceCurves {
    fun evaluate(cs: ColorSpace, x: Double): Double = (cs as ColorSpace.Rgb).oetf.applyAsDouble(x)
}

/** The electro-optical curve (encoded to linear) of an RGB colour space. */
object ColorSpaceFunctions {
    fun evaluate(cs: ColorSpace, x: Double): Double = (cs as ColorSpace.Rgb).eotf.applyAsDouble(x)
}
