/*
 * Wraps one deferred action in a Runnable whose final kind code picks what run() does with two
 * untyped slots, target and payload. On run, the matching branch casts both slots to the types it
 * expects and performs a single action. Branches cover advancing a serial queue, applying
 * accessibility or transition results, clearing effect operations, firing request, hook or
 * listener callbacks, finishing a scheduler job, installing a deferred provider, and completing
 * message replies or completion sources. Callers must pair each kind with objects of the right
 * types; a mismatch only surfaces as a ClassCastException when run() executes.
 */
package app.dispatch;

import android.app.job.JobParameters;
import android.util.LongSparseArray;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;

import apps.AppInstance;

import channels.EventStream;

import components.EmptySource;
import components.OptionalSource;

import db.Reporter;

import effects.DefaultEffectsController;
import effects.EffectsController;

import graph.Request;
import graph.RequestBatch;
import graph.Response;

import hooks.Hook;

import inject.Deferred;
import inject.Provider;

import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry;

import listeners.TaskListener;

import messages.Messages;

import reporting.CollectionState;
import reporting.ReportingPlugin;

import kotlin.jvm.internal.Intrinsics;

import tasks.CompletionSource;

import translation.AccessibilityBridge;

import listeners.Outcome;

import work.Worker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;

// Runs one of several deferred actions, chosen by kind.
public final class SwitchRunnable implements Runnable
{
    /**
     * Values 0 to 14 select a dedicated branch; any other value, including negatives, falls to the
     * default branch, which reads target as an argument map.
     */
    public final int kind;
    /**
     * The real types of target and payload depend on kind and are checked only by the casts inside
     * run().
     */
    public final Object target;
    public final Object payload;

