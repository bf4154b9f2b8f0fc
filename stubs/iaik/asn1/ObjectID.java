// Stand-in for the ASN.1/X.509 toolkit that the project imports: only the members the project calls,
// doing the work through BouncyCastle and the JDK.
package iaik.asn1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** An ASN.1 object identifier with an optional readable name. */
public class ObjectID {

  private static final Map<String, ObjectID> registry = new ConcurrentHashMap<String, ObjectID>();

  /** id-ad-ocsp access method. */
  public static final ObjectID ocsp = new ObjectID("1.3.6.1.5.5.7.48.1", "ocsp");
  /** PKCS#9 emailAddress attribute. */
  public static final ObjectID emailAddress = new ObjectID("1.2.840.113549.1.9.1", "emailAddress");

  private final String id;
  private final String name;

  /** Creates an object identifier; one with a name is registered for {@link #getObjectID}. */
  public ObjectID(String id, String name) {
    this.id = id;
    this.name = name;
    if (name != null) {
      registry.put(id, this);
    }
  }

  /** Returns the registered instance for the dotted id, or a new one without name. */
  public static ObjectID getObjectID(String id) {
    ObjectID oid = registry.get(id);
    return oid != null ? oid : new ObjectID(id, null);
  }

  /** Returns the dotted id. */
  public String getID() {
    return id;
  }

  /** Returns the readable name if known, else the dotted id. */
  public String getName() {
    return name != null ? name : id;
  }

  /** Equal by id. */
  @Override
  public boolean equals(Object o) {
    return o instanceof ObjectID && id.equals(((ObjectID) o).id);
  }

  @Override
  public int hashCode() {
    return id.hashCode();
  }

  @Override
  public String toString() {
    return getName();
  }
}
