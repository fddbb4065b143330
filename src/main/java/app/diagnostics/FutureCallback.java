/*
 * Bridges three callback methods onto one CompletableFuture. b cancels it without interrupting and
 * d completes it with the value. c fails it, replacing a b3.a_2 with a PackException tagged "sdk"
 * whose message includes that exception's f value.
 */
package app.diagnostics;

import java.util.concurrent.CompletableFuture;

/** Adapts translation SDK callbacks for Java asynchronous completion. */
public final class FutureCallback implements t2.e_2, t2.d,
		t2.b_2{
	public final CompletableFuture future;
	public FutureCallback(CompletableFuture value){future=value;}
    @Override public void b(){future.cancel(false);}
    @Override public void c(Exception value){
    if(value instanceof b3.a_2)future.completeExceptionally(new PackException(
        "sdk","离线翻译组件失败（错误码 "+((b3.a_2)value).f+
        "），请检查网络或存储空间后重试"));else future.completeExceptionally(value);}
    @Override public void d(Object value){future.complete(value);}
}
