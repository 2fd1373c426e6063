package com.obtenix.sys.security;

/**
 * Enables Bentley specific security features.
 */
public abstract class BentleySecurityManager {
	/**
	 * Implemented by a security manager that grants a high level permission to
	 * write to a file store.
	 */
	public interface IStoreSecurity {
		/** Checks whether caller has all-store write permissions. */
		void checkStoreWrite();

		/** Checks whether caller has permission to write to specific store. */
		void checkStoreWrite(Class toolClass);
	}

	/**
	 * Returns whether the current security manager allows writing to the store.
	 * With no security manager installed, writing is allowed; a security
	 * manager that does not implement IStoreSecurity denies it.
	 */
	static public boolean canWriteToStore() {
		SecurityManager sm = System.getSecurityManager();
		if (sm == null) {
			// No SecurityManager installed
			return true;
		}

		// A security manager that does not implement IStoreSecurity cannot grant store writes, so
		// writing is refused.
		if (!(sm instanceof IStoreSecurity)) {
			return false;
		}
		IStoreSecurity ss = (IStoreSecurity) sm;
		// Only a SecurityException becomes false; any other runtime exception from the check
		// reaches the caller.
		try {
			ss.checkStoreWrite();
		} catch (SecurityException e) {
			return false;
		}
		return true;
	}
}
