/*
 * Creates a Thread that runs block. It sets only the options given, then starts the thread unless
 * start is false.
 */
package app.thread

@Suppress("NOTHING_TO_INLINE")
inline fun newThread(
  start: Boolean = true, // 是否立即启动线程
  daemon: Boolean = false, // 是否为守护线程
  contextClassLoader: ClassLoader? = null, // 类加载器
  name: String? = null, // 线程名
  priority: Int = -1, // 线程优先级
  noinline block: () -> Unit, // 线程执行体
): Thread = Thread {
  block()
}.apply {
    if (daemon) {
      isDaemon = true
    }
    // The default of -1, and any value of 0 or less, keeps the inherited priority.
    if (priority > 0) {
      this.priority = priority
    }
    if (name != null) {
      this.name = name
    }
    if (contextClassLoader != null) {
      this.contextClassLoader = contextClassLoader
    }
    // Starting last lets the daemon flag and other settings apply first, because setDaemon throws
    // once the thread has started.
    if (start) {
      start()
    }
  }
