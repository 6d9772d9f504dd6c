package m7

/** A method call: the method's name [a] and its arguments [b]. */
class l_2(@JvmField val a: String?, @JvmField val b: Any?)
