package pg

import encoding.TextEncodings
import java.nio.charset.Charset

object a_2 {
    @JvmField
    val b: Charset = TextEncodings.DEFAULT
}
