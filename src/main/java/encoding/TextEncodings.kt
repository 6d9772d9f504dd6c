package encoding

import java.nio.charset.Charset

object TextEncodings {
    @JvmField
    val DEFAULT: Charset = Charsets.UTF_8
}
