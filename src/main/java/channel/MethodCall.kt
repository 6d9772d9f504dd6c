package channel

/** A method call: the method's name and its arguments. */
class MethodCall(@JvmField val method: String?, @JvmField val arguments: Any?)
