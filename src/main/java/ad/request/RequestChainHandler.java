/*
 * Acts as one link in a chain of request handlers. handle either passes the request straight to
 * next, or, when isNewProtocolAvailable holds, wraps it in a RequestTask. It then hands the
 * request's "type" param and this handler's params to a builder chain, whose callback gives a
 * dq_2. In that callback, executeRequest rebuilds the request with optional before and after
 * delegate requests and hands the task to dq_2, whose later call to the task's dq forwards the
 * rebuilt request to next. The enabled, version and params fields decide which path handle takes,
 * and cancelled stops the rebuild-and-run step.
 */
package ad.request;

import com.bytedance.adsdk.ugeno.ox.ox;
import com.bytedance.sdk.component.no.dq.dq_2;
import com.bytedance.sdk.component.no.ox.d;
import com.bytedance.sdk.component.no.ox.dq;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import chain.Request;
import chain.RequestHandler;
import event.EventDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestChainHandler implements RequestHandler {

    /**
     * When null, dispatchNext and dispatch drop the call silently, and no listener or callback is
     * invoked.
     */
    public RequestHandler next;

    public boolean enabled = true;
    public String version;
    public JSONObject params;


    // 缓存请求任务，避免多次New对象
    public volatile RequestTask requestTask;
    /**
     * Checked only in executeRequest, so it blocks tasks whose dq_2 callback arrives after it is
     * set; handle and dispatchRequest still start new dispatches.
     */
    public boolean cancelled = false;


    public RequestChainHandler(RequestHandler next) {
        this.next = next;
    }

    /**
     * Lazy creation with a double check: the volatile field lets the unlocked first read see a
     * fully built task. The lock is the class object, so it is shared by every handler instance.
     * dispatchRequest builds its own task and does not use this cached one.
     */
    public final RequestTask getRequestTask() {
        if (requestTask != null) {
            return requestTask;
        }
        synchronized (RequestTask.class) {
            if (requestTask != null) {
                return requestTask;
            }
            requestTask = new RequestTask();
        }

        return requestTask;
    }

    public final void dispatchNext(Request request, RequestHandler.Listener listener, RequestHandler.ResponseHandler responseHandler) {
        if (next == null) {
            return;
        }
        next.handle(request, listener, responseHandler);
    }

    /**
     * Inner, non-static class, so dq can reach the enclosing handler's dispatchNext; it carries
     * the three handle arguments until dq_2 calls dq.
     */
    public class RequestTask implements com.bytedance.sdk.component.no.p.d {
        public Request request;
        public RequestHandler.Listener listener;
        public RequestHandler.ResponseHandler responseHandler;

        public void setListener(RequestHandler.Listener listener) {
            this.listener = listener;
        }

        public void setResponseHandler(RequestHandler.ResponseHandler responseHandler) {
            this.responseHandler = responseHandler;
        }

        public void setRequest(Request request) {
            this.request = request;
        }

        @Override
        public void dq() {
            dispatchNext(request, listener, responseHandler);
        }
    }

    /**
     * 将请求包装成带前置、后置委托插件的新请求
     */
    public Request buildResult(Request req, dq_2 data) {
        // With nothing to wrap, the caller gets the original request back unchanged, and the same
        // happens below when the model is null.
        if (req == null || data == null) {
            return req;
        }
        Request result = new Request();

        ox model = req.getModel();

        if (model == null) {
            return req;
        }
        result.setSource(req.getSource());
        dq root = data.mn();

        // 获取委托后，设置的参数
        JSONObject rootJson = buildParamsJson(model, result, root);

        // The schedule comes from data.p(), and both delegate lists are looked up from the same
        // root and model.o(), each with a fresh empty map.
        final com.bytedance.sdk.component.no.ox.ox schedule = d.INSTANCE.dq(data.p());
        final List<dq> before = schedule.dq(root, model.o(), new HashMap<>());

        result.setParams(rootJson);

        // 最前面的委托插件
        if (!before.isEmpty()) {
            // Only the first delegate is used. A null first entry returns the result with params
            // but no before request, and it also skips the after lookup entirely.
            final dq theBefore = before.get(0);
            if (theBefore == null) {
                return result;
            }
            final Request beforeRequest = new Request();
            beforeRequest.setParams(buildParamsJson(model, beforeRequest, theBefore));
            beforeRequest.setModel(model);
            result.setBefore(beforeRequest);
        }

        // 最后面的委托插件
        final List<dq> after = schedule.d(root, model.o(), new HashMap<>());
        if (!after.isEmpty()) {
            // Only the first delegate is used; a null entry returns the result without an after
            // request.
            final dq theAfter = after.get(0);
            if (theAfter == null) {
                return result;
            }
            final Request afterRequest = new Request();
            afterRequest.setParams(buildParamsJson(model, afterRequest, theAfter));
            afterRequest.setModel(model);
            result.setAfter(afterRequest);
        }

        return result;
    }

    /**
     * 未取消时，重新构建缓存的请求并交给data执行
     */
    public final void executeRequest(final RequestTask task, dq_2 data) {
        if (cancelled) {
            return;
        }

        // Replaces the task's request with the wrapped one, so later dispatchNext sends the
        // wrapped version, or the same object when buildResult had nothing to wrap.
        task.setRequest(buildResult(task.request, data));
        data.dq(task);
    }

    /**
     * 新协议可用时走委托流程，否则直接交给下一个处理器
     */
    @Override
    public void handle(Request request, RequestHandler.Listener listener, RequestHandler.ResponseHandler responseHandler) {
        if (isNewProtocolAvailable()) {
            dispatchRequest(request, listener, responseHandler);
        } else {
            dispatchNext(request, listener, responseHandler);
        }

    }

    /**
     * Builds {"type": delegate.dq(), ...delegate.ox() entries} and, as a side effect, sets model
     * on req; with a null delegate, req is left untouched and the result is empty. A JSONException
     * also yields an empty object rather than a partial one.
     */
    public final JSONObject buildParamsJson(ox model, Request req, dq delegate) {
        try {
            final JSONObject result = new JSONObject();
            if (delegate == null) {
                return result;
            }

            final Map<String, String> delegateParams = delegate.ox();
            final String type = delegate.dq();
            req.setModel(model);
            result.put("type", type);
            if (delegateParams != null && !delegateParams.isEmpty()) {
                final Set<Map.Entry<String, String>> entries = delegateParams.entrySet();
                for (Map.Entry<String, String> entry : entries) {
                    // Entries are written after "type", so a param keyed "type" overwrites the
                    // delegate type.
                    result.put(entry.getKey(), entry.getValue());
                }
            }
            return result;
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public final void dispatchRequest(final Request request, RequestHandler.Listener listener, RequestHandler.ResponseHandler responseHandler) {
        // Each dispatch has its own task, holding its own listener and request.
        final RequestTask task = new RequestTask();
        task.setRequest(request);
        // 设置必要参数
        task.setListener(listener);
        task.setResponseHandler(responseHandler);

        // Without params nothing runs and the listener is not told.
        final JSONObject data = request.getParams();
        // Without params nothing runs and the listener is not told.
        if (data == null) {
            return;
        }
        // optString gives an empty type when the key is missing, so the builder still runs.
        new com.bytedance.sdk.component.no.dq.d.dq(data.optString("type"))
                .d(params)
                .dq(new com.bytedance.sdk.component.no.p.ox() {
                    @Override
                    public void dq(final dq_2 datas) {
                        executeRequest(task, datas);
                    }
                })
                .dq().dq();
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setParams(JSONObject params) {
        this.params = params;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Version is compared as a string, not a number: "3" and "4.1" pass, while "2.9" fails, and so
     * does "10", because '1' sorts before '3'.
     */
    public boolean isNewProtocolAvailable() {
        if (!enabled) {
            return false;
        }
        if (version == null || "3".compareTo(version) > 0) {
            return false;
        }
        return params != null;
    }

    @Override
    public void dispatch(final ox ad, final String channel, final EventDispatcher.Callback callback) {
        // Forwarded regardless of enabled, version or cancelled.
        if (next == null) {
            return;
        }
        next.dispatch(ad, channel, callback);
    }


}
