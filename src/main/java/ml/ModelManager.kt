package ml

object ModelManager {
    /** Model tasks; a task's use case is its name. */
    enum class Task { MTML_APP_EVENT_PREDICTION }

    /**
     * Runs the model loaded for [task] over the dense features, one label per row; the labels are
     * the lines of the task's rule file. Null when no model or rule file is loaded.
     */
    @JvmStatic
    fun predict(task: Task, dense: Array<FloatArray>, texts: Array<String>): Array<String>? {
        val loaded = ModelRegistry.tasks[task.name] ?: return null
        val model = loaded.model ?: return null
        val rules = loaded.ruleFile?.takeIf { it.isFile } ?: return null
        return model.predict(dense, rules.readLines().filter { it.isNotBlank() })
    }
}
