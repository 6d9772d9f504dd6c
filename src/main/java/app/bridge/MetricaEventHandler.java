/*
 * Handles incoming channel messages whose payload is a positional ArrayList of arguments, the
 * first of which is an API key that selects the YandexMetrica reporter. The kind given at
 * construction fixes which one of three operations every message runs. The host is cast to
 * ReporterApiImpl, because only its context is read. Each branch builds a reply list that holds a
 * single null on success, or the result of MetricaPigeon.wrapError when anything in the try block
 * throws, and sends it through the listener.
 */
package app.bridge;

import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.ecommerce.ECommerceEvent;
import com.yandex.metrica.plugins.PluginErrorDetails;

import messaging.PigeonMessageChannel;

import java.util.ArrayList;

import metrica.ECommerceConverters;
import metrica.PigeonConverters;
import metrica.ReporterApiImpl;

/** Forwards e-commerce, plugin error and user profile messages to the YandexMetrica reporter chosen by {@code kind}. */
public final class MetricaEventHandler implements PigeonMessageChannel.MessageHandler {
  public final MetricaPigeon.ReporterApi host;
  public final int kind;

  public MetricaEventHandler(MetricaPigeon.ReporterApi host, int kind) {
    this.kind = kind;
    this.host = host;
  }

  @Override
  public void onMessage(Object object, PigeonMessageChannel.Reply listener) {
    // Kind 0 reports e-commerce and 1 reports a plugin error with an identifier; every other
    // value, not just 2, sets the user profile ID.
    switch (kind) {
      case 0:
        MetricaPigeon.ReporterApi api = host;
        ArrayList<Object> list = new ArrayList<Object>();
        // Argument casts run before the try block, so a payload of the wrong shape throws to the
        // caller instead of being wrapped into the reply.
        ArrayList<Object> ctx = (ArrayList<Object>) object;
        String arg_apiKey = (String) ctx.get(0);
        MetricaPigeon.ECommerceEventMessage arg_event = (MetricaPigeon.ECommerceEventMessage) ctx.get(1);
        try {
          // The host cast sits inside the try, so a host of another type comes back as a wrapped
          // error reply.
          ReporterApiImpl impl = (ReporterApiImpl) api;
          ECommerceEvent event = ECommerceConverters.toEvent(arg_event);
          // Events that cannot be converted are skipped.
          if (event != null) {
            YandexMetrica.getReporter(impl.context, arg_apiKey).reportECommerce(event);
          }
          // A one-element list holding null is the success reply.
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
        String arg_identifier = (String) ctx0.get(1);
        MetricaPigeon.ErrorDetailsMessage arg_error = (MetricaPigeon.ErrorDetailsMessage) ctx0.get(2);
        String arg_message = (String) ctx0.get(3);
        try {
          ReporterApiImpl impl0 = (ReporterApiImpl) api0;
          // A missing error-details argument is passed on as null instead of being converted.
          PluginErrorDetails details = arg_error != null ? PigeonConverters.toErrorDetails(arg_error) : null;
          YandexMetrica.getReporter(impl0.context, arg_apiKey0).getPluginExtension().reportError(arg_identifier, arg_message, details);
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
        String arg_userId = (String) ctx1.get(1);
        try {
          YandexMetrica.getReporter(((ReporterApiImpl) api1).context, arg_apiKey1).setUserProfileID(arg_userId);
          list1.add(0, null);
        } catch (Throwable tr1) {
          list1 = MetricaPigeon.wrapError(tr1);
        }
        ((PigeonMessageChannel.IncomingHandler.IncomingReply) listener).reply(list1);
        break;
    }
  }
}
