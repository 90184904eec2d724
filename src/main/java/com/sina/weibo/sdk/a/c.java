/*
 * Runs a background computation and hands its result back on the main thread. The constructor
 * wraps a worker Callable in the FutureTask O. When that worker is called, it sets the calling
 * thread's priority from P and returns the subclass's n(). The Handler y runs on the main looper.
 * For a message whose what is 1 and whose obj is an a, it passes the first data element to that
 * task's onPostExecute and then sets the task's state M to b.X.
 */
package com.sina.weibo.sdk.a;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public abstract class c<Params, Progress, Result> {

  public static final class b {
    public static final int V = 1;
    public static final int W = 2;
    public static final int X = 3;
    private static final int[] Y = {
        V, W, X
    };

    public static int[] o() {
      return Y.clone();
    }

    protected b() {
    }
  }

  static final class a<Data> {
    final c T;
    final Data[] U;

    a(c task, Data... data) {
      this.T = task;
      this.U = data;
    }
  }

  Params[] Q;

  volatile int M = b.V;

  final FutureTask<Result> O;

  final d<Params, Result> N;

  /**
   * The value that the worker passes to Process.setThreadPriority just before it calls n().
   */
  int P = 5;

  // handle the result on main thread
  Handler y = new Handler(Looper.getMainLooper()) {

    @SuppressWarnings("unchecked")
    public final void handleMessage(Message msg) {
      // The message obj must be an a that carries the owning task in T and the result as U[0].
      // Clearing obj afterwards drops the handler's hold on them.
      a result = (a) msg.obj;
      switch (msg.what) {
        case 1:
          result.T.onPostExecute(result.U[0]);
          result.T.M = b.X;
          msg.obj = null;
          break;
      }
    }
  };

  abstract static class d<Params, Result> implements Callable<Result> {
    int priority = Process.THREAD_PRIORITY_BACKGROUND;
    Params[] Z;
  }

  abstract class c_2 extends FutureTask<Result> implements Comparable<Object> {
    int priority;
    public c_2(d worker) {
      super(worker);
      priority = worker.priority;
    }
  }

  public c() {
    this.N = new d<Params, Result>() {
      public Result call() {
        Process.setThreadPriority(c.this.P);
        return c.this.n();
      }
    };
    this.O = new FutureTask<Result>(N);
  }

  protected void onPostExecute(Result resultData) {
  }

  protected abstract Result n();
}
