package runtime

object Intrinsics {
    @JvmStatic
    fun checkNotNullParameter(value: Any?, name: String) = kotlin.jvm.internal.Intrinsics.checkNotNullParameter(value, name)

    @JvmStatic
    fun checkNotNullExpressionValue(value: Any?, name: String) = kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(value, name)
}
