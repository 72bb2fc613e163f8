package com.tortenix.nurseryrhymes;

public final class Manifest {
	/**
	 * Custom permission name that GCM message delivery for this app requires.
	 */
	public static final class permission {
		/**
		 * Permission required to receive GCM messages for this app.
		 */
		public static final String C2D_MESSAGE = "com.tortenix.nurseryrhymes.permission.C2D_MESSAGE";
	}
}
