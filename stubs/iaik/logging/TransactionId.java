// Stand-in for the logging API that the project imports: only the members the project calls,
// doing the work through java.util.logging.
package iaik.logging;

/** Identifies a transaction in log entries; null is allowed wherever one is passed. */
public interface TransactionId {
}
