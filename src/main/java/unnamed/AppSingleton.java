/*
 * Creates one shared instance on the first request, re-checking for null under a lock so racing
 * first calls do not each build one.
 */
package unnamed;

public final class AppSingleton
{
  private static AppSingleton instance = null;

  private static Object lock = new Object();

  public static AppSingleton getInstance()
  {
    if (instance == null)
      synchronized (lock)
      {
        if (instance == null)
          instance = new AppSingleton();
      }
    return instance;
  }

  private AppSingleton()
  {
  }
}
