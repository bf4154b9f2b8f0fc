// Stand-in for the logging API that the project imports: only the members the project calls,
// doing the work through java.util.logging.
package iaik.logging;

/** A logger. */
public interface Log {

  /** Logs at debug level. */
  void debug(TransactionId id, Object message, Throwable t);

  /** Logs at info level. */
  void info(TransactionId id, Object message, Throwable t);

  /** Logs at warning level. */
  void warn(TransactionId id, Object message, Throwable t);

  /** Logs at error level. */
  void error(TransactionId id, Object message, Throwable t);

  /** Tells whether debug messages are logged. */
  boolean isDebugEnabled();
}
