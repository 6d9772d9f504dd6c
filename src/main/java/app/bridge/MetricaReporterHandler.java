/*
 * Follows the same dispatch pattern as the event handler. Each message is a positional ArrayList
 * that starts with an API key, and the constructor's kind picks one of three reporter calls. The
 * reply is a one-element null list on success or MetricaPigeon.wrapError output for any throwable
 * inside the try, and the host must be a ReporterApiImpl for its context to be read.
 */
package app.bridge;

import com.yandex.metrica.YandexMetrica;

import messaging.PigeonMessageChannel;

import java.util.ArrayList;

import metrica.PigeonConverters;
import metrica.ReporterApiImpl;

/** Forwards revenue, error and statistics-sending messages to the YandexMetrica reporter chosen by {@code kind}. */
public final class MetricaReporterHandler implements PigeonMessageChannel.MessageHandler {
  public final MetricaPigeon.ReporterApi host;
  public final int kind;

  public MetricaReporterHandler(MetricaPigeon.ReporterApi host, int kind) {
    this.kind = kind;
    this.host = host;
  }

  @Override
  public void onMessage(Object object, PigeonMessageChannel.Reply listener) {
    // Kind 0 reports revenue and 1 reports a plugin error; any other value sets statistics
    // sending.
    switch (kind) {
      case 0:
        MetricaPigeon.ReporterApi api = host;
        ArrayList<Object> list = new ArrayList<Object>();
        // These casts happen outside the try, so a mismatched payload type is not turned into an
        // error reply.
        ArrayList<Object> ctx = (ArrayList<Object>) object;
        String arg_apiKey = (String) ctx.get(0);
        MetricaPigeon.RevenueMessage arg_revenue = (MetricaPigeon.RevenueMessage) ctx.get(1);
        try {
          // Conversion and reporting share one expression, so a conversion failure skips reporting
          // and is wrapped like any other error.
          YandexMetrica.getReporter(((ReporterApiImpl) api).context, arg_apiKey).reportRevenue(PigeonConverters.toRevenue(arg_revenue));
          list.add(0, null);
        } catch (Throwable tr) {
          list = MetricaPigeon.wrapError(tr);
        }
        ((PigeonMessageChannel.IncomingHandler.IncomingReply) listener).reply(list);
        break;
      case 1:
        MetricaPigeon.ReporterApi api0 = host;
        ArrayList<Object> list0 = new ArrayList<Object>();
        ArrayList<Object> ctx0 = (ArrayList<Object>) object;
        String arg_apiKey0 = (String) ctx0.get(0);
        MetricaPigeon.ErrorDetailsMessage arg_error = (MetricaPigeon.ErrorDetailsMessage) ctx0.get(1);
        String arg_message = (String) ctx0.get(2);
        try {
          // This call takes the converted details first and the message second, with no identifier
          // argument, unlike the event handler's error branch.
          YandexMetrica.getReporter(((ReporterApiImpl) api0).context, arg_apiKey0).getPluginExtension().reportError(PigeonConverters.toErrorDetails(arg_error), arg_message);
          list0.add(0, null);
        } catch (Throwable tr0) {
          list0 = MetricaPigeon.wrapError(tr0);
        }
        ((PigeonMessageChannel.IncomingHandler.IncomingReply) listener).reply(list0);
        break;
      default:
        MetricaPigeon.ReporterApi api1 = host;
        ArrayList<Object> list1 = new ArrayList<Object>();
        ArrayList<Object> ctx1 = (ArrayList<Object>) object;
        String arg_apiKey1 = (String) ctx1.get(0);
        Boolean arg_enabled = (Boolean) ctx1.get(1);
        try {
          YandexMetrica.getReporter(((ReporterApiImpl) api1).context, arg_apiKey1).setStatisticsSending(arg_enabled);
          list1.add(0, null);
        } catch (Throwable tr1) {
          list1 = MetricaPigeon.wrapError(tr1);
        }
        ((PigeonMessageChannel.IncomingHandler.IncomingReply) listener).reply(list1);
        break;
    }
  }
}
