package iaik.pki.pathvalidation;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The chaining modes: "pkix" checks every certificate at the validation date, "chain" each certificate at
 * the issuing date of the one below it.
 */
public class ChainingModes {

	/**
	 * All chaining modes (unmodifiable).
	 */
	public static final Set<String> ALL =
			Collections.unmodifiableSet(new HashSet<String>(Arrays.asList("pkix", "chain")));
}
