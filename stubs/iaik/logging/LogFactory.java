// Stand-in for the logging API that the project imports: only the members the project calls,
// doing the work through java.util.logging.
package iaik.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Creates loggers over java.util.logging. */
public class LogFactory {

  /** Returns the logger of that name (debug=FINE, info=INFO, warn=WARNING, error=SEVERE). */
  public static Log getLog(String name) {
    Logger l = Logger.getLogger(name);
    return new Log() {
      public void debug(TransactionId id, Object m, Throwable t) {
        log(Level.FINE, id, m, t);
      }

      public void info(TransactionId id, Object m, Throwable t) {
        log(Level.INFO, id, m, t);
      }

      public void warn(TransactionId id, Object m, Throwable t) {
        log(Level.WARNING, id, m, t);
      }

      public void error(TransactionId id, Object m, Throwable t) {
        log(Level.SEVERE, id, m, t);
      }

      public boolean isDebugEnabled() {
        return l.isLoggable(Level.FINE);
      }

      private void log(Level level, TransactionId id, Object m, Throwable t) {
        if (l.isLoggable(level)) {
          l.log(level, id == null ? String.valueOf(m) : id + ": " + m, t);
        }
      }
    };
  }
}
