package ml

import apps.AppContext
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/** A tensor of float data in row-major order; an empty shape holds one value. */
class Tensor(val shape: IntArray) {
    val data = FloatArray(shape.fold(1) { n, d -> n * d })
}

/**
 * The on-device model: one dense layer, `dense.weight` of shape [labels, features] and
 * `dense.bias` of shape [labels]. Construction fails when either is missing or malformed.
 */
class Model(weights: HashMap<String, Tensor>) {
    private val weight = weights.getValue("dense.weight")
    private val bias = weights.getValue("dense.bias")
    private val outputs = weight.shape[0]
    private val inputs = weight.shape[1]

    init {
        require(weight.shape.size == 2 && bias.data.size == outputs)
    }

    /** For each feature row, the label whose score (weights · features + bias) is highest. */
    fun predict(dense: Array<FloatArray>, labels: List<String>): Array<String> = Array(dense.size) { row ->
        val x = dense[row]
        val scores = FloatArray(outputs) { o -> bias.data[o] + (0 until inputs).sumOf { i -> (weight.data[o * inputs + i] * x[i]).toDouble() }.toFloat() }
        labels[scores.indices.maxBy { scores[it] }]
    }

    companion object {
        /** Names in the weights file to the model's own names. */
        @JvmField
        val mapping: Map<String, String> = mapOf("fc.weight" to "dense.weight", "fc.bias" to "dense.bias")
    }
}

object ModelFiles {
    /** The directory under the app's files dir where rule files are kept. */
    @JvmStatic
    fun getModelDirectory(): File? = File(AppContext.get().filesDir, "models").takeIf { it.isDirectory || it.mkdirs() }
}

/** The loaded tasks by use case, each with its model and rule file once attached. */
object ModelRegistry {
    @JvmField
    val tasks = ConcurrentHashMap<String, Task>()

    class Task(val useCase: String, val versionId: Int, val ruleUrl: String?) {
        @Volatile var model: Model? = null
        /** The rule file: the labels of the model's outputs, one per line. */
        @Volatile var ruleFile: File? = null
    }
}
