/*
 * Runs HTTP requests one at a time for a RankingPage on its own thread. submit stores a url and
 * body and wakes run, which starts an HttpRequestThread and waits up to 90 seconds. It then
 * retries, passes the response on, or reports an error. Because run holds the monitor except while
 * waiting, submit and cancel only get in while the loop waits.
 */
package unnamed;

public final class RequestThread implements Runnable
{
  private RankingPage listener;
  private HttpRequestThread worker;
  private String url;
  private String body = "";
  public boolean running;
  boolean pending;
  boolean cancelled;
  int attempts;

  public RequestThread(RankingPage rankingPage)
  {
    this.listener = rankingPage;
    this.running = true;
    // running is set before the thread starts so that the loop in run does not exit at once.
    new Thread(this).start();
  }

  /**
   * Returns false while a request is pending, and leaves that request's url and body as they are.
   */
  public final boolean submit(String url, String body)
  {
    synchronized (this)
    {
      if (this.pending)
      {
        return false;
      }
      this.url = url;
      System.out.println("URL:" + this.url);
      this.body = body;
      this.pending = true;
      this.attempts = 0;
      // Wakes run from its idle wait; during the 90-second wait pending is still true, so a second
      // submit returns false.
      notify();
      return true;
    }
  }

  public final synchronized void cancel()
  {
    if (this.pending) {
      notify();
    }
    detachWorker();
    this.cancelled = true;
  }

  public synchronized void detachWorker()
  {
    if (this.worker != null)
    {
      this.worker.listener = null;
      this.worker = null;
    }
  }

  public final synchronized void run()
  {
    while (this.running)
      try
      {
        if (!this.pending)
        {
          wait();
        }
        this.worker = new HttpRequestThread(this.url, this.body, this.listener, this);
        this.worker.start();
        this.cancelled = false;
        synchronized (this)
        {
          // wait releases the monitor so submit and cancel can run, and it returns on notify or
          // after 90000 ms.
          wait(90000L);
        }
        this.pending = false;
        if (!this.cancelled)
          if ((this.worker != null) && (this.worker.busy))
          {
            // retry the same request on the next pass
            this.worker.busy = false;
            // pending stays true, so the next pass skips the idle wait and starts a new worker
            // with the same url and body.
            this.pending = true;
          }
          else if ((this.worker != null) && (this.worker.success) && (this.worker.response != null))
          {
            if ((this.listener != null) && (!this.cancelled))
            {
              this.listener.onSignal("\u6b63\u5728\u5904\u7406\u6570\u636e");
              this.listener.onResponse(this.worker.response);
            }
          }
          else
          {
            if ((this.listener != null) && (!this.cancelled))
            {
              // Any other outcome, including a wait that ran the full 90 seconds without a
              // response, is reported as a connect timeout, and then the worker is detached.
              this.listener.onError(new ConnectTimeoutException());
            }
            detachWorker();
          }
      }
      catch (Exception e)
      {
        e.printStackTrace();
        if ((this.listener != null) && (!this.cancelled))
          this.listener.onError(e);
      }
  }
}