    /**
     * Parameters come in the order target, payload, kind, unlike the field declarations.
     */
    public SwitchRunnable(Object target, Object payload, int kind)
    {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind)
        {
            case 0: {
                TaskHost.SerialQueue target = (TaskHost.SerialQueue) this.target;
                Runnable runnable = (Runnable) this.payload;
                // A null queue fails here before the task runs, rather than inside the finally
                // block after it.
                Objects.requireNonNull(target);
                // The finally block makes scheduleNext run even when the task throws, so the queue
                // keeps advancing while the exception still propagates.
                try {
                    runnable.run();
                } finally {
                    target.scheduleNext();
                }
                break;
            }
            case 1: {
                AccessibilityBridge target = (AccessibilityBridge) this.target;
                LongSparseArray responses = (LongSparseArray) this.payload;
                AccessibilityBridge.TranslationHelper.INSTANCE.applyResponses(target, responses);
                break;
            }
            case 2: {
                DefaultEffectsController.TransitionGroup target = (DefaultEffectsController.TransitionGroup) this.target;
                ViewGroup container = (ViewGroup) this.payload;

                Intrinsics.checkNotNullParameter(target, "this$0");
                Intrinsics.checkNotNullParameter(container, "$container");
                // Entries whose fragment has no view are skipped; every other entry's operation
                // applies its final state to its view within the container.
                Iterator<DefaultEffectsController.TransitionEntry> iterator = target.entries.iterator();

                while (iterator.hasNext()) {
                    DefaultEffectsController.TransitionEntry entry = iterator.next();
                    EffectsController.Operation operation = entry.operation;
                    View view = operation.fragment.getView();
                    if (view != null) {
                        operation.finalState.applyState(view, container);
                    }
                }
                break;
            }
            case 3: {
                EffectsController target = (EffectsController) this.target;
                EffectsController.StateOperation operation = (EffectsController.StateOperation) this.payload;
                Intrinsics.checkNotNullParameter(target, "this$0");
                Intrinsics.checkNotNullParameter(operation, "$operation");
                // The operation is dropped from both collections so it is tracked neither as
                // pending nor as running.
                target.pendingOperations.remove(operation);
                target.runningOperations.remove(operation);
                break;
            }
            case 4: {
                final ArrayList callbacks = (ArrayList) this.target;
                final RequestBatch requests = (RequestBatch) this.payload;
                Intrinsics.checkNotNullParameter(callbacks, "$callbacks");
                Intrinsics.checkNotNullParameter(requests, "$requests");
                // Per-request callbacks fire first with their responses, then the batch-level
                // callbacks, so batch listeners run after every individual callback.
                Iterator iterator = callbacks.iterator();
                while (iterator.hasNext()) {
                    Pair pair = (Pair) iterator.next();
                    Request.Callback callback = (Request.Callback) pair.first;
                    Object item = pair.second;
                    // A null response throws here before its callback runs; callbacks for earlier
                    // pairs have already fired by then.
                    Intrinsics.checkNotNullExpressionValue(item, "pair.second");
                    callback.onCompleted((Response) item);
                }

                iterator = ((ArrayList) requests.callbacks).iterator();

                while (iterator.hasNext()) {
                    RequestBatch.Callback waiter = (RequestBatch.Callback) iterator.next();
                    waiter.onBatchCompleted(requests);
                }
                break;
            }
            case 5: {
                JobInfoSchedulerService service = (JobInfoSchedulerService) this.target;
                JobParameters parameters = (JobParameters) this.payload;
                // Passing false for needsReschedule tells the job scheduler the job is done and
                // should not be retried.
                service.jobFinished(parameters, false);
                break;
            }
            case 6: {
                OptionalSource source = (OptionalSource) this.target;
                Provider impl = (Provider) this.payload;
                Deferred.Handler previousStrategy;
                // Only a source whose delegate is still the EmptySource placeholder accepts a
                // provider; a second call reaches the exception below.
                if (source.delegate == EmptySource.INSTANCE) {
                    // Locking on the source makes reading and clearing the handler and setting the
                    // delegate one step; the old handler is then called outside the lock.
                    synchronized (source) {
                        previousStrategy = source.handler;
                        source.handler = null;
                        source.delegate = impl;
                    }
                    previousStrategy.handle(impl);
                    break;
                }
                throw new IllegalStateException("provide() can be called only once.");
            }
            case 7: {
                // The target is a map entry whose key is the hook; the entry's value is ignored.
                Hook target = (Hook) ((Map.Entry) this.target).getKey();
                target.fire();
                break;
            }
            case 8: {
                Callable<Object> task = (Callable<Object>) this.target;
                Worker.Callback callback = (Worker.Callback) this.payload;

                // Any Exception from the task goes to onError, and an Exception thrown inside
                // onSuccess is also caught and reported to onError.
                try {
                    Object result = task.call();
                    Worker.ResultCallback resultCallback = (Worker.ResultCallback) callback;
                    resultCallback.onSuccess(result);
                } catch (Exception e) {
                    Worker.ResultCallback resultCallback = (Worker.ResultCallback) callback;
                    resultCallback.onError(e);
                }
                break;
            }
            case 9: {
                EventStream.Emitter emitter = (EventStream.Emitter) this.target;
                Object event = this.payload;
                // The event goes to the emitter's sink as a success.
                emitter.sink.success(event);
                break;
            }
            case 10: {
                TaskListener listener = (TaskListener) this.target;
                Outcome outcome = (Outcome) this.payload;
                listener.onComplete(outcome);
                break;
            }
            case 11: {
                Messages.Result result = (Messages.Result) this.target;
                String value = (String) this.payload;
                Messages.TextReply reply = new Messages.TextReply();
                // The reply carries the value with its error field cleared.
                reply.value = value;
                reply.error = null;
                result.success(reply);
                break;
            }
            case 12: {
                Messages.Result result = (Messages.Result) this.target;
                Messages.ErrorReason errorReason = (Messages.ErrorReason) this.payload;

                Messages.ReasonReply reply = new Messages.ReasonReply();
                reply.value = null;
                // A null reason throws before result.success is called, so the result is never
                // completed in that case.
                if (errorReason == null) {
                    throw new IllegalStateException("Nonnull field \"errorReason\" is null.");
                }

                reply.errorReason = errorReason;
                result.success(reply);
                break;
            }
            case 13: {
                AppInstance app = (AppInstance) this.target;
                CompletionSource completion = (CompletionSource) this.payload;
                // The registry receives the completion source and settles it.
                FlutterFirebasePluginRegistry.getPluginConstantsForFirebaseApp(app, completion);
                break;
            }
            case 14: {
                final ReportingPlugin plugin = (ReportingPlugin) this.target;
                CompletionSource completion = (CompletionSource) this.payload;

                Objects.requireNonNull(plugin);
                try {
                    // Any exception, including one from getInstance, completes the source
                    // exceptionally instead of propagating out of run().
                    boolean enabled = Reporter.getInstance().core.collectionEnabled;
                    completion.setResult(new CollectionState(enabled));
                } catch (Exception e) {
                    completion.setException(e);
                }
                break;
            }
            default: {
                Map arguments = (Map) this.target;
                CompletionSource completion = (CompletionSource) this.payload;

                try {
                    Object message = arguments.get("message");
                    // A missing or null "message" entry throws NullPointerException and a
                    // non-String value throws ClassCastException; both are caught below and set on
                    // the completion, while a successful log completes it with a null result.
                    Objects.requireNonNull(message);
                    String text = (String) message;
                    Reporter.getInstance().log(text);
                    completion.setResult((Object) null);
                } catch (Exception e) {
                    completion.setException(e);
                }
                break;
            }
        }
    }
}
