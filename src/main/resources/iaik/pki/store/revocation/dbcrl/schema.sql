-- Entries of the CRLs held in the database, keyed by normalized certificate issuer and serial.
CREATE TABLE IF NOT EXISTS revoked_certificates (
  issuer_name VARCHAR(1024) NOT NULL,
  serial_number VARCHAR(128) NOT NULL,
  reason_code INTEGER NOT NULL,
  revocation_date TIMESTAMP NOT NULL,
  unsupported_crit_ext BOOLEAN NOT NULL,
  PRIMARY KEY (issuer_name, serial_number)
);
