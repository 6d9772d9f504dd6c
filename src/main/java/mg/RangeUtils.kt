package mg

object RangeUtils {
    fun clamp(value: Double, min: Double, max: Double): Double = value.coerceIn(min, max)
}
