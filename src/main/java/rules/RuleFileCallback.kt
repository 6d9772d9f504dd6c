package rules

import download.FileDownload
import ml.Model
import ml.ModelRegistry
import java.io.File

/** Attaches the model and its rule file to the task, making the task's model usable. */
class RuleFileCallback(private val task: ModelRegistry.Task, private val model: Model) : FileDownload.Listener {
    override fun onDownloaded(file: File) {
        task.model = model
        task.ruleFile = file
        ModelRegistry.tasks[task.useCase] = task
    }
}
